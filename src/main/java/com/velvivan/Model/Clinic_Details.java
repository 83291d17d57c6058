package com.velvivan.Model;

import java.util.ArrayList;

/**
 * All fields are package-private with no accessors, so only classes in com.velvivan.Model can read
 * or set them.
 */
public class Clinic_Details {

	int id;
	String App_Id, Name, Description_title, Description, header, buttons,
			Splash_screen, Logo, Email, Phone_no, Addresses, Pet_portal_url,
			Emergency_contact;
	ArrayList<String> social;

}
