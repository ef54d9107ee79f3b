/*
 * Start and result callbacks for registration; onResult passes the account's role, id, picture,
 * name, email, phone and reporter flag.
 */
package com.dorvaza.interfaces;

/**
 * Listener of RegisterTask.
 */
public interface RegisterListener {

    void onStart();

    void onResult(String result, String status, String message, String role, String userId, String userImage,
                  String name, String email, String phone, Boolean isReporter);
}
