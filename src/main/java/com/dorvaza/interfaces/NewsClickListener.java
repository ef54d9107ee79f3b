package com.dorvaza.interfaces;

/**
 * A tap on a news item of a list.
 */
public interface NewsClickListener {

    void onItemClick(int position, String type);
}
