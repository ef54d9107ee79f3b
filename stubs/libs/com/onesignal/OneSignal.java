/*
 * Stand-in for the OneSignal push SDK (com.onesignal.OneSignal), a push service.
 * The stand-in sends nothing; it only keeps the tags and the subscription state in memory.
 */
package com.onesignal;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    private static final Map<String, String> tags = new HashMap<>();
    private static boolean subscribed = true;

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }
}
