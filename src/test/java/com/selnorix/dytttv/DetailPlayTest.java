package com.selnorix.dytttv;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnorix.dytttv.db.PlayHistory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import io.objectbox.Box;
import tcking.github.com.giraffeplayer.IjkVideoView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Detail and play: the detail screen, its episode and source choice, and playback through TVVideoView. */
public class DetailPlayTest extends AppTestBase {

    /** Detail and play: detail shown, first episode played through the proxy, history saved, progress kept, resumed on reopening. */
    @Test
    public void detailPlaysSavesAndResumes() throws Exception {
        // The detail loads in the background, so the test waits until all three episode views
        // exist before reading anything.
        ActivityController<Activity> c = open("dytttv://movie_detail?mid=1");
        Activity a = c.get();
        waitFor(() -> episodes(a).getChildCount() == 3);
        assertEquals("龙城豆包", text(a, R.id.act_movie_detail_tv_title));
        assertEquals("HD", text(a, R.id.act_movie_detail_tv_status));
        assertEquals("小城厨子卷入一场江湖风波。", text(a, R.id.act_movie_detail_tv_desc));
        assertEquals("类型：动作/喜剧\n主演：王一舟,林小满", text(a, R.id.act_movie_detail_tv_info));
        assertEquals("最大资源", text(a, R.id.act_movie_detail_tv_video_source_name));
        ViewGroup types = a.findViewById(R.id.act_movie_detail_h_grid_view);
        assertEquals("最大资源,西瓜影音,迅雷下载", names(types));
        assertEquals("第1集,第2集,第3集", names(episodes(a)));
        // The first episode plays through the /MoviePlay proxy, with its URL encoded into the path
        // parameter.
        assertEquals("http://localhost:8902/MoviePlay?path="
                + URLEncoder.encode(server.host() + "media/master.m3u8", "UTF-8"), played(a));

        // The history row is read after prepare, the point at which the test expects it to have
        // been written.
        prepare(a);
        PlayHistory h = saved().get(0);
        assertEquals(1, h.getMid());
        assertEquals(101, h.getVid());
        assertEquals("龙城豆包第1集", h.getName());
        assertEquals("zuida", h.getSourceType());
        assertEquals("zd", h.getSourceName());
        // 60000 is the duration that prepare set on the shadow.
        assertEquals(60000, h.getDuration());

        // After the seek, one second of main looper time passes, and the test expects the saved
        // position to be 7000 by then.
        ijk(a).seekTo(7000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7000, saved().get(0).getPosition());

        // After a full teardown and a reopen, the same episode and position must come back, still
        // with a single history row.
        c.pause().stop().destroy();
        Activity again = open("dytttv://movie_detail?mid=1").get();
        waitFor(() -> episodes(again).getChildCount() == 3);
        assertEquals(play("media/master.m3u8"), played(again));
        prepare(again);
        assertEquals(7000, ijk(again).getCurrentPosition());
        assertEquals(1, saved().size());
        assertEquals(7000, saved().get(0).getPosition());
    }

    /** Detail and play rules: the episode comes from history; an episode click plays it; completion plays the next, the last toasts. */
    @Test
    public void episodeChoiceAndCompletion() throws Exception {
        // A history row naming vid 102 on this source makes the second episode the one played. Its
        // title turns opaque black as the current episode.
        box().put(history(1, 102, "zuida", "zd"));
        Activity a = open("dytttv://movie_detail?mid=1").get();
        waitFor(() -> episodes(a).getChildCount() == 3);
        assertEquals(play("media/plain.mp4"), played(a));
        assertEquals(0xFF000000, ((TextView) episodes(a).getChildAt(1)).getCurrentTextColor());

        // The first completion moves on to the third episode. The second comes at the last
        // episode, so it shows a toast and leaves the played URI unchanged.
        shadow(a).getOnCompletionListener().onCompletion(null);
        assertEquals(play("page/play1.html"), played(a));
        shadow(a).getOnCompletionListener().onCompletion(null);
        assertToast("播放完了");
        assertEquals(play("page/play1.html"), played(a));

        episodes(a).getChildAt(0).performClick();
        assertEquals(play("media/master.m3u8"), played(a));
        assertEquals(0xFF000000, ((TextView) episodes(a).getChildAt(0)).getCurrentTextColor());
    }

    /** Detail and play rule: another source (same type, other name) reloads with its episodes; the active one does nothing. */
    @Test
    public void sourceChoiceReloads() throws Exception {
        // Film 21 offers two sources of the same type under different names.
        Activity a = open("dytttv://movie_detail?mid=21").get();
        waitFor(() -> episodes(a).getChildCount() == 3);
        ViewGroup types = a.findViewById(R.id.act_movie_detail_h_grid_view);
        assertEquals("最大资源,备用线路", names(types));

        // Choosing the other source loads its own two episodes. After prepare, the history records
        // that source's name and vid 11.
        types.getChildAt(1).performClick();
        waitFor(() -> episodes(a).getChildCount() == 2);
        assertEquals("第01集,第02集", names(episodes(a)));
        assertEquals("备用线路", text(a, R.id.act_movie_detail_tv_video_source_name));
        assertEquals(play("media/master.m3u8"), played(a));
        prepare(a);
        assertEquals("bj", saved().get(0).getSourceName());
        assertEquals(11, saved().get(0).getVid());

        // Clicking the source that is already active does not reload, so playback keeps going.
        types.getChildAt(1).performClick();
        assertTrue(ijk(a).isPlaying());
    }

