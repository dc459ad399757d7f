// Stand-in for GiraffePlayer's IjkVideoView, whose native ijkplayer cannot be had here: Android's
// own VideoView, with IMediaPlayer listeners wrapped over VideoView's MediaPlayer listeners.
package tcking.github.com.giraffeplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends VideoView {

    /** The player handed to the listeners; it acts on this view. */
    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public void start() {
            IjkVideoView.this.start();
        }

        @Override
        public void seekTo(long msec) {
            IjkVideoView.this.seekTo((int) msec);
        }

        @Override
        public long getCurrentPosition() {
            return IjkVideoView.this.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return IjkVideoView.this.getDuration();
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                l.onPrepared(player);
            }
        });
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                l.onCompletion(player);
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener l) {
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l.onInfo(player, what, extra);
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener l) {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return l.onError(player, what, extra);
            }
        });
    }

    /** VideoView has no DRM player to choose; it plays through MediaPlayer either way. */
    public void setUseDrmPlayer(boolean useDrmPlayer) {
    }

    /** The stand-in has no network counter. */
    public long getTcpSpeed() {
        return 0;
    }

    /** The app only asks for normal speed, which VideoView plays at. */
    public void setPlaySpeed(float speed) {
    }

    /** Stops playback and releases the player. */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }
}
