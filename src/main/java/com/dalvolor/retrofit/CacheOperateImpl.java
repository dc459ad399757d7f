package com.dalvolor.retrofit;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps response bodies as files named by key under the app's cache folder.
 */
public class CacheOperateImpl {

    private final File dir;

    private CacheOperateImpl(File dir) {
        this.dir = dir;
    }

    public static CacheOperateImpl createInstance(Context context) {
        return new CacheOperateImpl(new File(context.getCacheDir(), "http_cache"));
    }

    /**
     * The stored body for key, or null when there is none.
     */
    public String get(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String value) {
        dir.mkdirs();
        try {
            Files.write(new File(dir, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
