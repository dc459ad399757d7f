/*
 * Runs a small HTTP server that serves rewritten m3u8 playlists and hands out their video segments
 * through a download cache helper. A playlist request fetches the playlist, turns every segment
 * line into a link back to this server's /ts_proxy path, and records each segment's absolute URL
 * in playlist order. When a segment request arrives, its position in that list sets a window:
 * cache tasks outside it are stopped, the next few segments are queued ahead, and the client is
 * redirected to the helper's play URL. The static fields are shared by every request thread and
 * instance. A playlist must be processed first, through /zuida.m3u8 or setTaskAndProcessM3u8,
 * before segment requests can find their index.
 */
package com.dianping.movieheaven.utils;

import android.text.TextUtils;

import com.dalvolor.retrofit.MD5;
import com.dalvolor.utils.Log;
import com.selnorix.dytttv.MyApplication;
import com.xunlei.downloadlib.XLTaskCacheHelper;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * m3u8代理服务
 */

public class M3u8ProxyServer extends NanoHTTPD{

    private static final String TAG = "M3u8ProxyServer";

    /**
     * Maps a segment's index in urls to the task id returned by addThunderTask. Segments not found
     * in urls are stored under key -1.
     */
    private static  Map<Integer,Long> currentTasks=new ConcurrentHashMap<>();

    /**
     * Playlist URL whose cache tasks are live; a different URL makes the caller delete all cached
     * tasks and clear currentTasks.
     */
    private static volatile String currentUrl;
    /**
     * Absolute segment URLs in playlist order, cleared and refilled on each playlist rewrite;
     * their positions are the indices used in currentTasks.
     */
    private static List<String> urls=new CopyOnWriteArrayList<>();

    public M3u8ProxyServer() {
        // This port must match the one written into the /ts_proxy links built in processM3u8.
        super(8911);
    }

