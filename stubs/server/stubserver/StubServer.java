/*
 * Stand-in for the app's servers, run as one local process: the API host over HTTPS (Api), the
 * Qiniu upload host, the image hosts and the h5 help pages over HTTP (WebHosts), and the chat push
 * host over WebSocket (ChatSocket). All state is kept in memory. This file holds the start-up and
 * a minimal HTTP/1.1 server: the JDK's HttpServer rejects the raw "{city}" that the app puts in a
 * query, so requests are read here as they come.
 *
 * System properties: stub.httpsPort (443), stub.httpPort (80), stub.wsPort (9810), stub.keyStore
 * (stubs/tls/server.p12), stub.keyStorePassword (changeit), stub.newestVersion / env
 * STUB_NEWEST_VERSION (the newest app version name; unset = whatever the app reports),
 * stub.apk (a file served as the newest APK).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One request as read off the socket. Header names are lower case. */
    static final class Req {
        String method, path, query = "", host = "";
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String param(String name) {
            return params.get(name);
        }
    }

    /** One response. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        InetAddress local = InetAddress.getByName("127.0.0.1");
        int httpsPort = Integer.getInteger("stub.httpsPort", 443);
        int httpPort = Integer.getInteger("stub.httpPort", 80);
        int wsPort = Integer.getInteger("stub.wsPort", 9810);

        char[] password = System.getProperty("stub.keyStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keyStore", "stubs/tls/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        serve("https", tls.getServerSocketFactory().createServerSocket(httpsPort, 50, local), Api::handle);
        serve("http", new ServerSocket(httpPort, 50, local), WebHosts::handle);
        ChatSocket chat = new ChatSocket(new InetSocketAddress(local, wsPort));
        chat.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        chat.start();
        System.out.println("stub server: https 127.0.0.1:" + httpsPort + ", http 127.0.0.1:" + httpPort
                + ", websocket (TLS) 127.0.0.1:" + wsPort);
    }

    private static void serve(String name, ServerSocket server, Handler handler) {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    POOL.execute(() -> exchange(socket, handler));
                } catch (IOException e) {
                    System.out.println(name + " accept failed: " + e);
                }
            }
        }, name);
        accept.start();
    }

    /** Reads one request, answers it and closes the connection. */
    private static void exchange(Socket socket, Handler handler) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            Req req = new Req();
            String[] parts = line.split(" ");
            req.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            req.path = q < 0 ? target : target.substring(0, q);
            req.query = q < 0 ? "" : target.substring(q + 1);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) {
                    req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
            }
            req.host = req.headers.getOrDefault("host", "").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            req.body = readBody(in, req.headers);
            parseForm(req.query, req.params);
            if (req.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            Res res;
            try {
                res = handler.handle(req);
            } catch (Exception e) {
                e.printStackTrace(System.out);
                res = new Res(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + res.status + (res.status == 200 ? " OK" : " Status") + "\r\n"
                    + "Content-Type: " + res.type + "\r\n"
                    + "Content-Length: " + res.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(req.method)) {
                out.write(res.body);
            }
            out.flush();
        } catch (Exception e) {
            System.out.println("connection dropped: " + e);
        }
    }

    /** A CRLF-terminated line, bytes read as UTF-8 (the app sends query values unencoded). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                // trailers
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
    }

    /** name=value pairs joined by '&'; values that don't URL-decode are kept raw. */
    static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
