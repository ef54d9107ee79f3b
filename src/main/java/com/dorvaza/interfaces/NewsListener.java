package com.dorvaza.interfaces;

import com.dorvaza.items.NewsItem;

import java.util.ArrayList;

/**
 * Listener of NewsPagedTask: one page of news and the total count.
 */
public interface NewsListener {

    void onStart();

    void onEnd(String result, String status, String message, ArrayList<NewsItem> newsList, int totalNews);
}
