/*
 * Builds a horizontal row of text tabs and tracks which one is selected. newTab creates a Tab
 * whose TextView uses this layout's context. Giving that TextView focus or clicking it calls
 * selectTab on the enclosing layout. addTab gives the tab the current tab count as its position,
 * appends it to the list and the view row, and can select it at once. selectTab moves the selected
 * state from the old tab to the new one and calls the protected hooks before the registered
 * listeners; choosing the current tab again only reports a reselect.
 */
package com.selnorix.dytttv.tablayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolor.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of focusable tab titles. Focusing or clicking a tab selects it.
 */
public class TabLayout extends LinearLayout {
    /**
     * Tabs are only ever appended here, so a tab's index in this list equals its mPosition.
     */
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    /**
     * Null until the first selection; selectTab never sets it back to null.
     */
    private Tab mSelectedTab;

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        addTab(tab, false);
    }

    /**
     * The position is read before the add, so the first tab gets 0 and the second gets 1. The view
     * is already in the row when selectTab runs, so listeners see an attached view.
     */
    public void addTab(Tab tab, boolean setSelected) {
        tab.mPosition = mTabs.size();
        mTabs.add(tab);
        addView(tab.mView);
        if (setSelected) {
            selectTab(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    /**
     * On a reselect only onTabReselected fires: no view state changes and no hooks run. Otherwise
     * listeners get onTabUnselected for the old tab, then onTabSelected for the new one; on the
     * first selection old is null, so only the selected callbacks run.
     */
    void selectTab(Tab tab) {
        if (tab == mSelectedTab) {
            for (OnTabSelectedListener listener : mListeners) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = mSelectedTab;
        mSelectedTab = tab;
        if (old != null) {
            old.mView.setSelected(false);
            onTabUnselected(old);
            for (OnTabSelectedListener listener : mListeners) {
                listener.onTabUnselected(old);
            }
        }
        tab.mView.setSelected(true);
        onTabSelected(tab);
        for (OnTabSelectedListener listener : mListeners) {
            listener.onTabSelected(tab);
        }
    }

    /** Called for the newly selected tab before the listeners. */
    protected void onTabSelected(@NonNull Tab tab) {
    }

    /** Called for the previously selected tab before the listeners. */
    protected void onTabUnselected(@NonNull Tab tab) {
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * The constructor is private, so tabs come only from newTab and always belong to this layout.
     */
    public final class Tab {
        private final TextView mView;
        private int mPosition;

        private Tab() {
            mView = new TextView(getContext());
            int pad = ViewUtil.dp2px(getContext(), 16);
            mView.setPadding(pad, pad / 2, pad, pad / 2);
            mView.setGravity(Gravity.CENTER);
            // Because focus alone selects, moving focus across tabs with the D-pad switches tabs
            // without a click. A click on a tab that focus has already selected reaches selectTab
            // as a reselect.
            mView.setFocusable(true);
            mView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        selectTab(Tab.this);
                    }
                }
            });
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(Tab.this);
                }
            });
        }

        /**
         * Returns this so creation, text and adding can be chained in one expression.
         */
        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }

        /**
         * Set by addTab; it stays 0 for a tab that was never added.
         */
        public int getPosition() {
            return mPosition;
        }

        public View getView() {
            return mView;
        }
    }
}
