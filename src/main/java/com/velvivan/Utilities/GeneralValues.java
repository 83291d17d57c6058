package com.velvivan.Utilities;

import java.util.HashMap;
import java.util.List;

/**
 * Values shared by the screens. The colours, links and drawer items are filled from the clinic
 * document by SplashScreen and ClinicDetail. The service addresses are all formed from BASE_URL.
 */
public class GeneralValues {

	public static String header, buttons, logo_Url, Pets_travel, Pets_portal, Emergency_contact, Email;
	public static HashMap<String, String> Our_website_LInks;
	public static List<String> DrawerItems;

	public static String BASE_URL = "http://localhost:8080/";
	public static String WB_URL, WB_URL_multipart_PetProfile, WB_URL_multipart_PetProfile_Update,
			WB_URL_multipart_Book_Appointment, WB_URL_multipart_Save_Journal_Data;

	static {
		setBaseUrl(BASE_URL);
	}

	public static void setBaseUrl(String url) {
		BASE_URL = url.endsWith("/") ? url : url + "/";
		WB_URL = BASE_URL + "webservice";
		WB_URL_multipart_PetProfile = BASE_URL + "multipart/PetProfile";
		WB_URL_multipart_PetProfile_Update = BASE_URL + "multipart/PetProfile_Update";
		WB_URL_multipart_Book_Appointment = BASE_URL + "multipart/Book_Appointment";
		WB_URL_multipart_Save_Journal_Data = BASE_URL + "multipart/Save_Journal_Data";
	}
}
