/*
 * Checks the shared network client against a local recorder server that logs each request's path
 * and headers and answers with a set JSON reply. Before each test the client is set up with one
 * host, then HOST is pointed at the recorder, so requests only reach it if HOST is read per
 * request. ticket() sends one movie-detail call through the client's schedulers and waits for a
 * body or an error. It also notes when the stream completes, which tells the stored-body test that
 * the first reply is finished before the server is stopped.
 */
package com.selnorix.dytttv.retrofit;

import com.selnorix.dytttv.AppTestBase;
import com.selnorix.dytttv.MyApplication;
import com.ta.utdid2.device.UTDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RetrofitUtil's headers, HOST override, ApiException, completion and the cache fallback. */
public class RetrofitTest extends AppTestBase {
    /**
     * These lists are written on the recorder's threads and read by the test thread, hence the
     * thread-safe lists.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> headers = new CopyOnWriteArrayList<>();
    /**
     * Read on the server thread for each request, so a value set by the test is seen there.
     */
    private volatile String reply;
    private volatile boolean completed;
    private NanoHTTPD recorder;

    @Before
    public void startRecorder() throws IOException {
        // Port 0 lets the system pick a free port, which is read back after start.
        recorder = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                paths.add(session.getUri());
                headers.add(session.getHeaders());
                return newFixedLengthResponse(Response.Status.OK, "application/json", reply);
            }
        };
        recorder.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        RetrofitUtil.HOST = "http://api.movieapp.example/newmovie/";
        RetrofitUtil.init(MyApplication.app());
        RetrofitUtil.HOST = "http://127.0.0.1:" + recorder.getListeningPort() + "/newmovie/";
    }

    @After
    public void stopRecorder() {
        recorder.stop();
    }

    private Object ticket(String videoId) {
        Object[] result = new Object[1];
        RetrofitUtil.retrofit.create(ApiService.class).getMovieDetail(videoId, "", "", "tv")
                .compose(RetrofitUtil.applySchedulers())
                .subscribe(body -> result[0] = body, error -> result[0] = error, () -> completed = true);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void headersHostAndApiException() {
        reply = "{\"code\":7,\"message\":\"no such film\"}";
        Object result = ticket("1");
        // A reply with a non-zero code becomes an ApiException carrying that code and message
        // instead of a body.
        assertTrue(result instanceof RetrofitUtil.ApiException);
        assertEquals(7, ((RetrofitUtil.ApiException) result).code);
        assertEquals("no such film", ((RetrofitUtil.ApiException) result).getMessage());
        assertEquals("/newmovie/api/video", paths.get(0));
        Map<String, String> sent = headers.get(0);
        assertEquals(UTDevice.getUtdid(MyApplication.app()), sent.get("userid"));
        assertEquals("android", sent.get("platform"));
        assertEquals("1.6.8", sent.get("tvversion"));
        assertEquals("com.selnorix.dytttv", sent.get("realpackage"));
    }

    @Test
    public void storedBodyWhenServerIsGone() {
        reply = "{\"code\":0,\"body\":{\"name\":\"龙城豆包\"}}";
        assertEquals("龙城豆包", ((com.selnorix.dytttv.model.MovieDetail) ticket("2")).getName());
        // The first call must have completed before the server is stopped.
        waitFor(() -> completed);
        recorder.stop();
        // With the server gone, the earlier body for the same id is returned. An id never fetched,
        // such as 3, has nothing stored and fails with an IOException.
        assertEquals("龙城豆包", ((com.selnorix.dytttv.model.MovieDetail) ticket("2")).getName());
        assertTrue(ticket("3") instanceof IOException);
    }
}
