package com.dorvaza.tasks;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.AppDetailsListener;
import com.dorvaza.items.AboutItem;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.AppHelper;
import com.dorvaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the app details (about, ads, live TV) into AppConfig and reports the result, the server's
 * status and its message.
 */
public class AppDetailsTask extends AsyncTask<String, Integer, String> {

    private AppDetailsListener listener;
    private AppHelper helper;
    private String status = "0", message = "";
    private RequestBody request;

    public AppDetailsTask(Context context, AppDetailsListener listener, RequestBody request) {
        this.helper = new AppHelper(context);
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return load(params);
    }

    @Override
    protected void onPostExecute(String s) {
        deliver(s);
    }

    /**
     * Runs on the background thread. Entries without "success" carry the app details; an entry
     * with it (an unauthorised request, or a message to show) sets status and message instead.
     */
    protected String load(String... params) {
        try {
            String jsonString = HttpClient.post(AppConfig.SERVER_URL, request);
            JSONObject mainObject = new JSONObject(jsonString);
            JSONArray jsonArray = mainObject.getJSONArray("ALL_IN_ONE_NEWS");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (!object.has("success")) {
                    // The server sends the logo's file name only.
                    AppConfig.itemAbout = new AboutItem(object.getString("app_name"),
                            helper.getImageUrl(object.getString("app_logo"), "logo"),
                            object.getString("app_description"), object.getString("app_version"),
                            object.getString("app_company"), object.getString("app_contact"),
                            object.getString("app_email"), object.getString("app_website"),
                            object.getString("app_privacy_policy"));
                    AppConfig.isNativeAd = object.getBoolean("native_ad");
                    AppConfig.nativeAdInterval = object.getInt("native_ad_interval");
                    AppConfig.adNetwork = object.getString("native_ad_type");
                    AppConfig.adUnitId = object.getString("native_ad_id");
                    AppConfig.isBannerAd = object.getBoolean("banner_ad");
                    AppConfig.bannerAdId = object.getString("banner_ad_id");
                    AppConfig.isTvEnabled = object.getBoolean("live_tv");
                    AppConfig.tvUrl = object.getString("live_tv_url");
                } else {
                    status = object.getString("success");
                    message = object.getString("MSG");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Runs on the UI thread; the listener always gets its onResult.
     */
    protected void deliver(String s) {
        listener.onResult(s, status, message);
        super.onPostExecute(s);
    }
}
