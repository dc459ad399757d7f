/*
 * Checks the home, browse, search, history and settings screens by opening them through deep links
 * against the test API server. Lists are compared by the movie ids in each adapter, and menu rows
 * by their text and background colour. Clicks go through the same item-click path a user would
 * take. To test that a stale reply is dropped, held() parks the requests made during an action on
 * a TestScheduler. The test then makes a newer request, releases the old one, and checks that the
 * grid keeps the newer result. The screen each click opens is checked by its URI and by the
 * activity the package manager resolves for it.
 */
package com.selnorix.dytttv;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrovia.XiguaPlayerManager;
import com.selnorix.dytttv.db.PlayHistory;
import com.selnorix.dytttv.model.MovieModel;
import com.selnorix.dytttv.retrofit.RetrofitUtil;
import com.xunlei.downloadlib.XLTaskCacheHelper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import io.objectbox.Box;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTestBase {
    private static final String HINT = "输入拼音首字母/全拼搜索";

    /** Home: five tab pages loaded by type; an item and the 9 buttons open their screens. */
    @Test
    public void home() {
        MainActivity main = AppTestBase.<MainActivity>open(launcher()).get();
        // The tab titles are the children of the container's first child, in shown order.
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tth_container)).getChildAt(0);
        String names = "";
        for (int i = 0; i < titles.getChildCount(); i++) {
            names += ((TextView) titles.getChildAt(i)).getText();
        }
        assertEquals("热门电影热门电视热门综艺热门动漫热门少儿", names);
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // There is one id list per home page, in fragment order, and each page is loaded by its
        // own type. The call waits until all five pages match.
        await(asList(asList(1, 5, 2, 9, 6, 13, 10, 3, 11, 4, 7, 8),
                asList(21, 22), asList(41, 42), asList(31, 32), asList(61, 62, 63)), () -> {
            List<List<Integer>> got = new ArrayList<>();
            pages.forEach(p -> got.add(ids(p.getView().findViewById(R.id.tgv_imagelist))));
            return got;
        });
        // Index 2 of the first page holds movie 2, so the detail URI carries mid=2.
        clickItem(pages.get(0).getView().findViewById(R.id.tgv_imagelist), 2);
        assertOpens(main, "dytttv://movie_detail?mid=2", MovieDetailActivity.class);

        int[] buttons = {R.id.tv_btn_movie, R.id.tv_btn_tv, R.id.tv_btn_dongman, R.id.tv_btn_zongyi,
                R.id.tv_btn_shaoer, R.id.tv_btn_search, R.id.tv_btn_play_history, R.id.tv_btn_play_mine,
                R.id.tv_btn_play_setting};
        String[] uris = {"movie_filter?type=1", "movie_filter?type=2", "movie_filter?type=3",
                "movie_filter?type=4", "movie_filter?type=6", "movie_search", "play_history", "mine", "setting"};
        // Buttons 0 to 4 all open the filter screen with types 1, 2, 3, 4 and 6. Buttons 5 to 8
        // map through screens[i - 5] to search, history, mine and settings.
        Class<?>[] screens = {MovieSearchActivity.class, PlayHistoryActivity.class, MineActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertOpens(main, "dytttv://" + uris[i], i < 5 ? MovieFilterActivity.class : screens[i - 5]);
        }
    }

    /** Home rules: a page's re-created view shows its list once; a load that fails after leaving is dropped. */
    @Test
    public void homePageViewAgainAndLeaving() {
        FragmentManager fm = AppTestBase.<MainActivity>open(launcher()).get().getSupportFragmentManager();
        Fragment page = fm.getFragments().get(0);
        List<Integer> first = asList(1, 5, 2, 9, 6, 13, 10, 3, 11, 4, 7, 8);
        await(first, () -> ids(page.getView().findViewById(R.id.tgv_imagelist)));
        // Detaching and attaching the fragment destroys and re-creates its view while keeping the
        // fragment and its data.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        AdapterView<?> grid = page.getView().findViewById(R.id.tgv_imagelist);
        boolean[] changed = {false};
        // The observer is registered on the new grid's adapter to see when the re-created view
        // fills its list. The list is then checked to hold the first load once, not twice.
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        waitFor(() -> changed[0]);
        assertEquals(first, ids(grid));

        RetrofitUtil.HOST = server.host() + "none/";
        // The home screen is opened and destroyed while its requests are parked, so they can only
        // complete after the screen is gone.
        TestScheduler held = held(() -> open(launcher()).pause().stop().destroy());
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // A failure delivered after the screen is gone would surface as an uncaught exception on
        // this thread. It is captured here instead of ending the test run, and the old handler is
        // restored in finally.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            held.triggerActions();
            // A condition that holds at once, used so the released replies are handled before the
            // check.
            waitFor(() -> true);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
    }

    /** Browse: menu, first load by time; an entry reloads with its params and takes the highlight, an earlier entry's late reply is dropped; an item opens its detail. */
    @Test
    public void browse() {
        Activity a = open("dytttv://movie_filter?type=1").get();
        AdapterView<?> menu = a.findViewById(R.id.act_movie_filter_list_left);
        AdapterView<?> grid = a.findViewById(R.id.act_movie_filter_grid_view);
        // Spaces inside labels are removed by menu(), and "*" marks the highlighted row, here
        // 最近更新, which is the first load by time.
        assertEquals("搜索 最近更新* 最近热门 评分最高 动作 美国 喜剧 动画 剧情 恐怖", menu(menu));
        await(asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16), () -> ids(grid));

        // The click on row 6 has its request parked, so its reply can only arrive after the row 5
        // request.
        TestScheduler held = held(() -> clickItem(menu, 6));
        clickItem(menu, 5);
        assertEquals("搜索 最近更新 最近热门 评分最高 动作 美国* 喜剧 动画 剧情 恐怖", menu(menu));
        await(asList(2, 9, 6, 13, 3, 11), () -> ids(grid));
        // The row 6 reply is released late; the grid must still show row 5's list.
        held.triggerActions();
        waitFor(() -> true);
        assertEquals(asList(2, 9, 6, 13, 3, 11), ids(grid));
        clickItem(grid, 1);
        // Grid index 1 of [2, 9, 6, 13, 3, 11] is movie 9.
        assertOpens(a, "dytttv://movie_detail?mid=9", MovieDetailActivity.class);
    }

    /** Browse rules: row 0 opens search and keeps highlight and grid; US series lists all of them; a failed load toasts and keeps the grid. */
    @Test
    public void browseSearchRowAndFailure() {
        Activity a = open("dytttv://movie_filter?type=2").get();
        AdapterView<?> menu = a.findViewById(R.id.act_movie_filter_list_left);
        AdapterView<?> grid = a.findViewById(R.id.act_movie_filter_grid_view);
        List<Integer> first = asList(21, 22, 23);
        await(first, () -> ids(grid));
        String shown = menu(menu);

        // Row 0 opens search instead of loading, so the highlight and grid recorded just before
        // must not change.
        clickItem(menu, 0);
        assertOpens(a, "dytttv://movie_search", MovieSearchActivity.class);
        waitFor(() -> true);
        assertEquals(shown, menu(menu));
        assertEquals(first, ids(grid));

        clickItem(menu, 5);
        await(asList(22), () -> ids(grid));
        // Port 1 on the loopback address has nothing listening, so the next load fails to connect.
        RetrofitUtil.HOST = "http://127.0.0.1:1/newmovie/";
        clickItem(menu, 6);
        assertToast("加载数据失败");
        // The failed load leaves the previous list in place instead of emptying the grid.
        assertEquals(asList(22), ids(grid));
    }

    /** Search: keyboard A–Z then 1–9, 0; keys query by full pinyin; an item opens its detail. */
    @Test
    public void search() {
        Activity a = open("dytttv://movie_search").get();
        AdapterView<?> keys = a.findViewById(R.id.act_movie_search_gridview_keyboard);
        AdapterView<?> grid = a.findViewById(R.id.act_movie_search_grid_view);
        String layout = "";
        for (int i = 0; i < keys.getAdapter().getCount(); i++) {
            layout += keys.getAdapter().getItem(i);
        }
        // The 36 keys are letters first, then digits with 0 last.
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890", layout);
        await(28, () -> grid.getAdapter().getCount());
        // With A at 0, key 18 is S, key 7 is H and key 4 is E. Each key narrows the list, from 4
        // to 3 to 1 movie.
        clickItem(keys, 18);
        await(asList(11, 13, 43, 63), () -> ids(grid));
        clickItem(keys, 7);
        await(asList(13, 43, 63), () -> ids(grid));
        clickItem(keys, 4);
        await(asList(13), () -> ids(grid));
        clickItem(grid, 0);
        assertOpens(a, "dytttv://movie_detail?mid=13", MovieDetailActivity.class);
    }

    /** Search rules: a key replaces the hint or appends; an earlier key's late reply is dropped; delete drops a char, the last one restores hint and full list; clear too. */
    @Test
    public void searchInputRules() {
        Activity a = open("dytttv://movie_search").get();
        TextView input = a.findViewById(R.id.act_movie_search_tv_input);
        View del = a.findViewById(R.id.act_movie_search_btn_keyboard_del);
        AdapterView<?> keys = a.findViewById(R.id.act_movie_search_gridview_keyboard);
        AdapterView<?> grid = a.findViewById(R.id.act_movie_search_grid_view);
        assertEquals(HINT, "" + input.getText());
        // The full list of 28 movies is loaded while the input still shows the hint.
        await(28, () -> grid.getAdapter().getCount());
        List<Integer> all = ids(grid);
        List<Integer> x = asList(2, 6, 12, 32, 61);

        // Key 23 is X, which replaces the hint; its request is parked so its later reply is stale.
        TestScheduler held = held(() -> clickItem(keys, 23));
        assertEquals("X", "" + input.getText());
        // Key 19 is T, which appends to give "XT"; that is the query whose result must stay.
        clickItem(keys, 19);
        assertEquals("XT", "" + input.getText());
        await(asList(12, 61), () -> ids(grid));
        held.triggerActions();
        waitFor(() -> true);
        assertEquals(asList(12, 61), ids(grid));

        // Deleting from "XT" leaves "X", which reloads the X list. Deleting the last char restores
        // the hint and the full list.
        del.performClick();
        assertEquals("X", "" + input.getText());
        await(x, () -> ids(grid));
        del.performClick();
        assertEquals(HINT, "" + input.getText());
        await(all, () -> ids(grid));

        clickItem(keys, 23);
        await(x, () -> ids(grid));
        // Clear behaves like deleting every char: hint and full list.
        a.findViewById(R.id.act_movie_search_btn_keyboard_clear).performClick();
        assertEquals(HINT, "" + input.getText());
        await(all, () -> ids(grid));
    }

    /** History: entries newest first with "已播放:played/total"; an entry opens its detail. */
    @Test
    public void history() {
        Box<PlayHistory> box = MyApplication.app().getBoxStore().boxFor(PlayHistory.class);
        // history() derives each position from its time. For time 300 the position is 65000 + 300
        // * 600 = 245000 ms, shown as 04:05, and every duration of 754000 ms shows as 12:34.
        box.put(history(3, "午夜铃兰", 100));
        box.put(history(5, "铁拳柚子", 300));
        box.put(history(7, "雨巷风铃", 200));
        Activity a = open("dytttv://play_history").get();
        AdapterView<?> grid = a.findViewById(R.id.tgv_imagelist);
        List<String> rows = new ArrayList<>();
        // Only rows the grid has laid out as children are read; all three entries fit.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_tv_list_text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_tv_list_progress)).getText());
        }
        // Newest first means descending time, 300, 200 then 100, which is mids 5, 7 and 3.
        assertEquals(asList("铁拳柚子 已播放:04:05/12:34", "雨巷风铃 已播放:03:05/12:34",
                "午夜铃兰 已播放:02:05/12:34"), rows);
        // Row 1 is mid 7.
        clickItem(grid, 1);
        assertOpens(a, "dytttv://movie_detail?mid=7", MovieDetailActivity.class);
    }

    /** Settings: clear cache drops Xigua tasks and folder and thunder tasks, not history; clear history drops it all. */
    @Test
    public void settings() {
        MyApplication app = MyApplication.app();
        Box<PlayHistory> box = app.getBoxStore().boxFor(PlayHistory.class);
        box.put(history(3, "午夜铃兰", 100));
        box.put(history(5, "铁拳柚子", 300));
        XiguaPlayerManager xg = XiguaPlayerManager.instance(app);
        // Playing one Xigua URL creates a session in the manager's private map, which is read by
        // reflection below.
        xg.playXG("xg://127.0.0.1/xg/film.mp4");
        Map<?, ?> sessions = ReflectionHelpers.getField(xg, "sessions");
        File dir = new File((String) ReflectionHelpers.getField(xg, "path"), "xigua");
        // The cache folder may already exist from an earlier run, so creating it or finding it as
        // a directory both pass.
        assertTrue(new File(dir, "cache").mkdirs() || dir.isDirectory());
        XLTaskCacheHelper.instance(app).addThunderTask("thunder://x", "x");
        Map<?, ?> thunder = ReflectionHelpers.getStaticField(XLTaskCacheHelper.class, "tasks");
        assertTrue(!sessions.isEmpty() && !thunder.isEmpty());

        Activity a = open("dytttv://setting").get();
        a.findViewById(R.id.activity_setting_btn_clear).performClick();
        assertToast("清除缓存成功");
        // Thunder tasks are gone as soon as the click returns. The Xigua sessions and folder are
        // only awaited, because they may be cleared later.
        assertTrue(thunder.isEmpty());
        await(true, () -> sessions.isEmpty() && !dir.exists());
        // Clearing the cache leaves both history rows.
        assertEquals(2, box.query().build().find().size());

        a.findViewById(R.id.activity_setting_btn_clear_history).performClick();
        assertToast("清除播放成功");
        assertEquals(0, box.query().build().find().size());
    }

    /** Runs the action with its requests held until the returned scheduler is triggered. */
    private static TestScheduler held(Runnable action) {
        TestScheduler held = new TestScheduler();
        // While the action runs, every request scheduled on the IO scheduler queues on this
        // TestScheduler. It stays there until triggerActions() is called.
        RxJavaHooks.setOnIOScheduler(s -> held);
        try {
            action.run();
        } finally {
            // The reset sits in finally so later requests use the real IO scheduler even if the
            // action throws.
            RxJavaHooks.setOnIOScheduler(null);
        }
        return held;
    }

    private static Intent launcher() {
        // Restricting the launcher intent to this package makes it resolve to this app's main
        // screen only.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(MyApplication.app().getPackageName());
    }

    private static PlayHistory history(int mid, String name, long time) {
        PlayHistory h = new PlayHistory();
        h.setMid(mid);
        h.setName(name);
        h.setTime(time);
        // Position grows 600 ms per unit of time above a 65 s base, so later entries show further
        // progress. Duration is fixed at 12:34.
        h.setPosition(65_000 + time * 600);
        h.setDuration(754_000);
        return h;
    }

    private static <T> void await(T want, Supplier<T> got) {
        try {
            // waitFor reports a timeout as an AssertionError. Asserting again with assertEquals
            // replaces it with a message showing both the wanted and the actual value.
            waitFor(() -> want.equals(got.get()));
        } catch (AssertionError e) {
            assertEquals(want, got.get());
        }
    }

    private static List<Integer> ids(AdapterView<?> grid) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every adapter item is taken to be a MovieModel; any other item type fails the cast.
            ids.add(((MovieModel) grid.getAdapter().getItem(i)).getMovieId());
        }
        return ids;
    }

    /** Shown rows, "*" after the highlighted one, "?" after one in neither colour. */
    private static String menu(AdapterView<?> list) {
        // Called first so queued view updates are applied before the colours are read.
        waitFor(() -> true);
        String s = "";
        int on = list.getResources().getColor(R.color.main_color_tab_bg, null);
        int off = list.getResources().getColor(R.color.main_color_btn_bg, null);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_btn);
            int c = ((ColorDrawable) t.getBackground()).getColor();
            // For example, a highlighted row labelled "最近 更新" yields "最近更新* ", and the trailing
            // space is trimmed at the end.
            s += t.getText().toString().replace(" ", "") + (c == on ? "* " : c == off ? " " : "? ");
        }
        return s.trim();
    }

    private static void clickItem(AdapterView<?> v, int position) {
        // A fresh row view is built from the adapter, and the position doubles as the item id, so
        // listeners see the same click a user's would give.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
    }

    private static void assertOpens(Activity a, String uri, Class<?> screen) {
        assertEquals(uri, nextUri(a));
        // Resolving an ACTION_VIEW intent for the URI checks which activity the manifest maps it
        // to, not just which URI was sent.
        assertEquals(screen.getName(), a.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), 0).activityInfo.name);
    }
}
