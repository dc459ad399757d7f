/*
 * Stores strings as UTF-8 files in an "http_cache" folder inside the app's cache directory, one
 * file per key, with the key used directly as the file name. get returns null for a missing or
 * unreadable file. put overwrites any earlier file and only prints its failures.
 */
package com.dalvolor.retrofit;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // The array is sized from length(); if the file shrinks before it is read,
                // readFully throws EOFException and the catch below returns null.
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String value) {
        // mkdirs runs on every put, so the folder is recreated if the cache directory was cleared.
        // Its result is not checked; a failure surfaces as the IOException below.
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            try {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
