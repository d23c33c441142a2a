/*
 * Drives the SDK's Facebook features on a Robolectric AppActivity. The Graph replies come from a
 * JSON map of paths to answers, written to a temp file and named by the facebook.graph system
 * property. Each start launches a fresh activity, optionally with a launch URI and extra installed
 * packages. The tests then call Function entry points and check what reached the callbacks, the
 * "Facebook" and "Unity" logs, the toasts and the intents the activity started. Login and dialog
 * results are compared in the order they were added to got.
 */
package com.belrador.fb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.belrador.fb.FacebookClass.FacebookDialogCallback;
import com.belrador.gamesdk.Function;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Describes user 10 named Ann, one business id 77 for app 5, and one friend 11. Login reports
     * these as "10Ann[{appid=5, fbid=77}]" followed by the friends list [{"id":11}].
     */
    static final String GRAPH = "{me:{id:10,name:Ann},'me/ids_for_business':{data:[{id:77,app:{id:5}}]},'me/friends':{data:[{id:11}]}}";
    final List<Object> got = new ArrayList<>();
    /**
     * Records each dialog result as "ok postId", such as "true p9".
     */
    final FacebookDialogCallback callback = (ok, postId) -> got.add(ok + " " + postId);
    final FacebookLoginCallback login = new FacebookLoginCallback() {
        public void LoginSuccess(String id, String name, String extra, List<HashMap<String, String>> ids) { got.add(id + name + ids); }
        public void LoginFail() { got.add("fail"); }
    };

    /**
     * The launch URI for the next start; when it is null, the intent carries no data.
     */
    Uri launch;

    ShadowActivity start(String graph, String... apps) throws Exception {
        // Each start writes a new file and points the property at it, so a test can change the
        // replies between starts.
        System.setProperty("facebook.graph", Files.writeString(Files.createTempFile("graph", ".json"), graph).toString());
        AppActivity app = Robolectric.buildActivity(AppActivity.class, new Intent(null, launch)).setup().get();
        // Packages are added after setup, so only the calls made afterwards see them.
        for (String name : apps) shadowOf(app.getPackageManager()).addPackage(name);
        return shadowOf(app);
    }

    String logs(String tag) {
        // Idles the main looper first so posted callbacks and log lines have arrived; the tests
        // call logs("") only for this idling.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg + "\n").collect(Collectors.joining());
    }

    @Test
    public void loginAndLogout() throws Exception {
        start(GRAPH);
        Function.getInstance().FbLogin(login, got::add);
        logs("");
        Function.getInstance().ugameLogout();
        Function.getInstance().FbLogin(login, got::add);
        logs("");
        // Logging out and in again reports the same user and friends a second time.
        assertEquals("[10Ann[{appid=5, fbid=77}], [{\"id\":11}], 10Ann[{appid=5, fbid=77}], [{\"id\":11}]]", got.toString());
    }

    @Test
    public void loginFails() throws Exception {
        // Each of these four graphs must end in LoginFail: an empty map, an error for me, an empty
        // business id list, and no business ids at all.
        for (String graph : new String[] {"{}", "{me:{error:expired}}", "{me:{},'me/ids_for_business':{data:[]}}", "{me:{}}"}) {
            start(graph);
            Function.getInstance().FbLogin(login, null);
            logs("");
        }
        assertEquals("[fail, fail, fail, fail]", got.toString());
    }

    @Test
    public void launchAppRequest() throws Exception {
        launch = Uri.parse("https://game.example/?request_ids=111,222");
        // Request 111 names sender 20, so the app request is logged from 20 to the signed-in user
        // 10, and the request is then deleted. The first Facebook log line comes before the
        // delete.
        start("{'111':{from:{id:20}}," + GRAPH.substring(1));
        Function.getInstance().FbLogin(login, got::add);
        assertEquals("app request from 20 to 10\n", logs("Unity"));
        assertEquals("graph delete 111 {\"from\":{\"id\":20}}", logs("Facebook").split("\n")[1]);
        // This request has no sender. No new Unity line appears, since the earlier one is still
        // the only line, yet the request is still deleted.
        start("{'111':{message:hi}," + GRAPH.substring(1));
        Function.getInstance().FbLogin(login, got::add);
        assertEquals("app request from 20 to 10\n", logs("Unity"));
        assertTrue(logs("Facebook").contains("graph delete 111 {\"message\":\"hi\"}"));
    }

    @Test
    public void shareLink() throws Exception {
        start(GRAPH);
        // Without the Facebook app installed, the share becomes a Graph post to me/feed, logged
        // after activateApp.
        Function.getInstance().shareFB("n", "cap", "desc", "", "", callback);
        assertEquals("graph post me/feed {\"id\":\"me_feed_1\",\"description\":\"desc\",\"name\":\"n\",\"caption\":\"cap\"}", logs("Facebook").split("\n")[1]);
        ShadowActivity phone = start(GRAPH, "com.facebook.katana");
        Function.getInstance().shareFB("n", "cap", "desc", "", "", callback);
        logs("");
        Intent share = phone.getNextStartedActivityForResult().intent;
        // -1 is RESULT_OK; the result with completionGesture post and postId p9 reaches the
        // callback as "true p9".
        phone.receiveResult(share, -1, new Intent().putExtra("completionGesture", "post").putExtra("postId", "p9"));
        assertEquals("cap desc true p9", share.getStringExtra("caption") + " " + share.getStringExtra("description") + " " + got.get(1));
        Function.getInstance().shareFB("n", "cap", "desc", "", "", callback);
        logs("");
        // Result code 0 with no data reaches the callback as "false ".
        phone.receiveResult(phone.getNextStartedActivityForResult().intent, 0, null);
        assertEquals("false ", got.get(2));
    }

    @Test
    public void screenshotAndRequest() throws Exception {
        start(GRAPH);
        Function.getInstance().shareFB_Bitmap(null, callback);
        logs("");
        // Without the apps, both the image share and the request only show a toast; the null
        // bitmap is never used.
        assertEquals("No Facebook app to share the image.", ShadowToast.getTextOfLatestToast());
        Function.getInstance().sendRequsetFB("n", "cap", "desc", "", "", callback);
        assertEquals("No Facebook app to send the request.", ShadowToast.getTextOfLatestToast());
        ShadowActivity phone = start(GRAPH, "com.facebook.katana", "com.facebook.orca");
        Function.getInstance().shareFB_Bitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), callback);
        logs("");
        // With both apps installed, the image share carries one photo and the request is sent to
        // the orca package.
        assertEquals(1, phone.getNextStartedActivityForResult().intent.getIntExtra("photos", 0));
        Function.getInstance().sendRequsetFB("n", "cap", "desc", "", "", callback);
        assertEquals("com.facebook.orca", phone.getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void giftAndAppEvents() throws Exception {
        start(GRAPH);
        // The empty data of the first gift is left out of the post, while "{}" is sent as data;
        // post ids count up per path.
        Function.getInstance().sendGiftFb("hi", "");
        logs("");
        Function.getInstance().sendGiftFb("ho", "{}");
        assertEquals("activateApp com.telbetro.casual.Rat_Smash\ngraph post me/apprequests {\"id\":\"me_apprequests_1\",\"message\":\"hi\"}\n"
                + "graph post me/apprequests {\"id\":\"me_apprequests_2\",\"data\":\"{}\",\"message\":\"ho\"}\n", logs("Facebook"));
    }
}
