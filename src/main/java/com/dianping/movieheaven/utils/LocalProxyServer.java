package com.dianping.movieheaven.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.belrovia.XiguaPlayerManager;
import com.dalvolor.retrofit.MD5;
import com.dalvolor.utils.Log;
import com.drasara.XWebViewHelper;
import com.selnorix.dytttv.MyApplication;
import com.selnorix.dytttv.retrofit.RetrofitUtil;
import com.squareup.duktape.Duktape;
import com.xunlei.downloadlib.XLTaskCacheHelper;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Local play proxy: /MoviePlay?path=URL redirects to what plays URL.
 */
public class LocalProxyServer extends NanoHTTPD {

    private static final String TAG = "LocalProxyServer";

    public LocalProxyServer() {
        super(8902);
    }

    public void asyncStart() {
        // start() runs on a new thread so the caller is not held while the socket is bound; a bind
        // failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalProxyServer.this.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!session.getUri().startsWith("/MoviePlay")) {
            return super.serve(session);
        }
        String url = session.getParms().get("path");
        if (TextUtils.isEmpty(url)) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "no path.");
        }
        // The path is trimmed before choosing a target, but the log line shows it as received.
        String playUrl = getPlayUrl(url.trim());
        Log.d(TAG, "MoviePlay " + url + " -> " + playUrl);
        // A FOUND status with a Location header makes clients that follow redirects fetch the
        // chosen address.
        Response response = newFixedLengthResponse(Response.Status.FOUND, "", "");
        response.addHeader("Location", playUrl);
        return response;
    }

    private static String getPlayUrl(String url) {
        Context app = MyApplication.app();
        String lower = url.toLowerCase();
        if (lower.startsWith("xg://")) {
            return XiguaPlayerManager.instance(app).playXG(url);
        }
        if (lower.startsWith("thunder://")) {
            XLTaskCacheHelper helper = XLTaskCacheHelper.instance(app);
            // Prefixing the MD5 of the link means the same link always yields the same task name.
            String name = MD5.getMD5(url) + "_" + helper.getFileName(url);
            helper.addThunderTask(url, name);
            return helper.getPlayUrl(url, name);
        }
        if (url.contains(".m3u8")) {
            // The original URL is query-encoded, so its own ? and & stay inside the url parameter.
            return "http://" + getLocalIpAddress() + ":8911/zuida.m3u8?url=" + URLEncoder.encode(url);
        }
        try {
            // A thrown exception or an empty result falls through to returning the URL unchanged.
            String parsed = new XWebViewHelper().parse(app, RetrofitUtil.HOST + "btmovie/xwebview.js", url);
            if (!TextUtils.isEmpty(parsed)) {
                return parsed;
            }
        } catch (Exception e) {
            // the parser script does not claim this page
            Log.d(TAG, "not parsed: " + e);
        }
        return url;
    }

    /**
     * The device's Wi-Fi IPv4 address, or 127.0.0.1 when it has none.
     */
    public static String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) MyApplication.app().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return "127.0.0.1";
        }
        // The int holds the first octet in its low byte, so 0x0101A8C0 becomes 192.168.1.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * Fetches the parser script at jsUrl, evaluates it and takes its `android` object.
     */
    public static JSUtil.JSAndroidResult getJsAndroid(String jsUrl) {
        String script = JSUtil.instance.http(jsUrl, null);
        Duktape duktape = Duktape.create();
        duktape.evaluate(script);
        JSUtil.JSAndroidResult result = new JSUtil.JSAndroidResult();
        result.duktape = duktape;
        // The returned proxy calls into this Duktape instance, so the result carries the instance
        // along with it.
        result.jsAndroid = duktape.get("android", JSUtil.JsAndroid.class);
        return result;
    }
}
