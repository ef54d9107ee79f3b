/*
 * Posts a request on a background thread and reports the server's "success" and "MSG" values to a
 * TaskListener. onPreExecute calls onStart, parseStatus reads the "ALL_IN_ONE_NEWS" array, and
 * deliverResult passes result "1" or "0" with those two values to onEnd.
 */
package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.TaskListener;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusMessageTask extends
        AsyncTask<String, String, String> {

    private TaskListener callback;
    private RequestBody request;
    /**
     * These defaults are reported when the array has no elements or parsing fails before any
     * element is read.
     */
    private String success = "0", message = "";

    public StatusMessageTask(TaskListener callback,
                             RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        return parseStatus(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    protected String parseStatus(String... data) {
        try {

            String response = HttpClient.post(AppConfig.SERVER_URL, request);

            JSONObject mainJson = new JSONObject(response);
            JSONArray jsonArray = mainJson
                    .getJSONArray("ALL_IN_ONE_NEWS");

            // Each element overwrites both values, so the last element's values are the ones
            // reported.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject objJson = jsonArray.getJSONObject(i);

                success = objJson.getString("success");
                message = objJson.getString("MSG");

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Values read before the failure are still passed on with result "0".
            return "0";
        }
        return "1";
    }

    protected void deliverResult(String result) {

        callback.onEnd(result, success, message);
        super.onPostExecute(result);
    }

}
