/*
 * Uploads a profile image request and reports the server's success code and message to a
 * TaskListener. While parsing each element of the "ALL_IN_ONE_NEWS" array, load also copies any
 * returned "user_profile" value into the app-wide AppConfig.user, so other screens can see the new
 * image once the listener runs.
 */
package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileImageTask extends AsyncTask<String, Integer, String> {

    private TaskListener listener;
    private RequestBody request;
    /**
     * "0" and an empty message are reported when the request or parsing fails before any element
     * is read.
     */
    private String status = "0", message = "";

    public ProfileImageTask(TaskListener listener, RequestBody request) {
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

    protected String load(String... params) {
        try {
            String jsonString = HttpClient.post(AppConfig.SERVER_URL, request);
            JSONObject mainObject = new JSONObject(jsonString);
            JSONArray jsonArray = mainObject.getJSONArray("ALL_IN_ONE_NEWS");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                status = object.getString("success");
                message = object.getString("MSG");
                // user_profile is optional; without it the stored image is left as it was.
                if (object.has("user_profile")) {
                    // Runs on the worker thread and needs AppConfig.user to be non-null; a null
                    // user throws, which is caught and reported as "0".
                    AppConfig.user.setProfileImage(object.getString("user_profile"));
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    protected void deliver(String s) {
        listener.onEnd(s, status, message);
        super.onPostExecute(s);
    }

}
