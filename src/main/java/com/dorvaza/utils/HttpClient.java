package com.dorvaza.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request and returns the reply body. It blocks, so the tasks call it on their background
 * threads.
 */
public class HttpClient {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A failed connection gives "", which the tasks' JSON parse turns into their "0" result.
     */
    public static String post(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
