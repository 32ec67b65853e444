package com.bralerex.igservice.utils;

/**
 * Values the service layer reads on every request.
 */
public class PicstagrabServicePrefs {

    /**
     * Token sent as access_token with every API call; set when a user signs in or is selected.
     */
    public static String currentApiToken;

    /**
     * Scheme and host of the Instagram API that IGUrlBuilder puts before every action.
     */
    public static String apiBaseUrl = "https://api.instagram.com";
}
