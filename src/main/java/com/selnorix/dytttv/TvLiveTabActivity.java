/*
 * Shows a TV live-channel screen whose two tabs each swap a TvLiveFragment into R.id.content.
 * onCreate builds the focus border and sets up the tab layout. It registers the tab listener
 * before adding the tabs, so the listener is already in place when the first tab is added as
 * selected. The listener keeps the fragment it last showed. Unselecting a tab detaches that
 * fragment, and selecting a tab reattaches the fragment found by its position tag or adds a new
 * one, so each tab's fragment is built once and then reused.
 */
package com.selnorix.dytttv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;

import com.selnorix.dytttv.focus.FocusBorder;
import com.selnorix.dytttv.fragment.TvLiveFragment;
import com.selnorix.dytttv.tablayout.TabLayout;
import com.selnorix.dytttv.tablayout.TvTabLayout;

public class TvLiveTabActivity extends BaseFocusBordeActivity {
    TvTabLayout mTabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_live_tab);
        // The border is drawn in the action bar colour, 2dp wide, with an 18dp green shadow.
        // mFocusBorder is not declared in this class.
        mFocusBorder = new FocusBorder.Builder().asColor().borderColor(getResources().getColor(R.color.actionbar_color)).borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2).shadowColor(getResources().getColor(R.color.green_bright)).shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18).build(this);
        mTabLayout = (TvTabLayout) findViewById(R.id.tab_layout);
        // 设置tvTabLayout的放大倍数
        mTabLayout.setScaleValue(1.1f);
        // 设置TabLayout的item选中的监听
        mTabLayout.addOnTabSelectedListener(new TabSelectedListener());
        mTabLayout.addTab(mTabLayout.newTab().setText("央视频道"), true);
        mTabLayout.addTab(mTabLayout.newTab().setText("卫视频道"));
    }

    public class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        /**
         * onTabUnselected detaches whatever this holds. It must still refer to the old tab's
         * fragment when unselect is dispatched, before the next onTabSelected replaces it.
         */
        private Fragment mFragment;

        // TabLayout中的一个item被选中的时候调用，添加对应的Fragment
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // Fragments are tagged with their tab position, so selecting a tab again finds its
            // detached fragment instead of adding a second copy.
            mFragment = getSupportFragmentManager().findFragmentByTag("" + position);
            FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
            if (mFragment == null) {
                // onCreate adds only two tabs, so positions 0 and 1 cover them. The argument
                // passed to each new fragment equals its tag.
                switch (position) {
                    case 0:
                        mFragment = TvLiveFragment.createInstance("0");
                        break;
                    case 1:
                        mFragment = TvLiveFragment.createInstance("1");
                        break;

                }
                mFt.add(R.id.content, mFragment, String.valueOf(position));

            } else {
                // Attaching rebuilds the view of the detached fragment while keeping the same
                // fragment instance.
                mFt.attach(mFragment);
            }
            mFt.commit();
        }

        // TabLayout中的一个item取消选中的时候调用，分离对应的Fragment
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // mFragment is null only before any tab has been selected.
            if (mFragment != null) {
                FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
                mFt.detach(mFragment);
                mFt.commit();
            }
        }


        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
