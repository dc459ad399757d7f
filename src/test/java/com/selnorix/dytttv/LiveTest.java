package com.selnorix.dytttv;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.selnorix.dytttv.fragment.TvLive2Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LiveTest extends AppTestBase {
    /**
     * The tests append a channel id and a channelP2p value, which is encoded with Uri.encode.
     */
    private static final String PLAY = "dytttv://tv_live_play?channelId=";

    /** Live tabs: group 0 with EPG (an empty span shows no progress), focus border, a channel opens play; tab 1 detaches "0", then adds "1". */
    @Test
    public void liveTabs() {
        TvLiveTabActivity a = at("dytttv://tv_live");
        ViewGroup tabs = a.findViewById(R.id.tab_layout);
        assertEquals("央视频道卫视频道", text(tabs.getChildAt(0)) + text(tabs.getChildAt(1)));
        AdapterView<?> list = grid(a, "0", 3);
        View item = list.getChildAt(1);
        JSONObject epg = ((JSONObject) list.getItemAtPosition(1)).getJSONObject("epg");
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        assertEquals("CCTV-2 财经", text(item.findViewById(R.id.tv_title)));
        assertEquals("财经周刊", text(item.findViewById(R.id.tv_epg)));
        // The expected text is built the same way: the row's seconds are multiplied by 1000 and
        // formatted as an HH:mm:ss range in the default time zone.
        assertEquals(f.format(epg.getLong("startTime") * 1000) + "-" + f.format(epg.getLong("endTime") * 1000),
                text(item.findViewById(R.id.tv_time)));
        assertEquals(100, ((ProgressBar) item.findViewById(R.id.progressBar)).getProgress());
        assertEquals(0, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progressBar)).getProgress());
        list.setSelection(1);
        // The focus border follows the selected row; its private mFocused field is polled until it
        // reaches the row.
        waitFor(() -> ReflectionHelpers.getField(a.getFocusBorder(), "mFocused") == item);
        list.performItemClick(item, 1, 0);
        assertEquals(PLAY + "cctv2&channelP2p=" + Uri.encode("p2p_cctv2?line=1&hd=1"), nextUri(a));

        // Switching tabs detaches the old fragment instead of removing it, so tag "0" can still be
        // found and is attached again when its tab is chosen.
        tabs.getChildAt(1).performClick();
        assertTrue(titles(grid(a, "1", 4)).contains("香港卫视"));
        FragmentManager fm = a.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("0").isDetached());
        tabs.getChildAt(0).performClick();
        waitFor(() -> fm.findFragmentByTag("1").isDetached() && !fm.findFragmentByTag("0").isDetached());
    }

    /** Live grid: the group in 3 columns without 香港卫视, with EPG; a channel opens play. */
    @Test
    public void liveGrid() {
        TvLiveTabActivity a = at("dytttv://tv_live");
        // The fragment for group "1" is added directly under tag "g". It shows three channels,
        // while that group's tab shows four.
        a.getSupportFragmentManager().beginTransaction()
                .add(R.id.content, TvLive2Fragment.createInstance("1"), "g").commitNow();
        GridView g = (GridView) grid(a, "g", 3);
        assertEquals(3, g.getNumColumns());
        assertEquals(Arrays.asList("湖南卫视", "浙江卫视", "东方卫视"), titles(g));
        // getView with no recycled view builds a new row for the third item, so its EPG fields can
        // be read even though it is not a child of the grid.
        View item = g.getAdapter().getView(2, null, g);
        assertEquals("晚间新闻", text(item.findViewById(R.id.tv_epg)));
        assertEquals(66, ((ProgressBar) item.findViewById(R.id.progressBar)).getProgress());
        g.performItemClick(item, 2, 0);
        assertEquals(PLAY + "dongfang&channelP2p=" + Uri.encode("p2p_dongfang?line=2&hd=1"), nextUri(a));
    }

    /** Live play: first stream plays; channel list; center/enter toggle it, back hides it; a channel switches. */
    @Test
    public void livePlay() {
        TVLivePlayActivity a = at(PLAY + "cctv1&channelP2p=p2p_cctv1");
        ShadowVideoView v = shadowOf((VideoView) a.findViewById(R.id.video_view));
        String url = server.host() + "media/master.m3u8";
        // Playback begins once the shadow's path equals the server playlist.
        waitFor(() -> url.equals(v.getVideoPath()));
        AdapterView<?> list = a.findViewById(R.id.tgv_imagelist);
        waitFor(() -> list.getCount() == 6);
        assertTrue(titles(list).containsAll(Arrays.asList("CCTV-1 综合", "东方卫视")));
        assertFalse(titles(list).contains("香港卫视"));
        View layout = a.findViewById(R.id.layout_select_channel);
        // Each key must be handled and must flip the channel list between VISIBLE and GONE.
        for (int key : new int[]{KEYCODE_DPAD_CENTER, KEYCODE_ENTER, KEYCODE_ENTER, KEYCODE_BACK}) {
            int before = layout.getVisibility();
            assertTrue(a.onKeyDown(key, new KeyEvent(ACTION_DOWN, key)));
            assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, layout.getVisibility());
        }

        // Both channels play the same URL, so the path is cleared first; otherwise the wait below
        // would pass before the switch.
        ReflectionHelpers.setField(v, "path", null);
        list.performItemClick(null, titles(list).indexOf("东方卫视"), 0);
        waitFor(() -> url.equals(v.getVideoPath()));
        assertEquals("p2p_dongfang?line=2&hd=1", a.channelP2p);
    }

    /** Live play errors: one retry of the url, then toast and close; a failed stream load toasts and closes. */
    @Test
    public void livePlayErrors() {
        TVLivePlayActivity a = at(PLAY + "cctv1&channelP2p=p2p_cctv1");
        ShadowVideoView v = shadowOf((VideoView) a.findViewById(R.id.video_view));
        waitFor(() -> v.getVideoPath() != null);
        String url = v.getVideoPath();
        // Clearing the path shows the retry. The first error sets the same URL again and keeps the
        // screen open; the second shows a toast and finishes.
        ReflectionHelpers.setField(v, "path", null);
        v.getOnErrorListener().onError(null, 1, 0);
        assertEquals(url, v.getVideoPath());
        assertFalse(a.isFinishing());
        v.getOnErrorListener().onError(null, 1, 0);
        assertToast("视频加载失败！");
        assertTrue(a.isFinishing());

        TVLivePlayActivity b = at(PLAY + "none&channelP2p=none");
        waitFor(b::isFinishing);
        // The count includes the toast from the first activity, so 2 means this channel added
        // exactly one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("视频加载失败！", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T at(String uri) {
        return AppTestBase.<T>open(uri).get();
    }

    /** The list of the fragment tagged tag, once it shows n channels. */
    private static AdapterView<?> grid(FragmentActivity a, String tag, int n) {
        FragmentManager fm = a.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag(tag) != null);
        AdapterView<?> list = fm.findFragmentByTag(tag).getView().findViewById(R.id.tgv_imagelist);
        waitFor(() -> list.getChildCount() == n);
        return list;
    }

    /**
     * Reads every adapter item, not only the rows currently laid out as children.
     */
    private static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((JSONObject) list.getItemAtPosition(i)).getString("title"));
        }
        return titles;
    }

    private static String text(View view) {
        // Concatenating with "" turns a null text into "null" instead of throwing.
        return "" + ((TextView) view).getText();
    }
}
