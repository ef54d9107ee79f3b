/*
 * Start and result callbacks for the app-details request, with the server's result, status and
 * message.
 */
package com.dorvaza.interfaces;

/**
 * Listener of AppDetailsTask.
 */
public interface AppDetailsListener {

    void onStart();

    void onResult(String result, String status, String message);
}
