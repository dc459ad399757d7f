// Stand-in for the Thunder (Xunlei) download engine's XLTaskHelper, which no registry serves:
// works on the task table of XLTaskCacheHelper.
package com.xunlei.downloadlib;

import android.content.Context;

public class XLTaskHelper {

    private static volatile XLTaskHelper instance;

    public static void init(Context context) {
        instance(context);
    }

    public static XLTaskHelper instance(Context context) {
        if (instance == null) {
            synchronized (XLTaskHelper.class) {
                if (instance == null) {
                    instance = new XLTaskHelper();
                }
            }
        }
        return instance;
    }

    /** Removes every task. */
    public void deleteAll() {
        XLTaskCacheHelper.tasks.clear();
    }

    /** Tasks download nothing, so there is nothing to stop. */
    public void stopAll() {
    }
}
