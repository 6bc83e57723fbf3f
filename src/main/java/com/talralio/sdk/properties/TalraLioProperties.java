package com.talralio.sdk.properties;

public final class TalraLioProperties {

    /**
     * The account email from the app's manifest; null until TalraLio.setup has read it.
     */
    public static String TALRALIO_EMAIL;

    public static final String TALRALIO_API_BASE_URL = "https://api.talralio.example";
}
