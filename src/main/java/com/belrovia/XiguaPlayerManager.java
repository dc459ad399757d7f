/*
 * Keeps one process-wide manager that starts the P2P engine once under an app storage directory
 * and then tracks each started URL as a session keyed by that URL. playXG hands the URL, as GBK
 * bytes, to P2PClass and returns a local HTTP address on port 8083 ending in the URL's last path
 * segment; getPlayUrl builds the same address without starting anything. Pause and delete act on
 * one URL, or on every tracked session when posted to the Daemon looper. deleteAll also empties
 * the map and removes the xigua folder under path, which initP2p sets.
 */
package com.belrovia;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.dianping.movieheaven.utils.LocalProxyServer;
import com.dalvolor.utils.Daemon;
import com.dalvolor.utils.Log;
import com.belrovia.Util.LinuxFileCommand;
import com.belrovia.p2p.P2PClass;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;

public class XiguaPlayerManager{

    private static final String TAG = "XiguaPlayerManager";
    /**
     * Set only after P2PdoxStart returns, so later initP2p calls return early.
     */
    private volatile boolean isInit = false;
    private P2PClass p2pClass;
    private Context context;
    /**
     * Volatile so the unlocked first check in instance() sees a fully built object.
     */
    private static volatile XiguaPlayerManager instance = null;
    /**
     * Keyed by the original URL string; calling playXG again with the same URL replaces the
     * earlier entry.
     */
    private ConcurrentHashMap<String, Session> sessions = new ConcurrentHashMap<>();
    private String path;

    private XiguaPlayerManager(Context context){
        // Keeps the application context, so the singleton does not hold whichever Activity first
        // asked for it.
        this.context = context.getApplicationContext();
        p2pClass = new P2PClass();
    }

    /**
     * Only the first caller's context is used; context arguments on later calls are ignored.
     */
    public static XiguaPlayerManager instance(Context context){
        if(instance == null){
            synchronized (XiguaPlayerManager.class){
                if(instance == null){
                    instance = new XiguaPlayerManager(context);
                }
            }
        }
        return instance;
    }

    public void initP2p(){
        if(isInit){
            return;
        }
        path = context.getExternalFilesDir(null).getAbsolutePath();
        String innerSDCardPath = Environment.getExternalStorageDirectory().getPath();
        String sdcard = context.getSharedPreferences("movieheaven", Context.MODE_PRIVATE).getString("sdcard", innerSDCardPath);
        // Swaps the default storage root for the saved sdcard preference, e.g. inner root
        // /storage/emulated/0 with pref /storage/ABCD turns
        // /storage/emulated/0/Android/data/x/files into /storage/ABCD/Android/data/x/files; with
        // no saved pref the default equals the root and nothing changes.
        path = path.replace(innerSDCardPath,sdcard);
        p2pClass.P2PdoxStart(path);
        isInit = true;
    }

    public String playXG(String url){
        try {
            // The id returned for these bytes is logged and kept in the session.
            int tid = p2pClass.P2Pdoxstart(url.getBytes("GBK"));
            Log.d(TAG,"tid--->" + tid);
            Session session = new Session();
            session.tid = tid;
            session.url = url;
            sessions.put(url,session);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "http://"+ LocalProxyServer.getLocalIpAddress()+":8083/" + Uri.parse(url).getLastPathSegment();
    }

    public String getPlayUrl(String url){
        return "http://"+ LocalProxyServer.getLocalIpAddress()+":8083/" + Uri.parse(url).getLastPathSegment();
    }


    public void pauseXG(String url){
        try {
            p2pClass.P2Pdoxpause(url.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void pauseAll(){
        // Runs later on the Daemon looper, so this returns before any pause happens; sessions stay
        // in the map.
        Handler handler = new Handler(Daemon.looper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for(Session session:sessions.values()){
                    try {
                        p2pClass.P2Pdoxpause(session.url.getBytes("GBK"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void delete(final String url){
        try {
            p2pClass.P2Pdoxdel(url.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The entry is removed even if the encoding step failed.
        sessions.remove(url);
    }

    public void deleteAll(){
        Handler handler = new Handler(Daemon.looper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                for(Session session:sessions.values()){
                    try {
                        p2pClass.P2Pdoxdel(session.url.getBytes("GBK"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                sessions.clear();
                try{
                    // Runs only after every tracked URL has been handed to P2Pdoxdel and the map
                    // cleared.
                    new LinuxFileCommand(Runtime.getRuntime()).deleteDirectory(path+"/xigua");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    private class Session{
        public int tid;
        public String url;
    }
}
