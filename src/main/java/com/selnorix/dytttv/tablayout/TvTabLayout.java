/*
 * Extends TabLayout to animate the selected tab's view and undo the animation when the tab is
 * deselected. If setScaleValue has set a value above 1, the tab grows to that scale over 500 ms.
 * Otherwise it grows to 1.2 over 700 ms and slides down by half the height difference between the
 * layout and the tab. Unselecting reverses whichever animation applies.
 */
package com.selnorix.dytttv.tablayout;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class TvTabLayout extends TabLayout {


    private static final String LOGTAG = TvTabLayout.class.getSimpleName();
    /**
     * A value of 1 selects the default 1.2 scale with the downward shift; setScaleValue expects 1
     * or more.
     */
    private float mScaleValue = 1f;


    public TvTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public TvTabLayout(Context context) {
        this(context, null);
    }

    public TvTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }


    /**
     * 设置缩放大小
     *
     * @param scaleValue
     */
    public void setScaleValue(@FloatRange(from = 1.0) float scaleValue) {
        mScaleValue = scaleValue;
    }

    @Override
    protected void onTabSelected(@NonNull Tab tab) {
        ViewPropertyAnimator animVal = tab.getView().animate();
        // In the default branch the shift uses integer division, e.g. a 100 px layout with a 61 px
        // tab moves down 19 px.
        if (mScaleValue > 1) {
            animVal.scaleX(mScaleValue).scaleY(mScaleValue).setDuration(500).start();
        } else {
            //缩放中心为底部
            animVal.scaleX(1.2f).scaleY(1.2f)
                    .translationY((getHeight() - tab.getView().getHeight()) / 2)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(700).start();
        }
    }

    @Override
    protected void onTabUnselected(@NonNull Tab tab) {
        ViewPropertyAnimator animVal = tab.getView().animate();
        if (mScaleValue > 1) {
            animVal.scaleX(1).scaleY(1).setDuration(500).start();
        } else {
            // Also resets translationY, which undoes the downward shift applied by the default
            // selection animation.
            animVal.scaleX(1f).scaleY(1f).translationY(0).setInterpolator(new DecelerateInterpolator())
                    .setDuration(500).start();
        }
    }
}
