// Stand-in for the Bugly SDK, which no registry serves: crash reporting is not rebuilt, so init does nothing.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean debug) {
    }
}
