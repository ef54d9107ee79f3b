package com.dorvaza.utils;

import com.dorvaza.items.AboutItem;
import com.dorvaza.items.Category;
import com.dorvaza.items.NewsItem;
import com.dorvaza.items.UserProfile;

import java.util.ArrayList;

/**
 * The app's shared state, read and written by every screen, adapter and task.
 */
public class AppConfig {

    /**
     * Every request is posted here. Not final: a run or a test points it at its server.
     */
    public static String SERVER_URL = "http://localhost:8080/api";

    // The sections of the get_home reply that NewsListTask reads.
    public static final String KEY_NEWS = "latest_news";
    public static final String KEY_FEATURED = "featured_news";
    public static final String KEY_TRENDING = "trending_news";

    /**
     * Never null: signed out it is an empty user whose id is "".
     */
    public static UserProfile user = new UserProfile("", "", "", "", "", "", "", false);
    public static boolean isLogged = false;

    // Filled by AppDetailsTask (get_app_details); AppConfigLoader keeps them for later launches.
    public static AboutItem itemAbout = null;
    public static boolean isNativeAd = false;
    public static int nativeAdInterval = 5;
    public static String adNetwork = "";
    public static String adUnitId = "";
    public static boolean isBannerAd = false;
    public static String bannerAdId = "";
    public static boolean isTvEnabled = false;
    public static String tvUrl = "";

    public static ArrayList<Category> categories = new ArrayList<>();
    public static NewsItem selectedNews;
    public static int selectedPosition;
    public static NewsItem relatedNews;
    public static String newsCatId = "0";
    public static String pageTitle = "";
    public static String searchText = "";
    public static String pushType = "";
    public static boolean isProfileUpdated = false;
}
