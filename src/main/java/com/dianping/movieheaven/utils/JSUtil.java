package com.dianping.movieheaven.utils;

import com.squareup.duktape.Duktape;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetching of parser scripts and the interface those scripts expose as their `android` object.
 */
public class JSUtil {

    public static JSUtil instance = new JSUtil();

    /** User agent for playback requests; null until something sets it. */
    public static String ua;

    private final OkHttpClient client = new OkHttpClient();

    /**
     * GETs url and returns the body, or null on failure.
     */
    public String http(String url, Map<String, String> headers) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            Response resp = client.newCall(builder.build()).execute();
            try {
                if (resp.isSuccessful()) {
                    return resp.body().string();
                }
            } finally {
                resp.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface JsAndroid {
        String parseUrl(String url);

        String shouldInterceptRequest(String loadUrl, String url);

        String onPageFinished(String loadUrl, String url);
    }

    public static class JSAndroidResult {
        public JsAndroid jsAndroid;
        public Duktape duktape;
    }
}
