/*
 * Keeps one news list for the whole process, created on the first getInstance call; every caller
 * receives that same list object, not a copy.
 */
package com.dorvaza.utils;

import com.dorvaza.items.NewsItem;

import java.util.ArrayList;

/**
 * One list of news shared between screens.
 */
public class NewsCache {

    private static NewsCache instance;
    private ArrayList<NewsItem> newsList = new ArrayList<>();

    public static NewsCache getInstance() {
        if (instance == null) {
            instance = new NewsCache();
        }
        return instance;
    }

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }
}
