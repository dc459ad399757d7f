package com.dalvolor.utils;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The app's one background thread, started on first use.
 */
public class Daemon {
    private static HandlerThread thread;

    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("daemon");
            thread.start();
        }
        return thread.getLooper();
    }
}
