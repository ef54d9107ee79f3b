package com.dorvaza.utils;

import android.content.Context;

/**
 * The app details (ads, TV, about) are fetched on the first launch only, so they are kept and put
 * back into AppConfig on every launch.
 */
public class AppConfigLoader {

    private PrefManager prefs;
    private DBHelper dbHelper;

    /**
     * Puts the kept app details back into AppConfig.
     */
    public AppConfigLoader(Context context) {
        prefs = new PrefManager(context);
        dbHelper = new DBHelper(context);
        prefs.loadAppDetails();
        dbHelper.loadAbout();
    }

    /**
     * Keeps the app details that AppDetailsTask has just put into AppConfig.
     */
    public void init() {
        prefs.saveAppDetails();
        dbHelper.saveAbout();
    }
}
