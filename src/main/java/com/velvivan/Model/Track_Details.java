/*
 * Holds one saved track: display strings for names, speed, distance and time, plus the route as
 * separate latitude and longitude lists, and is Serializable so it can be passed as one object.
 */
package com.velvivan.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class Track_Details implements Serializable {
	String track_name, pet_name, avgspeed, distance, time, tracking_unit;
	/**
	 * track_lat and track_long are separate lists; nothing here keeps them the same length, so
	 * code pairing index i of each must check both sizes.
	 */
	ArrayList<Double> track_lat;

	public ArrayList<Double> getTrack_long() {
		return track_long;
	}

	public void setTrack_long(ArrayList<Double> track_long) {
		this.track_long = track_long;
	}

	ArrayList<Double> track_long;

	public ArrayList<Double> getTrack_lat() {
		return track_lat;
	}

	public void setTrack_lat(ArrayList<Double> track_lat) {
		this.track_lat = track_lat;
	}

	public String getTrack_name() {
		return track_name;
	}

	public void setTrack_name(String track_name) {
		this.track_name = track_name;
	}

	public String getPet_name() {
		return pet_name;
	}

	public void setPet_name(String pet_name) {
		this.pet_name = pet_name;
	}

	public String getAvgspeed() {
		return avgspeed;
	}

	public void setAvgspeed(String avgspeed) {
		this.avgspeed = avgspeed;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTracking_unit() {
		// Falls back to mile when the unit is null or empty: after setTracking_unit("") this
		// returns "mile", while a value such as "km" comes back unchanged.
		if (tracking_unit == null || tracking_unit.equals("")) {
			return "mile";
		} else {
			return tracking_unit;
		}
	}

	public void setTracking_unit(String Tracking_Unit) {
		this.tracking_unit = Tracking_Unit;
	}

}
