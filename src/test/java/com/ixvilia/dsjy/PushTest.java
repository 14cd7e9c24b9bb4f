/*
 * Broadcasts stub Getui and MiPush result intents to the app's receivers and checks their effects.
 * It checks the static PushUtil.PUSH_CONNECT_STATUS, the alias bound to the account's channelId,
 * and whether a forced WebSocketService start is requested. broadcast limits delivery to the app
 * package and idles the main looper, so the receivers have run before each assertion.
 * socketsOpened counts socket openings from the server log, letting the Getui test prove that a
 * forced start reconnects.
 */
package com.ixvilia.dsjy;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.ixvilia.dsjy.service.WebSocketService;
import com.ixvilia.dsjy.util.PushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import stubhost.ServerProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push results (Getui, MiPush) set the push state, bind the alias and revive the chat socket. */
public class PushTest extends AppTest {

    private static void broadcast(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service start a receiver asked for: WebSocketService, forced. */
    private static Intent forcedStart() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WebSocketService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("force", false));
        return started;
    }

    private static int socketsOpened(Account a) {
        // split with limit -1 keeps trailing empty pieces, so the count is pieces minus one; for
        // example, two occurrences give three pieces and a count of 2.
        return ServerProcess.log().split(" channel " + a.channelId + " ", -1).length - 1;
    }

    @Test
    public void getuiConnectsBindsAndForcesReconnect() throws Exception {
        Account me = register("推送甲", 1);
        signIn(me);
        PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_CONNECTING;
        // Action 10007 marks the connection up and sets the alias without asking for a service
        // start.
        broadcast(new Intent("com.igexin.sdk.action.stub").putExtra("action", 10007));
        assertEquals(PushUtil.PUSH_CONNECT_STATUS_CONNECTED, PushUtil.PUSH_CONNECT_STATUS);
        assertEquals(me.channelId, PushManager.getInstance().alias);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Creating the service opens the first socket, so the log count becomes 1.
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create();
        waitFor("socket open", WebSocketService::isWebSocketOpened);
        broadcast(new Intent("com.igexin.sdk.action.stub").putExtra("action", 10001));
        Intent started = forcedStart();
        Thread.sleep(1600); // the service ignores starts within 1.5 s of the last
        // Delivers the requested intent as start id 2 with no flags.
        service.withIntent(started).startCommand(0, 2);
        waitFor("a new socket", () -> socketsOpened(me) == 2 && WebSocketService.isWebSocketOpened());
        service.destroy();
    }

    @Test
    public void miPushResultsSetTheState() {
        Account me = register("推送乙", 1);
        signIn(me);
        // The Xiaomi manufacturer routes registration through MiPush.
        ShadowBuild.setManufacturer("Xiaomi");
        PushUtil.PUSH_CONNECT_STATUS = PushUtil.PUSH_CONNECT_STATUS_CONNECTING;
        Intent result = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        // A successful registration sets the alias but leaves the status at connecting until the
        // alias result arrives.
        broadcast(result.putExtra("command", "register").putExtra("resultCode", 0L));
        assertEquals(me.channelId, MiPushClient.alias);
        assertEquals(PushUtil.PUSH_CONNECT_STATUS_CONNECTING, PushUtil.PUSH_CONNECT_STATUS);
        // The same intent is reused, so resultCode 0 carries over and only the command changes.
        broadcast(result.putExtra("command", "set-alias"));
        assertEquals(PushUtil.PUSH_CONNECT_STATUS_CONNECTED, PushUtil.PUSH_CONNECT_STATUS);

        // a failed registration starts over: not connected, so push is initialised again
        broadcast(result.putExtra("command", "register").putExtra("resultCode", 70000001L));
        assertEquals(PushUtil.PUSH_CONNECT_STATUS_CONNECTING, PushUtil.PUSH_CONNECT_STATUS);

        // an arrived notification revives the chat socket
        broadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED"));
        forcedStart();
    }
}
