/*
 * Stand-in for the plain-HTTP hosts the app reaches: Qiniu's form upload (upload.qiniu.com,
 * up.qiniu.com), the image hosts that serve what was uploaded (images.example, avatars.example,
 * cdn.app.example; "<key>_blur" is a blurred copy for private photos), the h5 help and legal pages
 * (/assets/h5/*.html) and the APK download that /checkupdate links to.
 */
package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONObject;

final class WebHosts {

    static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();
    static final List<String> IMAGE_HOSTS = Arrays.asList("images.example", "avatars.example", "cdn.app.example");
    static final List<String> PAGE_HOSTS = Arrays.asList("api.app.example", "help.app.example", "help.example", "api.example");

    static StubServer.Res handle(StubServer.Req r) throws Exception {
        StubServer.Res res = route(r);
        System.out.println(LocalTime.now().withNano(0) + " http " + r.method + " " + r.host + r.path + " -> " + res.status
                + " (" + res.body.length + " bytes)");
        return res;
    }

    private static StubServer.Res route(StubServer.Req r) throws Exception {
        boolean get = "GET".equals(r.method) || "HEAD".equals(r.method);
        if ((r.host.equals("upload.qiniu.com") || r.host.equals("up.qiniu.com")) && "POST".equals(r.method) && "/".equals(r.path)) {
            return upload(r);
        }
        if (IMAGE_HOSTS.contains(r.host) && get) {
            byte[] image = image(r.path.substring(1));
            return image == null ? notFound() : new StubServer.Res(200, contentType(image), image);
        }
        if (PAGE_HOSTS.contains(r.host) && get && r.path.startsWith("/assets/h5/")) {
            String page = page(r.path.substring("/assets/h5/".length()));
            return page == null ? notFound() : new StubServer.Res(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
        if ("api.app.example".equals(r.host) && get && r.path.matches("/apk/app-[\\w.]+\\.apk")) {
            String version = r.path.substring("/apk/app-".length(), r.path.length() - ".apk".length());
            return new StubServer.Res(200, "application/vnd.android.package-archive", apk(version));
        }
        return notFound();
    }

    private static StubServer.Res notFound() {
        return new StubServer.Res(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static StubServer.Res json(int status, JSONObject body) {
        return new StubServer.Res(status, "application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- Qiniu form upload: multipart fields key, token, file ----

    private static StubServer.Res upload(StubServer.Req r) throws Exception {
        Map<String, byte[]> form = multipart(r.body, r.headers.getOrDefault("content-type", ""));
        byte[] file = form.get("file");
        if (file == null) {
            return json(400, Api.obj("error", "file is empty"));
        }
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
        byte[] etag = new byte[21];
        // The hash is always 0x16 followed by one SHA-1 of the whole file, base64url-encoded. This
        // matches Qiniu's etag only for files up to 4 MB. Qiniu hashes larger files in 4 MB blocks
        // and uses a 0x96 prefix, so for those the hash differs from the real service.
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = Base64.getUrlEncoder().encodeToString(etag);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
        String refused = Api.checkUpToken(token, key);
        if (refused != null) {
            return json(401, Api.obj("error", refused));
        }
        STORE.put(key, file);
        System.out.println("stored upload " + key + " (" + file.length + " bytes)");
        return json(200, Api.obj("hash", hash, "key", key));
    }

    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> fields = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                fields.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            start = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- image hosts ----

    /** The stored bytes for a key; "<key>_blur" is made from "<key>" on first request. */
    static byte[] image(String key) throws IOException {
        byte[] stored = STORE.get(key);
        if (stored != null || !key.endsWith("_blur")) {
            return stored;
        }
        byte[] source = STORE.get(key.substring(0, key.length() - "_blur".length()));
        BufferedImage clear = source == null ? null : ImageIO.read(new ByteArrayInputStream(source));
        if (clear == null) {
            return null;
        }
        int w = clear.getWidth(), h = clear.getHeight();
        BufferedImage small = scale(clear, Math.max(1, w / 24), Math.max(1, h / 24));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scale(small, w, h), "jpg", out);
        STORE.put(key, out.toByteArray());
        return STORE.get(key);
    }

    private static BufferedImage scale(BufferedImage from, int w, int h) {
        BufferedImage to = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = to.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(from, 0, 0, w, h, null);
        g.dispose();
        return to;
    }

    static String contentType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    // ---- h5 pages ----

    private static String page(String name) {
        String[] text;
        switch (name) {
            case "user_help.html":
                text = new String[]{"使用帮助",
                        "登录：输入手机号获取短信验证码后登录，首次登录需完善昵称、性别和生日。",
                        "聊天：在附近的人或个人主页发起私聊；所有用户都在交友群中，可以直接群聊。",
                        "相册：可上传普通照片和私密照，私密照对他人显示为模糊图片，对方支付金币后可查看原图。",
                        "金币：查看私密照、视频和开启私聊会消耗金币；金币满" + Api.WITHDRAW_MIN + "可申请提现，10金币兑换1元。"};
                break;
            case "user_protocol.html":
                text = new String[]{"用户协议",
                        "一、使用本应用即表示您同意本协议。请妥善保管账号，因账号外借造成的损失由您自行承担。",
                        "二、您上传的照片、视频、文字须真实合法，不得含有违法、色情、暴力或侵犯他人权益的内容。",
                        "三、平台可对违规内容进行删除，对违规账号进行限制或封禁；您可以通过举报功能反馈违规行为。",
                        "四、金币及会员服务一经购买，按页面说明使用；未付款的订单不产生任何权益。"};
                break;
            case "user_help_lv.html":
                text = new String[]{"等级与会员说明",
                        "等级由资料完整度决定：每完善约四分之一的资料（含上传照片）提升一级，最高Lv5。",
                        "会员分为白银、黄金、钻石三档，会员可免费发起私聊，并在头像旁显示会员标识。",
                        "邀请他人完善资料前，请先上传自己的照片。"};
                break;
            case "validate_not_send.html":
                text = new String[]{"收不到验证码？",
                        "1. 请确认手机号填写正确，且手机信号良好。",
                        "2. 检查短信是否被手机安全软件拦截。",
                        "3. 等待60秒后重新获取验证码，验证码只能使用一次。"};
                break;
            default:
                return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + text[0] + "</title></head><body><h3>"
                + text[0] + "</h3>");
        for (int i = 1; i < text.length; i++) {
            html.append("<p>").append(text[i]).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- APK ----

    /** The file named by -Dstub.apk, else a small archive that names the version. */
    static byte[] apk(String version) throws IOException {
        String file = System.getProperty("stub.apk");
        if (file != null) {
            return Files.readAllBytes(Paths.get(file));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private WebHosts() {
    }
}
