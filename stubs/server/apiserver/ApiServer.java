// Replacement for the app's API server (api.movieapp.example/newmovie/), which can't be had: a
// NanoHTTPD server on 127.0.0.1 answering ApiService's paths from apiserver/data.json (class path,
// stubs/server-data) with ResultModel JSON {code, message, body}, and serving the parser script,
// a play page, tiny media files and images from the same folder.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer extends NanoHTTPD {

    private static final String PREFIX = "/newmovie/";
    private static final Map<String, String> MIME = Map.of("m3u8", "application/vnd.apple.mpegurl",
            "html", "text/html; charset=utf-8", "js", "application/javascript; charset=utf-8",
            "ts", "video/mp2t", "mp4", "video/mp4", "png", "image/png");
    private static ApiServer instance;

    private final JSONObject data;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();

    private ApiServer() {
        super("127.0.0.1", 0);
        data = JSON.parseObject(new String(resource("data.json"), StandardCharsets.UTF_8));
    }

    /**
     * The shared server, started on the first call.
     */
    public static synchronized ApiServer instance() {
        if (instance == null) {
            ApiServer server = new ApiServer();
            try {
                server.start(SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            instance = server;
        }
        return instance;
    }

    /**
     * Base URL of the API, for RetrofitUtil.HOST: http://127.0.0.1:&lt;port&gt;/newmovie/
     */
    public String host() {
        return "http://127.0.0.1:" + getListeningPort() + PREFIX;
    }

    /**
     * Makes a logged-in user paid or unpaid. For tests only: nothing in the app calls it, and
     * users are unpaid otherwise.
     */
    public void setVip(String unionid, boolean vip) {
        JSONObject user = users.get(unionid);
        if (user != null) {
            user.put("vip", vip);
        }
    }

    /**
     * The vurl of every btmovie/feedback_from_webview call, oldest first.
     */
    public List<String> feedbackUrls() {
        return feedback;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() == Method.POST) {
            try {
                session.parseBody(new HashMap<String, String>());
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
            }
        }
        String uri = session.getUri();
        if (!uri.startsWith(PREFIX)) {
            return notFound();
        }
        Map<String, String> p = session.getParms();
        switch (uri.substring(PREFIX.length())) {
            case "api/videos":
                return result(0, "ok", videos(p));
            case "api/video":
                return detail(p.get("videoId"), p.get("st"), p.get("sn"));
            case "api/tvlive_channels_v2":
                return result(0, "ok", channels(p.get("groupId")));
            case "api/tvlive_channel_stream_v2":
                return streams(p.get("channelId"));
            case "tvuser/getWechatTicket":
                return result(0, "ok", UUID.randomUUID().toString());
            case "tvuser/weChatLogin":
                return result(0, "ok", login(p.get("code")));
            case "tvuser/getUserInfo": {
                JSONObject user = users.get(String.valueOf(p.get("userId")));
                if (user == null || !user.getString("access_token").equals(p.get("_token"))) {
                    return result(1001, "登录已失效", null);
                }
                return result(0, "ok", user);
            }
            case "btmovie/feedback_from_webview":
                feedback.add(p.get("vurl"));
                return result(0, "ok", new JSONObject());
            default:
                return file(uri.substring(PREFIX.length()));
        }
    }

    /**
     * Films matching every given filter (type, year, area, genre, keywords), sorted by sortby
     * (time, review or score, highest first; data order otherwise), then paged by page (from 1,
     * default 1) and pageSize (default 20). keywords matches, ignoring case, a prefix of the
     * title's pinyin initials or of its full pinyin.
     */
    private JSONArray videos(Map<String, String> p) {
        String keywords = p.get("keywords") == null ? "" : p.get("keywords").toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (Object o : data.getJSONArray("films")) {
            JSONObject f = (JSONObject) o;
            if (matches(p.get("type"), f.getString("type")) && matches(p.get("year"), f.getString("year"))
                    && matches(p.get("area"), f.getString("area"))
                    && (empty(p.get("genre")) || Arrays.asList(f.getString("genre").split("/")).contains(p.get("genre")))
                    && (f.getString("py").startsWith(keywords) || f.getString("pinyin").startsWith(keywords))) {
                list.add(f);
            }
        }
        String sortby = p.get("sortby");
        final String key = "time".equals(sortby) ? "time" : "review".equals(sortby) ? "reviews" : "score".equals(sortby) ? "score" : null;
        if (key != null) {
            list.sort(Comparator.comparingDouble((JSONObject f) -> f.getDoubleValue(key)).reversed());
        }
        int pageSize = empty(p.get("pageSize")) ? 20 : Integer.parseInt(p.get("pageSize"));
        int page = empty(p.get("page")) ? 1 : Integer.parseInt(p.get("page"));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
            JSONObject f = list.get(i);
            items.add(new JSONObject().fluentPut("movieId", f.getIntValue("id")).fluentPut("name", f.get("name"))
                    .fluentPut("img", img(f)).fluentPut("score", f.get("score")).fluentPut("status", f.get("status")));
        }
        return items;
    }

    /**
     * The film's detail, with the episodes of source type st named sn (of its first source type
     * when st is empty); a type the film lacks gives an empty list.
     */
    private Response detail(String id, String st, String sn) {
        JSONObject film = null;
        for (Object o : data.getJSONArray("films")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                film = (JSONObject) o;
            }
        }
        if (film == null) {
            return result(404, "影片不存在", null);
        }
        JSONArray types = film.containsKey("src") ? data.getJSONObject("sets").getJSONArray(film.getString("src")) : new JSONArray();
        JSONArray sourceTypes = new JSONArray();
        JSONArray sources = new JSONArray();
        for (int i = 0; i < types.size(); i++) {
            JSONObject t = types.getJSONObject(i);
            sourceTypes.add(new JSONObject().fluentPut("type", t.get("type")).fluentPut("name", t.get("name")).fluentPut("desc", t.get("desc")));
            boolean chosen = empty(st) ? i == 0 : st.equals(t.getString("type")) && (empty(sn) || sn.equals(t.getString("name")));
            if (chosen && sources.isEmpty()) {
                for (Object e : t.getJSONArray("eps")) {
                    JSONArray ep = (JSONArray) e;
                    sources.add(new JSONObject().fluentPut("vid", ep.getIntValue(0)).fluentPut("name", ep.get(1)).fluentPut("playUrl", url(ep.getString(2))));
                }
            }
        }
        return result(0, "ok", new JSONObject().fluentPut("name", film.get("name")).fluentPut("status", film.get("status"))
                .fluentPut("desc", film.get("desc")).fluentPut("type", film.get("genre")).fluentPut("actors", film.get("actors"))
                .fluentPut("img", img(film)).fluentPut("sourceTypes", sourceTypes).fluentPut("sources", sources));
    }

    /**
     * The group's channels, each with a programme that started 20 minutes ago and ends in 40, or
     * span seconds after its start where the channel gives one.
     */
    private JSONArray channels(String groupId) {
        long now = System.currentTimeMillis() / 1000;
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("group").equals(groupId)) {
                JSONObject epg = new JSONObject().fluentPut("img", host() + "img/ch_" + c.get("channelId") + ".png")
                        .fluentPut("title", c.get("epg")).fluentPut("startTime", now - 1200)
                        .fluentPut("endTime", now - 1200 + (c.containsKey("span") ? c.getIntValue("span") : 3600))
                        .fluentPut("playLength", 3600);
                list.add(new JSONObject().fluentPut("channelId", c.get("channelId")).fluentPut("title", c.get("title"))
                        .fluentPut("p2pUrl", c.get("p2pUrl")).fluentPut("epg", epg));
            }
        }
        return list;
    }

    /**
     * Stream URLs of the channel whose p2pUrl or channelId is id.
     */
    private Response streams(String id) {
        for (Object o : data.getJSONArray("channels")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("p2pUrl").equals(id) || c.getString("channelId").equals(id)) {
                JSONArray list = new JSONArray();
                for (Object s : c.getJSONArray("streams")) {
                    list.add(new JSONObject().fluentPut("url", url((String) s)));
                }
                return result(0, "ok", list);
            }
        }
        return result(404, "频道不存在", null);
    }

    /**
     * A new unpaid user for the WeChat code.
     */
    private JSONObject login(String code) {
        JSONObject user = new JSONObject().fluentPut("unionid", "u" + UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("access_token", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("nickname", "微信用户" + (code == null ? "" : code))
                .fluentPut("headimgurl", host() + "img/head.png").fluentPut("vip", false);
        users.put(user.getString("unionid"), user);
        return user;
    }

    /**
     * A file of the data folder; {HOST} in text files becomes host(), and every img/ path is
     * the same small PNG.
     */
    private Response file(String path) {
        byte[] bytes = resource(path.startsWith("img/") ? "img/poster.png" : path);
        if (bytes == null) {
            return notFound();
        }
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("m3u8") || ext.equals("html") || ext.equals("js")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{HOST}", host()).getBytes(StandardCharsets.UTF_8);
        }
        String mime = MIME.getOrDefault(ext, "application/octet-stream");
        return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
    }

    /**
     * A data URL made absolute: "thunder:path" becomes thunder:// + base64("AA" + host + path +
     * "ZZ"), a server-relative path gets host() in front, and {HOST} in others becomes host().
     */
    private String url(String s) {
        if (s.startsWith("thunder:") && !s.startsWith("thunder://")) {
            String target = "AA" + host() + s.substring("thunder:".length()) + "ZZ";
            return "thunder://" + Base64.getEncoder().encodeToString(target.getBytes(StandardCharsets.UTF_8));
        }
        return s.contains("://") ? s.replace("{HOST}", host()) : host() + s;
    }

    private String img(JSONObject film) {
        return host() + "img/" + film.getString("id") + ".png";
    }

    private Response result(int code, String message, Object body) {
        String json = new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("body", body).toJSONString();
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", json);
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
    }

    private static boolean matches(String param, String value) {
        return empty(param) || param.equals(value);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] resource(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
