package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.CategoriesListener;
import com.dorvaza.items.Category;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the full category list. The response array mixes category entries with an optional status
 * entry that carries "success".
 */
public class CategoryTask extends AsyncTask<String, Integer, String> {

    private CategoriesListener listener;
    private ArrayList<Category> categories = new ArrayList<>();
    private String status = "0", message = "";
    private RequestBody request;

    public CategoryTask(CategoriesListener listener, RequestBody request) {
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
     * Runs on the background thread. Entries without "success" are categories (key "cid" for the
     * id, as in NewsListTask), and an entry with it sets status and message instead.
     */
    protected String load(String... params) {
        try {
            String jsonString = HttpClient.post(AppConfig.SERVER_URL, request);
            JSONObject mainObject = new JSONObject(jsonString);
            JSONArray jsonArray = mainObject.getJSONArray("ALL_IN_ONE_NEWS");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                if (!object.has("success")) {
                    String cid = object.getString("cid");
                    String category_name = object.getString("category_name");
                    String category_image = object.getString("category_image");
                    String category_image_thumb = object.getString("category_image_thumb");

                    categories.add(new Category(cid, category_name, category_image, category_image_thumb));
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
     * Runs on the UI thread. The listener receives status, message and the categories even when
     * s is "0".
     */
    protected void deliver(String s) {
        listener.onResult(s, status, message, categories);
        super.onPostExecute(s);
    }
}
