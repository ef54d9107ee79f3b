package com.dorvaza.interfaces;

import com.dorvaza.items.Category;
import com.dorvaza.items.NewsItem;

import java.util.ArrayList;

/**
 * Listener of NewsListTask: the home screen's news lists and categories.
 */
public interface NewsListListener {

    void onStart();

    void onEnd(String result, ArrayList<NewsItem> newsList, ArrayList<NewsItem> featuredList,
               ArrayList<NewsItem> trendingList, ArrayList<Category> categories);
}
