/*
 * Exercises the chat Function singleton under Robolectric: login, addFriend, logout and the chat
 * screens it opens from AppActivity. The helpers turn its asynchronous outcomes into blocking
 * waits: login hands a callback that drops "success" or "fail" into a one-slot queue, and
 * addFriend polls ShadowLog until a message with the expected text appears. Names carry
 * System.nanoTime(), so each test starts with players not seen before. loginAnnAfterBob logs bob
 * in first so that he exists as a player, then logs ann in, leaving ann as the current user for
 * the calls that follow.
 */
package com.easemob.chatuidemo;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.telbetro.casual.Rat_Smash.R;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FunctionTest {
    /**
     * setup() creates, starts and resumes the activity; its shadow then records the activities
     * that the chat calls ask it to start.
     */
    AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
    Function chat = Function.getIntance();
    /**
     * JUnit builds a new instance for each test, so each test gets its own pair of fresh names.
     */
    String ann = "ann" + System.nanoTime(), bob = "bob" + System.nanoTime();

    String login(String uid, String psw) throws InterruptedException {
        // Capacity one keeps only the first outcome; a second callback would make add throw on the
        // full queue.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        chat.login(uid, psw, new Function.logincallback() {
            public void loginsuccess() { result.add("success"); }
            public void loginfail() { result.add("fail"); }
        });
        // Gives null when no callback arrives within 5 seconds, so the caller's assertEquals fails
        // instead of hanging.
        return result.poll(5, TimeUnit.SECONDS);
    }

    /** addFriend, waiting for its thread to log the outcome. */
    void addFriend(String name, String logged) throws InterruptedException {
        chat.addFriend(name);
        // Searches every log line so far, not only new ones, so a matching line logged earlier in
        // the same test also ends the wait.
        for (int i = 0; ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(logged)); i++) {
            // Fails after 500 rounds of 10 ms, about 5 seconds, with the awaited text as the
            // message.
            assertTrue(logged, i < 500);
            Thread.sleep(10);
        }
    }

    void loginAnnAfterBob() throws InterruptedException {
        assertEquals("success", login(bob, "pw"));
        assertEquals("success", login(ann, "pw"));
    }

    Activity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void loginRegistersNewPlayersAndRefusesAWrongPassword() throws Exception {
        assertEquals("success", login(ann, "pw1"));
        assertEquals("fail", login(ann, "other"));
        assertEquals("success", login(ann, "pw1"));
    }

    @Test
    public void addFriendAddsRegisteredPlayersAndOnlyLogsUnknownOnes() throws Exception {
        loginAnnAfterBob();
        addFriend(bob, ann + " added " + bob);
        // The "x" prefix yields a name that was never logged in, so no player with it exists.
        addFriend("x" + bob, "user not found: x" + bob);
    }

    @Test
    public void chatScreenListsContactsAndOpensTheConversation() throws Exception {
        loginAnnAfterBob();
        addFriend(bob, " added ");
        chat.showChatForm(app);
        // showChatForm only asks AppActivity to start the contacts screen; the test builds that
        // screen itself from the recorded intent.
        ListView contacts = open(shadowOf(app).getNextStartedActivity()).findViewById(R.id.list);
        assertEquals(1, contacts.getCount());
        assertEquals(bob, contacts.getItemAtPosition(0));
        contacts.performItemClick(null, 0, 0);
        assertEquals(bob, shadowOf(app).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void chatWithAPlayerSendsTextsAndAnswersTheRequest() throws Exception {
        loginAnnAfterBob();
        chat.chatWithA(app, bob, 7);
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        Activity conversation = open(started.intent);
        ((EditText) conversation.findViewById(R.id.text)).setText("hello");
        conversation.findViewById(R.id.send).performClick();
        // The sent text becomes the first row, prefixed with the logged-in user's name.
        assertEquals(ann + ": hello", ((ListView) conversation.findViewById(R.id.list)).getItemAtPosition(0));
        conversation.finish();
        // Finishing the conversation hands back the peer's id as the result.
        assertEquals(bob, shadowOf(conversation).getResultIntent().getStringExtra("userId"));
    }

    @Test
    public void logoutRefusesAddFriendUntilTheNextLogin() throws Exception {
        loginAnnAfterBob();
        chat.logout();
        // After logout addFriend only logs "not logged in"; the later login makes the same call
        // succeed.
        addFriend(bob, "not logged in");
        assertEquals("success", login(ann, "pw"));
        addFriend(bob, ann + " added " + bob);
    }
}
