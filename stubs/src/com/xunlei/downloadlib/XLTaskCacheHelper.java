// Stand-in for the Thunder (Xunlei) download engine's XLTaskCacheHelper, which no registry serves:
// tasks are kept in a table without downloading, and a task plays from its direct URL.
package com.xunlei.downloadlib;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class XLTaskCacheHelper {

    /** Task table shared with XLTaskHelper: id → task. */
    static final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private static final AtomicLong nextId = new AtomicLong(1);
    private static volatile XLTaskCacheHelper instance;

    public static XLTaskCacheHelper instance(Context context) {
        if (instance == null) {
            synchronized (XLTaskCacheHelper.class) {
                if (instance == null) {
                    instance = new XLTaskCacheHelper();
                }
            }
        }
        return instance;
    }

    public long addThunderTask(String url, String name) {
        long id = nextId.getAndIncrement();
        tasks.put(id, new Task(url));
        return id;
    }

    /** Stops the task and drops it from the table. */
    public void stopTask(long id) {
        tasks.remove(id);
    }

    public void deleteAll() {
        tasks.clear();
    }

    /** The URL's file name: its last path segment (thunder:// URLs decoded first), or "". */
    public String getFileName(String url) {
        String name = Uri.parse(getRealUrl(url)).getLastPathSegment();
        return name == null ? "" : name;
    }

    /** What plays the task: the URL itself, a thunder:// URL's inner URL. */
    public String getPlayUrl(String url, String name) {
        return getRealUrl(url);
    }

    /** thunder://base64("AA" + url + "ZZ") → url; any other URL as it is. */
    static String getRealUrl(String url) {
        if (!url.toLowerCase().startsWith("thunder://")) {
            return url;
        }
        String decoded = new String(Base64.decode(url.substring("thunder://".length()), Base64.DEFAULT),
                StandardCharsets.UTF_8);
        if (decoded.startsWith("AA") && decoded.endsWith("ZZ")) {
            decoded = decoded.substring(2, decoded.length() - 2);
        }
        return decoded;
    }

    static class Task {
        final String url;

        Task(String url) {
            this.url = url;
        }
    }
}
