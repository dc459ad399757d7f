package com.selnorix.dytttv.display;

import android.content.Context;

/**
 * Scales lengths given for a design screen width to this screen's width.
 */
public class DisplayAdaptive {
    private static final DisplayAdaptive INSTANCE = new DisplayAdaptive();
    private float mScale = 1f;

    public static DisplayAdaptive getInstance() {
        return INSTANCE;
    }

    public void init(int designWidth, Context context) {
        mScale = (float) context.getResources().getDisplayMetrics().widthPixels / designWidth;
    }

    /** For example, 10 on a 1280 design is 15 px on a 1920 px wide screen. */
    public float toLocalPx(float designPx) {
        return designPx * mScale;
    }
}
