/*
 * Start and result callbacks for the category request; onResult passes the parsed categories along
 * with the result, status and message.
 */
package com.dorvaza.interfaces;

import com.dorvaza.items.Category;

import java.util.ArrayList;

/**
 * Listener of CategoryTask.
 */
public interface CategoriesListener {

    void onStart();

    void onResult(String result, String status, String message, ArrayList<Category> categories);
}
