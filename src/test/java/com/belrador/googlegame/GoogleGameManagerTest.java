/*
 * Tests Google Play Games sign-in, screens, scores and achievements through Function on a
 * Robolectric AppActivity. Each test clears GoogleGameManager's static instance and installs a
 * Play Services package, so sign-in starts from scratch. The account chooser is answered by
 * feeding a result back to the activity. Scores and unlocks are checked in Games' static
 * collections, keyed by account name, a slash and the id.
 */
package com.belrador.googlegame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.belrador.gamesdk.Function;
import com.google.android.gms.games.Games;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameManagerTest {
    final Function sdk = Function.getInstance();
    Activity act;
    final List<String> calls = new ArrayList<>();

    @Before
    public void start() {
        // Reset by reflection so a sign-in from an earlier test does not carry over.
        ReflectionHelpers.setStaticField(GoogleGameManager.class, "instance", null);
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registered as installed so sign-in starts the chooser; one test removes it to see that
        // nothing starts.
        shadowOf(act.getPackageManager()).installPackage(gms);
    }

    final googleGameLoginCallback callback = new googleGameLoginCallback() {
        public void onLoginSuccess(String name) { calls.add(name); }
        public void onLoginFail() { calls.add("fail"); }
    };

    IntentForResult started() {
        return shadowOf(act).getNextStartedActivityForResult();
    }

    /** The player picks the account in the chooser, or cancels with null. */
    void choose(String account) {
        IntentForResult chooser = started();
        // 9001 is the chooser's request code; the tests below expect 9003 for achievements and
        // 9004 for the leaderboard.
        assertEquals(9001, chooser.requestCode);
        // A cancel still carries an intent, with a null account name.
        shadowOf(act).receiveResult(chooser.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    void signIn() {
        sdk.GoogleGameLogin(act, callback);
        choose("p@example.com");
    }

    @Test
    public void beforeAnySignInTheScreensAnswerWithAToast() {
        sdk.openGoogleGameAchievements();
        // Without any sign-in the screen call only shows this toast.
        assertEquals("Google Play Games is not signed in or not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInAsTheChosenAccount() {
        signIn();
        assertEquals(List.of("p@example.com"), calls);
    }

    @Test
    public void cancelledChooserFailsAndNoPlayServicesDoesNothing() {
        sdk.GoogleGameLogin(act, callback);
        choose(null);
        assertEquals(List.of("fail"), calls);
        shadowOf(act.getPackageManager()).removePackage("com.google.android.gms");
        sdk.GoogleGameLogin(act, callback);
        // Without the package, sign-in starts no activity at all.
        assertNull(started());
    }

    @Test
    public void leaderboardOpensOnlyWithAnId() {
        signIn();
        sdk.openGoogleGameLeaderboard("b1");
        IntentForResult board = started();
        assertEquals(9004, board.requestCode);
        assertEquals("b1", board.intent.getStringExtra("leaderboardId"));
        sdk.openGoogleGameLeaderboard("");
        // An empty board id starts nothing.
        assertNull(started());
    }

    @Test
    public void achievementsSignInFirstWhenSignedOut() {
        signIn();
        // After logout, opening achievements runs the chooser again before the screen opens.
        sdk.ugameLogout();
        sdk.openGoogleGameAchievements();
        choose("p@example.com");
        assertEquals(9003, started().requestCode);
    }

    @Test
    public void scoreIsRecorded() {
        signIn();
        sdk.updateGoogleGameLeaderboardScore("b1", 500);
        // Scores are stored per account and board, so 500 lands under the chosen account name
        // followed by "/b1".
        assertEquals(500L, (long) Games.scores.get("p@example.com/b1"));
    }

    @Test
    public void unlockIsRecorded() {
        signIn();
        sdk.unlockGoogleGameAchievements("a1");
        assertTrue(Games.unlocked.contains("p@example.com/a1"));
    }

    @Test
    public void afterLogoutScoresAndUnlocksAreSkipped() {
        signIn();
        sdk.ugameLogout();
        sdk.updateGoogleGameLeaderboardScore("b1", 700);
        sdk.unlockGoogleGameAchievements("a2");
        // Both calls are skipped, so nothing is logged under the Games tag.
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
    }
}
