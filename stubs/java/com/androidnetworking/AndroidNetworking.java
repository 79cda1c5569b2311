/*
 * Stand-in for the networking library com.androidnetworking, which no registry here serves: a small
 * working replacement with only what the app calls, doing real HTTP through OkHttp.
 */
package com.androidnetworking;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    /** Has no cache, so no response is ever cached. */
    static final OkHttpClient client = new OkHttpClient();

    public static ANRequest get(String url) {
        return new ANRequest(url, null, null);
    }

    public static ANRequest download(String url, String dirPath, String fileName) {
        return new ANRequest(url, dirPath, fileName);
    }

    /** Cancels every queued and running call; their listeners get onError. */
    public static void forceCancelAll() {
        client.dispatcher().cancelAll();
    }
}
