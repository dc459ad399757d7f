/*
 * Drives the app's local playback services over HTTP and through their objects: the /MoviePlay
 * redirector on port 8902, the playlist and segment proxy on 8911, the Xigua player manager, and
 * the WebView page parser. Requests go through get, which runs on a new thread through async.
 * Meanwhile await polls with waitFor, so the main looper keeps turning. get retries refused
 * connections until the app's servers are listening. Fixtures are seeded before requests, by
 * putting entries in CacheUtil or by building URLs unique to the run.
 */
package com.drasara;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovia.XiguaPlayerManager;
import com.dalvolor.retrofit.MD5;
import com.dianping.movieheaven.utils.CacheUtil;
import com.dianping.movieheaven.utils.LocalProxyServer;
import com.selnorix.dytttv.AppTestBase;
import com.selnorix.dytttv.MyApplication;
import com.selnorix.dytttv.retrofit.RetrofitUtil;
import com.xunlei.downloadlib.XLTaskCacheHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackChainTest extends AppTestBase {
    /**
     * The target URL goes into the path parameter, encoded with enc.
     */
    private static final String PLAY = "http://localhost:8902/MoviePlay?path=";

    /** Play proxy: /MoviePlay redirects each kind of play URL to what plays it. */
    @Test
    public void playProxyRedirectsEachKind() throws Exception {
        String host = RetrofitUtil.HOST, mp4 = host + "media/plain.mp4", m3u8 = host + "media/index.m3u8";
        // The thunder link is Base64 of the mp4 URL wrapped in "AA" and "ZZ"; the redirect
        // asserted for it is the bare mp4, so the proxy has to decode and strip the wrapper.
        String page = host + "page/j12.html", thunder = "thunder://" + Base64.getEncoder()
                .encodeToString(("AA" + mp4 + "ZZ").getBytes(StandardCharsets.UTF_8));
        // Cached under the MD5 of the page URL, so the page resolves to the segment URL asserted
        // below.
        CacheUtil.put(MD5.getMD5(page), host + "media/seg0.ts", 300000L);
        // A playlist is not redirected directly: it goes to the 8911 playlist proxy with its URL
        // encoded again.
        assertEquals("302 http://127.0.0.1:8911/zuida.m3u8?url=" + enc(m3u8), get(PLAY + enc(m3u8)));
        assertEquals("302 http://127.0.0.1:8083/film.mp4", get(PLAY + enc("xg://127.0.0.1/xg/film.mp4")));
        assertEquals("302 " + mp4, get(PLAY + enc(thunder)));
        assertEquals("302 " + host + "media/seg0.ts", get(PLAY + enc(page)));
        assertEquals("302 " + mp4, get(PLAY + enc(mp4)));
    }

    /** M3u8 proxy: the playlist is flattened, blank lines skipped, and its segments routed through ts_proxy, which prefetches the next ones. */
    @Test
    public void m3u8ProxyRewritesAndPrefetches() throws Exception {
        // The nanoTime query makes this request's URL different from any earlier one.
        String master = RetrofitUtil.HOST + "media/master.m3u8?t=" + System.nanoTime();
        List<String> segs = new ArrayList<>(), proxied = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The third segment's query has an escaped '+', which checks that the URL survives
            // being encoded a second time and is given back exactly.
            segs.add(RetrofitUtil.HOST + "media/seg" + i + ".ts" + (i == 2 ? "?sig=a%2Bb" : ""));
            proxied.add("http://127.0.0.1:8911/ts_proxy?url=" + enc(segs.get(i)));
        }
        // Clears the download tasks so the set read later holds only the tasks this request
        // started.
        XLTaskCacheHelper.instance(MyApplication.app()).deleteAll();
        String list = get("http://localhost:8911/zuida.m3u8?url=" + enc(master));
        // The body must still be a playlist with no variant entries, which shows the master was
        // flattened into its media playlist.
        assertTrue(list, list.startsWith("200 #EXTM3U\n") && !list.contains("#EXT-X-STREAM-INF"));
        List<String> uris = new ArrayList<>();
        // substring(4) drops the "200 " prefix; after blank lines and tag lines are dropped, only
        // segment URIs remain.
        for (String line : list.substring(4).split("\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                uris.add(line.trim());
            }
        }
        assertEquals(proxied, uris);
        // ts_proxy answers with 301 to the original segment, unlike the 302s of /MoviePlay.
        assertEquals("301 " + segs.get(0), get(proxied.get(0)));
        // The private static task map is read by reflection. After one segment request it must
        // hold a task for every segment, which shows the proxy prefetched the later ones.
        Map<Long, Object> tasks = ReflectionHelpers.getStaticField(XLTaskCacheHelper.class, "tasks");
        HashSet<String> urls = new HashSet<>();
        for (Object task : tasks.values()) {
            urls.add(ReflectionHelpers.getField(task, "url"));
        }
        assertEquals(new HashSet<>(segs), urls);
        assertEquals("301 " + segs.get(2), get(proxied.get(2)));
    }

    /** Xigua: the engine started with the app; playXG/getPlayUrl give the local 8083 URL; deleteAll drops tasks and files. */
    @Test
    public void xiguaPlaysAndDeletes() {
        // The engine must share the manager's storage path, which shows it was started with the
        // manager.
        XiguaPlayerManager m = XiguaPlayerManager.instance(MyApplication.app());
        Object p2p = ReflectionHelpers.getField(m, "p2pClass");
        String path = ReflectionHelpers.getField(m, "path");
        assertEquals(path, ReflectionHelpers.getField(p2p, "path"));
        // The play URLs use the device's local address, not 127.0.0.1.
        String base = "http://" + LocalProxyServer.getLocalIpAddress() + ":8083/", a = "xg://127.0.0.1/xg/film1.mp4";
        assertEquals(base + "film1.mp4", m.playXG(a));
        assertEquals(base + "film2.mp4", m.playXG("xg://127.0.0.1/xg/film2.mp4"));
        // For an address already played, getPlayUrl gives the same URL that playXG returned.
        assertEquals(base + "film1.mp4", m.getPlayUrl(a));
        Map<String, ?> tasks = ReflectionHelpers.getField(p2p, "tasks");
        assertTrue(tasks.containsKey(a));
        // The directory is created so that deleteAll has files to remove; the test then polls
        // until the directory is gone instead of checking at once.
        File dir = new File(path, "xigua");
        dir.mkdirs();
        m.deleteAll();
        waitFor(() -> !dir.exists());
        assertTrue(tasks.isEmpty());
    }

    /** Page parse: the parser script's page loads in a WebView; an xwebview:// navigation gives the play URL, reported and cached. */
    @Test
    public void pageParseThroughWebView() throws Exception {
        String js = RetrofitUtil.HOST + "btmovie/xwebview.js", page = RetrofitUtil.HOST + "page/play1.html";
        String play = RetrofitUtil.HOST + "media/plain.mp4";
        // Clears any cached result for the page, so the first parse has to load the page in the
        // WebView.
        CacheUtil.put(MD5.getMD5(page), "", 0);
        // The server records reported URLs; sent marks where this test's reports begin.
        List<String> feedback = server.feedbackUrls();
        int sent = feedback.size();
        XWebViewHelper h = new XWebViewHelper();
        // parse blocks until it has a result, so it runs on its own thread while waitFor runs the
        // main looper that creates the WebView.
        FutureTask<String> parse = async(() -> h.parse(MyApplication.app(), js, page));
        waitFor(() -> h.webview != null);
        WebView web = h.webview;
        ShadowWebView shadow = shadowOf(web);
        assertEquals(page, shadow.getLastLoadedUrl());
        assertEquals("Mozilla/5.0 (Linux; Android 9) DYTV", web.getSettings().getUserAgentString());
        WebViewClient client = shadow.getWebViewClient();
        client.onPageFinished(web, page);
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:") && shadow.getLastLoadedUrl().contains("xwebview://"));
        client.shouldOverrideUrlLoading(web, "xwebview://" + enc(play));
        assertEquals(play, await(parse));
        waitFor(() -> feedback.size() > sent);
        assertEquals(page, feedback.get(sent));
        // A second helper gets the result from the cache written by the first parse and never
        // creates a WebView.
        XWebViewHelper again = new XWebViewHelper();
        assertEquals(play, await(async(() -> again.parse(MyApplication.app(), js, page))));
        assertNull(again.webview);
    }

    /** Play proxy, m3u8 proxy and page parse error paths: no path 400, non-playlist 500, empty ts url 400, unclaimed page throws. */
    @Test
    public void errorPaths() throws Exception {
        String mp4 = RetrofitUtil.HOST + "media/plain.mp4";
        // Without a path the answer is 400; an error has no Location header, so get prints "null".
        assertEquals("400 null", get("http://localhost:8902/MoviePlay"));
        // An mp4 is not a playlist, so the playlist proxy answers 500.
        assertEquals("500 null", get("http://localhost:8911/zuida.m3u8?url=" + enc(mp4)));
        assertEquals("400 null", get("http://localhost:8911/ts_proxy?url="));
        // The page here is an mp4, which no parser claims. The exception from parse reaches the
        // test wrapped by FutureTask in an ExecutionException.
        FutureTask<String> parse = async(() -> new XWebViewHelper()
                .parse(MyApplication.app(), RetrofitUtil.HOST + "btmovie/xwebview.js", mp4));
        assertThrows(ExecutionException.class, () -> await(parse));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Each call starts a plain new thread, not an executor.
     */
    private static <T> FutureTask<T> async(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task;
    }

    /**
     * Waits through waitFor instead of blocking on get, so work the task posts to the main looper
     * still runs. get then returns the value or rethrows the failure wrapped.
     */
    private static <T> T await(FutureTask<T> task) throws Exception {
        waitFor(task::isDone);
        return task.get();
    }

    /** "code body" for 200, else "code Location"; retried until the app's server answers. */
    private static String get(String url) throws Exception {
        // A refused connection is retried every 100 ms; since the loop gives up only when i > 100,
        // this is up to 102 attempts, about 10 seconds, inside the 15 second limit of waitFor.
        return await(async(() -> {
            for (int i = 0; ; i++) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // Redirects are not followed, so the Location header can be asserted.
                    c.setInstanceFollowRedirects(false);
                    int code = c.getResponseCode();
                    // getResponseCode does not throw for 4xx or 5xx, so error codes reach the
                    // Location branch and print "null".
                    return code + " " + (code == 200 ? new String(c.getInputStream().readAllBytes(),
                            StandardCharsets.UTF_8) : c.getHeaderField("Location"));
                } catch (ConnectException e) {
                    if (i > 100) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }));
    }
}
