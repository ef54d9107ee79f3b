package com.dorvaza.eventbus;

import com.dorvaza.items.NewsItem;

/**
 * Posted (sticky) after a reporter deleted one of their news; ProfileActivity then reloads its list
 * from NewsCache.
 */
public class MessageEvent {

    public final String message;
    public final NewsItem news;
    public final int position;

    public MessageEvent(String message, NewsItem news, int position) {
        this.message = message;
        this.news = news;
        this.position = position;
    }
}
