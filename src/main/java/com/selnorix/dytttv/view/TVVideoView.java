/*
 * Wraps an IjkVideoView in a TV player layout with a buffering spinner, a thin progress bar and
 * auto-hiding bottom controls, all driven by remote D-pad keys. setVideoPath stores a resume
 * offset, routes the URL through a local playback endpoint and starts loading. The prepared
 * listener then seeks, starts and reports to the PlayListener. A main-thread Handler shares state
 * with these callbacks: it refreshes progress every second while attached, hides the controls five
 * seconds after they were last shown, and applies a debounced seek after left/right presses.
 * Playback errors are retried by reloading the same URL before they are reported.
 */
package com.selnorix.dytttv.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.movieheaven.utils.JSUtil;
import com.dalvolor.utils.Log;
import com.dalvolor.utils.StringUtils;
import com.selnorix.dytttv.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tcking.github.com.giraffeplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TVVideoView extends RelativeLayout {

    IjkVideoView ijkVideoView;
    ProgressBar progressBar;

    private ProgressBar waitProgressBar;
    private TextView tvRate;
    private TextView tvProgressInfo;
    private LinearLayout layoutBottomCtrl;
    private SeekBar seekBar;
    protected TextView tvBottomInfo;


    private boolean fullScreen;


    TextView tvTitle;

    /**
     * Seek target in milliseconds, built up by left/right presses and applied by the handler;
     * startPlay resets it to 0.
     */
    long playingTime;
    private String playUrl;
    private PlayListener playListener;
    /**
     * Resume offset in milliseconds from setVideoPath, applied once the player is prepared if it
     * is above zero.
     */
    private long position;

    private static final int HANDLER_CODE_SHOW_PROGRESS = 1;
    private static final int HANDLER_CODE_HIDE_LEFT_RIGHT_PROGRESS_INFO = 2;
    private static final int HANDLER_CODE_HIDE_LEFT_RIGHT_SEEK = 3;
    private static final int HANDLER_CODE_SHOW_HIDE_CTRL = 4;

    public TVVideoView(@NonNull Context context) {
        this(context, null);
    }

    public TVVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // This is a self-rescheduling loop. Each pass updates progress only while the
                // video is playing, and refreshes the buffering-speed label only while it is
                // visible. It then queues itself again one second later until onDetachedFromWindow
                // removes it.
                if (msg.what == HANDLER_CODE_SHOW_PROGRESS) {
                    if (ijkVideoView.isPlaying()) {
                        setProgress();
                        if (playListener != null) {
                            playListener.onProgress(ijkVideoView.getCurrentPosition(), ijkVideoView.getDuration());
                        }

                    }
                    if (tvRate.getVisibility() == VISIBLE) {
                        String rateStr = "<font color=#cc0029>缓冲中....</font><font color=#ffcc00> " + StringUtils.convertFileSize(ijkVideoView.getTcpSpeed()) + "</font>";
                        tvRate.setText(Html.fromHtml(rateStr));
                    }
                    sendMessageDelayed(obtainMessage(HANDLER_CODE_SHOW_PROGRESS), 1000);
                } else if (msg.what == HANDLER_CODE_HIDE_LEFT_RIGHT_SEEK) {
                    // Applies the accumulated playingTime as a single seek and hides the seek
                    // label.
                    ijkVideoView.seekTo((int) playingTime);
                    tvProgressInfo.setVisibility(GONE);

                } else if (msg.what == HANDLER_CODE_SHOW_HIDE_CTRL) {
                    // Posted by showOrHideCtrl(true) so the controls hide again after five
                    // seconds.
                    showOrHideCtrl(false);
                }
            }
        };
    }

    private void showOrHideWaitProgressBar(boolean showOrNot) {
        if (showOrNot) {
            waitProgressBar.setVisibility(VISIBLE);
            tvRate.setVisibility(VISIBLE);
        } else {
            waitProgressBar.setVisibility(GONE);
            tvRate.setVisibility(GONE);
        }
    }

    /**
     * The controls and the thin progress bar are mutually exclusive: one is visible whenever the
     * other is gone.
     */
    private void showOrHideCtrl(boolean show) {
        if (show) {
            layoutBottomCtrl.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        } else {
            layoutBottomCtrl.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        }
        if (show) {
            // Removing the pending message first restarts the five-second countdown every time the
            // controls are shown.
            handler.removeMessages(HANDLER_CODE_SHOW_HIDE_CTRL);
            handler.sendEmptyMessageDelayed(HANDLER_CODE_SHOW_HIDE_CTRL, 5000);
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tv_video_view, this);
        ijkVideoView = (IjkVideoView) findViewById(R.id.videoview);
        progressBar = (ProgressBar) findViewById(R.id.video_view_bottom_progress_bar);
        waitProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvTitle = (TextView) findViewById(R.id.video_view_top_tv_title);
        tvTitle.setVisibility(View.GONE);
        tvRate = (TextView) findViewById(R.id.tv_rate);
        tvProgressInfo = (TextView) findViewById(R.id.tv_progress_info);

        layoutBottomCtrl = (LinearLayout) findViewById(R.id.bottom_layout);
        seekBar = (SeekBar) findViewById(R.id.skBarTime);
        tvBottomInfo = (TextView) findViewById(R.id.tvCurrentTimeMini);


        ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Seeking before start makes playback begin at the saved offset; 0 means play from
                // the start.
                if (position > 0l) {
                    mp.seekTo(position);
                }
                mp.start();

                if (playListener != null) {
                    playListener.onPrepared(mp.getCurrentPosition(), mp.getDuration());
                }

                showOrHideWaitProgressBar(false);

                // Speed is reset to normal on every prepare, including prepares caused by retries.
                ijkVideoView.setPlaySpeed(1f);
            }

        });

        ijkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (playListener != null) {
                    playListener.onComplete();
                }
            }
        });


        ijkVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

                switch (what) {
                    // Buffering start pauses a playing video and shows the spinner with the speed
                    // label; buffering end hides them and resumes.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (ijkVideoView.isPlaying()) {
                            pause();
                            showOrHideWaitProgressBar(true);
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        showOrHideWaitProgressBar(false);
                        resume();
                    default:
                }


                return false;
            }
        });

        ijkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // retryCount is reset in setVideoPath. The first two errors reload the same URL,
                // and the third reports "error:" plus the code to the listener.
                retryCount++;

                if (retryCount > 2) {
                    if (playListener != null) {
                        playListener.onError("error:" + what);
                    }
                } else {
                    startPlay();
                    Log.d("videoview", "播放失败. 尝试重试:" + retryCount);
                }


                // Returning true marks the error as handled by this listener.
                return true;
            }
        });

    }

    private int retryCount = 0;

    /**
     * Each start or restart sends a User-Agent header, using JSUtil.ua when it is set and a fixed
     * desktop browser string otherwise. It also clears any pending seek target.
     */
    private void startPlay() {
        Map<String, String> header = new HashMap<>();
        String ua = " Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36";
        header.put("User-Agent", JSUtil.ua == null ? ua : JSUtil.ua);
        ijkVideoView.setVideoURI(Uri.parse(playUrl), header);
        playingTime = 0;
    }

    public void setVideoPath(String url, long position) {
        this.position = position;
        retryCount = 0;
        showOrHideWaitProgressBar(true);
        // The source URL is percent-encoded into the path parameter of a local HTTP endpoint on
        // the device, so the player always loads through that endpoint.
        playUrl = "http://localhost:8902/MoviePlay?path=" + URLEncoder.encode(url);
        startPlay();

    }


    /**
     * Progress is expressed per thousand of the duration, e.g. 30000 ms into a 120000 ms video
     * gives 250. With no known duration (0 or less) the widgets are left unchanged. The current
     * position is returned in both cases.
     */
    private long setProgress() {
        long currentPosition = ijkVideoView.getCurrentPosition();
        long total = ijkVideoView.getDuration();
        if (total > 0) {
            long pos = 1000l * currentPosition / total;
            progressBar.setProgress((int) pos);
            seekBar.setProgress((int) pos);
            tvBottomInfo.setText(StringUtils.generateTime(currentPosition) + "/" + StringUtils.generateTime(ijkVideoView.getDuration()));
        }

        return currentPosition;

    }

    private Handler handler;



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the one-second progress loop, which onDetachedFromWindow removes when the view
        // leaves the window.
        handler.sendEmptyMessage(HANDLER_CODE_SHOW_PROGRESS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(HANDLER_CODE_SHOW_PROGRESS);
    }

    public void pause() {
        ijkVideoView.pause();
    }

    public void resume() {
        ijkVideoView.resume();
    }

    public void stop() {
        ijkVideoView.stopPlayback();
    }


    /**
     * Entering full screen shows the controls plus a long toast hint about the remote keys;
     * leaving full screen hides the controls immediately.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            showOrHideCtrl(true);
            Toast.makeText(getContext(), "遥控器左右可以快进快退，OK键暂停哦", Toast.LENGTH_LONG).show();
        } else {
            showOrHideCtrl(false);
        }
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right are consumed and forwarded with the repeat count, so holding a key keeps
        // adjusting one seek target.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            handleKeyLeftRight(true, event.getRepeatCount());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            handleKeyLeftRight(false, event.getRepeatCount());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (ijkVideoView.isPlaying()) {
                ijkVideoView.pause();
            } else {
                ijkVideoView.start();
            }
            showOrHideCtrl(true);
            return true;
        }
        // Up and down show the controls but return false, so the key still reaches normal focus
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            showOrHideCtrl(true);
            return false;
        }
        return false;
    }


    /**
     * Does nothing until the duration is known. The first press (repeat count 0) starts from the
     * current position. Left moves back 10 s, stopping at 0. Right moves forward 5 s while more
     * than 16 s remain, then snaps to 10 s before the end and stays there. E.g. in a 100000 ms
     * video at 85000, right gives 90000, and further presses leave it at 90000.
     */
    private void handleKeyLeftRight(boolean left, int repeatCount) {
        long videoTotalTime = ijkVideoView.getDuration();
        if (videoTotalTime > 0) {
            if (repeatCount == 0) {
                playingTime = ijkVideoView.getCurrentPosition();
            }
            tvProgressInfo.setVisibility(View.VISIBLE);
            String direction = "快进";
            if (left) {
                direction = "快退";
                if (playingTime > 10000) {
                    playingTime -= 10000;
                } else {
                    playingTime = 0;
                }
            } else {
                if (playingTime < videoTotalTime - 16000) {
                    playingTime += 5000;
                } else if (playingTime < videoTotalTime - 10000) {
                    playingTime = videoTotalTime - 10000;
                }
            }
            if (playingTime < 0) {//如果减小的时间不足10s
                playingTime = 0;
            }

            // The seek message is rescheduled on each press, so the actual seek waits until
            // presses pause for 200 ms.
            tvProgressInfo.setText(direction + "  " + StringUtils.generateTime(playingTime) + "/" + StringUtils.generateTime(videoTotalTime));
            handler.removeMessages(HANDLER_CODE_HIDE_LEFT_RIGHT_SEEK);
            handler.sendEmptyMessageDelayed(HANDLER_CODE_HIDE_LEFT_RIGHT_SEEK, 200);

        }
    }


    /**
     * Positions and durations are in milliseconds; onProgress fires about once per second while
     * playing.
     */
    public interface PlayListener {
        void onPrepared(long pos, long duration);

        void onError(String error);

        void onComplete();

        void onProgress(long pos, long duration);
    }
}
