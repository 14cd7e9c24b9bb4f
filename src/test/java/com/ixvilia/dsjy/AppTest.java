package com.ixvilia.dsjy;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubhost.ServerProcess;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs under Robolectric against the stand-in server (a process of its
 * own). Other users are registered through the server's API, as another phone would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /** A user known to the server. */
    public static class Account {
        public String phone, token, channelId, nickname;
        public long viewId;
        public int gender;
    }

    @BeforeClass
    public static void server() {
        ServerProcess.ensureStarted();
        // Resolve every stand-in name once and keep it for good: a lookup in stubs/hosts that fails
        // on an interrupted thread would otherwise be remembered as unknown for 10 s.
        java.security.Security.setProperty("networkaddress.cache.ttl", "-1");
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(System.getProperty("jdk.net.hosts.file")))) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    java.net.InetAddress.getByName(line.trim().split("\\s+")[1]);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tests share one process: drop what the app keeps process-wide (chat socket, open database). */
    @org.junit.After
    public void forgetProcess() {
        com.ixvilia.dsjy.service.WebSocketService.closeWebSocket();
        com.ixvilia.dsjy.util.DatabaseUtils.clearInstance();
    }

    /** Another user's phone on the chat socket, as a plain WebSocket client. */
    public static class Peer extends org.java_websocket.client.WebSocketClient {
        public final java.util.concurrent.BlockingQueue<JSONObject> received = new java.util.concurrent.LinkedBlockingQueue<>();

        public Peer(Account a) throws InterruptedException {
            super(java.net.URI.create("wss://im.chat.example:9810/wpush?channel_id=" + a.channelId + "&version_code=1"),
                    new org.java_websocket.drafts.Draft_6455(java.util.Collections.emptyList(),
                            java.util.Collections.singletonList(new org.java_websocket.protocols.Protocol("chat"))));
            if (!connectBlocking(10, TimeUnit.SECONDS)) {
                fail("chat socket refused " + a.nickname);
            }
        }

        /** Sends a text message into a session and returns it. */
        public JSONObject say(String sessionId, String text) {
            JSONObject msg = JSON.parseObject("{\"type\":1,\"appKey\":\"dashu\",\"status\":1}");
            msg.put("body", JSON.parseObject("{}").fluentPut("content", text));
            msg.put("chatId", "p" + System.nanoTime());
            msg.put("sessionId", sessionId);
            msg.put("time", System.currentTimeMillis());
            send(msg.toJSONString());
            return msg;
        }

        /** The next message the server relayed to this user (fails after 15 s). */
        public JSONObject next() throws InterruptedException {
            JSONObject m = received.poll(15, TimeUnit.SECONDS);
            if (m == null) {
                fail("nothing received");
            }
            return m;
        }

        @Override public void onOpen(org.java_websocket.handshake.ServerHandshake h) { }
        @Override public void onMessage(String text) { received.add(JSON.parseObject(text)); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }

    /** Runs the main looper while the app's worker threads (Volley, socket, uploads) work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Points the app's uploads at a host name that does not resolve, as a lost network would. */
    public static void failUploads() throws ReflectiveOperationException {
        java.lang.reflect.Field uploads = XApplication.class.getDeclaredField("uploadManager");
        uploads.setAccessible(true);
        uploads.set(null, new com.qiniu.android.storage.UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                .zone(new com.qiniu.android.common.Zone("upload.invalid")).build()));
    }

    /** Runs an action that opens a dialog (the loading view), and waits until that dialog has closed. */
    public static void untilLoadingCloses(Runnable action) {
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        action.run();
        waitFor("the loading view to close", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != before && !d.isShowing();
        });
    }

    /** A new, unused phone number. */
    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** The last code the server's SMS stand-in sent to that phone, or null. */
    public static String smsCode(String phone) {
        Matcher m = Pattern.compile("SMS to " + phone + ": code (\\d+)").matcher(ServerProcess.log());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Registers a user with a finished profile and a device, through the server's API. */
    public static Account register(String nickname, int gender) {
        Account a = new Account();
        a.phone = newPhone();
        a.nickname = nickname;
        a.gender = gender;
        api(null, "POST", "/sms/code", "phone", a.phone);
        JSONObject user = api(null, "POST", "/sms/login", "phone", a.phone, "code", smsCode(a.phone));
        a.viewId = user.getLongValue("viewId");
        a.token = user.getString("token");
        api(a, "POST", "/user/modify", "nickname", nickname, "gender", String.valueOf(gender),
                "birthday", "1990-01-01", "avatar", "", "inviteCode", "");
        a.channelId = api(a, "POST", "/v2/device", "deviceId", "d" + a.viewId, "os", "1").getString("channelId");
        return a;
    }

    /** Stores a user on this device as the app does after a login with a finished profile. */
    public static void signIn(Account a) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        SharedPrefrenceUtil.putLong(c, "viewId", a.viewId);
        SharedPrefrenceUtil.putString(c, "token", a.token);
        SharedPrefrenceUtil.putString(c, "nickname", a.nickname);
        SharedPrefrenceUtil.putInt(c, "my_gender", a.gender);
        SharedPrefrenceUtil.putBoolean(c, "my_setting", true);
        SharedPrefrenceUtil.putString(c, "channelId", a.channelId);
        XApplication.setUser(null);
        com.ixvilia.dsjy.util.DatabaseUtils.clearInstance();
    }

    /** Calls the stand-in API as that user (null: no login) and returns its data; fails on an error. */
    public static JSONObject api(Account who, String method, String path, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            boolean get = "GET".equals(method);
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.app.example" + path
                    + (get && form.length() > 0 ? "?" + form : "")).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", who == null ? "token=;viewId=0"
                    : "token=" + who.token + ";viewId=" + who.viewId + ";os=1;appName=2;versionCode=1");
            if (!get) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (answer.getIntValue("code") != com.ixvilia.dsjy.model.AmayaRequest.CODE_SUCCESS) {
                    throw new AssertionError(path + ": " + answer);
                }
                Object data = answer.get("data");
                return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
