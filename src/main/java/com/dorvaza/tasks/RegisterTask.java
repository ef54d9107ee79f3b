package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.RegisterListener;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers a new user and reports the server's success flag, message and, when registered, the
 * new user's details back to the listener on the UI thread.
 */
public class RegisterTask extends AsyncTask<String, Integer, String> {

    private RegisterListener listener;
    /**
     * Defaults reach the listener when the array is empty, parsing fails first or the registration
     * was refused.
     */
    private String status = "0", message = "", loginType = "", userId = "", userImage = "", name = "",
            email = "", phone = "";
    private Boolean isReporter = false;
    private RequestBody request;

    public RegisterTask(RegisterListener listener, RequestBody request) {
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
     * Runs on the background thread. The user fields come only with a successful registration,
     * so they are read only when user_id is there.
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
                    loginType = object.getString("login_type");
                    userId = object.getString("user_id");
                    userImage = object.getString("user_profile");
                    name = object.getString("name");
                    email = object.getString("email");
                    phone = object.getString("phone");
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
        listener.onResult(s, status, message, loginType, userId, userImage, name, email, phone, isReporter);
        super.onPostExecute(s);
    }
}
