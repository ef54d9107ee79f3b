package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.LoginListener;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signs a user in and reports the server's success flag, message and, when signed in, the user's
 * details back to the listener on the UI thread.
 */
public class UserLoginTask extends AsyncTask<String, Integer, String> {

    private LoginListener listener;
    /**
     * Defaults reach the listener when the array is empty, parsing fails first or the sign-in was
     * refused.
     */
    private String status = "0", message = "", userId = "", name = "", email = "", userImage = "";
    private Boolean isReporter = false;
    private RequestBody request;

    public UserLoginTask(LoginListener listener, RequestBody request) {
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
     * Runs on the background thread. The user fields come only with a successful sign-in, so they
     * are read only when user_id is there.
     */
    protected String load(String... params) {
        try {
            String jsonString = HttpClient.post(AppConfig.SERVER_URL, request);
            JSONObject mainObject = new JSONObject(jsonString);
            JSONArray jsonArray = mainObject.getJSONArray("ALL_IN_ONE_NEWS");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                status = object.getString("success");
                message = object.getString("MSG");
                if (object.has("user_id")) {
                    userId = object.getString("user_id");
                    name = object.getString("name");
                    email = object.getString("email");
                    userImage = object.getString("user_profile");
                    isReporter = object.getBoolean("is_reporter");
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Runs on the UI thread and always calls onResult, so onStart is always paired with it.
     */
    protected void deliver(String s) {
        listener.onResult(s, status, message, userId, name, email, userImage, isReporter);
        super.onPostExecute(s);
    }
}
