/*
 * Lists the live TV channels of one group in a three-column grid, showing each channel's current
 * programme, and opens the player for a clicked channel. The group comes from the arguments
 * through createInstance and onCreate. initView builds the grid and a TVLiveGridAdapter that holds
 * the same items array the fragment fills. initData fetches the group's channels, copies them into
 * items and notifies that adapter, so it needs initView to have run first.
 */
package com.selnorix.dytttv.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.BaseActivity;
import com.selnorix.dytttv.R;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import reco.frame.tv.view.TvGridView;
import reco.frame.tv.view.TvImageView;
import reco.frame.tv.view.component.TvBaseAdapter;

import rx.functions.Action1;

public class TvLive2Fragment extends BaseFragment {
    private TvGridView tvGridView;
    /**
     * Shared with the adapter by reference, so clearing and refilling it in place keeps the
     * adapter in step.
     */
    private JSONArray items = new JSONArray();
    TVLiveGridAdapter adapter;
    String group;

    public static TvLive2Fragment createInstance(String group) {
        Bundle bundle = new Bundle();
        bundle.putString("group", group);
        TvLive2Fragment fragment = new TvLive2Fragment();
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
        tvGridView = (TvGridView) view.findViewById(R.id.tgv_imagelist);
        int screenWidthPixels = ViewUtil.getScreenWidthPixels(getContext());
        tvGridView.setColumns(3);
        // Each column takes a third of the screen width, and rows are a fixed 100dp tall.
        tvGridView.setItemWidth(screenWidthPixels / 3);
        tvGridView.setItemHeight(ViewUtil.dp2px(getContext(), 100));
        adapter = new TVLiveGridAdapter(items);
        tvGridView.setAdapter(adapter);
        tvGridView.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            // Passes the channel id and its p2p URL to the play screen as a dytttv deep-link. The
            // URL is encoded so that its own characters, such as & or ?, cannot split the query
            // string.
            @Override
            public void onItemClick(View itemView, int position) {
                ((BaseActivity) getActivity()).
                        startActivity("dytttv://tv_live_play?channelId="
                                + items.getJSONObject(position).getString("channelId")
                                + "&channelP2p=" + Uri.encode(items.getJSONObject(position).getString("p2pUrl")));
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
                        // Clears first, so a repeated load replaces the list rather than appending
                        // to it.
                        items.clear();
                        for (int i = 0; i < objects.size(); i++) {
                            // Skips any channel whose title equals one fixed string, and all other
                            // channels keep their server order.
                            if (!objects.getJSONObject(i).getString("title").equals("香港卫视"))
                                items.add(objects.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored, leaving the previous channel list on screen.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private class TVLiveGridAdapter extends TvBaseAdapter {
        JSONArray items;

        public TVLiveGridAdapter(JSONArray items) {
            this.items = items;
        }

        class ViewHolder {
            TextView tv_title;
            TvImageView tiv_icon;
            TextView tv_epg;
            TextView tv_time;
            ProgressBar progressBar;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The child views are inflated and looked up only for a new row. A recycled
            // convertView reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout
                        .activity_tv_live_item, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tiv_icon = (TvImageView) convertView.findViewById(R.id.image);
                holder.tv_epg = (TextView) convertView.findViewById(R.id.tv_epg);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject item = items.getJSONObject(position);
            holder.tv_title.setText(item.getString("title"));
            JSONObject epg = item.getJSONObject("epg");
            // Image, programme and time come from the epg object, and are cleared for a channel
            // without one.
            if (epg != null) {
                // The t value is the current time in five-minute units, so the URL stays the same
                // within each five-minute window and changes after it. For example, any time from
                // 0 to 299,999 ms gives t=0.
                holder.tiv_icon.configImageUrl(epg.getString("img") + "?t=" + (System
                        .currentTimeMillis() / (1000 * 60 * 5)));
                holder.tv_epg.setText(epg.getString("title"));

                try {
                    int startTime = epg.getIntValue("startTime");
                    int endTime = epg.getIntValue("endTime");
                    int playLength = epg.getIntValue("playLength");
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    // Start and end are epoch seconds. Multiplying by 1000L does the math in long,
                    // because the product in milliseconds does not fit in an int. The times are
                    // formatted in the device's default time zone.
                    holder.tv_time.setText(sdf.format(new Date(startTime * 1000L))
                            + "-" + sdf.format(new Date(endTime * 1000L)));
                    // Time still to run as a percentage of playLength. For example, 900 seconds
                    // left of a 3600-second programme gives 25. A zero playLength makes the
                    // division throw, and the catch logs it after the time text has already been
                    // set.
                    int progress = (int) ((endTime - (System.currentTimeMillis() / 1000)) *
                            100L / playLength);
                    holder.progressBar.setProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reset explicitly, because a recycled row would otherwise keep the previous
                // channel's image and programme.
                holder.tiv_icon.setImageDrawable(null);
                holder.tv_epg.setText("");
                holder.tv_time.setText("");
                holder.progressBar.setProgress(0);
            }

            return convertView;
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_tv_live2;
    }
}
