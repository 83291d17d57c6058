/*
 * Declares two public static String constants for other classes to refer to by name.
 */
package com.velvivan.Activity;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
