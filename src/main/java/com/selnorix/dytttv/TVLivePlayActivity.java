/*
 * Plays a live TV channel full screen and lets the user pick another channel from a slide-in
 * panel. The starting channel comes from the launch query parameters. loadChannelStream fetches
 * that channel's streams and plays the first URL, and the player's listeners either hide the
 * spinner or retry once before giving up. Two channel groups are loaded into one shared list
 * behind the panel. Enter or the centre key toggles the panel, and Back closes it when it is open.
 */
package com.selnorix.dytttv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.QuickAdapter;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.selnorix.dytttv.display.DisplayAdaptive;
import com.selnorix.dytttv.focus.FocusBorder;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TVLivePlayActivity extends BaseFocusBordeActivity {

    IjkVideoView ijkVideoView;
    ProgressBar progressBar;
    View layoutSelectChannel;
    TextView tvRate;
    private TvRecyclerView recyclerViewMenu;
    private TvRecyclerView recyclerViewChannel;
    /**
     * Set to true each time a new stream URL starts; the error listener uses it to allow one retry
     * per stream.
     */
    private boolean useHd = false;
    private String hlsUrl;
    String channelId;
    String channelP2p;
    /**
     * Both loadChannel calls fill this list, and the adapter and the click listener index it by
     * position.
     */
    private List<JSONObject> channels = new ArrayList<>();
    private Subscription streamSubscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_live_play);
        // The border is built inside the channel panel layout, so it moves and hides with that
        // panel.
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.actionbar_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18f)
                .build((ViewGroup) findViewById(R.id.layout_select_channel));
        ijkVideoView = (IjkVideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layoutSelectChannel = findViewById(R.id.layout_select_channel);
        recyclerViewMenu = (TvRecyclerView) findViewById(R.id.list_menu);
        recyclerViewChannel = (TvRecyclerView) findViewById(R.id.tgv_imagelist);
        recyclerViewChannel.setSpacingWithMargins(5, 3);
        recyclerViewChannel.setAdapter(new QuickAdapter<JSONObject>(this, R.layout.item_list_menu, channels) {
            @Override
            protected void convert(BaseAdapterHelper helper, JSONObject item) {
                helper.setText(R.id.title, item.getString("title"));
            }
        });

        recyclerViewChannel.setOnItemListener(new SimpleOnItemListener() {

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The 10-unit corner radius is scaled to the screen by DisplayAdaptive before the
                // border moves onto the selected cell at scale 1.0.
                float radius = DisplayAdaptive.getInstance().toLocalPx(10f);
                mFocusBorder.onFocus(itemView, FocusBorder.OptionsFactory.get(1.0f, 1.0f, radius));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // The picked channel's fields replace the current ones, then playback stops and
                // the spinner shows until onPrepared hides it again.
                channelId = channels.get(position).getString("channelId");
                channelP2p = channels.get(position).getString("p2pUrl");
                ijkVideoView.stopPlayback();
                progressBar.setVisibility(View.VISIBLE);
                loadChannelStream();

            }
        });
        recyclerViewChannel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The border is visible only while the channel list holds focus.
                getFocusBorder().setVisible(hasFocus);
            }
        });

        tvRate = (TextView) findViewById(R.id.tv_rate);
        ijkVideoView.setUseDrmPlayer(true);
        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.start();
                progressBar.setVisibility(View.GONE);
                tvRate.setVisibility(View.GONE);

            }
        });

        ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // On the first error after a stream starts, useHd is cleared and the same hlsUrl
                // is set again; a second error shows a toast and closes the screen. Returning true
                // marks the error as handled.
                if (useHd) {
                    useHd = false;
                    ijkVideoView.setVideoPath(hlsUrl);
                } else {
                    Toast.makeText(TVLivePlayActivity.this, "视频加载失败！", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return true;
            }
        });

        channelId = getQueryParameter("channelId");
        channelP2p = getQueryParameter("channelP2p");
        loadChannelStream();
        // Groups "0" and "1" are requested separately, and each reply is appended when it arrives,
        // so the panel order depends on which reply comes first.
        loadChannel("0");
        loadChannel("1");

    }

    private void loadChannelStream() {
        // A pending request for the previous channel is dropped.
        if (streamSubscription != null) {
            streamSubscription.unsubscribe();
        }
        streamSubscription = RetrofitUtil.getService()
                .tvlive_channel_stream_v2(channelP2p)
                .compose(RetrofitUtil.applySchedulers())
                .subscribe(new Action1<JSONArray>() {
                    @Override
                    public void call(JSONArray streams) {
                        // Only the first stream in the reply is used, and useHd is set so that one
                        // player error can trigger a retry.
                        hlsUrl = streams.getJSONObject(0).getString("url");
                        useHd = true;
                        ijkVideoView.setVideoPath(hlsUrl);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(TVLivePlayActivity.this, "视频加载失败！", Toast.LENGTH_SHORT).show();
                        // Any failed stream request closes the screen, including one made after
                        // picking a channel from the panel.
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ijkVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ijkVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // streamSubscription is set because onCreate calls loadChannelStream; unsubscribing keeps
        // a late reply from reaching the released player.
        streamSubscription.unsubscribe();
        ijkVideoView.release(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open panel, and it falls through to the inherited handling
                // only when the panel is hidden.
                if (layoutSelectChannel.getVisibility() == View.VISIBLE) {
                    showOrHideSelectChannelLayout();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showOrHideSelectChannelLayout();
                break;
            default:
                isHandled = super.onKeyDown(keyCode, event);
                break;
        }
        return isHandled;
    }

    private void showOrHideSelectChannelLayout() {
        // Focus is requested on the channel list on every toggle, before the animation starts,
        // whether the panel is being shown or hidden.
        recyclerViewChannel.requestDefaultFocus();
        TranslateAnimation animation;
        if (layoutSelectChannel.getVisibility() == View.VISIBLE) {
            // 隐藏
            animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 1.0f
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0);
            // Hiding slides the panel one full width of itself to the right over 500ms, while its
            // visibility changes at once.
            animation.setDuration(500);
            layoutSelectChannel.startAnimation(animation);
            layoutSelectChannel.setVisibility(View.GONE);
        } else {
            // 显示
            animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF, 0);
            // Showing starts the panel one width to the right and slides it back into place over
            // 500ms.
            animation.setDuration(500);
            layoutSelectChannel.startAnimation(animation);
            layoutSelectChannel.setVisibility(View.VISIBLE);
        }
    }

    private void loadChannel(String group) {
        RetrofitUtil.getService()
                .tvlive_channels_v2(group)
                .compose(RetrofitUtil.applySchedulers())
                .subscribe(new Action1<JSONArray>() {
                    @Override
                    public void call(JSONArray objects) {
                        for (int i = 0; i < objects.size(); i++) {
                            // Entries whose title equals this exact string are left out of the
                            // panel.
                            if (!objects.getJSONObject(i).getString("title").equals("香港卫视")) {
                                channels.add(objects.getJSONObject(i));
                            }
                        }
                        recyclerViewChannel.getAdapter().notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored here, so a failed group only leaves its channels missing
                    // from the panel.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

}
