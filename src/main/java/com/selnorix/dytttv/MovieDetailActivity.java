/*
 * Shows one movie on a TV screen: it loads the movie's details from a Retrofit service for the
 * current source type, fills the text views, lists the episodes as buttons and plays the selected
 * episode in a TVVideoView. A stored PlayHistory row, looked up by mid, supplies the first source
 * type, episode and resume position, and the playback callbacks write progress back into it.
 * Clicking the video group moves the video view into a full-screen FrameLayout, and back moves it
 * home again. The source-type grid and its adapter share one list, and picking a different type
 * stops playback and reloads. On destroy, XLTaskHelper tasks are stopped, or deleted when free
 * storage is low.
 */
package com.selnorix.dytttv;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.utils.Daemon;
import com.dalvolor.utils.FileUtils;
import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.db.PlayHistory;
import com.selnorix.dytttv.db.PlayHistory_;
import com.selnorix.dytttv.model.MovieDetail;
import com.selnorix.dytttv.model.VideoSource;
import com.selnorix.dytttv.retrofit.RetrofitUtil;
import com.selnorix.dytttv.view.FlowLayout;
import com.selnorix.dytttv.view.TVVideoView;
import com.xunlei.downloadlib.XLTaskHelper;

import java.util.ArrayList;
import java.util.List;

import reco.frame.tv.view.TvHorizontalGridView;
import reco.frame.tv.view.TvRelativeLayout;
import reco.frame.tv.view.component.TvBaseAdapter;

import rx.functions.Action1;

/**
 * Acts as the player's listener, so the PlayListener callbacks below drive history saving and
 * moving to the next episode.
 */
public class MovieDetailActivity extends BaseActivity implements TVVideoView.PlayListener {
    private TvHorizontalGridView tvHGridViewVideoSource;
    private FlowLayout flowLayoutVideos;
    private TextView tvTitle;
    private TextView tvInfo;
    private TextView tvDesc;
    private TextView tvStatus;
    private TextView tvSourceTypeName;
    private TVVideoView tvVideoView;
    private TvRelativeLayout tvRelativeLayout;
    private TvHGridViewVideoSourceAdapter hGridViewVideoSourceAdapter;
    /**
     * Shared by reference with the grid adapter, so loadData refills it in place rather than
     * replacing it.
     */
    private List<MovieDetail.SourceType> sourceTypes = new ArrayList<>();
    /**
     * Null until a stored row is found for this mid or onPrepared creates one.
     */
    private PlayHistory playHistory;
    private boolean isFullScreen = false;
    View contentView;
    FrameLayout frameLayout;
    /**
     * The video view's original params, kept so onBackPressed can put it back with the same
     * sizing.
     */
    RelativeLayout.LayoutParams layoutParams;
    String sourceTypeName = "";
    String sourceTypeDesc = "";
    /**
     * Stays null until history or bindView sets it, and a null value asks the service for its
     * default type.
     */
    String sourceType;
    String mid;
    private MovieDetail movieDetail;
    List<VideoSource> videoSources;
    /**
     * The episode being played; the type-switch handler clears it so bindView can choose again
     * from history or the first episode.
     */
    VideoSource videoSource;
    View.OnClickListener relativeLayoutListener;


