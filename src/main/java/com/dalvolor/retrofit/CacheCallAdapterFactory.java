package com.dalvolor.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;

/**
 * Adapts calls to rx.Observable. Each subscription runs a clone of the call and emits the
 * converted body; the raw body is stored by request, and when the network fails (IOException)
 * the stored body of the same request is emitted instead, if there is one.
 */
public class CacheCallAdapterFactory extends CallAdapter.Factory {

    private final CacheOperateImpl cache;

    private CacheCallAdapterFactory(CacheOperateImpl cache) {
        this.cache = cache;
    }

    public static CacheCallAdapterFactory create(CacheOperateImpl cache) {
        return new CacheCallAdapterFactory(cache);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
        final Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(bodyType, annotations);
        return new CallAdapter<ResponseBody, Observable<Object>>() {
            @Override
            public Type responseType() {
                // The raw body is fetched so it can be stored; conversion happens below.
                return ResponseBody.class;
            }

            @Override
            public Observable<Object> adapt(final Call<ResponseBody> call) {
                return Observable.fromCallable(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        Call<ResponseBody> c = call.clone();
                        String key = key(c.request());
                        String body;
                        try {
                            Response<ResponseBody> response = c.execute();
                            if (!response.isSuccessful()) {
                                throw new HttpException(response);
                            }
                            body = response.body().string();
                            cache.put(key, body);
                        } catch (IOException e) {
                            body = cache.get(key);
                            if (body == null) {
                                throw e;
                            }
                        }
                        return converter.convert(ResponseBody.create(null, body));
                    }
                });
            }
        };
    }

    /**
     * md5 of method + url + the request body (the form fields), if any.
     */
    static String key(Request request) throws IOException {
        String s = request.method() + request.url();
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            s += buffer.readUtf8();
        }
        return MD5.getMD5(s);
    }
}
