/*
 * Posts a prepared request body to the configured server on a background thread and reports a
 * success code and message to a TaskListener. onPreExecute notifies the listener first,
 * doInBackground hands off to load, and onPostExecute passes load's "1" or "0" to deliver together
 * with the status and message fields that load filled in.
 */
package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageStatusTask extends AsyncTask<String, Integer, String> {

    private TaskListener listener;
    /**
     * These defaults reach the listener unchanged when the request throws or the response array is
     * empty.
     */
    private String status = "0", message = "";
    private RequestBody request;

    public MessageStatusTask(TaskListener listener, RequestBody request) {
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
                // Each element overwrites both fields, so with two elements only the second one's
                // success and MSG are reported.
                status = object.getString("success");
                message = object.getString("MSG");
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
