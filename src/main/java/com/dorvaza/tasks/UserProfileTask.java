/*
 * Fetches the signed-in user's profile and replaces the app-wide AppConfig.user with the returned
 * details. load reads each element of the "ALL_IN_ONE_NEWS" array and builds a new UserProfile
 * from it, and deliver then reports the success code to a TaskListener with an empty message.
 */
package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.items.UserProfile;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileTask extends AsyncTask<String, Integer, String> {

    private TaskListener listener;
    private RequestBody request;
    /**
     * No message field is kept; deliver always passes "" as the message.
     */
    private String status = "0";

    public UserProfileTask(TaskListener listener, RequestBody request) {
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
                // All five fields are required; if any is absent, getString throws before
                // AppConfig.user is replaced, so the old profile remains.
                String userId = object.getString("user_id");
                String name = object.getString("name");
                String email = object.getString("email");
                String phone = object.getString("phone");
                String profile = object.getString("user_profile");

                // rebuild the current user, keeping the locally stored values
                AppConfig.user = new UserProfile(userId, name, email, phone, profile, AppConfig.user.getAuthId(), AppConfig.user.getLoginType(), AppConfig.user.isReporter());
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    protected void deliver(String s) {
        // The listener sees status "0" whenever the response had no elements or failed to parse.
        listener.onEnd(s, status, "");
        super.onPostExecute(s);
    }
}
