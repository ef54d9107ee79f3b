/*
 * Fetches one server response and splits it into four lists: regular news, featured news, trending
 * news and categories, which are then handed to a NewsListListener. onPreExecute signals the
 * start, load runs on the worker thread and fills the list fields, and onPostExecute calls
 * deliver, which reads those same fields. The lists are therefore the state shared between the
 * background step and the delivery step. Sections are parsed strictly in order, so an exception in
 * any of them skips every later section, and the listener then receives "0" together with whatever
 * was collected before the failure.
 */
package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.NewsListListener;
import com.dorvaza.items.Category;
import com.dorvaza.items.NewsItem;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListTask extends AsyncTask<String, Integer, String> {

    private NewsListListener listener;
    /**
     * All four lists start empty and are only appended to by load; deliver passes these same
     * instances to the listener rather than copies.
     */
    private ArrayList<NewsItem> newsList = new ArrayList<>();
    private ArrayList<NewsItem> featuredNewsList = new ArrayList<>();
    private ArrayList<NewsItem> trendingNewsList = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private RequestBody request;

    public NewsListTask(NewsListListener listener, RequestBody request) {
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
            // Here "ALL_IN_ONE_NEWS" holds a single object with the four sections inside it,
            // whereas the status tasks read that key as an array.
            JSONObject object = mainObject.getJSONObject("ALL_IN_ONE_NEWS");
            // The news, featured and trending section keys come from AppConfig, while the category
            // section uses the literal key "category".
            JSONArray jsonArray = object.getJSONArray(AppConfig.KEY_NEWS);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws on any absent field, so one incomplete item ends parsing: items
                // before it stay in newsList, while featured, trending and categories remain
                // empty.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String cat_id = jsonObject.getString("cat_id");
                String category_name = jsonObject.getString("category_name");
                String news_type = jsonObject.getString("news_type");
                String news_heading = jsonObject.getString("news_heading");
                String news_description = jsonObject.getString("news_description");
                String news_video_id = jsonObject.getString("news_video_id");
                String news_video_url = jsonObject.getString("news_video_url");
                String news_date = jsonObject.getString("news_date");
                String news_featured_image = jsonObject.getString("news_featured_image");
                String news_featured_thumb = jsonObject.getString("news_featured_thumb");
                String total_views = jsonObject.getString("total_views");
                // is_favourite must parse as a boolean; otherwise getBoolean throws and the whole
                // load reports "0".
                Boolean isFavourite = jsonObject.getBoolean("is_favourite");

                NewsItem map = new NewsItem(id, cat_id, category_name, news_type, news_heading, news_description,
                        news_video_id, news_video_url, news_date, news_featured_image, news_featured_thumb,
                        total_views, isFavourite, null);
                newsList.add(map);
            }

            // Featured items carry the same fields as regular news but go to their own list; a
            // response with 3 news, 2 featured, 0 trending and 5 categories yields lists of sizes
            // 3, 2, 0 and 5.
            JSONArray jsonArray1 = object.getJSONArray(AppConfig.KEY_FEATURED);
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                String id = jsonObject.getString("id");
                String cat_id = jsonObject.getString("cat_id");
                String category_name = jsonObject.getString("category_name");
                String news_type = jsonObject.getString("news_type");
                String news_heading = jsonObject.getString("news_heading");
                String news_description = jsonObject.getString("news_description");
                String news_video_id = jsonObject.getString("news_video_id");
                String news_video_url = jsonObject.getString("news_video_url");
                String news_date = jsonObject.getString("news_date");
                String news_featured_image = jsonObject.getString("news_featured_image");
                String news_featured_thumb = jsonObject.getString("news_featured_thumb");
                String total_views = jsonObject.getString("total_views");
                Boolean isFavourite = jsonObject.getBoolean("is_favourite");

                NewsItem map = new NewsItem(id, cat_id, category_name, news_type, news_heading, news_description,
                        news_video_id, news_video_url, news_date, news_featured_image, news_featured_thumb,
                        total_views, isFavourite, null);
                featuredNewsList.add(map);
            }

            // Trending items use the same field set. A missing field here still throws.
            JSONArray jsonArray2 = object.getJSONArray(AppConfig.KEY_TRENDING);
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject jsonObject = jsonArray2.getJSONObject(i);
                String id = jsonObject.getString("id");
                String cat_id = jsonObject.getString("cat_id");
                String category_name = jsonObject.getString("category_name");
                String news_type = jsonObject.getString("news_type");
                String news_heading = jsonObject.getString("news_heading");
                String news_description = jsonObject.getString("news_description");
                String news_video_id = jsonObject.getString("news_video_id");
                String news_video_url = jsonObject.getString("news_video_url");
                String news_date = jsonObject.getString("news_date");
                String news_featured_image = jsonObject.getString("news_featured_image");
                String news_featured_thumb = jsonObject.getString("news_featured_thumb");
                String total_views = jsonObject.getString("total_views");
                Boolean isFavourite = jsonObject.getBoolean("is_favourite");

                NewsItem map = new NewsItem(id, cat_id, category_name, news_type, news_heading, news_description,
                        news_video_id, news_video_url, news_date, news_featured_image, news_featured_thumb,
                        total_views, isFavourite, null);
                trendingNewsList.add(map);
            }

            // Category entries use a different field set (cid, name, image and thumbnail) and are
            // read last, so a failure anywhere earlier leaves this list empty.
            JSONArray jsonArray3 = object.getJSONArray("category");
            for (int i = 0; i < jsonArray3.length(); i++) {
                JSONObject jsonObject = jsonArray3.getJSONObject(i);
                String cid = jsonObject.getString("cid");
                String category_name = jsonObject.getString("category_name");
                String category_image = jsonObject.getString("category_image");
                String category_image_thumb = jsonObject.getString("category_image_thumb");

                Category cat = new Category(cid, category_name, category_image, category_image_thumb);
                categories.add(cat);
            }
            // "1" is returned only after all four sections have parsed without an exception.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Runs on the UI thread through onPostExecute; when s is "0" the lists may be partly filled,
     * so callers should check the code before trusting their sizes.
     */
    protected void deliver(String s) {
        listener.onEnd(s, newsList, featuredNewsList, trendingNewsList, categories);
        super.onPostExecute(s);
    }
}
