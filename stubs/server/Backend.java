// Stands in for the app's backend server, which cannot be had: serves every endpoint the app's services call
// (their addresses are in app.api.ApiEndpoints), with its state in memory and a seed catalogue.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * The app's backend on 127.0.0.1. Every reply is {"code":1|0,"data":…,"message":"…"}; JSON keys are the
 * column names of app.model. Accounts, tokens, favourites, coins, tasks, unlocks, orders and VIP live in memory.
 */
public class Backend {

    static final int TOKEN_LIFE = 7200;
    static final Map<Integer, Backend> RUNNING = new HashMap<>();

    static class Account {
        String uid, account, password, nickname, avatar;
        int coin, score;
        long vipTime;
        Set<String> favourites = new LinkedHashSet<>(), likes = new HashSet<>(), unlocked = new HashSet<>();
        Map<String, Integer> tasks = new HashMap<>();
    }

    static class Token {
        Account owner;
        long expires;
    }

    final HttpServer http;
    final Map<String, Object> catalogue;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final Map<String, Integer> hits = new HashMap<>(), downloads = new HashMap<>();
    int nextUid = 1000, nextOrder = 1;

    public static synchronized Backend start(int port) {
        Backend b = RUNNING.get(port);
        if (b == null) {
            try {
                b = new Backend(port);
            } catch (Exception e) {
                throw new IllegalStateException("backend cannot start on port " + port, e);
            }
            RUNNING.put(port, b);
        }
        return b;
    }

