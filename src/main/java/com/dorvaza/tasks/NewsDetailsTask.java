/*
 * Fetches one news article, with its gallery, comments and related news, on a background thread
 * and hands them to a NewsDetailsListener on the UI thread. onPreExecute calls onStart,
 * doInBackground runs parseNews, and onPostExecute passes "1" or "0" plus the parsed objects to
 * onEnd. parseNews fills instance fields as it goes, and deliverResult reads them once the
 * background work has finished.
 */
package com.dorvaza.tasks;

import android.os.AsyncTask;

import okhttp3.RequestBody;

import com.dorvaza.interfaces.NewsDetailsListener;
import com.dorvaza.items.CommentItem;
import com.dorvaza.items.GalleryItem;
import com.dorvaza.items.NewsItem;
import com.dorvaza.utils.AppConfig;
import com.dorvaza.utils.HttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailsTask extends
        AsyncTask<String, String, String> {

    /**
     * These lists are filled on the background thread and read in deliverResult on the UI thread,
     * after doInBackground has returned.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();
    private ArrayList<NewsItem> relatedNews = new ArrayList<>();
    private NewsDetailsListener callback;
    /**
     * This stays null if parsing fails before the last step; onEnd then receives null along with
     * result "0".
     */
    private NewsItem news;
    private RequestBody request;

    public NewsDetailsTask(NewsDetailsListener callback,
                             RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... strings) {
        return parseNews(strings);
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

    /**
     * Posts the request and reads the "ALL_IN_ONE_NEWS" array. Gallery images, comments and
     * related news are collected from every element, but the article itself is built from element
     * 0 only. Returns "1" on success and "0" on any exception: a network failure, malformed JSON,
     * a missing "galley_image" or "user_comments" array, or an empty top-level array.
     */
    protected String parseNews(String... data) {
        try {

            String response = HttpClient.post(AppConfig.SERVER_URL, request);

            JSONObject mainJson = new JSONObject(response);
            JSONArray jsonArray = mainJson
                    .getJSONArray("ALL_IN_ONE_NEWS");

            ArrayList<GalleryItem> galleryList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.getJSONObject(i);

                // This lookup sits outside the inner try, so a missing "galley_image" key aborts
                // the whole parse.
                JSONArray  galleryArray = objJson.getJSONArray("galley_image");
                if (galleryArray.length() > 0) {

                    // A bad entry stops only this loop. Images already added are kept, and parsing
                    // carries on.
                    try {
                        for (int j = 0; j < galleryArray.length(); j++) {
                            JSONObject galObj = galleryArray.getJSONObject(j);

                            String image_id = galObj.getString("image_id");
                            String thumb = galObj.getString("image_name");

                            galleryList.add(new GalleryItem(image_id, thumb));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Like the gallery, "user_comments" must be present, or the whole parse fails.
                JSONArray commentsArray = objJson.getJSONArray("user_comments");
                if (commentsArray.length() > 0) {

                    try {

                        for (int j = 0; j < commentsArray.length(); j++) {
                            JSONObject obj = commentsArray.getJSONObject(j);

                            String comment_id = obj.getString("comment_id");
                            String user_id = obj.getString("user_id");
                            String user_name = obj.getString("user_name");
                            String user_email = obj.getString("user_email");
                            String user_profile = obj.getString("user_profile");
                            String comment_text = obj.getString("comment_text");
                            String comment_on = obj.getString("comment_on");

                            CommentItem commentItem = new CommentItem(comment_id, user_id,
                                    user_name, user_email, comment_text,
                                    user_profile, comment_on);

                            comments.add(commentItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // "relative_news" is optional; elements without it simply add no related items.
                if (objJson.has("relative_news")) {

                    JSONArray relativeArray = objJson.getJSONArray("relative_news");

                    try {

                        for (int j = 0; j < relativeArray.length(); j++) {
                            JSONObject obj = relativeArray.getJSONObject(j);

                            String id = obj.getString("id");
                            String cat_id = obj.getString("cat_id");
                            String category_name = obj.getString("category_name");
                            String news_type = obj.getString("news_type");
                            String heading = obj.getString("news_heading");
                            String description = obj.getString("news_description");
                            String video_id = obj.getString("news_video_id");
                            String video_url = obj.getString("news_video_url");
                            String date = obj.getString("news_date");
                            String image = obj.getString("news_featured_image");
                            String thumb = obj.getString("news_featured_thumb");
                            String total_views = obj.getString("total_views");
                            // org.json's getBoolean accepts a JSON boolean or the strings
                            // "true"/"false"; anything else throws, which ends this related-news
                            // loop.
                            Boolean fav = obj.getBoolean("is_favourite");

                            // Related items carry no gallery, so null is passed.
                            NewsItem related = new NewsItem(id, cat_id, category_name,
                                    news_type, heading, description, video_id, video_url,
                                    date, image, thumb, total_views, fav, null);

                            relatedNews.add(related);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            // The main article takes its fields from the first element only, while its gallery
            // list holds images from all elements.
            JSONObject obj = jsonArray.getJSONObject(0);

            String id = obj.getString("id");
            String cat_id = obj.getString("cat_id");
            String category_name = obj.getString("category_name");
            String news_type = obj.getString("news_type");
            String heading = obj.getString("news_heading");
            String description = obj.getString("news_description");
            String video_id = obj.getString("news_video_id");
            String video_url = obj.getString("news_video_url");
            String date = obj.getString("news_date");
            String image = obj.getString("news_featured_image");
            String thumb = obj.getString("news_featured_thumb");
            String total_views = obj.getString("total_views");
            Boolean fav = obj.getBoolean("is_favourite");

            news = new NewsItem(id, cat_id, category_name,
                    news_type, heading, description, video_id, video_url,
                    date, image, thumb, total_views, fav, galleryList);

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return "1";
    }

    /**
     * The lists may be partly filled even when the result is "0".
     */
    protected void deliverResult(String result) {

        callback.onEnd(result, news, comments, relatedNews);
        super.onPostExecute(result);
    }

}
