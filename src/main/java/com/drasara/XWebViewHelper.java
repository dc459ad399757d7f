package com.drasara;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.utils.CacheUtil;
import com.dianping.movieheaven.utils.JSUtil;
import com.dianping.movieheaven.utils.LocalProxyServer;
import com.dalvolor.retrofit.MD5;
import com.dalvolor.utils.Log;
import com.squareup.duktape.Duktape;
import com.selnorix.dytttv.model.ResultModel;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class XWebViewHelper {

    private static final String TAG = "XWebViewHelper";
    /**
     * Static, so every helper instance shares it; overlapping parse calls for one URL find the
     * same Session and wait on its lock, and the entry is dropped after each call.
     */
    private static Map<String, Session> sessionMap = new ConcurrentHashMap<String, Session>();

    public String parse(Context context, String jsUrl, String url) {
        Session session = sessionMap.get(url);
        if (session == null) {
            session = new Session(url);
            sessionMap.put(url, session);
        }
        synchronized (session.lock) {
            // WebView has to be created and used on the main looper's thread, so subscription is
            // moved there while toBlocking waits on the caller's thread; firstOrDefault(null)
            // yields null if the stream completes empty.
            session.result = get(context, jsUrl, url).subscribeOn(AndroidSchedulers.mainThread()).toBlocking().firstOrDefault(null);
        }
        sessionMap.remove(url);
        return session.result;
    }


    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task at once when already on the main looper, otherwise posts it there.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Holds the URL of the latest get call; shouldOverrideUrlLoading uses it as the cache key.
     */
    String url;
    private Observable<String> get(final Context context, final String jsUrl, final String url) {
        this.url = url;
        String result = CacheUtil.get(MD5.getMD5(url));
        if (!TextUtils.isEmpty(result)) {
            // A cache hit skips the script engine and the WebView entirely.
            return Observable.just(result);
        }
        final JSUtil.JsAndroid androidJs;
        final Duktape duktape;
        try {
            JSUtil.JSAndroidResult jsAndroidResult = LocalProxyServer.getJsAndroid(jsUrl);
            androidJs = jsAndroidResult.jsAndroid;
            duktape = jsAndroidResult.duktape;
            // If only one of the pair is null, the Duktape engine is closed before throwing so it
            // is not left open.
            if (androidJs == null || duktape == null) {
                if (duktape != null) {
                    duktape.close();
                }
                throw new Exception("androidJs is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This error Observable is outside the timeout and onErrorReturn chain below, so
            // toBlocking in parse rethrows it to parse's caller.
            return Observable.error(e);
        }
        String loadJson = androidJs.parseUrl(url);
        if (TextUtils.isEmpty(loadJson)) {
            duktape.close();
            return Observable.error(new Exception("load json is null"));
        }
        // The script is expected to return JSON with url and ua fields, e.g. {"url": <page>, "ua":
        // <agent string>}; the page is loaded with that agent.
        JSONObject obj = JSONObject.parseObject(loadJson);
        final String loadUrl = obj.getString("url");
        final String ua = obj.getString("ua");



        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            @SuppressLint("JavascriptInterface")
            public void call(Subscriber<? super String> subscriber) {
                // Stored on the instance so the WebViewClient callbacks and JsInterface.post can
                // emit into it.
                XWebViewHelper.this.subscriber = subscriber;

                webview = new WebView(context);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webview.getSettings().setDomStorageEnabled(true);
                webview.getSettings().setDatabaseEnabled(true);
                String cacheDirPath = context.getFilesDir().getAbsolutePath()+"/webcache";
                Log.i("XWebViewHelper","cacheDirPath="+cacheDirPath);
                webview.getSettings().setDatabasePath(cacheDirPath);
                webview.getSettings().setAppCachePath(cacheDirPath);
                webview.getSettings().setAppCacheEnabled(true);
                webview.getSettings().setUserAgentString(ua);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        try {
                            String respBody = androidJs.shouldInterceptRequest(loadUrl, url);
                            if (!TextUtils.isEmpty(respBody)) {
                                JSONObject obj = JSON.parseObject(respBody);
                                return new WebResourceResponse(obj.getString("mimeType"), obj.getString("encoding"), new ByteArrayInputStream(obj.getString("body").getBytes()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return super.shouldInterceptRequest(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.startsWith("xwebview://")) {
                            String playUrl = URLDecoder.decode(url.replace("xwebview://", ""));
                            if (playUrl.contains("404.mp4")){
                                // Any address containing 404.mp4 counts as no result, so null is
                                // emitted and nothing is cached.
                                playUrl = null;
                            }
                            if (!TextUtils.isEmpty(playUrl)){
                                // Cached under the MD5 of the request URL so a later get for it
                                // returns at once; the feedback call's reply and errors are both
                                // ignored.
                                CacheUtil.put(MD5.getMD5(XWebViewHelper.this.url), playUrl, 300000L);
                                RetrofitUtil.getService().feedback_from_webview(loadUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResultModel<JSONObject>>() {
                                    @Override
                                    public void call(ResultModel<JSONObject> reply) {

                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                });
                            }
                            // Skips emitting once the subscriber is gone, such as after the
                            // timeout has fired.
                            if (subscriber!=null&&!subscriber.isUnsubscribed()){
                                subscriber.onNext(playUrl);
                                subscriber.onCompleted();
                            }
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        try {
                            // After every page load the script may return a script URL, which is
                            // loaded into the same view.
                            String js = androidJs.onPageFinished(loadUrl, url);
                            if (!TextUtils.isEmpty(js)) {
                                view.loadUrl(js);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Page script reaches JsInterface.post through the name _java.
                webview.addJavascriptInterface(new JsInterface(), "_java");
                webview.loadUrl(loadUrl);

            }
        }).timeout(20 * 1000, TimeUnit.MILLISECONDS) //网络请求时间最大为20秒
                .onErrorReturn(new Func1<Throwable, String>() {
                    @Override
                    public String call(Throwable throwable) {
                        // Turns the timeout or any other error into a null result, so parse
                        // returns null instead of throwing.
                        return null;
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Terminate can fire on the timeout's thread, so cleanup is moved to the
                        // main looper where the WebView may be destroyed.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (webview != null) {
                                    webview.destroy();
                                }
                                duktape.close();
                            }
                        });
                    }
                });
    }

    public class JsInterface {

        @JavascriptInterface
        public boolean post(String data) {
            System.out.println("JavascriptInterface post-> " + data);
            boolean ok = false;
            if (!TextUtils.isEmpty(data)) {
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                }
                ok = true;
            }
            return ok;
        }
    }


    /**
     * Per-URL lock and the last result produced under it.
     */
    private static class Session {
        public final Object lock = new Object();
        public String result;
        public String url;

        public Session(String url) {
            this.url = url;
        }
    }


    /**
     * Overwritten by each subscription, so callbacks always reach the most recent caller's
     * subscriber and WebView.
     */
    Subscriber<? super String> subscriber;
    WebView webview;

}
