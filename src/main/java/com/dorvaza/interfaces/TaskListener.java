package com.dorvaza.interfaces;

/**
 * Listener of the tasks that report a result ("1"/"0"), the server's status and its message.
 */
public interface TaskListener {

    void onStart();

    void onEnd(String result, String status, String message);
}
