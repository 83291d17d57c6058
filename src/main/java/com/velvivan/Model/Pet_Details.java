/*
 * Holds one pet's details as plain strings, read and written through paired getters and setters,
 * and is Serializable so the whole object can be written with Java serialization.
 */
package com.velvivan.Model;

import java.io.Serializable;

/** A pet of the owner, as RequestPetListing lists it. */
public class Pet_Details implements Serializable {
	/**
	 * All seven values are strings, age and dob too, so nothing here parses or checks a format;
	 * each stays null until its setter is called.
	 */
	private String id, name, age, breed, type, dob, image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBreed() {
		return breed;
	}

	public void setBreed(String breed) {
		this.breed = breed;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
