/*
 * Loads one page of news for a NewsListener and, from the same response, also picks up a status
 * record. Each element of the "ALL_IN_ONE_NEWS" array is either a news item or, when it carries a
 * "success" key, a status entry; load sorts them into newsList or into the status and message
 * fields. deliver then passes the result code, status, message, the items and the reported total
 * to the listener on the UI thread.
 */
package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.NewsListener;
import com.dorvaza.items.NewsItem;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsPagedTask extends AsyncTask<String, Integer, String> {

    private NewsListener listener;
    private ArrayList<NewsItem> newsList = new ArrayList<>();
    private String status = "0", message = "";
    private RequestBody request;
    /**
     * Stays 0 unless a news item is parsed; each item overwrites it, so the last item's value is
     * what the listener receives.
     */
    private int total_news = 0;

    public NewsPagedTask(NewsListener listener, RequestBody request) {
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
                // The presence of "success" alone decides the branch: [{news}, {news},
                // {"success":"1","MSG":"ok"}] yields two items and status "1".
                if (!object.has("success")) {
                    String id = object.getString("id");
                    String cat_id = object.getString("cat_id");
                    String category_name = object.getString("category_name");
                    String news_type = object.getString("news_type");
                    String news_heading = object.getString("news_heading");
                    String news_description = object.getString("news_description");
                    String news_video_id = object.getString("news_video_id");
                    String news_video_url = object.getString("news_video_url");
                    String news_date = object.getString("news_date");
                    String news_featured_image = object.getString("news_featured_image");
                    String news_featured_thumb = object.getString("news_featured_thumb");
                    String total_views = object.getString("total_views");
                    Boolean isFavourite = object.getBoolean("is_favourite");
                    // getInt throws when an item lacks total_news, which ends the loop and drops
                    // that item and every element after it.
                    total_news = object.getInt("total_news");

                    NewsItem n = new NewsItem(id, cat_id, category_name, news_type, news_heading, news_description,
                            news_video_id, news_video_url, news_date, news_featured_image, news_featured_thumb,
                            total_views, isFavourite, null);
                    // is_approved is optional; items without it keep whatever approval state
                    // NewsItem starts with.
                    if (object.has("is_approved")) {
                        Boolean is_approved = object.getBoolean("is_approved");
                        n.setApproved(is_approved);
                    }
                    newsList.add(n);
                } else {
                    // A status element without MSG throws here as well, leaving status already set
                    // but message unchanged.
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
     * Items parsed before a failure are still delivered alongside the "0" code.
     */
    protected void deliver(String s) {
        listener.onEnd(s, status, message, newsList, total_news);
        super.onPostExecute(s);
    }
}
