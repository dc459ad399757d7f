/*
 * Checks what the application sets up at start: the network client, the object store, the Xigua
 * player, the local HTTP servers and the launcher's main screen. It also checks stored-user
 * restore and the login and VIP rules, along with the time and size formatters and the preference
 * store. Preference state is shared with the running application, so the stored user is removed
 * after each test. restart() closes the store and reruns onCreate to simulate a fresh start.
 */
package com.selnorix.dytttv;

import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.belrovia.XiguaPlayerManager;
import com.dalvolor.utils.StringUtils;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnorix.dytttv.db.PlayHistory;
import com.selnorix.dytttv.model.UserInfo;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @After
    public void logOut() {
        PreferenceManager.getInstance().remove("userInfo");
        MyApplication.app().setUserInfo(null);
    }

    /** Start: the launcher starts the application's setup and the main screen. */
    @Test
    public void launcherStartsAppAndMainScreen() throws Exception {
        MyApplication app = MyApplication.app();
        assertNotNull(RetrofitUtil.retrofit);
        // put returns the new object's id, which is positive once the store accepts writes.
        assertTrue(app.getBoxStore().boxFor(PlayHistory.class).put(new PlayHistory()) > 0);
        assertTrue(ReflectionHelpers.<Boolean>getField(XiguaPlayerManager.instance(app), "isInit"));
        // The two local servers answer these bare or empty-URL requests with 400, which shows they
        // are listening.
        assertEquals(400, status("http://127.0.0.1:8902/MoviePlay"));
        assertEquals(400, status("http://127.0.0.1:8911/ts_proxy?url="));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        MainActivity main = AppTestBase.<MainActivity>open(launcher).get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tth_container)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
    }

    private static int status(String url) throws Exception {
        // The servers may still be starting, so refused connections are retried every 100 ms for
        // up to 10 s. After that the last ConnectException is thrown, and other IO errors fail at
        // once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** A stored user is restored at start, an unparsable one ignored; isLogin and isVip. */
    @Test
    public void storedUserAndLoginRules() {
        MyApplication app = MyApplication.app();
        assertFalse(app.isLogin());
        UserInfo user = new UserInfo();
        app.setUserInfo(user);
        // An empty UserInfo does not count as logged in; here the unionid and nickname set below
        // make it count.
        assertFalse(app.isLogin());
        user.setUnionid("u1");
        user.setNickname("小明");
        assertTrue(app.isLogin());
        assertFalse(app.isVip());
        user.setVip(true);
        assertTrue(app.isVip());

        PreferenceManager.getInstance().saveString("userInfo", JSON.toJSONString(user));
        app.setUserInfo(null);
        // The user saved as JSON is read back by onCreate with both flags and the nickname kept.
        restart(app);
        assertTrue(app.isLogin() && app.isVip());
        assertEquals("小明", app.getUserInfo().getNickname());

        PreferenceManager.getInstance().saveString("userInfo", "not json");
        app.setUserInfo(null);
        // A stored value that is not JSON is ignored rather than failing start, leaving no user.
        restart(app);
        assertFalse(app.isLogin());
        assertNull(app.getUserInfo());
    }

    private static void restart(MyApplication app) {
        // The store is closed before onCreate runs again, so the rerun setup starts as it would at
        // a fresh start.
        app.getBoxStore().close();
        app.onCreate();
    }

    /** Time and size formats. */
    @Test
    public void timeAndSizeFormats() {
        // 999 ms shows as 00:00, so part seconds are dropped. Hours appear only when present, as
        // in 3605000 ms shown as 01:00:05.
        assertEquals("00:00", StringUtils.generateTime(999));
        assertEquals("01:05", StringUtils.generateTime(65000));
        assertEquals("01:00:05", StringUtils.generateTime(3605000));
        assertEquals("512 B/s", StringUtils.convertFileSize(512));
        // Sizes scale by 1024. 1536 shows as 1.5 K, 150 K and 512 B show no decimal, and 2.0 M and
        // 3.0 GB keep one.
        assertEquals("1.5 K/s", StringUtils.convertFileSize(1536));
        assertEquals("150 K/s", StringUtils.convertFileSize(150 * 1024));
        assertEquals("2.0 M/s", StringUtils.convertFileSize(2 * 1024 * 1024));
        assertEquals("3.0 GB/s", StringUtils.convertFileSize(3L * 1024 * 1024 * 1024));
        // This variant gives the same sizes without the "/s" suffix.
        assertEquals("1.5 K", StringUtils.convertFileSize__(1536));
        assertEquals("101 M", StringUtils.convertFileSize__(101L * 1024 * 1024));
    }

    /** Preferences keep each type under its key until removed. */
    @Test
    public void preferences() {
        PreferenceManager prefs = PreferenceManager.getInstance();
        // Each save returns true when it is stored.
        assertTrue(prefs.saveString("k", "v") && prefs.saveBoolean("b", true) && prefs.saveInteger("i", 7));
        assertEquals("v", prefs.getStringValue("k", "d"));
        assertTrue(prefs.getBooleanValue("b", false));
        assertEquals(7, prefs.getIntegerValue("i", 0));
        prefs.remove("k");
        prefs.remove("b");
        prefs.remove("i");
        // After removal each getter returns the default it is given.
        assertEquals("d", prefs.getStringValue("k", "d"));
        assertFalse(prefs.getBooleanValue("b", false));
        assertEquals(0, prefs.getIntegerValue("i", 0));
    }
}
