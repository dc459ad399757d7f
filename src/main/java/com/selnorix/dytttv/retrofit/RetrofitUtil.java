/*
 * Builds one shared Retrofit client for ApiService and turns ResultModel responses into plain
 * values or errors. init must run first. It configures Gson, an OkHttp client whose interceptor
 * rewrites the host and adds fixed device and version headers, and a cache-aware call adapter.
 * getService then lazily creates the ApiService proxy from that Retrofit. Callers compose
 * applySchedulers onto each call; it subscribes on an IO thread, delivers on the main thread, and
 * turns a non-zero result code into ApiException.
 */
package com.selnorix.dytttv.retrofit;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvolor.retrofit.CacheCallAdapterFactory;
import com.dalvolor.retrofit.CacheOperateImpl;
import com.dalvolor.retrofit.HttpLoggingInterceptor;
import com.ta.utdid2.device.UTDevice;
import com.selnorix.dytttv.MyApplication;
import com.selnorix.dytttv.model.ResultModel;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RetrofitUtil {

    /**
     * HOST may be reassigned at runtime. Requests built against the default base URL are then
     * redirected to it by the interceptor in init.
     */
    public static String HOST = "http://api.movieapp.example/newmovie/";
    public static String HOST_DEBUG = "http://api.movieapp.example/newmovie/";

    public static Retrofit retrofit;
    private static ApiService service;
    private static final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

    private static final String DEFAULT_HOST = "http://api.movieapp.example/newmovie/";
    /**
     * Set only at the end of init, so any later call returns early and keeps the first client and
     * base URL.
     */
    private static boolean isInit = false;
    static String versionName = null;

    public static void init(Context context) {
        if (isInit) {
            return;
        }


        Gson gson = new GsonBuilder().setDateFormat("yyy-MM-dd HH:mm:ss").create();
        // Added before the header interceptor, so OkHttp runs it first; at level NONE it logs
        // nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {


                        Request request = chain.request();
                        // Redirect requests to the configured host when it differs from the default
                        if (!DEFAULT_HOST.equals(HOST)) {

                            // This is a plain string replacement on the whole URL. A URL starting
                            // with DEFAULT_HOST gets the current HOST as its prefix and keeps its
                            // path and query.
                            request = request.newBuilder().url(request.url().toString().replace(DEFAULT_HOST, HOST)).build();
                        }


                        Request.Builder builder = request.newBuilder();
                        // The device id is read on every request and sent as the userId header,
                        // while loginid and token go out as empty strings.
                        String utdid = UTDevice.getUtdid(MyApplication.app());

                        builder.addHeader("userId", utdid)
                                .addHeader("loginid", "")
                                .addHeader("token", "")
                                .addHeader("platform", "android")
                                .addHeader("xigua", "true")
                                .addHeader("thunder", "true")
                                .addHeader("tvVersion", "1.6.8")
                                .addHeader("appVersion", "6.3.0")
                                .addHeader("platVersion", Build.VERSION.RELEASE)
                                .addHeader("package", "com.ghost.movieheaven")
                                .addHeader("realPackage", "com.selnorix.dytttv");

                        return chain.proceed(builder.build());

                    }
                })
                .build();

        // The base URL is fixed from HOST at this moment, which is why later HOST changes rely on
        // the rewrite above.
        retrofit = new Retrofit.Builder().baseUrl(HOST)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CacheCallAdapterFactory.create(CacheOperateImpl.createInstance(context.getApplicationContext())))
                .client(client)
                .build();
        isInit = true;
    }


    /**
     * retrofit is assigned only in init, so init must have run before the first call here. The
     * created proxy is then cached in service and reused.
     */
    public static ApiService getService() {
        if (service==null){
            service=retrofit.create(ApiService.class);
        }
        return service;
    }
    public static <T> Observable.Transformer<ResultModel<T>, T> applySchedulers() {

        return new Observable.Transformer<ResultModel<T>, T>() {
            @Override
            public Observable<T> call(Observable<ResultModel<T>> resultObservable) {
                return resultObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<ResultModel<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(ResultModel<T> result) {

                                return flatResponse(result);
                            }

                        });
            }
        };
    }
    /**
     * Code 0 emits the body once and then completes; any other code emits ApiException carrying
     * the server code and message. Both branches check isUnsubscribed, so nothing is delivered to
     * a subscriber that has already left.
     */
    private static <T> Observable<T> flatResponse(final ResultModel<T> result) {

        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                if (result.getCode() == 0) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(result.getBody());
                        subscriber.onCompleted();
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new ApiException(result.getCode(), result.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Keeps the server's result code in code, and toString prints it together with the message.
     */
    public static class ApiException extends Exception{
       int code;
        public ApiException(int code,String message) {
            super(message);
            this.code=code;
        }

        @Override
        public String toString() {
            return "code"+code+"message"+super.toString();
        }
    }

}
