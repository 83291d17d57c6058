/*
 * Serializable holder for one journal entry's ten string fields. Each is set and read through
 * plain accessors with no validation or conversion, so values are kept exactly as set.
 */
package com.velvivan.Model;

import java.io.Serializable;

/** A pet journal entry, as RequestGetJournalDetails lists it. A missing image is "". */
public class Journal_Details implements Serializable {
	/**
	 * image_1 to image_3 give each entry three picture slots. date and time are separate, unparsed
	 * strings.
	 */
	private String journal_id, pet_id, pet_name, type, date, time, notes, image_1, image_2, image_3;

	public String getJournal_id() {
		return journal_id;
	}

	public void setJournal_id(String journal_id) {
		this.journal_id = journal_id;
	}

	public String getPet_id() {
		return pet_id;
	}

	public void setPet_id(String pet_id) {
		this.pet_id = pet_id;
	}

	public String getPet_name() {
		return pet_name;
	}

	public void setPet_name(String pet_name) {
		this.pet_name = pet_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getImage_1() {
		return image_1;
	}

	public void setImage_1(String image_1) {
		this.image_1 = image_1;
	}

	public String getImage_2() {
		return image_2;
	}

	public void setImage_2(String image_2) {
		this.image_2 = image_2;
	}

	public String getImage_3() {
		return image_3;
	}

	public void setImage_3(String image_3) {
		this.image_3 = image_3;
	}
}
