package com.bralerex.picstagrab;

public class PicstagrabSettings {

    /**
     * The Google Play licence (public) key that purchases are verified with. It belongs to the
     * Play Console account and is not kept in this source, so there is none.
     */
    public static String getLicenceKey() {
        // Always null; every caller must cope with a missing key.
        return null;
    }
}