    public static void main(String[] args) throws InterruptedException {
        start(8090);
        System.out.println("backend on http://127.0.0.1:8090");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    Backend(int port) throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/server/catalogue.json")) {
            catalogue = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        }
        // A server already started on this port by a copy of this class in another class loader (a second
        // Robolectric sandbox) is shared instead of failing to bind.
        HttpServer running = (HttpServer) System.getProperties().get("server.Backend:" + port);
        if (running == null) {
            running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            running.createContext("/", this::handle);
            running.start();
            System.getProperties().put("server.Backend:" + port, running);
        }
        http = running;
    }

    public void stop() {
        synchronized (Backend.class) {
            RUNNING.values().remove(this);
        }
        System.getProperties().values().remove(http);
        http.stop(0);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- HTTP ----

    @SuppressWarnings("unchecked")
    void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            p.remove("password"); // a password is read from the request body only, never from the address
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(body)).entrySet())
                    p.put(e.getKey(), String.valueOf(e.getValue()));
            } else {
                form(body, p);
            }
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            byte[] out;
            String type;
            if (path.startsWith("/img/")) {
                out = image(path);
                type = "image/png";
            } else if (path.startsWith("/media/")) {
                out = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                type = "video/mp4";
            } else {
                String text;
                synchronized (this) {
                    text = path.startsWith("/page/") ? page(path.substring(6), p) : api(path, p);
                }
                out = text.replace("{HOST}", host).getBytes(StandardCharsets.UTF_8);
                type = path.startsWith("/page/") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void form(String raw, Map<String, String> p) throws Exception {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String reply(int code, Object data, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("data", data == null ? "" : data);
        m.put("message", message);
        return Json.write(m);
    }

    static String ok(Object data, String message) {
        return reply(1, data, message);
    }

    static String fail(String message) {
        return reply(0, "", message);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- catalogue ----

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) catalogue.get(key);
    }

    Map<String, Object> find(String key, String field, String value) {
        for (Map<String, Object> m : list(key)) {
            if (String.valueOf(m.get(field)).equals(value)) return m;
        }
        return null;
    }

    static Map<String, Object> copy(Map<String, Object> m, String... drop) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        for (String d : drop) c.remove(d);
        return c;
    }

    static Map<String, Object> withImage(Map<String, Object> m, String name) {
        Map<String, Object> c = copy(m, "kind", "type", "manual", "position");
        if (!c.containsKey("image")) c.put("image", "{HOST}/img/" + name + ".png");
        return c;
    }

    // ---- accounts ----

    Token session(Map<String, String> p) {
        Token t = tokens.get(p.get("token"));
        return t != null && t.expires + TOKEN_LIFE > now() && accounts.containsValue(t.owner) ? t : null;
    }

    Map<String, Object> accessToken(String value, Token t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("access_token", value);
        m.put("expires", t.expires);
        m.put("expires_in", TOKEN_LIFE);
        return m;
    }

    Map<String, Object> userAuth(Account a) {
        Token t = new Token();
        t.owner = a;
        t.expires = now();
        String value = UUID.randomUUID().toString().replace("-", "");
        tokens.put(value, t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userinfo", user(a));
        m.put("authinfo", accessToken(value, t));
        return m;
    }

    static boolean vip(Account a) {
        return a != null && a.vipTime > now();
    }

    static Map<String, Object> user(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", a.uid);
        m.put("user_nickname", a.nickname);
        m.put("avatar", a.avatar);
        m.put("coin", a.coin);
        m.put("score", a.score);
        m.put("vip", vip(a));
        m.put("vip_time", a.vipTime);
        m.put("vip_datetime", !vip(a) ? "" : a.vipTime > 4000000000L ? "永久"
                : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.vipTime * 1000)));
        return m;
    }

    Account create(String account, String password, String nickname, String avatar) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.account = account;
        a.password = password;
        a.nickname = nickname;
        a.avatar = avatar;
        accounts.put(account, a);
        return a;
    }

    // ---- posts ----

    int downloadCount(Map<String, Object> post) {
        String id = (String) post.get("id");
        Integer n = downloads.get(id);
        return n != null ? n : post.get("extend") == null ? 0 : num(((Map<?, ?>) post.get("extend")).get("download_count"));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> post(Map<String, Object> src, Account a, boolean detail) {
        String id = (String) src.get("id");
        int type = num(src.get("post_type"));
        Map<String, Object> m = copy(src, "sessions");
        String image = src.containsKey("image") ? (String) src.get("image") : "{HOST}/img/p" + id + ".png";
        m.put("image", image);
        String day = LocalDate.now().minusDays(num(id, 0)).toString();
        m.put("published_time", day);
        m.put("update_time", day);
        Integer h = hits.get(id);
        m.put("post_hits", h == null ? 100 + 7 * num(id, 0) : h);
        m.put("is_vip", num(src.get("is_vip")));
        m.put("collected", a != null && a.favourites.contains(id));
        m.put("author", catalogue.get("author"));
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("thumbnail", image);
        m.put("more", more);
        Map<String, Object> extend = src.get("extend") == null ? new LinkedHashMap<>() : copy((Map<String, Object>) src.get("extend"));
        boolean charged = num(extend.get("is_charge")) == 1;
        boolean bought = !charged || a != null && a.unlocked.contains(id);
        if (type == 2 || type == 3) {
            extend.put("is_buy", bought ? 1 : 0);
            extend.put("download_count", downloadCount(src));
            if (!bought) extend.put("download_url", "");
        }
        m.put("extend", extend);
        if (type == 1 || type == 2) {
            m.put("is_need_buy", !bought && !vip(a));
        }
        if (!m.containsKey("post_content")) m.put("post_content", "<p>" + src.get("post_excerpt") + "</p>");
        if (detail) {
            if (src.containsKey("sessions")) m.put("sessions", sessions(src, !bought && !vip(a)));
            List<Object> recommends = new ArrayList<>();
            for (Map<String, Object> o : list("posts")) {
                if (recommends.size() < 3 && o != src && o.get("category_id").equals(src.get("category_id")))
                    recommends.add(post(o, a, false));
            }
            m.put("recommends", recommends);
        }
        return m;
    }

    /** A course's sessions; while it is locked to this user, its lessons come without their video address. */
    @SuppressWarnings("unchecked")
    static List<Object> sessions(Map<String, Object> src, boolean locked) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : (List<Map<String, Object>>) src.get("sessions")) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> lesson : (List<Map<String, Object>>) s.get("items")) items.add(locked ? copy(lesson, "video_url") : lesson);
            Map<String, Object> c = copy(s);
            c.put("items", items);
            out.add(c);
        }
        return out;
    }

    boolean inCategory(Map<String, Object> post, String category) {
        String cat = String.valueOf(post.get("category_id"));
        if (cat.equals(category)) return true;
        Map<String, Object> c = find("categories", "id", cat);
        return c != null && String.valueOf(c.get("parent")).equals(category);
    }

    // ---- the API ----

    String api(String path, Map<String, String> p) {
        String account = p.getOrDefault("account", "").trim();
        switch (path) {
            case "/api/config":
                return ok(catalogue.get("config"), "ok");
            case "/api/login": {
                Account a = accounts.get(account);
                if (a == null) return fail("账号不存在，请先注册");
                if (!a.password.equals(p.get("password"))) return fail("账号或密码错误");
                return ok(userAuth(a), "登录成功");
            }
            case "/api/login/code":
                return fail("验证码错误或已过期");
            case "/api/login/platform": {
                String key = p.get("platform") + ":" + p.get("unionid");
                Account a = accounts.get(key);
                if (a == null) a = create(key, UUID.randomUUID().toString(), p.getOrDefault("nickname", "用户"), p.getOrDefault("avatar", ""));
                return ok(userAuth(a), "登录成功");
            }
            case "/api/account/check": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("exist", accounts.containsKey(account) ? 1 : 0);
                return ok(m, "ok");
            }
            case "/api/register": {
                String password = p.getOrDefault("password", "");
                if (account.isEmpty() || password.length() < 6) return fail("账号或密码格式不正确");
                if (accounts.containsKey(account)) return fail("该账号已注册，请直接登录");
                String nickname = p.getOrDefault("nickname", "").trim();
                if (nickname.isEmpty()) nickname = "用户" + account.substring(Math.max(0, account.length() - 4));
                create(account, password, nickname, "{HOST}/img/avatar" + nextUid + ".png");
                return ok("", "注册成功");
            }
            case "/api/token/verify":
                return session(p) != null ? ok("", "ok") : fail("登录已过期，请重新登录");
            case "/api/token/refresh": {
                Token t = tokens.get(p.get("token"));
                if (t == null || !accounts.containsValue(t.owner)) return fail("登录已过期，请重新登录");
                t.expires = now();
                return ok(accessToken(p.get("token"), t), "ok");
            }
        }
        // public catalogue
        Token t = session(p);
        Account a = t == null ? null : t.owner;
        if (p.containsKey("token") && a == null) return fail("登录已过期，请重新登录");
        switch (path) {
            case "/api/banners": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> b : list("banners")) {
                    if (String.valueOf(b.get("position")).equals(p.get("position"))) out.add(copy(b, "position"));
                }
                return ok(out, "ok");
            }
            case "/api/categories": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : list("categories")) {
                    if (String.valueOf(c.get("parent")).equals(p.get("parent"))) out.add(copy(c, "parent"));
                }
                return ok(out, "ok");
            }
            case "/api/posts": {
                int type = num(p.getOrDefault("type", "-1"), -1), page = Math.max(1, num(p.getOrDefault("page", "1"), 1));
                int size = Math.max(1, num(p.getOrDefault("size", "10"), 10));
                List<Object> out = new ArrayList<>();
                int skip = (page - 1) * size;
                for (Map<String, Object> o : list("posts")) {
                    if (inCategory(o, p.getOrDefault("category", "")) && (type < 0 || num(o.get("post_type")) == type)
                            && skip-- <= 0 && out.size() < size) out.add(post(o, a, false));
                }
                return ok(out, "ok");
            }
            case "/api/post": {
                Map<String, Object> o = find("posts", "id", p.get("id"));
                return o == null ? fail("内容不存在或已下架") : ok(post(o, a, true), "ok");
            }
            case "/api/post/hit": {
                Map<String, Object> o = find("posts", "id", p.get("id"));
                if (o == null) return fail("内容不存在或已下架");
                hits.put((String) o.get("id"), num(post(o, null, false).get("post_hits")) + 1);
                return ok("", "ok");
            }
            case "/api/products":
            case "/api/rewards": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : list(path.substring(5))) {
                    String kind = m.containsKey("kind") ? (String) m.get("kind") : ((String) m.get("action")).split("_")[0];
                    if (kind.equals(p.get("kind"))) out.add(withImage(m, (String) m.get("action")));
                }
                return ok(out, "ok");
            }
            case "/api/order": {
                Map<String, Object> o = orders.get(p.get("id"));
                return o == null ? fail("订单不存在") : ok(copy(o, "uid", "paid"), "ok");
            }
            case "/api/comments":
                return ok(list("comments"), "ok");
            case "/api/payrecords":
                return ok(list("payrecords"), "ok");
        }
        if (a == null) return path.startsWith("/api/") ? fail("您还没有登录账号") : fail("not found");
        return user(path, p, a, account);
    }

    @SuppressWarnings("unchecked")
    String user(String path, Map<String, String> p, Account a, String account) {
        String postId = p.getOrDefault("post_id", "");
        String action = p.getOrDefault("action", "");
        switch (path) {
            case "/api/user":
                return ok(user(a), "ok");
            case "/api/password/reset": {
                if (!account.equals(a.account)) return fail("只能修改当前登录账号的密码");
                String password = p.getOrDefault("password", "");
                if (password.length() < 6) return fail("密码长度必须大于6位");
                a.password = password;
                return ok("", "密码修改成功");
            }
            case "/api/account/delete": {
                if (!account.equals(a.account) || !a.password.equals(p.get("password"))) return fail("账号或密码错误");
                accounts.remove(a.account);
                tokens.values().removeIf(x -> x.owner == a);
                return ok("", "账号已注销");
            }
            case "/api/favorite/add":
                if (find("posts", "id", postId) == null) return fail("内容不存在或已下架");
                a.favourites.add(postId);
                return ok("", "收藏成功");
            case "/api/favorite/remove":
                return a.favourites.remove(postId) ? ok("", "已取消收藏") : fail("您还没有收藏");
            case "/api/favorite/list": {
                List<String> ids = new ArrayList<>(a.favourites);
                java.util.Collections.reverse(ids);
                int page = Math.max(1, num(p.getOrDefault("page", "1"), 1)), size = Math.max(1, num(p.getOrDefault("size", "10"), 10));
                List<Object> out = new ArrayList<>();
                for (int k = (page - 1) * size; k < ids.size() && out.size() < size; k++) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("post", post(find("posts", "id", ids.get(k)), a, false));
                    out.add(item);
                }
                return ok(out, "ok");
            }
            case "/api/like":
                if (find("posts", "id", postId) == null) return fail("内容不存在或已下架");
                return a.likes.add(postId) ? ok("", "点赞成功") : fail("您已经赞过了");
            case "/api/tasks": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : list("tasks")) {
                    if (!String.valueOf(m.get("type")).equals(p.get("type"))) continue;
                    Map<String, Object> task = withImage(m, (String) m.get("action"));
                    int done = a.tasks.getOrDefault(taskKey(m), 0);
                    task.put("complete", done);
                    task.put("finish", done >= num(m.get("reward_number")));
                    out.add(task);
                }
                return ok(out, "ok");
            }
            case "/api/task/do": {
                Map<String, Object> m = find("tasks", "action", action);
                if (m == null) return fail("任务不存在");
                if (num(m.get("manual")) == 1) return fail("请添加客服微信并发送激活码，由客服完成该任务");
                if (!doTask(a, m)) return fail(num(m.get("type")) == 1 ? "今天已完成该任务，明天再来吧" : "该任务已完成");
                return ok("", m.get("name") + "完成，获得" + m.get("coin") + "金币");
            }
            case "/api/order/create": {
                Map<String, Object> product = find("products", "action", action);
                if (product == null) return fail("商品不存在");
                Map<String, Object> o = new LinkedHashMap<>();
                String id = "GT" + LocalDate.now().toString().replace("-", "") + String.format("%04d", nextOrder++);
                o.put("orderid", id);
                o.put("price", (double) num(product.get("cost")));
                o.put("title", "购买" + product.get("name"));
                o.put("uid", a.uid);
                o.put("paid", false);
                orders.put(id, o);
                return ok(copy(o, "uid", "paid"), "下单成功");
            }
            case "/api/exchange": {
                Map<String, Object> r = find("rewards", "action", action);
                if (r == null) return fail("兑换项目不存在");
                int cost = num(r.get("coin")), amount = num(action.substring(action.indexOf('_') + 1), 0);
                if (a.coin < cost) return fail("金币不足，还差" + (cost - a.coin) + "金币");
                a.coin -= cost;
                if (action.startsWith("vip_")) a.vipTime = Math.max(a.vipTime, now()) + amount * 86400L;
                else a.score += amount;
                return ok("", "兑换成功，" + r.get("name") + "已到账");
            }
            case "/api/unlock": {
                Map<String, Object> o = find("posts", "id", action);
                if (o == null) return fail("内容不存在或已下架");
                Map<String, Object> extend = (Map<String, Object>) post(o, a, false).get("extend");
                if (num(extend.get("is_buy")) == 1 || !extend.containsKey("is_buy")) return ok("", "已解锁");
                int cost = num(extend.get(vip(a) ? "vip_coin" : "coin"));
                if (a.score < cost) return fail("资源币不足，还差" + (cost - a.score) + "个资源币");
                a.score -= cost;
                a.unlocked.add(action);
                downloads.put(action, downloadCount(o) + 1);
                return ok("", "解锁成功，消耗" + cost + "个资源币");
            }
        }
        return fail("not found");
    }

    /** Counts one completion of the task and pays its coins, unless its rule's count is already reached. */
    static boolean doTask(Account a, Map<String, Object> task) {
        int done = a.tasks.getOrDefault(taskKey(task), 0);
        if (done >= num(task.get("reward_number"))) return false;
        a.tasks.put(taskKey(task), done + 1);
        a.coin += num(task.get("coin"));
        return true;
    }

    static String taskKey(Map<String, Object> task) {
        return task.get("action") + (num(task.get("type")) == 1 ? "@" + LocalDate.now() : "");
    }

    // ---- pages ----

    String page(String name, Map<String, String> p) {
        String title, body;
        if (name.equals("share")) {
            Account sharer = null;
            for (Account x : accounts.values()) if (x.uid.equals(p.get("uid"))) sharer = x;
            if (sharer != null) doTask(sharer, find("tasks", "action", "share_app"));
            title = "一起学PS";
            body = "<p>邀请码：" + esc(p.getOrDefault("uid", "0")) + "</p><p>视频课程、攻略和资源，下载APP免费学。</p>";
        } else if (name.equals("web")) {
            title = esc(p.getOrDefault("name", ""));
            body = "<p><a href=\"javascript:app.article('1')\">攻略</a> <a href=\"javascript:app.lesson('10')\">课程</a> "
                    + "<a href=\"javascript:app.file('14')\">资源</a> <a href=\"javascript:app.login()\">登录</a></p>";
        } else {
            Map<String, Object> o = find("posts", "id", p.get("id"));
            if (o == null) return "<html><body><p>内容不存在或已下架</p></body></html>";
            Map<String, Object> m = post(o, null, true);
            title = esc((String) m.get("post_title"));
            body = "<p>" + esc((String) m.get("post_excerpt")) + "</p>" + m.get("post_content");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h2>" + title + "</h2>" + body
                + "<script>window.app && app.loadDone && app.loadDone();</script></body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
