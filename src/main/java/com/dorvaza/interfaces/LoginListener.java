/*
 * Start and result callbacks for login; onResult passes the user's id, name, email, picture and
 * reporter flag.
 */
package com.dorvaza.interfaces;

/**
 * Listener of UserLoginTask.
 */
public interface LoginListener {

    void onStart();

    void onResult(String result, String status, String message, String userId, String name, String email,
                  String userImage, Boolean isReporter);
}
