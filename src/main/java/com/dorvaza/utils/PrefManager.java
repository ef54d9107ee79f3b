/*
 * Wraps the private "app_prefs" SharedPreferences file with typed getters and setters, one key
 * each, and every getter supplies the default used before anything has been saved. Each setter
 * opens its own editor and writes with apply(), which updates the in-memory values at once and
 * saves to disk in the background. saveAppDetails and loadAppDetails copy eight ad and TV fields
 * between AppConfig's static fields and this file, so values fetched once can be restored on later
 * launches.
 */
package com.dorvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and sign-in details.
 */
public class PrefManager {

    private SharedPreferences prefs;

    public PrefManager(Context context) {
        // Every PrefManager built from any context of the app reads the same named file, so
        // instances made on different screens see each other's writes.
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public boolean isFirstOpen() {
        // Defaults to true, so a fresh install reports a first open until setIsFirstOpen(false)
        // has been saved.
        return prefs.getBoolean("first_open", true);
    }

    public void setIsFirstOpen(boolean isFirstOpen) {
        prefs.edit().putBoolean("first_open", isFirstOpen).apply();
    }

    public boolean isAutoLogin() {
        // False until something is saved, so automatic sign-in starts switched off on a fresh
        // install.
        return prefs.getBoolean("auto_login", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        prefs.edit().putBoolean("auto_login", autoLogin).apply();
    }

    /**
     * "normal", "facebook" or "google".
     */
    public String getLoginType() {
        return prefs.getString("login_type", "normal");
    }

    public void setLoginType(String loginType) {
        prefs.edit().putString("login_type", loginType).apply();
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    public String getAuthId() {
        return prefs.getString("auth_id", "");
    }

    public void setUserImage(String image) {
        prefs.edit().putString("user_image", image).apply();
    }

    /**
     * "off" (light), "on" (dark) or "system".
     */
    public String getThemeMode() {
        return prefs.getString("theme_mode", "system");
    }

    public void setThemeMode(String mode) {
        prefs.edit().putString("theme_mode", mode).apply();
    }

    /**
     * Defaults to true, so notifications count as on until the user turns them off.
     */
    public boolean isNotificationOn() {
        return prefs.getBoolean("notification", true);
    }

    public void setNotification(boolean isOn) {
        prefs.edit().putBoolean("notification", isOn).apply();
    }

    /**
     * The chosen category ids, comma-separated; "" when none were saved.
     */
    public String getCategories() {
        return prefs.getString("categories", "");
    }

    public void setCategories(String categoryIds) {
        prefs.edit().putString("categories", categoryIds).apply();
    }

    public boolean isCategoriesChecked() {
        // False until saved, which tells callers that no category choice has been confirmed yet.
        return prefs.getBoolean("categories_checked", false);
    }

    public void setCategoriesChecked(boolean isChecked) {
        prefs.edit().putBoolean("categories_checked", isChecked).apply();
    }

    /**
     * The ad and TV settings of get_app_details, which only the first launch fetches.
     */
    public void saveAppDetails() {
        // All eight values go through one editor and one apply(), so they are written together
        // rather than key by key.
        prefs.edit().putBoolean("native_ad", AppConfig.isNativeAd)
                .putInt("native_ad_interval", AppConfig.nativeAdInterval)
                .putString("ad_network", AppConfig.adNetwork)
                .putString("ad_unit_id", AppConfig.adUnitId)
                .putBoolean("banner_ad", AppConfig.isBannerAd)
                .putString("banner_ad_id", AppConfig.bannerAdId)
                .putBoolean("tv_enabled", AppConfig.isTvEnabled)
                .putString("tv_url", AppConfig.tvUrl)
                .apply();
    }

    public void loadAppDetails() {
        // Each read falls back to the field's current value, so when saveAppDetails has never run
        // every AppConfig field keeps what it already held; for example, with no
        // "native_ad_interval" stored, a nativeAdInterval of 5 stays 5.
        AppConfig.isNativeAd = prefs.getBoolean("native_ad", AppConfig.isNativeAd);
        AppConfig.nativeAdInterval = prefs.getInt("native_ad_interval", AppConfig.nativeAdInterval);
        AppConfig.adNetwork = prefs.getString("ad_network", AppConfig.adNetwork);
        AppConfig.adUnitId = prefs.getString("ad_unit_id", AppConfig.adUnitId);
        AppConfig.isBannerAd = prefs.getBoolean("banner_ad", AppConfig.isBannerAd);
        AppConfig.bannerAdId = prefs.getString("banner_ad_id", AppConfig.bannerAdId);
        AppConfig.isTvEnabled = prefs.getBoolean("tv_enabled", AppConfig.isTvEnabled);
        AppConfig.tvUrl = prefs.getString("tv_url", AppConfig.tvUrl);
    }
}
