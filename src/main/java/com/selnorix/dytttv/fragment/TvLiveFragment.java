/*
 * Shows the live TV channels of one group in a TvRecyclerView grid, with a focus border that
 * follows the selected item, and opens the player for a clicked channel. createInstance and
 * onCreate carry the group through the arguments. initView sets up the layout manager, a
 * QuickAdapter bound to the shared channels list, and the selection, click and focus listeners.
 * initData fetches the group's channels, refills that list and notifies the adapter, so it needs
 * initView to have set the adapter first.
 */
package com.selnorix.dytttv.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.QuickAdapter;
import com.dalvolor.utils.ViewUtil;
import com.owen.tvrecyclerview.TwoWayLayoutManager;
import com.owen.tvrecyclerview.widget.GridLayoutManager;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.selnorix.dytttv.BaseActivity;
import com.selnorix.dytttv.R;
import com.selnorix.dytttv.display.DisplayAdaptive;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import reco.frame.tv.view.TvImageView;

import rx.functions.Action1;

public class TvLiveFragment extends BaseFragment {

    private TvRecyclerView tvRecyclerView;

    String group;

    /**
     * Filled only by initData. The adapter reads this list directly, so it must be changed in
     * place, not replaced.
     */
    private List<JSONObject> channels = new ArrayList<>();

    public static TvLiveFragment createInstance(String group) {
        Bundle bundle = new Bundle();
        bundle.putString("group", group);
        TvLiveFragment fragment = new TvLiveFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getArguments().getString("group");
    }

    @Override
    protected void initView(View view) {
        tvRecyclerView = (TvRecyclerView) view.findViewById(R.id.tgv_imagelist);
        int screenHeightPixels = ViewUtil.getScreenHeightPixels(getContext());

        // Number of 110dp rows that fit the screen height, rounded down. For example, 1080 px at
        // 220 px per 110dp gives 4. It is passed to the layout manager along with 2.
        int row = screenHeightPixels / ViewUtil.dp2px(getContext(), 110);
        tvRecyclerView.setLayoutManager(new GridLayoutManager(TwoWayLayoutManager.Orientation
                .VERTICAL, 2, row));
        tvRecyclerView.setSpacingWithMargins(10, 10);
        // QuickAdapter shares the channels list, which initData refills before notifying.
        tvRecyclerView.setAdapter(
                new QuickAdapter<JSONObject>(getContext(), R.layout.activity_tv_live_item,
                        channels) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, JSONObject item) {
                        helper.getTextView(R.id.tv_title).setText(item.getString("title"));
                        JSONObject epg = item.getJSONObject("epg");
                        if (epg != null) {
                            TvImageView imageView = (TvImageView) helper.getView(R.id.image);
                            // Appending the current time in milliseconds makes the URL different
                            // on every bind.
                            imageView.configImageUrl(epg.getString("img") + "?t=" + System
                                    .currentTimeMillis());
                            helper.setText(R.id.tv_epg, epg.getString("title"));

                            int startTime = epg.getIntValue("startTime");
                            int endTime = epg.getIntValue("endTime");
                            int playLength = epg.getIntValue("playLength");
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            // Epoch seconds become milliseconds in long arithmetic, then are
                            // formatted in the default time zone.
                            helper.setText(R.id.tv_time,
                                    sdf.format(new Date(startTime * 1000L))
                                            + "-" + sdf.format(new Date(endTime * 1000L)));
                            // playLength as a percentage of the scheduled span. For example, 1800
                            // of 3600 seconds gives 50. Equal start and end times give 0.
                            int progress = endTime != startTime ? playLength * 100 / (endTime - startTime) : 0;
                            helper.setProgress(R.id.progressBar, progress);
                        }
                    }
                });

        tvRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // On each selection the inherited focus border moves to the item at scale 1.0,
                // with the radius value 10 converted to local pixels by DisplayAdaptive.
                float strokeRadius = DisplayAdaptive.getInstance().toLocalPx(10f);
                onMoveFocusBorder(itemView, 1.0f, strokeRadius);
            }

            // Opens the play screen with the channel id and the URI-encoded p2p URL, so characters
            // such as & in that URL stay inside one parameter.
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                ((BaseActivity) getActivity()).
                        startActivity("dytttv://tv_live_play?channelId="
                                + channels.get(position).getString("channelId")
                                + "&channelP2p="
                                + Uri.encode(channels.get(position).getString("p2pUrl")));

            }
        });


        // The border is shown only while the list itself holds focus, and is hidden when focus
        // leaves it.
        tvRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mFocusBorder.setVisible(hasFocus);
            }
        });
    }

    @Override
    protected void initData() {
        RetrofitUtil.getService().tvlive_channels_v2(group)
                .compose(RetrofitUtil.applySchedulers())
                .subscribe(new Action1<JSONArray>() {
                    @Override
                    public void call(JSONArray objects) {
                        // Every returned channel is kept in server order, replacing the previous
                        // contents.
                        channels.clear();
                        for (int i = 0; i < objects.size(); i++) {
                            channels.add(objects.getJSONObject(i));
                        }

                        // Notifies the QuickAdapter set in initView, which rebinds its rows
                        // through convert.
                        tvRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored, so the list keeps its earlier channels.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_tv_live;
    }
}
