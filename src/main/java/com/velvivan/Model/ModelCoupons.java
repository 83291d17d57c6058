/*
 * Serializable holder for one coupon or promotion, filled field by field through setters. All
 * sixteen fields are strings stored as given with no checks. Twelve of them have getters; the last
 * four do not.
 */
package com.velvivan.Model;

import java.io.Serializable;

/** A coupon or promotion, as RequestClinicCouponDetail lists it. name, deal_detail, passowrd and deal_as are kept but not read. */
public class ModelCoupons implements Serializable {
	/**
	 * Prices, discount type, buy and get amounts and the validity dates are all strings, so any
	 * arithmetic or date comparison needs parsing by the reader.
	 */
	private String id, coupon_type, deal_title, deal_description, disclaimer, valid_from, valid_to, image, discount_price, discount_type, buy, get, name, deal_detail, passowrd, deal_as;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(String coupon_type) {
		this.coupon_type = coupon_type;
	}

	public String getDeal_title() {
		return deal_title;
	}

	public void setDeal_title(String deal_title) {
		this.deal_title = deal_title;
	}

	public String getDeal_description() {
		return deal_description;
	}

	public void setDeal_description(String deal_description) {
		this.deal_description = deal_description;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public String getValid_from() {
		return valid_from;
	}

	public void setValid_from(String valid_from) {
		this.valid_from = valid_from;
	}

	public String getValid_to() {
		return valid_to;
	}

	public void setValid_to(String valid_to) {
		this.valid_to = valid_to;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getDiscount_type() {
		return discount_type;
	}

	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}

	public String getBuy() {
		return buy;
	}

	public void setBuy(String buy) {
		this.buy = buy;
	}

	public String getGet() {
		return get;
	}

	public void setGet(String get) {
		this.get = get;
	}

	/**
	 * Like the next three setters, this stores a value that has no getter. It still travels in the
	 * object's default serialized form.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setDeal_detail(String deal_detail) {
		this.deal_detail = deal_detail;
	}

	public void setPassowrd(String passowrd) {
		this.passowrd = passowrd;
	}

	public void setDeal_as(String deal_as) {
		this.deal_as = deal_as;
	}
}
