/*
 * Stand-in for the chat push host wss://im.chat.example:9810/wpush?channel_id=..&version_code=..
 * The channel id (handed out by /v2/device) names the user. Each text frame is one ChatMsg: it
 * gets a server id (chatIdServer) and goes to every open socket of every member of its session,
 * the sender included; members with no open socket find it in /chat/app/message/failed. Pings
 * are answered by the library; clients are never dropped for missing pongs.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.InetSocketAddress;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

final class ChatSocket extends WebSocketServer {

    /** Open sockets by user; guarded by Api.LOCK. */
    private final Map<Long, Set<WebSocket>> open = new HashMap<>();

    ChatSocket(InetSocketAddress address) {
        super(address, Collections.singletonList(new Draft_6455(Collections.emptyList(),
                Arrays.<IProtocol>asList(new Protocol("chat"), new Protocol("")))));
        setConnectionLostTimeout(0);
        setReuseAddr(true);
    }

    private static void log(String text) {
        System.out.println(LocalTime.now().withNano(0) + " ws " + text);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        Map<String, String> params = new HashMap<>();
        int q = resource.indexOf('?');
        StubServer.parseForm(q < 0 ? "" : resource.substring(q + 1), params);
        synchronized (Api.LOCK) {
            Api.User user = resource.startsWith("/wpush") ? Api.byChannel.get(params.get("channel_id")) : null;
            if (user == null) {
                log("refused " + resource);
                conn.close(CloseFrame.POLICY_VALIDATION, "unknown channel");
                return;
            }
            conn.setAttachment(user);
            open.computeIfAbsent(user.viewId, k -> new LinkedHashSet<>()).add(conn);
            user.lastSeen = System.currentTimeMillis();
            log("open user " + user.viewId + " channel " + params.get("channel_id") + " version " + params.get("version_code"));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (Api.LOCK) {
            Api.User user = conn.getAttachment();
            if (user != null && open.containsKey(user.viewId)) {
                open.get(user.viewId).remove(conn);
                log("closed user " + user.viewId + " (" + code + ")");
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (Api.LOCK) {
            Api.User sender = conn.getAttachment();
            JSONObject msg;
            try {
                msg = JSON.parseObject(text);
            } catch (Exception e) {
                log("not a message from " + sender.viewId + ": " + text);
                return;
            }
            Api.Session session = Api.sessions.get(msg.getString("sessionId"));
            if (session == null || !session.members.contains(sender.viewId)) {
                log("dropped message of " + sender.viewId + " for session " + msg.getString("sessionId") + ": not a member");
                return;
            }
            sender.lastSeen = System.currentTimeMillis();
            for (JSONObject known : session.messages) {
                if (msg.getString("chatId") != null && msg.getString("chatId").equals(known.getString("chatId"))) {
                    send(sender.viewId, known.toJSONString());
                    return;
                }
            }
            if (session.type == 3) {
                Api.User other = Api.users.get(session.members.stream().filter(id -> id != sender.viewId).findFirst().orElse(sender.viewId));
                if (!Api.chatAble(sender, other)) {
                    log("dropped message of " + sender.viewId + " to " + other.viewId + ": chat not unlocked");
                    return;
                }
            }
            msg.put("appUserId", sender.viewId);
            msg.put("chatIdServer", String.valueOf(Api.nextChatId++));
            if (msg.getLong("time") == null) {
                msg.put("time", System.currentTimeMillis());
            }
            session.messages.add(msg);
            String out = msg.toJSONString();
            int delivered = 0, kept = 0;
            for (long member : session.members) {
                if (send(member, out)) {
                    delivered++;
                } else {
                    Api.users.get(member).pending.add(msg);
                    kept++;
                }
            }
            log("message " + msg.get("chatIdServer") + " from " + sender.viewId + " in " + session.id + ": sent to "
                    + delivered + " user(s), kept for " + kept);
        }
    }

    /** Sends to every open socket of a user; false when there is none. */
    private boolean send(long viewId, String text) {
        Set<WebSocket> sockets = open.getOrDefault(viewId, Collections.emptySet());
        sockets.removeIf(s -> !s.isOpen());
        for (WebSocket s : sockets) {
            try {
                s.send(text);
            } catch (WebsocketNotConnectedException e) {
                log("socket of user " + viewId + " closed while sending");
            }
        }
        return !sockets.isEmpty();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        log("error: " + ex);
    }

    @Override
    public void onStart() {
        log("listening on " + getAddress());
    }
}
