package com.dorvaza.interfaces;

import com.dorvaza.items.CommentItem;
import com.dorvaza.items.NewsItem;

import java.util.ArrayList;

/**
 * Listener of NewsDetailsTask: the news item, its comments and related news.
 */
public interface NewsDetailsListener {

    void onStart();

    void onEnd(String result, NewsItem news, ArrayList<CommentItem> comments, ArrayList<NewsItem> relatedNews);
}
