/*
 * Stand-in for the app's backend: the HTTP service at <host>:8080/project/api/ that the app calls,
 * plus the host of the images, audio and video the data points to. It answers every endpoint the
 * app calls, computed from a JSON data file (stubs/server/data.json), and serves the placeholder
 * media in the files/ folder beside that file. Nothing here talks to another host.
 *
 * Envelope: {"code":1,"message":"..","data":..}; code 1 is success. A missing or unknown token
 * (header API_KEY_ADL) on a user's endpoint answers HTTP 403, except getUserLog, which answers
 * JSON code 403. Lists take page (from 1) and pagesize (10 unless said otherwise).
 * Usage: java stubserver.BackendServer PORT DATA_FILE (port 0 = a free port).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class BackendServer {

    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    private static final String COVER = "{base}/files/cover.png";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final File filesDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** In-memory state that the calls change: subscriptions per user id, and the evaluations. */
    private final Map<Integer, Set<Integer>> subs = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private int nextCommentId;

    private BackendServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        for (JsonElement u : arr(data, "users")) {
            Set<Integer> s = new LinkedHashSet<>();
            for (JsonElement id : arr(u.getAsJsonObject(), "subs")) s.add(id.getAsInt());
            subs.put(i(u.getAsJsonObject(), "uid", 0), s);
        }
        for (JsonElement c : arr(data, "comments")) {
            comments.add(c.getAsJsonObject().deepCopy());
            nextCommentId = Math.max(nextCommentId, i(c.getAsJsonObject(), "id", 0));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer s = new BackendServer(port, dataFile);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        BackendServer s = start(port, file);
        System.out.println("stand-in backend on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/project/api/")) {
                Map<String, String> p = params(ex);
                Object[] answer;
                synchronized (this) {
                    answer = api(path.substring("/project/api/".length()), p, user(ex));
                }
                String base = "http://127.0.0.1:" + port();
                send(ex, (Integer) answer[0], "application/json;charset=UTF-8",
                        gson.toJson(answer[1]).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".html") ? "text/html;charset=UTF-8"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and form (or JSON object) body together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else {
            decode(body, p);
        }
        return p;
    }

    private static void decode(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The user whose token is in the API_KEY_ADL header, or null. */
    private JsonObject user(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("API_KEY_ADL");
        if (token == null || token.isEmpty()) return null;
        for (JsonElement u : arr(data, "users")) {
            if (token.equals(s(u.getAsJsonObject(), "token", null))) return u.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- endpoints

    /** Returns {HTTP status, body}. */
    private Object[] api(String name, Map<String, String> p, JsonObject user) {
        switch (name) {
            case "login": {
                for (JsonElement e : arr(data, "users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (s(u, "userName", "").equals(p.get("userName")) && s(u, "password", "").equals(p.get("password"))) {
                        Map<String, Object> d = new LinkedHashMap<>();
                        d.put("token", s(u, "token", ""));
                        d.put("userName", s(u, "userName", ""));
                        d.put("uid", String.valueOf(i(u, "uid", 0)));
                        return ok(d);
                    }
                }
                return fail("用户名或密码错误");
            }
            case "getOpenAd":
                return ok(data.get("openAd"));
            case "getAllAdv": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("conf", data.get("conf"));
                d.put("adv", data.get("adv"));
                return ok(d);
            }
            case "getSearchKeyword": {
                List<Object> list = new ArrayList<>();
                for (JsonElement k : arr(data, "keywords")) list.add(Map.of("keyword", k.getAsString()));
                return ok(Map.of("data", list));
            }
            case "getHomeCate": {
                List<Object> list = new ArrayList<>();
                for (JsonObject c : categories(0)) list.add(cate(c, albumsIn(i(c, "id", 0), a -> true, user), true, user));
                return ok(Map.of("data", list));
            }
            case "getHomeAlbumByBest":
                return ok(Map.of("data", catesWith(a -> i(a, "isBest", 0) == 1, user)));
            case "getHomeAlbumByVoice":
                return ok(Map.of("data", catesWith(a -> "0".equals(s(a, "type", "0")), user)));
            case "getHomeAlbumByHot": {
                List<JsonObject> all = albums(a -> true);
                all.sort(Comparator.comparingInt((JsonObject a) -> i(a, "payCount", 0)).reversed());
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("data", List.of(cate(data.getAsJsonObject("hotCategory"), all, false, user)));
                d.put("video", data.get("live"));
                return ok(d);
            }
            case "getHomeClassify": {
                String cate = p.get("cateid");
                List<JsonObject> list = cate == null || cate.isEmpty() ? albums(a -> true)
                        : albumsIn(num(cate, -1), a -> true, user);
                return ok(paged("sdGoodAlbum", albumList(list, user), p, 10));
            }
            case "getCateAlbum": {
                String kid = p.get("kidType");
                List<JsonObject> list = albumsIn(num(p.get("cateId"), -1),
                        a -> kid == null || kid.isEmpty() || ("2".equals(kid) ? i(a, "isBest", 0) == 1
                                : kid.equals(s(a, "type", "0"))), user);
                return ok(paged("sdGoodAlbum", albumList(list, user), p, 10));
            }
            case "getBestAlbum": {
                String free = p.get("isFree");
                List<JsonObject> list = albums(a -> i(a, "isBest", 0) == 1 && isFree(a, free));
                return ok(paged("sdGoodAlbum", albumList(list, user), p, 10));
            }
            case "getRecommendAlbum": {
                List<JsonObject> list = albums(a -> true);
                list.sort(Comparator.comparingInt((JsonObject a) -> i(a, "payCount", 0)).reversed());
                return ok(paged("sdGoodAlbum", albumList(list, user), p, 10));
            }
            case "getAlbum": {
                String kw = p.get("keyWords") == null ? "" : p.get("keyWords").trim();
                List<JsonObject> list = albums(a -> s(a, "name", "").contains(kw) || s(a, "brief", "").contains(kw));
                return ok(paged("sdGoodAlbum", albumList(list, user), p, 10));
            }
            case "users/getAllAlbums":
                return ok(paged("sdGoodAlbums", albumList(albums(a -> true), user), p, 10));
            case "getAlbumById": {
                JsonObject a = album(num(p.get("albumId"), -1));
                if (a == null) return fail("专辑不存在");
                Map<String, Object> m = albumMap(a, user);
                m.put("shareData", share(a, 0));
                List<Object> goods = new ArrayList<>();
                for (int n = 1; n <= Math.min(60, episodes(a)); n++) goods.add(good(a, n, user));
                m.put("goods", goods);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("sdGoodAlbum", m);
                d.put("page", Map.of("totalSize", episodes(a)));
                return ok(d);
            }
            case "getAlbumType": {
                JsonObject a = album(num(p.get("albumId"), -1));
                return a == null ? answer(200, 0, "专辑不存在", "") : ok(s(a, "type", "0"));
            }
            case "getAlbumPicture": {
                JsonObject a = album(num(p.get("id"), -1));
                return a == null ? answer(200, 0, "专辑不存在", "") : ok(s(a, "cover", COVER));
            }
            case "getGoods": {
                int id = num(p.get("id"), -1);
                JsonObject a = album(id / 100);
                if (a == null || id % 100 < 1 || id % 100 > episodes(a)) return fail("课程不存在");
                return ok(good(a, id % 100, user));
            }
            case "getGoodsByAlbumId": {
                JsonObject a = album(num(p.get("albumId"), -1));
                if (a == null) return fail("专辑不存在");
                List<Object> goods = new ArrayList<>();
                for (int n = 1; n <= episodes(a); n++) goods.add(good(a, n, user));
                return ok(paged("sdGoods", goods, p, 40));
            }
            case "getGoodsDetail": {
                int id = num(p.get("id"), -1);
                JsonObject a = album(id / 100);
                if (a == null || id % 100 < 1 || id % 100 > episodes(a)) return answer(200, "4004", "课程不存在", null);
                return answer(200, "2000", "ok", Map.of("intro",
                        "<p>" + goodName(a, id % 100) + "：" + s(a, "brief", "") + "</p>"));
            }
            case "getAlbumEvaDetails": {
                int albumId = num(p.containsKey("albumId") ? p.get("albumId") : p.get("id"), -1);
                List<Object> list = new ArrayList<>();
                for (int k = comments.size() - 1; k >= 0; k--) {
                    if (i(comments.get(k), "albumId", 0) == albumId) list.add(comment(comments.get(k)));
                }
                return ok(paged("sdGoodComments", list, p, 10));
            }
            case "delEva": {
                int id = num(p.get("id"), -1);
                boolean removed = comments.removeIf(c -> i(c, "id", 0) == id);
                return removed ? answer(200, 1, "删除成功", null) : fail("评价不存在");
            }
            default:
                return userApi(name, p, user);
        }
    }

    /** Endpoints of the signed-in user. */
    private Object[] userApi(String name, Map<String, String> p, JsonObject user) {
        if ("getUserLog".equals(name) && user == null) return answer(200, 403, "请重新登录", null);
        switch (name) {
            case "getUserOrder": case "getUserSubAlbum": case "saveUserSubAlbum": case "deleteUserSubAlbum":
            case "getUserAccount": case "getUserIncome": case "getUserLog": case "getUserAlbum": case "saveEva":
                if (user == null) return answer(403, 403, "登录已过期", null);
                break;
            default:
                return answer(404, 0, "unknown endpoint " + name, null);
        }
        int uid = i(user, "uid", 0);
        switch (name) {
            case "getUserOrder": {
                String free = p.get("isFree");
                List<Object> list = new ArrayList<>();
                for (JsonElement id : arr(user, "orders")) {
                    JsonObject a = album(id.getAsInt());
                    if (a == null || !isFree(a, free)) continue;
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("albumId", i(a, "id", 0));
                    o.put("albumName", s(a, "name", ""));
                    o.put("albumImage", s(a, "cover", COVER));
                    o.put("brief", s(a, "brief", ""));
                    o.put("type", num(s(a, "type", "0"), 0));
                    list.add(o);
                }
                return ok(paged("sdUserOrder", list, p, 10));
            }
            case "getUserSubAlbum": {
                List<JsonObject> list = new ArrayList<>();
                for (int id : subs.get(uid)) if (album(id) != null) list.add(album(id));
                return ok(paged("sdGoodAlbum", albumList(list, user), p, 10));
            }
            case "saveUserSubAlbum": {
                int id = num(p.get("albumId"), -1);
                if (album(id) == null) return fail("专辑不存在");
                subs.get(uid).add(id);
                return answer(200, 1, "预约成功", null);
            }
            case "deleteUserSubAlbum":
                return subs.get(uid).remove(num(p.get("albumId"), -1))
                        ? answer(200, 1, "已取消预约", null) : fail("未预约该专辑");
            case "getUserAccount": {
                double balance = sum(user, "recharges", Long.MAX_VALUE) - sum(user, "consumptions", Long.MAX_VALUE);
                return ok(Map.of("lockMoney", new DecimalFormat("0.00").format(balance)));
            }
            case "getUserIncome": {
                DecimalFormat df = new DecimalFormat("0.00");
                Map<String, Object> d = paged("sdUserLog", logs(user, "income"), p, 10);
                d.put("money", sum(user, "income", Long.MAX_VALUE));
                d.put("incomeByWeek", df.format(sum(user, "income", 7 * DAY)));
                d.put("incomeByMonth", df.format(sum(user, "income", 30 * DAY)));
                return ok(d);
            }
            case "getUserLog": {
                String type = p.get("type");
                List<Object> list = "1".equals(type) ? logs(user, "recharges") : "2".equals(type)
                        ? logs(user, "consumptions") : new ArrayList<>();
                return ok(paged("sdUserLog", list, p, 10));
            }
            case "getUserAlbum": {
                String me = s(user, "userName", "");
                List<Object> list = albumList(albums(a -> me.equals(s(a, "author", ""))), user);
                if ("0".equals(p.get("page"))) return ok(Map.of("sdGoodAlbum", list)); // page 0: the whole list
                return ok(paged("sdGoodAlbum", list, p, 10));
            }
            default: { // saveEva
                JsonObject a = album(num(p.get("albumId"), -1));
                String content = p.get("content");
                if (a == null || content == null || content.trim().isEmpty()) return fail("评价失败");
                JsonObject c = new JsonObject();
                c.addProperty("id", ++nextCommentId);
                c.addProperty("albumId", i(a, "id", 0));
                c.addProperty("goodsId", num(p.get("goodsId"), 0));
                c.addProperty("uid", uid);
                c.addProperty("content", content.trim());
                c.addProperty("grade", num(p.get("grade"), 10));
                c.addProperty("time", System.currentTimeMillis());
                comments.add(c);
                return answer(200, 1, "评价成功", null);
            }
        }
    }

    // ---------------------------------------------------------------- JSON of the models

    private Map<String, Object> albumMap(JsonObject a, JsonObject user) {
        int id = i(a, "id", 0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", s(a, "name", ""));
        m.put("cover", s(a, "cover", COVER));
        m.put("brief", s(a, "brief", ""));
        m.put("briefHtml", "<h3>" + s(a, "name", "") + "</h3><p>" + s(a, "brief", "") + "</p>");
        m.put("type", s(a, "type", "0"));
        m.put("userName", s(a, "author", "王老师"));
        m.put("avatar", COVER);
        m.put("payCount", i(a, "payCount", 0));
        m.put("subCount", i(a, "subCount", i(a, "payCount", 0) / 20) + subscribers(id));
        m.put("buyCount", i(a, "buyCount", 0));
        m.put("goodsCount", episodes(a));
        m.put("goodsCountMaybe", i(a, "goodsCountMaybe", 0));
        m.put("commentCount", (int) comments.stream().filter(c -> i(c, "albumId", 0) == id).count());
        m.put("commentScroe", a.has("commentScroe") ? a.get("commentScroe").getAsDouble() : 4.0);
        m.put("price", price(a));
        m.put("discount", a.has("discount") ? a.get("discount").getAsDouble() : 1.0);
        m.put("isMain", i(a, "isMain", 0));
        m.put("isNewest", i(a, "isNewest", 0));
        m.put("isBest", i(a, "isBest", 0));
        m.put("updateTimeFormat", time(System.currentTimeMillis() - i(a, "hoursAgo", 24) * HOUR));
        m.put("createTimeFormat", s(a, "createTime", "2024-01-01 09:00:00"));
        m.put("buy", bought(user, id));
        m.put("sub", user != null && subs.get(i(user, "uid", 0)).contains(id));
        return m;
    }

    private List<Object> albumList(List<JsonObject> list, JsonObject user) {
        List<Object> out = new ArrayList<>();
        for (JsonObject a : list) out.add(albumMap(a, user));
        return out;
    }

    /** Episode n (from 1) of album a; its id is albumId * 100 + n. */
    private Map<String, Object> good(JsonObject a, int n, JsonObject user) {
        int albumId = i(a, "id", 0);
        int id = albumId * 100 + n;
        Map<String, Object> album = albumMap(a, user);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("albumId", albumId);
        m.put("name", goodName(a, n));
        m.put("albumName", album.get("name"));
        m.put("albumCover", album.get("cover"));
        m.put("albumBriefHtml", album.get("briefHtml"));
        m.put("albumSubCount", album.get("subCount"));
        m.put("albumPrice", album.get("price"));
        m.put("albumDiscount", album.get("discount"));
        m.put("albumGoodsCount", album.get("goodsCount"));
        m.put("freeTime", i(a, "freeTime", 0));
        m.put("timeLenght", i(a, "timeLenght", 60));
        m.put("type", album.get("type"));
        m.put("urlPath", "1".equals(album.get("type")) ? "{base}/files/video.mp4" : "{base}/files/audio.wav");
        m.put("payCount", Math.max(0, i(a, "payCount", 0) / episodes(a) - n));
        m.put("commentCount", (int) comments.stream().filter(c -> i(c, "goodsId", 0) == id).count());
        m.put("buy", album.get("buy"));
        m.put("sub", album.get("sub"));
        m.put("shareData", share(a, id));
        return m;
    }

    /** Paid albums open with a trial episode, whose name says so (试听). */
    private String goodName(JsonObject a, int n) {
        return s(a, "name", "") + " 第" + n + "集" + (n == 1 && price(a) > 0 ? "（试听）" : "");
    }

    private Map<String, Object> share(JsonObject a, int goodsId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("shareUrl", "{base}/files/page.html?albumId=" + i(a, "id", 0) + (goodsId > 0 ? "&goodsId=" + goodsId : ""));
        m.put("shareTitle", s(a, "name", ""));
        m.put("shareContent", s(a, "brief", ""));
        m.put("shareImage", s(a, "cover", COVER));
        m.put("shareGainMoney", "0.0");
        m.put("albumId", i(a, "id", 0));
        return m;
    }

    private Map<String, Object> cate(JsonObject c, List<JsonObject> albums, boolean withChildren, JsonObject user) {
        int id = i(c, "id", 0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", s(c, "name", ""));
        m.put("brief", s(c, "brief", ""));
        m.put("icon", COVER);
        m.put("iconHover", COVER);
        m.put("pid", i(c, "pid", 0));
        m.put("isDelete", 0);
        m.put("isEffect", 1);
        m.put("albums", paged("sdGoodAlbum", albumList(albums, user), Map.of(), withChildren ? 10 : 1000));
        if (withChildren && !categories(id).isEmpty()) {
            List<Object> children = new ArrayList<>();
            for (JsonObject k : categories(id)) children.add(cate(k, albumsIn(i(k, "id", 0), a -> true, user), false, user));
            m.put("cates", children);
        }
        return m;
    }

    /** Top categories with the albums that pass the filter; categories left empty are dropped. */
    private List<Object> catesWith(Predicate<JsonObject> filter, JsonObject user) {
        List<Object> list = new ArrayList<>();
        for (JsonObject c : categories(0)) {
            List<JsonObject> albums = albumsIn(i(c, "id", 0), filter, user);
            if (!albums.isEmpty()) list.add(cate(c, albums, false, user));
        }
        return list;
    }

    private Map<String, Object> comment(JsonObject c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i(c, "id", 0));
        m.put("pid", i(c, "uid", 0));
        m.put("content", s(c, "content", ""));
        m.put("commentTime", c.has("time") ? c.get("time").getAsLong()
                : System.currentTimeMillis() - i(c, "daysAgo", 0) * DAY);
        m.put("grade", i(c, "grade", 10));
        m.put("album_id", i(c, "albumId", 0));
        return m;
    }

    /** A user's money entries (recharges, consumptions or income), newest first. */
    private List<Object> logs(JsonObject user, String kind) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : arr(user, kind)) entries.add(e.getAsJsonObject());
        entries.sort(Comparator.comparingInt(l -> i(l, "daysAgo", 0)));
        List<Object> list = new ArrayList<>();
        for (JsonObject l : entries) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("logContent", s(l, "content", ""));
            m.put("lockMoney", l.get("money").getAsDouble());
            m.put("logTimeFormat", time(System.currentTimeMillis() - i(l, "daysAgo", 0) * DAY));
            list.add(m);
        }
        return list;
    }

    // ---------------------------------------------------------------- data helpers

    private List<JsonObject> categories(int pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : arr(data, "categories")) if (i(c.getAsJsonObject(), "pid", 0) == pid) list.add(c.getAsJsonObject());
        return list;
    }

    private List<JsonObject> albums(Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : arr(data, "albums")) if (filter.test(a.getAsJsonObject())) list.add(a.getAsJsonObject());
        return list;
    }

    /** Albums of a category and of its sub-categories. */
    private List<JsonObject> albumsIn(int cateId, Predicate<JsonObject> filter, JsonObject user) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(cateId);
        for (JsonObject c : categories(cateId)) ids.add(i(c, "id", 0));
        return albums(a -> ids.contains(i(a, "cateId", 0)) && filter.test(a));
    }

    private JsonObject album(int id) {
        for (JsonElement a : arr(data, "albums")) if (i(a.getAsJsonObject(), "id", 0) == id) return a.getAsJsonObject();
        return null;
    }

    private static int episodes(JsonObject a) {
        return i(a, "episodes", 3);
    }

    private static double price(JsonObject a) {
        return a.has("price") ? a.get("price").getAsDouble() : 0;
    }

    /** isFree "1" keeps free albums, "0" paid ones; anything else keeps all. */
    private static boolean isFree(JsonObject a, String free) {
        return "1".equals(free) ? price(a) == 0 : !"0".equals(free) || price(a) > 0;
    }

    private static boolean bought(JsonObject user, int albumId) {
        if (user == null) return false;
        for (JsonElement id : arr(user, "orders")) if (id.getAsInt() == albumId) return true;
        return false;
    }

    private int subscribers(int albumId) {
        int n = 0;
        for (Set<Integer> s : subs.values()) if (s.contains(albumId)) n++;
        return n;
    }

    /** Sum of the money of a user's entries no older than maxAge milliseconds. */
    private static double sum(JsonObject user, String kind, long maxAge) {
        double total = 0;
        for (JsonElement e : arr(user, kind)) {
            JsonObject l = e.getAsJsonObject();
            if (i(l, "daysAgo", 0) * DAY <= maxAge) total += l.get("money").getAsDouble();
        }
        return Math.round(total * 100) / 100.0;
    }

    /** {"page":{"totalSize":n}, key: the rows of page `page` (from 1) of size `pagesize`}. */
    private static Map<String, Object> paged(String key, List<Object> all, Map<String, String> p, int defSize) {
        int page = Math.max(1, num(p.get("page"), 1));
        int size = num(p.get("pagesize"), defSize);
        if (size < 1) size = defSize;
        int from = Math.min(all.size(), (page - 1) * size);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("page", Map.of("totalSize", all.size()));
        d.put(key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        return d;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static Object[] ok(Object data) {
        return answer(200, 1, "ok", data);
    }

    private static Object[] fail(String message) {
        return answer(200, 0, message, null);
    }

    private static Object[] answer(int status, Object code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return new Object[]{status, m};
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String s(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static int i(JsonObject o, String key, int def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    private static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
