/*
 * Serializable holder for one appointment's six string fields. Each field has a plain getter and
 * setter with no checks, so every value, null included, is kept exactly as set.
 */
package com.velvivan.Model;

import java.io.Serializable;

/** An appointment, as RequestAllAppointments lists it. */
public class Appointment_Details implements Serializable {
	/**
	 * Day, time and status stay as the server's strings; nothing here parses or validates them.
	 */
	private String appoint_id, day, time, type, pet_name, status;

	public String getAppoint_id() {
		return appoint_id;
	}

	public void setAppoint_id(String appoint_id) {
		this.appoint_id = appoint_id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPet_name() {
		return pet_name;
	}

	public void setPet_name(String pet_name) {
		this.pet_name = pet_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