    /**
     * start() runs on a new thread; an IOException such as a busy port is only printed, and the
     * server then stays stopped.
     */
    public void asyncStart(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    M3u8ProxyServer.this.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public Response serve(IHTTPSession session) {

        String path_zuida = "/zuida.m3u8";
        String path_ts_proxy = "/ts_proxy";

        String url = session.getUri();
        Response response;

        if(url.startsWith(path_zuida)){
            try {
                // Any exception in this block, including one from a missing url parameter, becomes
                // a 500 response carrying the message.
                String m3u8Url = session.getParms().get("url").trim();

                // A new playlist discards every cached download, so task indices from the old
                // playlist never get matched against the new urls list.
                if (m3u8Url!=null&&!m3u8Url.equals(currentUrl)) {
                    XLTaskCacheHelper.instance(MyApplication.app()).deleteAll();
                    currentTasks.clear();
                    currentUrl=m3u8Url;
                }

                String m3u8Content = getM3u8Content(m3u8Url);

                response = newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", m3u8Content);

            } catch (Exception e) {
                e.printStackTrace();

                response = getInternalErrorResponse(e.getMessage());
            }
        }else if(url.startsWith(path_ts_proxy)){
            String tsUrl = session.getParms().get("url").trim();
            Log.d(TAG,"ts_proxy->"+tsUrl);

            // -1 when the segment is not in the current playlist; the window step is then skipped,
            // but the segment is still cached and redirected.
            int currentIndex=urls.indexOf(tsUrl);

            if(currentIndex!=-1) {

                List<Integer> deletes=new ArrayList<>();

                // Keeps tasks at currentIndex through currentIndex+4. For currentIndex 10, tasks
                // 10 to 14 stay, while 9, 15 and any -1 entry are stopped.
                for(int index:currentTasks.keySet()) {
                    //超过4个就删除
                    if(!(index>=currentIndex&&index-currentIndex<=4)){
                        deletes.add(index);
                    }
                }

                for(int index:deletes) {
                    XLTaskCacheHelper.instance(MyApplication.app()).stopTask(currentTasks.get(index));
                    currentTasks.remove(index);
                }

                // Prefetches at most four segments after the requested one, stopping at the list
                // end. With currentIndex 10 in a 12-entry list, only index 11 is queued.
                for (int count = 0, i = currentIndex + 1; i < urls.size() && count++ < 4; i++) {

                    if(!currentTasks.containsKey(i)) {
                        String tempUrl=urls.get(i);
                        String tempName=XLTaskCacheHelper.instance(MyApplication.app()).getFileName(tempUrl);
                        // The MD5 prefix makes the file name the same one built for this URL in
                        // the redirect step below and in thunderHttpDownload.
                        tempName = MD5.getMD5(tempUrl) + "_" + tempName;

                        try {
                            // A failed add is printed and the index stays absent, so a later
                            // segment request tries it again.
                            long id = XLTaskCacheHelper.instance(MyApplication.app()).addThunderTask(tempUrl, tempName);

                            Log.d(TAG, "prepare add thunder download index->" + i + "  id->" + id + " size->"+currentTasks.size());
                            currentTasks.put(i, id);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            if(!TextUtils.isEmpty(tsUrl)) {
                try {
                    String fileName = XLTaskCacheHelper.instance(MyApplication.app()).getFileName(tsUrl);
                    fileName = MD5.getMD5(tsUrl) + "_" + fileName;

                    // The requested segment gets its own task unless an earlier request already
                    // prefetched it.
                    if(!currentTasks.containsKey(currentIndex)){
                        long id = XLTaskCacheHelper.instance(MyApplication.app()).addThunderTask(tsUrl, fileName);
                        Log.d(TAG, "start add thunder download index->" + currentIndex + "  id->" + id + " size->"+currentTasks.size());
                        currentTasks.put(currentIndex, id);
                    }

                    // The redirect sends the player to the helper's play URL, so segment bytes
                    // never pass through this server.
                    String playUrl = XLTaskCacheHelper.instance(MyApplication.app()).getPlayUrl(tsUrl, fileName);
                    response = newFixedLengthResponse(Response.Status.REDIRECT, "", "");
                    response.addHeader("Location", playUrl);
                    return response;


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when the url parameter is empty or any helper call above throws.
            response = newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "play error.");

        }else{
            // Any other path gets NanoHTTPD's default response.
            response = super.serve(session);
        }
        return response;
    }

    /**
     * Fetches a text body by adding a cache task for the URL and reading the helper's play URL
     * with OkHttp. The task is stopped in the finally block even after a successful return. If the
     * response is not successful or anything throws, the method falls back to
     * JSUtil.instance.http. When the add never ran, id is still -1 at stopTask.
     */
    private static String thunderHttpDownload(String url) {
        long id=-1;

        try {
            url=url.trim();
            String fileName = XLTaskCacheHelper.instance(MyApplication.app()).getFileName(url);
            fileName = MD5.getMD5(url) + "_" + fileName;
            id = XLTaskCacheHelper.instance(MyApplication.app()).addThunderTask(url, fileName);

            String playUrl = XLTaskCacheHelper.instance(MyApplication.app()).getPlayUrl(url, fileName);

            Request req = new Request.Builder().url(playUrl).build();
            OkHttpClient httpClient = new OkHttpClient();
            okhttp3.Response resp = httpClient.newCall(req).execute();

            try {
                if (resp.isSuccessful()) {
                    return resp.body().string();
                }
            } finally {
                // Closes the response whether or not its body was read.
                resp.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            XLTaskCacheHelper.instance(MyApplication.app()).stopTask(id);
        }
        return JSUtil.instance.http(url,null);
    }

    /**
     * Applies the same playlist-switch reset as /zuida.m3u8, but rewrites content supplied by the
     * caller. Content that is not a playlist comes back unchanged. If the rewrite throws, the
     * original content is returned, while urls has been cleared and may be partly filled.
     */
    public static String setTaskAndProcessM3u8(String rurl,String content){
        if (rurl!=null&&!rurl.equals(currentUrl)) {
            XLTaskCacheHelper.instance(MyApplication.app()).deleteAll();
            currentTasks.clear();
            currentUrl=rurl;
        }

        if(content.startsWith("#EXTM3U")){
            urls.clear();
            try {
                content="#EXTM3U\n"+processM3u8(rurl,content,urls);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Unlike setTaskAndProcessM3u8, this does not change currentUrl; /zuida.m3u8 handles that
     * before calling it. A body without the #EXTM3U header throws.
     */
    public static String getM3u8Content(String rurl) throws Exception{

        String content = thunderHttpDownload(rurl);

        if (content.startsWith("#EXTM3U")) {
            urls.clear();
            return "#EXTM3U\n"+processM3u8(rurl, content,urls);
        }else{
            throw new Exception("error");
        }
    }

    /**
     * Rebuilds a playlist line by line. Blank lines are skipped, and tag lines are copied except
     * #EXTM3U and #EXT-X-STREAM-INF. Each URI is resolved against rurl, and a URI that follows a
     * stream-info tag is treated as a variant playlist, fetched and inlined recursively. Every
     * other URI becomes a /ts_proxy link and is appended to urls. Callers add the single #EXTM3U
     * header, because headers, including those of nested playlists, are dropped here.
     */
    private static String processM3u8(String rurl,String content,List<String> urls) throws Exception{

        String lurl;

        String host=null;
        String subPath=null;

        URL rurlObj=new URL(rurl);
        StringWriter sw=new StringWriter();

        String lines[]=content.split("\\n");

        for(int i=0;i<lines.length;i++){
            String temp = lines[i].trim();

            if(temp.length()==0){
                continue;
            }
            if(temp.startsWith("#")){
                if(temp.startsWith("#EXT-X-STREAM-INF")|| temp.startsWith("#EXTM3U")){
                    continue;
                }
                sw.write(temp+"\r\n\n");
                sw.flush();
                continue;
            }


            if (!temp.startsWith("http")) {
                int port = rurlObj.getPort();
                String protocol = rurlObj.getProtocol();

                if (port == -1) {
                    if ("http".equals(protocol)) {
                        port = 80;
                    } else if ("https".equals(protocol)) {
                        port = 443;
                    }
                }
                if (temp.startsWith("/")) {
                    // host and subPath depend only on rurl, so they are built once per call and
                    // reused for later lines.
                    if(host==null){
                        host = protocol + "://" + rurlObj.getHost() + ":" + port;
                    }
                    lurl = host + temp;

                } else {
                    if(subPath==null){
                        String subpath = rurlObj.getPath();
                        subpath = subpath.substring(0, subpath.lastIndexOf("/"));

                        if(host==null){
                            host = protocol + "://" + rurlObj.getHost() + ":" + port;
                        }
                        subPath =  host + subpath + "/";
                    }
                    lurl = subPath + temp;
                }
            } else {
                lurl = temp;
            }

            //子节点m3u8
            if(lines[i-1].startsWith("#EXT-X-STREAM-INF")) {
                String subContent = thunderHttpDownload(lurl);

                if (subContent.startsWith("#EXTM3U")) {
                   String lm3u8 = processM3u8(lurl, subContent,urls);
                    sw.write(lm3u8+"\n");
                } else {
                    // A variant URI that does not return a playlist is written as a direct link
                    // rather than a proxy link, but it still takes a slot in urls.
                    urls.add(lurl.trim());
                    sw.write(lurl+"\r\n");
                }
            }else {
                // serve trims the decoded url parameter and looks it up in urls, so the trimmed
                // lurl stored below must match it exactly.
                String ts_proxy_url = "http://" + LocalProxyServer.getLocalIpAddress() + ":8911"
                        + "/ts_proxy" +"?url="+ URLEncoder.encode(lurl);
                urls.add(lurl.trim());

                sw.write(ts_proxy_url + "\r\n\n");
            }
            sw.flush();
        }
        String m3u8 = sw.toString();
        sw.close();
        return m3u8;
    }


    private Response getInternalErrorResponse(String s) {
        return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error " + s);
    }

}
