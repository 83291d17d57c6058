/*
 * Holds one loyalty card's data as plain strings, with a getter and setter per field and
 * Serializable so the whole object can go through Java serialization. Nothing converts or checks
 * values: counts such as stamp numbers and the validity bounds stay as whatever text the setters
 * received, and fields never set stay null.
 */
package com.velvivan.Model;

import java.io.Serializable;

public class LoyalityCardsDetail implements Serializable {
	
	/**
	 * The fifteen fields are independent; no code here relates stamp_no to total_card_stamped or
	 * free_slot_no, or checks that validfrom comes before validto, so callers that compare them
	 * must parse the strings themselves.
	 */
	private String stamp_no, id, free_slot_icon, card_header_image,
			stamp_icon, cardname, description, validto, free_slot_name,
			free_stamp, validfrom, card_background_image, card_header_color,
			free_slot_no,total_card_stamped;

	/**
	 * Like every getter here, returns the stored reference unchanged, or null if the setter was
	 * never called.
	 */
	public String getTotal_card_stamped() {
		return total_card_stamped;
	}

	public void setTotal_card_stamped(String total_card_stamped) {
		this.total_card_stamped = total_card_stamped;
	}
	
	public String getStamp_no() {
		return stamp_no;
	}

	public void setStamp_no(String stamp_no) {
		this.stamp_no = stamp_no;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFree_slot_icon() {
		return free_slot_icon;
	}

	public void setFree_slot_icon(String free_slot_icon) {
		this.free_slot_icon = free_slot_icon;
	}

	public String getCard_header_image() {
		return card_header_image;
	}

	public void setCard_header_image(String card_header_image) {
		this.card_header_image = card_header_image;
	}

	public String getStamp_icon() {
		return stamp_icon;
	}

	public void setStamp_icon(String stamp_icon) {
		this.stamp_icon = stamp_icon;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValidto() {
		return validto;
	}

	public void setValidto(String validto) {
		this.validto = validto;
	}

	public String getFree_slot_name() {
		return free_slot_name;
	}

	public void setFree_slot_name(String free_slot_name) {
		this.free_slot_name = free_slot_name;
	}

	public String getFree_stamp() {
		return free_stamp;
	}

	public void setFree_stamp(String free_stamp) {
		this.free_stamp = free_stamp;
	}

	public String getValidfrom() {
		return validfrom;
	}

	public void setValidfrom(String validfrom) {
		this.validfrom = validfrom;
	}

	public String getCard_background_image() {
		return card_background_image;
	}

	public void setCard_background_image(String card_background_image) {
		this.card_background_image = card_background_image;
	}

	public String getCard_header_color() {
		return card_header_color;
	}

	public void setCard_header_color(String card_header_color) {
		this.card_header_color = card_header_color;
	}

	public String getFree_slot_no() {
		return free_slot_no;
	}

	public void setFree_slot_no(String free_slot_no) {
		this.free_slot_no = free_slot_no;
	}

	/**
	 * Joins the fields into one line for logging; card_header_color and total_card_stamped are not
	 * included, and null fields print as the word null through string concatenation.
	 */
	@Override
	public String toString() {
		return "LoyalityCardsDetail [stamp_no = " + stamp_no + ", id = " + id
				+ ", free_slot_icon = " + free_slot_icon
				+ ", card_header_image = " + card_header_image
				+ ", stamp_icon = " + stamp_icon + ", cardname = " + cardname
				+ ", description = " + description + ", validto = " + validto
				+ ", free_slot_name = " + free_slot_name + ", free_stamp = "
				+ free_stamp + ", validfrom = " + validfrom
				+ ", card_background_image = " + card_background_image
				+ ", free_slot_no = " + free_slot_no + "]";
	}


}
