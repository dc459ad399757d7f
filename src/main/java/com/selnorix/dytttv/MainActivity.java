package com.selnorix.dytttv;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.fragment.MainIndexFragment;

import reco.frame.tv.view.TvTabHost;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.tv_btn_search).setOnClickListener(this);
        findViewById(R.id.tv_btn_movie).setOnClickListener(this);
        findViewById(R.id.tv_btn_tv).setOnClickListener(this);
        findViewById(R.id.tv_btn_dongman).setOnClickListener(this);
        findViewById(R.id.tv_btn_zongyi).setOnClickListener(this);
        findViewById(R.id.tv_btn_shaoer).setOnClickListener(this);
        //历史
        findViewById(R.id.tv_btn_play_history).setOnClickListener(this);
        //个人中心
        findViewById(R.id.tv_btn_play_mine).setOnClickListener(this);
        findViewById(R.id.tv_btn_play_setting).setOnClickListener(this);

        loadFrag();
    }

    /**
     * Sizes the tab host and its pages from the screen height. The container is 50dp shorter than
     * the screen and each page is 80dp shorter, so the pages are 30dp shorter than the container.
     */
    private void loadFrag() {
        TvTabHost tth_container = (TvTabHost) findViewById(R.id.tth_container);
        int height = ViewUtil.getScreenHeightPixels(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tth_container.getLayoutParams();
        // For example, on a 1080-pixel-tall screen where dp2px(this, 50) returns 75, the container
        // height becomes 1005 pixels.
        params.height = height - ViewUtil.dp2px(this, 50);
        tth_container.setLayoutParams(params);

        int fragmentWidth = ViewUtil.getScreenWidthPixels(this);
        int fragmentHeight = height - ViewUtil.dp2px(this, 80);
        // Pages are added with type numbers in the order 1, 2, 4, 3, 6. Tab position follows the
        // order of these calls, not the type number.
        tth_container.addPage(getSupportFragmentManager(), MainIndexFragment.createInstance(fragmentWidth, fragmentHeight, 1), "热门电影");
        tth_container.addPage(getSupportFragmentManager(), MainIndexFragment.createInstance(fragmentWidth, fragmentHeight, 2), "热门电视");
        tth_container.addPage(getSupportFragmentManager(), MainIndexFragment.createInstance(fragmentWidth, fragmentHeight, 4), "热门综艺");
        tth_container.addPage(getSupportFragmentManager(), MainIndexFragment.createInstance(fragmentWidth, fragmentHeight, 3), "热门动漫");
        tth_container.addPage(getSupportFragmentManager(), MainIndexFragment.createInstance(fragmentWidth, fragmentHeight, 6), "热门少儿");
        // buildLayout runs after every addPage call, and setCurrentPage(0) then selects the first
        // page added, the type-1 page.
        tth_container.buildLayout();

        tth_container.setOnPageChangeListener(new TvTabHost.ScrollPageChangerListener() {
            @Override
            public void onPageSelected(int pageCurrent) {
            }

        });
        tth_container.setCurrentPage(0);
    }

    @Override
    public void onClick(View v) {
        // Every button registered in onCreate has a case here, and any other id does nothing. Each
        // URI goes to the inherited startActivity(String) overload.
        switch (v.getId()){
            case R.id.tv_btn_dongman: {
                startActivity("dytttv://movie_filter?type=3");
                break;
            }

            case R.id.tv_btn_movie: {
                startActivity("dytttv://movie_filter?type=1");
                break;
            }

            case R.id.tv_btn_play_history: {
                startActivity("dytttv://play_history");
                break;
            }

            case R.id.tv_btn_play_mine: {
                startActivity("dytttv://mine");
                break;
            }

            case R.id.tv_btn_play_setting: {
                startActivity("dytttv://setting");
                break;
            }

            case R.id.tv_btn_search: {
                startActivity("dytttv://movie_search");
                break;
            }

            case R.id.tv_btn_shaoer: {
                startActivity("dytttv://movie_filter?type=6");
                break;
            }

            case R.id.tv_btn_tv: {
                startActivity("dytttv://movie_filter?type=2");
                break;
            }
            case R.id.tv_btn_zongyi: {
                startActivity("dytttv://movie_filter?type=4");
                break;
            }

        }
    }
}
