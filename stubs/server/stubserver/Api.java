/*
 * Stand-in for the app's API host https://api.app.example (and for its SMS gateway, which here
 * prints each code to stdout, and its billing service, which never takes a payment). Every call
 * answers HTTP 200 with the envelope {code, msg, data}; the user is the one the Cookie header's
 * token and viewId name. State is in memory. A group chat session is created at start and every
 * new user joins it.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Api {

    /** Guards all state below; the chat socket takes it too. */
    static final Object LOCK = new Object();

    static final int PHOTO_PRICE = 10, CHAT_PRICE = 20, VIDEO_PRICE = 30, WITHDRAW_MIN = 100;
    static final List<String> PROFILE_KEYS = Arrays.asList("avatar", "nickname", "birthday", "gender", "inviteCode",
            "sign", "residence", "job", "property", "affectionStatus", "income", "height", "weight", "academic");
    static final List<String> INTERESTS = Arrays.asList("sports", "books", "movies", "musics");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    static final class User {
        final long viewId;
        final String token;
        final Map<String, String> info = new HashMap<>();
        final Map<String, String> interest = new HashMap<>();
        final Set<Long> blacklist = new LinkedHashSet<>();
        final Set<String> bought = new HashSet<>();
        final List<JSONObject> pending = new ArrayList<>();
        int vipLevel, balance, videoStatus, pushSwitch = 1;
        long videoViewId, lastSeen;
        String videoUrl = "";
        double lon, lat;

        User(long viewId, String token) {
            this.viewId = viewId;
            this.token = token;
        }

        String get(String key) {
            return info.getOrDefault(key, "");
        }

        int gender() {
            return "1".equals(get("gender")) ? 1 : "2".equals(get("gender")) ? 2 : 0;
        }
    }

    static final class Photo {
        long id, owner;
        int type;
        String url;
    }

    static final class Session {
        final String id;
        final int type;
        final String title;
        final Set<Long> members = new LinkedHashSet<>();
        final List<JSONObject> messages = new ArrayList<>();
        final long created = System.currentTimeMillis();

        Session(String id, int type, String title) {
            this.id = id;
            this.type = type;
            this.title = title;
        }
    }

    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, User> byToken = new HashMap<>(), byLogin = new HashMap<>(), byChannel = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>(), channels = new HashMap<>(), p2p = new HashMap<>();
    static final Map<Long, Photo> photos = new HashMap<>();
    static final Map<String, Session> sessions = new LinkedHashMap<>();
    static final Map<Long, JSONObject> questions = new HashMap<>();
    static final List<JSONObject> wishes = new ArrayList<>(), reports = new ArrayList<>();
    static long nextViewId = 10001, nextId = 1, nextChatId = 1;
    static final SecureRandom RANDOM = new SecureRandom();
    static final byte[] UPLOAD_SECRET = new byte[20];
    static final Session GROUP = new Session("G1", 4, "交友群");

    static {
        RANDOM.nextBytes(UPLOAD_SECRET);
        sessions.put(GROUP.id, GROUP);
    }

    static StubServer.Res handle(StubServer.Req r) {
        synchronized (LOCK) {
            User me = cookieUser(r);
            JSONObject answer;
            try {
                answer = route(r, me);
            } catch (IllegalStateException e) {
                answer = fail(404, e.getMessage());
            } catch (Exception e) {
                System.out.println("bad request: " + e);
                answer = fail(400, "参数错误");
            }
            System.out.println(LocalTime.now().withNano(0) + " api " + (me == null ? "-" : me.viewId) + " " + r.method + " "
                    + r.path + (r.query.isEmpty() ? "" : "?" + r.query) + " -> " + answer.get("code"));
            return new StubServer.Res(200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject route(StubServer.Req r, User me) throws Exception {
        String p = r.path;
        switch (p) {
            case "/sms/code": return smsCode(r);
            case "/sms/login": return smsLogin(r);
            case "/third/login": return thirdLogin(r);
            case "/checkupdate": return checkUpdate(r);
            default: break;
        }
        if (me == null) {
            return fail(401, "请先登录");
        }
        me.lastSeen = System.currentTimeMillis();
        switch (r.method + " " + p) {
            case "GET /uptoken": return ok(upToken(me));
            case "GET /uptoken/batch": return upTokens(r, me);
            case "GET /blacklist": return ok(obj("blacklist", me.blacklist.stream().map(id -> userJson(users.get(id), me)).collect(Collectors.toList())));
            case "POST /blacklist": return addBlack(r, me);
            case "POST /blacklist/delete": me.blacklist.remove(num(r, "toUserid")); return ok(obj());
            case "POST /v3/albumimage": return addPicture(r, me);
            case "POST /albumimage/delete": return deletePicture(r, me);
            case "POST /report": case "POST /feedBack": return record(r, me);
            case "POST /v2/device": return device(r, me);
            case "POST /v2/device/location": me.lon = Double.parseDouble(r.param("lon")); me.lat = Double.parseDouble(r.param("lat")); return ok(obj());
            case "POST /push/switch": me.pushSwitch = Integer.parseInt(r.param("switchValue")); return ok(obj());
            case "POST /user/modify": return modify(r, me);
            case "POST /interest/v2": return interest(r, me);
            case "GET /user/perfect": return ok(obj("update", photosOf(me.viewId).isEmpty() ? "1" : "0", "progress", progress(me)));
            case "POST /user/invite": return invite(r, me);
            case "POST /wish/v2/promise": return promise(r, me);
            case "GET /v3/user/privilege": return ok(obj("aliveTime", aliveTime(user(num(r, "toUserViewId")))));
            case "GET /v2/user/near": return nearby(r, me);
            case "GET /v3/share/data": return ok(obj("title", "邀请你一起来交友", "summary", me.get("nickname") + " 邀请你加入，邀请码 " + me.viewId,
                    "targetUrl", "http://api.app.example/assets/h5/user_help.html?inviteCode=" + me.viewId, "imageUrl", me.get("avatar")));
            case "GET /v3/user/prompt": return ok(profileDone(me) ? obj("show", 0) : obj("show", 1, "msg", "完善资料后可以让更多人认识你"));
            case "GET /v3/user/auth/photo": return authPhoto(r, me);
            case "POST /v3/balance/photo": return buyPhoto(r, me);
            case "GET /v4/user/auth/chat": return authChat(r, me);
            case "POST /v4/balance/chat": return buyChat(r, me);
            case "GET /v3/user/auth/video": return authVideo(r, me);
            case "POST /v3/balance/video": return buyVideo(r, me);
            case "GET /v2/user/video/info": return videoInfo(r, me);
            case "POST /v2/user/video": return postVideo(r, me);
            case "POST /v3/balance/withdraw": return withdraw(me);
            case "GET /v3/product/charge/list": return ok(obj("packages", chargePackages()));
            case "GET /v2/user/vip/list/new": return ok(obj("packages", vipPackages()));
            case "POST /pay/order/weixin": case "POST /pay/order/ali": return payOrder(r, me);
            case "POST /question/": return postQuestion(r, me);
            case "POST /questionconfig": return questionConfig(r, me);
            case "GET /chat/app/session/group/list": return ok(obj("sessions", sessions.values().stream()
                    .filter(s -> s.type == 4 && s.members.contains(me.viewId)).map(s -> sessionJson(s, me)).collect(Collectors.toList())));
            case "POST /chat/app/session/p2p": return p2pSession(r, me);
            default: break;
        }
        String[] seg = p.split("/");
        if ("GET".equals(r.method)) {
            if (p.matches("/v3/user/\\d+")) return userAll(user(Long.parseLong(seg[3])), me);
            if (p.matches("/user/short/\\d+")) return ok(obj("user", brief(user(Long.parseLong(seg[3])))));
            if (p.matches("/user/\\d+/v2")) return ok(obj("user", userJson(user(Long.parseLong(seg[2])), me)));
            if (p.matches("/wish/v3/list/\\d+")) return wishList(r, Long.parseLong(seg[4]), me);
            if (p.matches("/chat/app/session/[^/]+")) return sessionInfo(seg[4], me);
            if (p.matches("/chat/app/message/group/[^/]+")) return history(r, seg[5], me);
            if (p.matches("/chat/app/message/failed/[^/]+")) return failed(seg[5], me);
        }
        return fail(404, "接口不存在");
    }

    // ---- envelope and JSON helpers ----

    static JSONObject ok(Object data) {
        return obj("code", 200, "msg", "", "data", data);
    }

    static JSONObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    static long num(StubServer.Req r, String name) {
        return Long.parseLong(r.param(name).trim());
    }

    /** The named user; a missing one ends the call with code 404. */
    static User user(long viewId) {
        User u = users.get(viewId);
        if (u == null) {
            throw new IllegalStateException("用户不存在");
        }
        return u;
    }

    private static User cookieUser(StubServer.Req r) {
        Map<String, String> cookie = new HashMap<>();
        for (String part : r.headers.getOrDefault("cookie", "").split(";")) {
            int e = part.indexOf('=');
            if (e > 0) {
                cookie.put(part.substring(0, e).trim(), part.substring(e + 1).trim());
            }
        }
        User u = byToken.get(cookie.get("token"));
        return u != null && String.valueOf(u.viewId).equals(cookie.get("viewId")) ? u : null;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static JSONObject brief(User u) {
        return obj("viewId", u.viewId, "nickname", u.get("nickname"), "avatar", u.get("avatar"), "gender", u.gender(),
                "vipLevel", u.vipLevel, "level", level(u));
    }

    static JSONObject userJson(User u, User me) {
        JSONObject o = obj("viewId", u.viewId, "nickname", u.get("nickname"), "avatar", u.get("avatar"), "gender", u.gender(),
                "age", age(u), "vipLevel", u.vipLevel);
        if (hasLocation(u) && hasLocation(me)) {
            o.put("distance", Math.round(distanceKm(u, me) * 100) / 100.0);
        }
        return o;
    }

    static boolean hasLocation(User u) {
        return u.lon != 0 || u.lat != 0;
    }

    static double distanceKm(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String age(User u) {
        try {
            return String.valueOf(Period.between(LocalDate.parse(u.get("birthday")), LocalDate.now()).getYears());
        } catch (Exception e) {
            return "";
        }
    }

    static String constellation(User u) {
        try {
            LocalDate d = LocalDate.parse(u.get("birthday"));
            int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
            String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
            return names[d.getDayOfMonth() < starts[d.getMonthValue() - 1] ? d.getMonthValue() - 1 : d.getMonthValue()];
        } catch (Exception e) {
            return "";
        }
    }

    /** Filled profile fields ("0" counts as unset) and an album photo, in percent. */
    static int progress(User u) {
        long filled = PROFILE_KEYS.stream().filter(k -> !"inviteCode".equals(k) && !u.get(k).isEmpty() && !"0".equals(u.get(k))).count();
        filled += photosOf(u.viewId).isEmpty() ? 0 : 1;
        return (int) (filled * 100 / PROFILE_KEYS.size());
    }

    static String level(User u) {
        return "Lv" + (1 + progress(u) / 25);
    }

    static boolean profileDone(User u) {
        return !u.get("nickname").isEmpty() && u.gender() != 0 && !u.get("birthday").isEmpty();
    }

    static String aliveTime(User u) {
        long minutes = (System.currentTimeMillis() - u.lastSeen) / 60000;
        return u.lastSeen == 0 ? "很久没有活跃" : minutes < 5 ? "刚刚活跃" : minutes < 60 ? minutes + "分钟前活跃"
                : minutes < 1440 ? minutes / 60 + "小时前活跃" : minutes / 1440 + "天前活跃";
    }

    static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    static String blurUrl(String url) {
        return url + "_blur";
    }

    static List<Photo> photosOf(long owner) {
        return photos.values().stream().filter(ph -> ph.owner == owner).sorted(Comparator.comparingLong(ph -> ph.id))
                .collect(Collectors.toList());
    }

    // ---- login ----

    private static JSONObject smsCode(StubServer.Req r) {
        String phone = r.param("phone");
        if (phone == null || phone.trim().isEmpty()) {
            return fail(400, "请输入手机号");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone.trim(), code);
        System.out.println("SMS to " + phone.trim() + ": code " + code);
        return ok(obj());
    }

    private static JSONObject smsLogin(StubServer.Req r) {
        String phone = String.valueOf(r.param("phone")).trim();
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(r.param("code"))) {
            return fail(400, "验证码错误");
        }
        smsCodes.remove(phone);
        return ok(loginData(byLogin.computeIfAbsent("phone:" + phone, k -> newUser())));
    }

    private static JSONObject thirdLogin(StubServer.Req r) {
        String openId = r.param("openId");
        if (openId == null || openId.isEmpty()) {
            return fail(400, "登录失败");
        }
        String key = "third" + r.param("type") + ":" + openId;
        if (!byLogin.containsKey(key)) {
            User u = newUser();
            JSONObject info = JSON.parseObject(r.params.getOrDefault("info", "{}"));
            String gender = String.valueOf(info.get("gender"));
            u.info.put("nickname", info.getString("nickname") == null ? "" : info.getString("nickname"));
            u.info.put("gender", "男".equals(gender) || "1".equals(gender) ? "1" : "女".equals(gender) || "2".equals(gender) ? "2" : "0");
            String avatar = info.containsKey("figureurl_qq_2") ? info.getString("figureurl_qq_2") : info.getString("headimgurl");
            u.info.put("avatar", avatar == null ? "" : avatar);
            byLogin.put(key, u);
        }
        return ok(loginData(byLogin.get(key)));
    }

    private static User newUser() {
        User u = new User(nextViewId++, hex(16));
        users.put(u.viewId, u);
        byToken.put(u.token, u);
        GROUP.members.add(u.viewId);
        System.out.println("new user " + u.viewId);
        return u;
    }

    private static JSONObject loginData(User u) {
        JSONObject o = brief(u);
        o.put("token", u.token);
        o.put("setting", profileDone(u));
        return o;
    }

    // ---- version ----

    private static JSONObject checkUpdate(StubServer.Req r) throws Exception {
        String current = String.valueOf(r.param("version"));
        String newest = System.getProperty("stub.newestVersion", System.getenv("STUB_NEWEST_VERSION"));
        if (newest == null || compareVersions(newest, current) <= 0) {
            return ok(obj("update", 0, "version", current, "msg", new ArrayList<>()));
        }
        int size = WebHosts.apk(newest).length;
        return ok(obj("update", 1, "version", newest, "size", String.format("%.2f", size / 1048576.0),
                "link", "http://api.app.example/apk/app-" + newest + ".apk", "msg", Arrays.asList("新版本 " + newest + " 已发布")));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    // ---- uploads (tokens checked by WebHosts) ----

    static JSONObject upToken(User me) throws Exception {
        String key = "u" + me.viewId + "_" + hex(8);
        String policy = obj("scope", "images:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString();
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        // The token is laid out like a Qiniu upload token (access key, the URL-safe Base64
        // HMAC-SHA1 of the encoded policy, then the encoded policy), but the access key is the
        // fixed word "stub" and the secret is UPLOAD_SECRET, drawn at random when the class loads,
        // so a token stops passing checkUpToken once the process restarts.
        return obj("key", key, "token", "stub:" + sign(encoded) + ":" + encoded);
    }

    private static JSONObject upTokens(StubServer.Req r, User me) throws Exception {
        List<JSONObject> tokens = new ArrayList<>();
        for (long i = Math.min(num(r, "count"), 9); i > 0; i--) {
            tokens.add(upToken(me));
        }
        return ok(obj("tokens", tokens));
    }

    static String sign(String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(UPLOAD_SECRET, "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    /** Null when the token was issued by upToken for this key and has not expired, else the reason. */
    static String checkUpToken(String token, String key) throws Exception {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[2]).getBytes(StandardCharsets.UTF_8), parts[1].getBytes(StandardCharsets.UTF_8))) {
            return "bad token";
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            return "expired token";
        }
        // Only the exact scope "images:" plus the key passes here, whereas Qiniu also accepts a
        // bare bucket scope for any key; a policy with such a scope, or with no scope at all, gets
        // the mismatch message.
        return ("images:" + key).equals(policy.getString("scope")) ? null : "key doesn't match with scope";
    }

    // ---- profile ----

    private static JSONObject modify(StubServer.Req r, User me) {
        r.params.forEach((k, v) -> {
            if (PROFILE_KEYS.contains(k)) {
                me.info.put(k, v);
            }
        });
        return ok(obj());
    }

    private static JSONObject interest(StubServer.Req r, User me) {
        if (!INTERESTS.contains(r.param("type"))) {
            return fail(400, "参数错误");
        }
        me.interest.put(r.param("type"), String.valueOf(r.param("value")));
        return ok(obj());
    }

    private static JSONObject userAll(User u, User me) {
        boolean own = u == me;
        JSONObject user = brief(u);
        user.putAll(obj("age", age(u), "constellation", constellation(u), "sign", u.get("sign"),
                "vipUrl", "http://api.app.example/assets/h5/user_help_lv.html", "avatarStatus", "0", "videoStatus", String.valueOf(u.videoStatus),
                "balanceMsg", own ? String.valueOf(u.balance) : "", "withdrawMsg", own ? "可提现 " + u.balance / 10 + " 元" : "",
                // women may ask to withdraw; /v3/balance/withdraw then answers from the balance
                "withdraw", own && u.gender() == 2 ? "1" : "0",
                "withdrawTips", own ? "满" + WITHDRAW_MIN + "金币可提现，10金币兑换1元，当前余额 " + u.balance + " 金币" : ""));
        for (String k : Arrays.asList("affectionStatus", "income", "height", "weight")) {
            user.put(k, u.get(k).isEmpty() ? "0" : u.get(k));
        }
        // academic goes out as kept, empty while unset (the app reads empty as "0")
        for (String k : Arrays.asList("residence", "job", "birthday", "property", "academic")) {
            user.put(k, u.get(k));
        }
        JSONObject interest = new JSONObject(true);
        INTERESTS.forEach(k -> interest.put(k, u.interest.getOrDefault(k, "")));
        List<JSONObject> album = photosOf(u.viewId).stream().map(ph -> obj("photoId", ph.id, "type", String.valueOf(ph.type),
                "url", photoOpen(ph, me) ? ph.url : blurUrl(ph.url))).collect(Collectors.toList());
        return ok(obj("user", user, "interest", interest, "albumImages", album));
    }

    private static JSONObject addPicture(StubServer.Req r, User me) {
        Photo ph = new Photo();
        ph.id = nextId++;
        ph.owner = me.viewId;
        ph.type = Integer.parseInt(r.param("type"));
        ph.url = r.param("imageUrl");
        photos.put(ph.id, ph);
        return ok(obj("id", ph.id, "blurImgurl", ph.type == 3 ? blurUrl(ph.url) : ph.url));
    }

    private static JSONObject deletePicture(StubServer.Req r, User me) {
        Photo ph = photos.get(num(r, "id"));
        if (ph == null || ph.owner != me.viewId) {
            return fail(404, "照片不存在");
        }
        photos.remove(ph.id);
        return ok(obj());
    }

    private static JSONObject addBlack(StubServer.Req r, User me) {
        long id = num(r, "toUserid");
        user(id);
        if (id != me.viewId) {
            me.blacklist.add(id);
        }
        return ok(obj());
    }

    /** Reports and feedback: kept and logged for whoever reviews them. */
    private static JSONObject record(StubServer.Req r, User me) {
        JSONObject entry = new JSONObject(true);
        entry.put("kind", r.path.substring(1));
        entry.put("from", me.viewId);
        entry.putAll(r.params);
        reports.add(entry);
        System.out.println("received " + entry.toJSONString());
        return ok(obj());
    }

    private static JSONObject device(StubServer.Req r, User me) {
        String channel = channels.computeIfAbsent(me.viewId + "/" + r.param("deviceId"), k -> "c" + hex(12));
        byChannel.put(channel, me);
        return ok(obj("channelId", channel, "appKey", "dashu"));
    }

    private static JSONObject invite(StubServer.Req r, User me) {
        User to = user(num(r, "toViewId"));
        System.out.println("invite type " + r.param("type") + " from " + me.viewId + " to " + to.viewId);
        return ok(obj());
    }

    private static JSONObject nearby(StubServer.Req r, User me) {
        double lon = Double.parseDouble(r.param("lon")), lat = Double.parseDouble(r.param("lat"));
        if (lon != 0 || lat != 0) {
            me.lon = lon;
            me.lat = lat;
        }
        System.out.println("nearby for " + me.viewId + " in " + r.param("city"));
        long gender = num(r, "gender");
        List<User> found = users.values().stream()
                .filter(u -> u != me && !me.blacklist.contains(u.viewId) && (gender == 0 || u.gender() == gender))
                .sorted(Comparator.comparingDouble(u -> hasLocation(u) && hasLocation(me) ? distanceKm(u, me) : Double.MAX_VALUE))
                .skip(num(r, "offset")).limit(20).collect(Collectors.toList());
        return ok(obj("users", found.stream().map(u -> userJson(u, me)).collect(Collectors.toList())));
    }

    // ---- wishes ----

    private static JSONObject promise(StubServer.Req r, User me) {
        if (r.param("text") == null || r.param("text").isEmpty()) {
            return fail(400, "请输入内容");
        }
        List<JSONObject> bg = new ArrayList<>();
        for (String url : r.params.getOrDefault("bgUrl", "").split(",")) {
            if (!url.isEmpty()) {
                bg.add(obj("url", url));
            }
        }
        long now = System.currentTimeMillis();
        JSONObject wish = obj("id", nextId++, "owner", me.viewId, "status", 2, "statusMsg", "", "createTime", now,
                "createTimeV4", now, "text", r.param("text"), "likeCount", 0, "location", r.params.getOrDefault("location", ""), "bgUrl", bg);
        wishes.add(wish);
        return ok(obj("id", wish.get("id")));
    }

    private static JSONObject wishList(StubServer.Req r, long owner, User me) {
        long before = r.param("wishId") == null || r.param("wishId").isEmpty() ? 0 : num(r, "wishId");
        User u = user(owner);
        List<JSONObject> page = new ArrayList<>();
        for (int i = wishes.size() - 1; i >= 0 && page.size() < 20; i--) {
            JSONObject w = wishes.get(i);
            if (w.getLongValue("owner") == owner && (before <= 0 || w.getLongValue("id") < before)) {
                JSONObject out = w.clone();
                out.remove("owner");
                out.put("user", userJson(u, me));
                page.add(out);
            }
        }
        return ok(obj("wishes", page));
    }

    // ---- paid content: balances only move through these calls ----

    private static boolean photoOpen(Photo ph, User me) {
        return ph.type != 3 || ph.owner == me.viewId || me.bought.contains("photo:" + ph.id);
    }

    private static JSONObject authPhoto(StubServer.Req r, User me) {
        Photo ph = photos.get(num(r, "photoId"));
        if (ph == null || ph.owner != num(r, "toUserViewId")) {
            return fail(404, "照片不存在");
        }
        boolean open = photoOpen(ph, me);
        return ok(obj("surplusCount", open ? 1 : 0, "balance", me.balance, "price", PHOTO_PRICE,
                "msg", open ? "" : "查看私密照需要 " + PHOTO_PRICE + " 金币，当前余额 " + me.balance + " 金币",
                "timestamp", timestamp(), "album", obj("url", open ? ph.url : blurUrl(ph.url))));
    }

    private static JSONObject buyPhoto(StubServer.Req r, User me) {
        Photo ph = photos.get(num(r, "photoId"));
        if (ph == null || ph.owner != num(r, "toUserViewId")) {
            return fail(404, "照片不存在");
        }
        if (!photoOpen(ph, me) && !pay(me, PHOTO_PRICE, "photo:" + ph.id)) {
            return fail(402, "余额不足");
        }
        return ok(obj("photoId", ph.id, "url", ph.url));
    }

    private static boolean pay(User me, int price, String item) {
        if (me.balance < price) {
            return false;
        }
        me.balance -= price;
        me.bought.add(item);
        System.out.println("user " + me.viewId + " paid " + price + " coins for " + item);
        return true;
    }

    /** Free for VIPs and women, once paid for, or once the other side has written; never when blocked. */
    static boolean chatAble(User me, User to) {
        if (to.blacklist.contains(me.viewId)) {
            return false;
        }
        Session s = sessions.get(p2p.get(Math.min(me.viewId, to.viewId) + "-" + Math.max(me.viewId, to.viewId)));
        return me == to || me.vipLevel > 0 || me.gender() == 2 || me.bought.contains("chat:" + to.viewId)
                || s != null && s.messages.stream().anyMatch(m -> m.getLongValue("appUserId") == to.viewId);
    }

    private static JSONObject authChat(StubServer.Req r, User me) {
        User to = user(num(r, "toUserViewId"));
        boolean able = chatAble(me, to);
        return ok(obj("able", able, "balance", me.balance, "price", CHAT_PRICE,
                "msg", able ? "" : to.blacklist.contains(me.viewId) ? "对方已将你加入黑名单" : "开通会员或支付 " + CHAT_PRICE + " 金币即可与TA聊天",
                "timestamp", timestamp()));
    }

    private static JSONObject buyChat(StubServer.Req r, User me) {
        User to = user(num(r, "toUserViewId"));
        if (to.blacklist.contains(me.viewId)) {
            return fail(403, "对方已将你加入黑名单");
        }
        if (!chatAble(me, to) && !pay(me, CHAT_PRICE, "chat:" + to.viewId)) {
            return fail(402, "余额不足");
        }
        return ok(obj("able", true));
    }

    private static JSONObject authVideo(StubServer.Req r, User me) {
        User to = user(num(r, "toUserViewId"));
        if (to.videoViewId == 0 || to.videoViewId != num(r, "videoViewId")) {
            return fail(404, "视频不存在");
        }
        boolean able = to == me || me.bought.contains("video:" + to.videoViewId);
        return ok(obj("able", able, "balance", me.balance, "price", VIDEO_PRICE,
                "msg", able ? "" : "观看视频需要 " + VIDEO_PRICE + " 金币，当前余额 " + me.balance + " 金币",
                "timestamp", timestamp(), "url", able ? to.videoUrl : ""));
    }

    private static JSONObject buyVideo(StubServer.Req r, User me) {
        User to = user(num(r, "toUserViewId"));
        if (to.videoViewId == 0 || to.videoViewId != num(r, "videoViewId")) {
            return fail(404, "视频不存在");
        }
        if (to != me && !me.bought.contains("video:" + to.videoViewId) && !pay(me, VIDEO_PRICE, "video:" + to.videoViewId)) {
            return fail(402, "余额不足");
        }
        return ok(obj("url", to.videoUrl));
    }

    private static JSONObject videoInfo(StubServer.Req r, User me) {
        User to = user(num(r, "toUserViewId"));
        return ok(obj("videoViewId", to.videoViewId, "url", to == me ? to.videoUrl : "", "status", String.valueOf(to.videoStatus)));
    }

    private static JSONObject postVideo(StubServer.Req r, User me) {
        if (r.param("videoUrl") == null || r.param("videoUrl").isEmpty()) {
            return fail(400, "参数错误");
        }
        me.videoUrl = r.param("videoUrl");
        me.videoViewId = nextId++;
        me.videoStatus = 1;
        return ok(obj());
    }

    private static JSONObject withdraw(User me) {
        if (me.balance < WITHDRAW_MIN) {
            return fail(400, "余额不足，无法提现");
        }
        int yuan = me.balance / 10;
        me.balance -= yuan * 10;
        System.out.println("user " + me.viewId + " withdrew " + yuan + " yuan");
        return ok(obj("balanceMsg", String.valueOf(me.balance), "withdrawMsg", "可提现 " + me.balance / 10 + " 元",
                "msg", "已申请提现 " + yuan + " 元，预计1-3个工作日到账"));
    }

    static List<JSONObject> chargePackages() {
        return Arrays.asList(obj("id", 1, "corn", 60, "price", 6, "desc", "60金币"), obj("id", 2, "corn", 300, "price", 30, "desc", "300金币"),
                obj("id", 3, "corn", 980, "price", 98, "desc", "980金币"));
    }

    static List<JSONObject> vipPackages() {
        return Arrays.asList(obj("id", 11, "level", 1, "price", 30, "desc", "白银会员 1个月"), obj("id", 12, "level", 2, "price", 98, "desc", "黄金会员 1个月"),
                obj("id", 13, "level", 3, "price", 198, "desc", "钻石会员 1个月"));
    }

    /** Billing stand-in: the order is known but never paid, so nothing is granted. */
    private static JSONObject payOrder(StubServer.Req r, User me) {
        long id = num(r, "packageId");
        if (chargePackages().stream().noneMatch(p -> p.getLongValue("id") == id) && vipPackages().stream().noneMatch(p -> p.getLongValue("id") == id)) {
            return fail(404, "套餐不存在");
        }
        System.out.println("billing: order for package " + id + " by user " + me.viewId + " left unpaid");
        return fail(402, "支付未完成（未付款）");
    }

    // ---- questions ----

    private static JSONObject postQuestion(StubServer.Req r, User me) {
        if (r.param("question") == null || r.param("question").isEmpty()) {
            return fail(400, "请输入问题");
        }
        long id = nextId++;
        questions.put(id, obj("id", id, "owner", me.viewId, "question", r.param("question"), "answers", String.valueOf(r.param("answers"))));
        return ok(obj("id", id, "question", r.param("question"), "answers", String.valueOf(r.param("answers"))));
    }

    private static JSONObject questionConfig(StubServer.Req r, User me) {
        JSONObject q = questions.get(num(r, "questionId"));
        if (q == null || q.getLongValue("owner") != me.viewId) {
            return fail(404, "问题不存在");
        }
        q.put("answer", r.param("answer"));
        System.out.println("question " + q.get("id") + " of " + me.viewId + " answered " + r.param("answer"));
        return ok(obj());
    }

    // ---- chat sessions and messages (the socket is ChatSocket) ----

    static JSONObject sessionJson(Session s, User me) {
        JSONObject o = obj("view_id", s.id, "type", s.type);
        JSONObject extension = new JSONObject(true);
        if (s.type == 3) {
            User other = users.get(s.members.stream().filter(id -> id != me.viewId).findFirst().orElse(me.viewId));
            o.putAll(obj("title", other.get("nickname"), "avatar", other.get("avatar"), "target_view_id", other.viewId));
            extension.putAll(obj("extension_vip_level", other.vipLevel, "extension_gender", other.gender(), "extension_level", level(other)));
        } else {
            o.putAll(obj("title", s.title, "avatar", "", "target_view_id", 0));
            for (JSONObject m : s.messages) {
                JSONObject body = m.getJSONObject("body");
                if (body != null && body.getIntValue("type") == 21 && users.containsKey(m.getLong("appUserId"))) {
                    extension.put("notice", obj("userBrief", brief(users.get(m.getLong("appUserId"))), "time", m.get("time"),
                            "htmlContent", body.getString("htmlContent")).toJSONString());
                }
            }
        }
        o.put("extension", extension.toJSONString());
        JSONObject last = s.messages.isEmpty() ? null : s.messages.get(s.messages.size() - 1);
        JSONObject body = last == null || last.getJSONObject("body") == null ? new JSONObject() : last.getJSONObject("body");
        int type = last == null ? 0 : last.getIntValue("type");
        o.put("last_message", type == 2 ? "[图片]" : type == 3 ? "[官方推送]" : body.getString("content") == null ? "" : body.getString("content"));
        o.put("last_message_time", TIME.format(Instant.ofEpochMilli(last == null ? s.created : last.getLongValue("time"))));
        o.put("unread_count", me.pending.stream().filter(m -> s.id.equals(m.getString("sessionId"))).count());
        return o;
    }

    private static JSONObject p2pSession(StubServer.Req r, User me) {
        User to = user(num(r, "toUserViewId"));
        if (to == me) {
            return fail(400, "不能和自己聊天");
        }
        String key = Math.min(me.viewId, to.viewId) + "-" + Math.max(me.viewId, to.viewId);
        Session s = sessions.get(p2p.computeIfAbsent(key, k -> "P" + nextId++));
        if (s == null) {
            s = new Session(p2p.get(key), 3, "");
            s.members.add(me.viewId);
            s.members.add(to.viewId);
            sessions.put(s.id, s);
        }
        return ok(obj("session", sessionJson(s, me)));
    }

    private static JSONObject sessionInfo(String sid, User me) {
        Session s = sessions.get(sid);
        if (s == null || !s.members.contains(me.viewId)) {
            return fail(404, "会话不存在");
        }
        return ok(obj("session", sessionJson(s, me)));
    }

    private static JSONObject history(StubServer.Req r, String sid, User me) {
        Session s = sessions.get(sid);
        if (s == null || !s.members.contains(me.viewId)) {
            return fail(404, "会话不存在");
        }
        String cursor = r.params.getOrDefault("chatIdServer", "");
        long before = cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor);
        List<JSONObject> older = s.messages.stream().filter(m -> m.getLongValue("chatIdServer") < before).collect(Collectors.toList());
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject m : older.subList(Math.max(0, older.size() - 20), older.size())) {
            JSONObject out = m.clone();
            User sender = users.get(m.getLong("appUserId"));
            if (sender != null) {
                out.put("_extend", brief(sender));
            }
            page.add(out);
        }
        return ok(obj("messages", page));
    }

    private static JSONObject failed(String channel, User me) {
        if (byChannel.get(channel) != me) {
            return fail(403, "无权访问");
        }
        List<JSONObject> missed = new ArrayList<>(me.pending);
        me.pending.clear();
        return ok(obj("messages", missed));
    }

    private Api() {
    }
}
