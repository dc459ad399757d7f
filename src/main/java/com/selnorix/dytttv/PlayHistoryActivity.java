/*
 * Lists the locally stored play history, newest first, in a three-column grid. Each cell shows the
 * title and the watched position against the duration, and clicking a cell opens the movie's
 * detail screen. The records are read once in onCreate into playHistories, and both the click
 * listener and the adapter index that list by position. The list therefore does not change while
 * the screen is open.
 */
package com.selnorix.dytttv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvolor.utils.StringUtils;
import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.db.PlayHistory;
import com.selnorix.dytttv.db.PlayHistory_;

import java.util.ArrayList;
import java.util.List;

import reco.frame.tv.view.TvGridView;
import reco.frame.tv.view.component.TvBaseAdapter;

public class PlayHistoryActivity extends BaseActivity {

    private TvGridView tvGridView;
    private List<PlayHistory> playHistories = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);
        tvGridView = (TvGridView) findViewById(R.id.tgv_imagelist);
        int sw = ViewUtil.getScreenWidthPixels(this);
        int pad = ViewUtil.dp2px(this, 10);
        // Three columns share the width minus two 10dp gaps; at density 1 on a 1280-pixel screen,
        // (1280 - 20) / 3 = 420 pixels per cell.
        int w = (sw - pad * 2) / 3;
        int h = ViewUtil.dp2px(this, 70);
        // The query sorts by the time property in descending order, so position 0 is the most
        // recently recorded entry.
        playHistories.addAll(MyApplication.app().getBoxStore()
                .boxFor(PlayHistory.class)
                .query()
                .orderDesc(PlayHistory_.time)
                .build().find());
        tvGridView.setItemHeight(h);
        tvGridView.setItemWidth(w);
        tvGridView.setColumns(3);
        tvGridView.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                startActivity("dytttv://movie_detail?mid=" + playHistories.get(position).getMid());
            }
        });

        tvGridView.setAdapter(new MyAdapter());

    }

    /**
     * Keeps the two text views of a recycled cell so getView does not have to find them again.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_progress;
    }

    public class MyAdapter extends TvBaseAdapter {

        @Override
        public int getCount() {
            return playHistories.size();
        }

        @Override
        public PlayHistory getItem(int position) {
            return playHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A new cell is inflated only when no recycled view is passed in; otherwise the holder
            // stored in its tag is reused.
            if (view == null) {
                view = LayoutInflater.from(PlayHistoryActivity.this).inflate(R.layout.item_play_history, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = (TextView) view.findViewById(R.id.item_tv_list_text);
                viewHolder.tv_progress = (TextView) view.findViewById(R.id.item_tv_list_progress);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_title.setText(playHistories.get(position).getName());


            // Both the watched position and the duration go through StringUtils.generateTime and
            // are joined with a slash after the prefix text.
            viewHolder.tv_progress.setText("已播放:" + StringUtils.generateTime(getItem(position).getPosition()) + "/" + StringUtils.generateTime(getItem(position).getDuration()));
            return view;
        }

    }
}
