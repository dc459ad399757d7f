/*
 * Declares the backend endpoints as Retrofit calls that return RxJava Observables, with each
 * payload wrapped in ResultModel so callers can unwrap it through RetrofitUtil.applySchedulers.
 * Paths are relative and resolve against the base URL that RetrofitUtil sets when it builds the
 * client. Most calls are GET with query parameters; the video list is a form-encoded POST.
 */
package com.selnorix.dytttv.retrofit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnorix.dytttv.model.MovieDetail;
import com.selnorix.dytttv.model.MovieModel;
import com.selnorix.dytttv.model.ResultModel;
import com.selnorix.dytttv.model.UserInfo;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService
{
    @GET("btmovie/feedback_from_webview")
    Observable<ResultModel<JSONObject>> feedback_from_webview(@Query("vurl") String vurl);

    /**
     * st and sn are passed through unchanged as query parameters; this interface gives them no
     * meaning of its own.
     */
    @GET("api/video")
    Observable<ResultModel<MovieDetail>> getMovieDetail(@Query("videoId") String videoId,
                                                        @Query("st") String st,
                                                        @Query("sn") String sn,
                                                        @Query("from") String from);

    /**
     * Every entry in the map goes into the POST body as a form field, so the caller decides which
     * parameters the list query carries.
     */
    @FormUrlEncoded
    @POST("api/videos")
    Observable<ResultModel<List<MovieModel>>> getVideoLists(
            @FieldMap HashMap<String, String> maps
    );

    /**
     * The three live-TV calls return raw fastjson arrays rather than typed models, which leaves
     * parsing to the caller.
     */
    @GET("api/tvlive_channels_v2")
    Observable<ResultModel<JSONArray>> tvlive_channels_v2(@Query("groupId") String groupId);
    @GET("api/tvlive_channel_info_v2")
    Observable<ResultModel<JSONArray>> tvlive_channel_info_v2(@Query("channelId") String channelId);
    @GET("api/tvlive_channel_stream_v2")
    Observable<ResultModel<JSONArray>> tvlive_channel_stream_v2(@Query("channelId") String channelId);

    @GET("tvuser/getWechatTicket")
    Observable<ResultModel<String>>  wechatLoginGetTicket();

    @GET("tvuser/weChatLogin")
    Observable<ResultModel<UserInfo>> weChatLogin(@Query("code") String code,@Query("utdid") String utdid);


    @GET("tvuser/getUserInfo")
    Observable<ResultModel<UserInfo>> getUserInfo(@Query("userId") String userId,@Query("_token") String _token);

}