    private View.OnClickListener videoSourceBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // updateCurrentPlayVideo tags each episode label with its VideoSource, so the tag is
            // the episode to play.
            videoSource = (VideoSource) v.getTag();
            updateCurrentPlayVideo();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_movie_detail, null);
        setContentView(contentView);

        mid = getQueryParameter("mid");
        // mid must parse as an int, or parseInt throws; findFirst gives null when no history row
        // exists for this movie.
        playHistory = MyApplication.app().getBoxStore().boxFor(PlayHistory.class).query().equal(PlayHistory_.mid, Integer.parseInt(mid)).build().findFirst();
        if (playHistory != null) {
            sourceType = playHistory.getSourceType();
            sourceTypeName = playHistory.getSourceName();
        }
        tvHGridViewVideoSource = (TvHorizontalGridView) findViewById(R.id.act_movie_detail_h_grid_view);
        flowLayoutVideos = (FlowLayout) findViewById(R.id.act_movie_detail_flowlayout_videos);
        tvTitle = (TextView) findViewById(R.id.act_movie_detail_tv_title);
        tvInfo = (TextView) findViewById(R.id.act_movie_detail_tv_info);
        tvDesc = (TextView) findViewById(R.id.act_movie_detail_tv_desc);
        tvStatus = (TextView) findViewById(R.id.act_movie_detail_tv_status);
        tvSourceTypeName = (TextView) findViewById(R.id.act_movie_detail_tv_video_source_name);
        tvVideoView = (TVVideoView) findViewById(R.id.act_movie_detail_iv_video);
        tvVideoView.setPlayListener(this);
        tvRelativeLayout = (TvRelativeLayout) findViewById(R.id.act_movie_detail_iv_video_group);
        // Taken before any full-screen move, while the view still sits in the relative layout.
        layoutParams = (RelativeLayout.LayoutParams) tvVideoView.getLayoutParams();

        // One container is reused for every switch to full screen.
        frameLayout = new FrameLayout(this);
        final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        relativeLayoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops a second click from trying to add the view to the frame again.
                if (!isFullScreen) {
                    // 点击后全屏播放视频
                    tvRelativeLayout.removeView(tvVideoView);
                    frameLayout.addView(tvVideoView, fullScreenParams);
                    setContentView(frameLayout);
                    isFullScreen = true;
                    tvVideoView.setFullScreen(true);
                }
            }
        };
        tvRelativeLayout.setOnClickListener(relativeLayoutListener);
        findViewById(R.id.act_movie_detail_iv_video_group).requestFocus(View.FOCUS_UP);
        findViewById(R.id.act_movie_detail_iv_video_group).clearFocus();
        findViewById(R.id.act_movie_detail_iv_video_group).requestFocus(View.FOCUS_UP);
        // The adapter gets the same list object that loadData refills, so notifyDataSetChanged
        // shows the new types.
        hGridViewVideoSourceAdapter = new TvHGridViewVideoSourceAdapter(this, sourceTypes);
        tvHGridViewVideoSource.setAdapter(hGridViewVideoSourceAdapter);
        tvHGridViewVideoSource.setOnItemClickListener(new TvHorizontalGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position) {
                MovieDetail.SourceType st = sourceTypes.get(position);
                // Both type and name must match for the click to do nothing; a different name
                // alone still triggers a reload.
                if (!st.getType().equals(sourceType) || !st.getName().equals(sourceTypeName)) {
                    sourceType = st.getType();
                    sourceTypeName = st.getName();
                    tvVideoView.stop();
                    // Clearing the episode makes bindView pick from history or fall back to the
                    // first episode of the new type.
                    videoSource = null;
                    loadData();
                }
            }
        });

        loadData();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the activity when not in full screen; otherwise it reverses the click
        // listener's steps and restores the saved params.
        if (isFullScreen) {
            frameLayout.removeView(tvVideoView);
            tvRelativeLayout.addView(tvVideoView, layoutParams);
            setContentView(contentView);
            isFullScreen = false;
            tvVideoView.setFullScreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the current mid, sourceType and sourceTypeName with "tv". On success it replaces
     * sourceTypes in place and binds the views; on failure it only shows a toast, leaving the
     * screen as it was.
     */
    private void loadData() {
        RetrofitUtil.getService()
                .getMovieDetail(mid, sourceType, sourceTypeName, "tv")
                .compose(RetrofitUtil.<MovieDetail>applySchedulers())
                .subscribe(new Action1<MovieDetail>() {
                    @Override
                    public void call(MovieDetail movieDetail) {
                        MovieDetailActivity.this.movieDetail = movieDetail;
                        sourceTypes.clear();
                        sourceTypes.addAll(movieDetail.getSourceTypes());
                        bindView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(MovieDetailActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void bindView() {
        if (movieDetail != null) {
            // Three outcomes: episodes exist and are shown; no episodes but history named a
            // source, so that source is dropped and the load retried; otherwise the screen closes.
            if (movieDetail.getSources() != null && movieDetail.getSources().size() != 0) {
                videoSources = movieDetail.getSources();
                // 选择电视剧集
                {
                    // A vid of 0 means no stored episode, so the search is skipped.
                    int vid = 0;
                    if (playHistory != null) {
                        vid = playHistory.getVid();
                    }
                    if (vid != 0) {
                        for (VideoSource videoSource : videoSources) {
                            if (vid == videoSource.getVid()) {
                                this.videoSource = videoSource;
                                break;
                            }
                        }
                    }
                    // Falls back to the first episode when nothing matched, e.g. history vid 12
                    // with episodes 1 to 10 plays vid 1.
                    if (this.videoSource == null) {
                        this.videoSource = videoSources.get(0);
                    }
                    updateCurrentPlayVideo();
                }
                if (movieDetail.getSourceTypes() != null && movieDetail.getSourceTypes().size() > 0) {
                    boolean find = false;
                    // The stored type counts only if both type and name appear in the returned
                    // list, and the match also supplies the description shown.
                    if (!TextUtils.isEmpty(sourceType)) {
                        for (MovieDetail.SourceType st : sourceTypes) {
                            if (st.getType().equals(sourceType) && st.getName().equals(sourceTypeName)) {
                                find = true;
                                sourceTypeDesc = st.getDesc();
                                break;
                            }
                        }
                    }
                    // An unmatched type is cleared so the block below picks the first returned
                    // type, e.g. stored "a"/"x" missing from the list gives types[0].
                    if (!find) {
                        sourceTypeName = null;
                        sourceType = null;
                    }
                    if (TextUtils.isEmpty(sourceType)) {
                        sourceTypeName = movieDetail.getSourceTypes().get(0).getName();
                        sourceType = movieDetail.getSourceTypes().get(0).getType();
                        sourceTypeDesc = movieDetail.getSourceTypes().get(0).getDesc();
                    }
                }
                tvTitle.setText(movieDetail.getName());
                tvStatus.setText(movieDetail.getStatus());
                tvDesc.setText(movieDetail.getDesc());
                tvInfo.setText("类型：" + movieDetail.getType() + "\n" +
                        "主演：" + movieDetail.getActors());
                // Shows the description of the matched type, or of the first type when nothing
                // matched.
                tvSourceTypeName.setText(sourceTypeDesc);
                // Redraws the grid so the adapter's highlight follows the type chosen above.
                hGridViewVideoSourceAdapter.notifyDataSetChanged();
            } else if (playHistory != null && !TextUtils.isEmpty(playHistory.getSourceName())) {
                // 该资源可能没有这个 sourceType 相对于的电视剧集，需要选择其他的 sourceType
                playHistory.setSourceName(null);
                // Clearing the stored source name makes this branch run once only: if the retry
                // also returns no episodes, the name is empty and the screen closes.
                playHistory.setSourceType(null);
                sourceTypeName = null;
                sourceType = null;
                // The cleared type is saved so the next visit does not ask for the missing source
                // again.
                MyApplication.app().getBoxStore().boxFor(PlayHistory.class).put(playHistory);
                Toast.makeText(this, "糟糕...您上次观看的资源找不到了，将为您更换其他资源.", Toast.LENGTH_SHORT).show();
                // Reloads with a null type and name, so the service chooses the source.
                loadData();
            } else {
                Toast.makeText(this, "未找到资源。", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Rebuilds every episode label on each call, highlights the one whose vid equals the current
     * episode's, then starts playback. this.videoSource must not be null here.
     */
    private void updateCurrentPlayVideo() {
        flowLayoutVideos.removeAllViews();
        for (VideoSource videoSource : videoSources) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_play_video, null);
            TextView tv = (TextView) view.findViewById(R.id.item_play_video_tv_name);
            tv.setTag(videoSource);
            tv.setText(videoSource.getName());
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = ViewUtil.dp2px(this, 5);
            params.topMargin = ViewUtil.dp2px(this, 5);
            // Episodes are compared by vid, not by object, so a reloaded list still highlights the
            // right label.
            if (this.videoSource.getVid() == videoSource.getVid()) {
                tv.setBackgroundColor(getResources().getColor(R.color.main_color_tab_bg));
                tv.setTextColor(Color.BLACK);
            } else {
                tv.setBackgroundColor(getResources().getColor(R.color.main_color_btn_bg));
                tv.setTextColor(Color.WHITE);
            }
            tv.setOnClickListener(videoSourceBtnClickListener);
            flowLayoutVideos.addView(view, params);
        }
        // Resumes only for the episode stored in history, e.g. stored vid 5 at 60000 resumes vid 5
        // at 60000, while any other episode starts at 0.
        tvVideoView.setVideoPath(this.videoSource.getPlayUrl(), (playHistory != null && playHistory.getVid() == this.videoSource.getVid()) ? playHistory.getPosition() : 0);
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(MovieDetailActivity.this, "播放失败了，请切换资源播放...", Toast.LENGTH_SHORT).show();
    }

    /**
     * playHistory is used without a null check, so a row must already exist from the lookup in
     * onCreate or from onPrepared.
     */
    @Override
    public void onProgress(long currentPosition, long duration) {
        playHistory.setPosition(currentPosition);
        MyApplication.app().getBoxStore().boxFor(PlayHistory.class).put(playHistory);
    }

    /**
     * Writes the whole current state into the one history object for this movie, so putting it
     * again updates the row found in onCreate instead of adding another.
     */
    @Override
    public void onPrepared(long currentPosition, long duration) {
        if (playHistory == null) {
            playHistory = new PlayHistory();
        }
        playHistory.setMid(Integer.parseInt(mid));
        // The stored title is the movie name followed directly by the episode name.
        playHistory.setName(movieDetail.getName() + videoSource.getName());
        playHistory.setImg(movieDetail.getImg());
        playHistory.setSourceName(sourceTypeName);
        playHistory.setSourceType(sourceType);
        playHistory.setPosition(currentPosition);
        playHistory.setDuration(duration);
        playHistory.setTime(System.currentTimeMillis());
        playHistory.setVid(videoSource.getVid());
        MyApplication.app().getBoxStore().boxFor(PlayHistory.class).put(playHistory);
    }

    @Override
    public void onComplete() {
        // Moves to the next episode in list order, e.g. with three episodes, finishing index 1
        // plays index 2 and finishing index 2 only shows a toast.
        int index = videoSources.indexOf(this.videoSource);
        if (index == videoSources.size() - 1) {
            Toast.makeText(MovieDetailActivity.this, "播放完了", Toast.LENGTH_SHORT).show();
        } else {
            this.videoSource = videoSources.get(index + 1);
            updateCurrentPlayVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity lifecycle, and onResume continues it.
        tvVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback stops before the download cleanup runs.
        tvVideoView.stop();
        // 清理迅雷下载的任务
        new Handler(Daemon.looper()).post(new Runnable() {
            @Override
            public void run() {
                // The work is posted to the Daemon looper, not run inline here. The limit is 3 GiB
                // = 3221225472 bytes, more than int can hold, so the 3L keeps the multiplication
                // in long. Below it every task is deleted; otherwise tasks are only stopped.
                if (FileUtils.getAvailableSizes(Environment.getExternalStorageDirectory().getPath()) < 3L * 1024 * 1024 * 1024) {
                    // 剩余空间小于3G,删除全部缓存
                    XLTaskHelper.instance(getApplicationContext()).deleteAll();
                } else {
                    XLTaskHelper.instance(getApplicationContext()).stopAll();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFullScreen) {
            // In full screen, keys the video view handles are reported handled and never reach
            // super.
            if (tvVideoView.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        // Outside full screen every key goes straight to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * An inner class so getView can read the activity's sourceTypeDesc and sourceType to mark the
     * selected type.
     */
    public class TvHGridViewVideoSourceAdapter extends TvBaseAdapter {
        private LayoutInflater inflater;
        private List<MovieDetail.SourceType> sourceTypeList;

        public TvHGridViewVideoSourceAdapter(Context context, List<MovieDetail.SourceType> sourceTypeList) {
            inflater = LayoutInflater.from(context);
            this.sourceTypeList = sourceTypeList;
        }

        @Override
        public int getCount() {
            return sourceTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return sourceTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because the list holds no ids of its own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder reuse: a new row is inflated only when there is none to recycle, and
            // the holder is found through the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_h_grid_video_source, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.item_h_grid_video_source_tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MovieDetail.SourceType st = sourceTypeList.get(position);
            holder.tv_title.setText(st.getDesc());
            // A row is marked only when both its description and its type match the activity's
            // current values.
            if (st.getDesc().equals(sourceTypeDesc) && st.getType().equals(sourceType)) {
                holder.tv_title.setBackgroundColor(getResources().getColor(R.color.main_color_tab_bg));
                holder.tv_title.setTextColor(Color.BLACK);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_title;
        }
    }

}
