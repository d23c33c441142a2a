/*
 * Tests GCMIntentService's registration state, its uploads to the game server and its handling of
 * pushed intents. A local HttpServer records every request URI in hits, and the http.proxyHost and
 * proxyPort properties send the JVM's plain-http connections through it; a request made through a
 * proxy carries the absolute URL, so hits holds the full address the service built. push builds a
 * c2dm intent with one or two string extras and runs it straight through handleIntent. regid is
 * static and persists between tests, which is why upload resets it first.
 */
package com.telbetro.casual.Rat_Smash;

import static com.telbetro.casual.Rat_Smash.GCMIntentService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.*;
import org.cocos2dx.cpp.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    static final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 sends the 200 answer with no body.
        s.createContext("/", e -> { hits.add("" + e.getRequestURI()); e.sendResponseHeaders(200, -1); e.close(); });
        s.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.getAddress().getPort());
    }

    static void push(String action, String key, String value, String... more) {
        Intent i = new Intent("com.google.android.c2dm.intent." + action).putExtra(key, value);
        // Only the first extra pair in more is used; any further words are ignored.
        if (more.length > 0) i.putExtra(more[0], more[1]);
        Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
    }

    static String md5(String s) throws Exception {
        // HexFormat.of() gives lower-case hex digits, matching the key in the expected URL.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes()));
    }

    @Test
    public void registration() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Starting AppActivity alone requests registration from the gsf package with SENDER_ID as
        // sender.
        assertEquals("#Intent;action=com.google.android.c2dm.intent.REGISTER;package=com.google.android.gsf;S.sender="
                + SENDER_ID + ";end", shadowOf(app).getNextStartedService().toUri(0));
        push("REGISTRATION", "registration_id", "r9");
        assertEquals("r9", regid);
        // Unregistering, a fatal error and a recoverable error each only log under "Unity"; (?s)
        // lets .* cross the line breaks between them.
        push("REGISTRATION", "unregistered", "com.telbetro.casual.Rat_Smash");
        push("REGISTRATION", "error", "ACCOUNT_MISSING");
        push("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        assertTrue(ShadowLog.getLogsForTag("Unity").toString().matches(
                "(?s).*Device unregistered.*Received error: ACCOUNT_MISSING.*Received recoverable error: SERVICE_NOT_AVAILABLE.*"));
        // After these pushes a further REGISTER request has been started.
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void upload() throws Exception {
        regid = "";
        uploadKeyAndUid(7, "k", "u1");
        push("REGISTRATION", "registration_id", "r9");
        uploadKeyAndUid(7, "k", "");
        uploadKeyAndUid(7, "k", null);
        uploadKeyAndUid(7, "k", "u1");
        // The key is the MD5 of gameid, uid, regid and secret joined, here "7"+"u1"+"r9"+"k" =
        // "7u1r9k".
        assertEquals(url + "/push/record.php?gameid=7&uid=u1&regid=r9&key=" + md5("7u1r9k"), hits.poll(5, TimeUnit.SECONDS));
        // No second request within 300 ms, so only the call with all values sent anything.
        assertNull(hits.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void removal() throws Exception {
        // An empty uid sends nothing, so only the u1 request is expected, keyed by MD5 of "7u1k".
        unregisterUID(7, "k", "");
        unregisterUID(7, "k", "u1");
        assertEquals(url + "/push/unrecord.php?gameid=7&uid=u1&key=" + md5("7u1k"), hits.poll(5, TimeUnit.SECONDS));
        assertNull(hits.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void messages() {
        push("RECEIVE", "title", "Hi", "body", "Come back");
        // The title and body pushed become the text of notification 0.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Hi: Come back", n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, n.icon);
        assertEquals("#Intent;launchFlags=0x24000000;component=com.telbetro.casual.Rat_Smash/org.cocos2dx.cpp.AppActivity;end",
                shadowOf(n.contentIntent).getSavedIntent().toUri(0)); // clear-top | single-top

        // A deleted_messages push is checked only through its log line.
        push("RECEIVE", "message_type", "deleted_messages", "total_deleted", "3");
        assertTrue(ShadowLog.getLogsForTag("Unity").toString().contains("Received deleted messages"));
    }
}