    /** Detail and play error paths: a remembered source the film lacks is cleared, toasted and reloaded; no sources toasts and closes. */
    @Test
    public void missingSources() throws Exception {
        // The remembered xigua source is missing from film 3. The screen shows a toast, falls back
        // to the film's own source, and clears both source fields in the history row.
        box().put(history(3, 1, "xigua", "xg"));
        Activity a = open("dytttv://movie_detail?mid=3").get();
        waitFor(() -> episodes(a).getChildCount() == 1);
        assertToast("糟糕...您上次观看的资源找不到了，将为您更换其他资源.");
        assertEquals("高清", names(episodes(a)));
        assertEquals(play("media/plain.mp4"), played(a));
        assertNull(saved().get(0).getSourceType());
        assertNull(saved().get(0).getSourceName());

        // Film 16 has no sources, so the screen shows a toast and finishes.
        Activity none = open("dytttv://movie_detail?mid=16").get();
        waitFor(none::isFinishing);
        assertToast("未找到资源。");
    }

    /** Detail and play rules: video click goes full screen, back returns inline; full-screen left/right seek with bounds, center pauses/resumes. */
    @Test
    public void fullScreenKeys() {
        Activity a = open("dytttv://movie_detail?mid=1").get();
        waitFor(() -> episodes(a).getChildCount() == 3);
        prepare(a);
        IjkVideoView ijk = ijk(a);
        View video = a.findViewById(R.id.act_movie_detail_iv_video);
        ViewGroup group = a.findViewById(R.id.act_movie_detail_iv_video_group);

        // While the video is inline, DPAD_RIGHT does not seek, so the position stays 20000.
        ijk.seekTo(20000);
        assertEquals(20000, seekAfter(a, KeyEvent.KEYCODE_DPAD_RIGHT));

        // A click on the group moves the video view into a full-screen container, the first child
        // of the content view.
        group.performClick();
        ViewGroup content = a.findViewById(android.R.id.content);
        assertSame(content.getChildAt(0), video.getParent());
        // In full screen each key moves by 5000: 20000 to 25000, then back to 15000.
        assertEquals(25000, seekAfter(a, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(15000, seekAfter(a, KeyEvent.KEYCODE_DPAD_LEFT));
        ijk.seekTo(5000);
        // From 5000, a step back is clamped to 0.
        assertEquals(0, seekAfter(a, KeyEvent.KEYCODE_DPAD_LEFT));
        ijk.seekTo(55000);
        // From 55000, a step forward would reach the 60000 duration, and the position stays 55000.
        assertEquals(55000, seekAfter(a, KeyEvent.KEYCODE_DPAD_RIGHT));

        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(ijk.isPlaying());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ijk.isPlaying());

        // Back first leaves full screen, returning the video to its group, and does not close the
        // activity.
        a.onBackPressed();
        assertSame(group, video.getParent());
        assertFalse(a.isFinishing());
    }

    /**
     * The seek is posted, so 200 ms of main looper time pass before the position is read.
     */
    private static int seekAfter(Activity a, int code) {
        key(a, code);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return ijk(a).getCurrentPosition();
    }

    /**
     * Sends both DOWN and UP, the way a remote key press arrives.
     */
    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static void prepare(Activity a) {
        shadow(a).setDuration(60000);
        shadow(a).getOnPreparedListener().onPrepared(null);
    }

    private static IjkVideoView ijk(Activity a) {
        return a.findViewById(R.id.act_movie_detail_iv_video).findViewById(R.id.videoview);
    }

    private static ShadowVideoView shadow(Activity a) {
        return shadowOf(ijk(a));
    }

    /**
     * The cast makes the call resolve to valueOf(Object), so a null mUri reads as "null".
     */
    private static String played(Activity a) {
        return String.valueOf((Object) ReflectionHelpers.getField(ijk(a), "mUri"));
    }

    /**
     * Builds the same proxied URL form as the first assertion of detailPlaysSavesAndResumes, for
     * any server path.
     */
    private static String play(String path) throws Exception {
        return "http://localhost:8902/MoviePlay?path=" + URLEncoder.encode(server.host() + path, "UTF-8");
    }

    private static ViewGroup episodes(Activity a) {
        return a.findViewById(R.id.act_movie_detail_flowlayout_videos);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String names(ViewGroup g) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            s.append(i > 0 ? "," : "").append(((TextView) g.getChildAt(i)).getText());
        }
        return s.toString();
    }

    private static PlayHistory history(int mid, int vid, String type, String name) {
        PlayHistory h = new PlayHistory();
        h.setMid(mid);
        h.setVid(vid);
        h.setSourceType(type);
        h.setSourceName(name);
        return h;
    }

    private static Box<PlayHistory> box() {
        return MyApplication.app().getBoxStore().boxFor(PlayHistory.class);
    }

    /**
     * Returns every row without a filter; the tests read the first one.
     */
    private static List<PlayHistory> saved() {
        return box().query().build().find();
    }
}
