package com.belrador.googlegame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.belrador.googlegame.GoogleGameManager.NextStep;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Google Play Games as com.belrador.gamesdk.Function calls it; the methods below repeat Function's. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGameManagerTest {
    Activity act;
    final List<String> calls = new ArrayList<>();

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(GoogleGameManager.class, "instance", null);
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(act.getPackageManager()).installPackage(gms);
    }

    void GoogleGameLogin(Activity act1) {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(act1) == ConnectionResult.SUCCESS) {
            GoogleGameManager.getInstance(act1).setCallback(new googleGameLoginCallback() {
                public void onLoginSuccess(String name) { calls.add(name); }
                public void onLoginFail() { calls.add("fail"); }
            });
            GoogleGameManager.getInstance(act1).Login();
        }
    }

    void ugameLogout() {
        GoogleGameManager.getInstance(null).Logout();
    }

    void openGoogleGameLeaderboard(String boardid) {
        GoogleGameManager.getInstance(null).setLeaderboardid(boardid);
        GoogleGameManager.getInstance(null).DoGoogleThing(NextStep.OpenLeadboard);
    }

    void updateGoogleGameLeaderboardScore(String boardid, long score) {
        GoogleGameManager.getInstance(null).setLeaderboardid(boardid);
        GoogleGameManager.getInstance(null).updateLoaderboardScore(score);
    }

    IntentForResult started() {
        return shadowOf(act).getNextStartedActivityForResult();
    }

    /** The player picks the account in the chooser, or cancels with null. */
    void choose(String account) {
        IntentForResult chooser = started();
        assertEquals(9001, chooser.requestCode);
        shadowOf(act).receiveResult(chooser.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    void signIn() {
        GoogleGameLogin(act);
        choose("p@example.com");
    }

    @Test
    public void signInAsTheChosenAccount() {
        signIn();
        assertEquals(List.of("p@example.com"), calls);
    }

    @Test
    public void cancelledChooserFailsAndNoPlayServicesDoesNothing() {
        GoogleGameLogin(act);
        choose(null);
        assertEquals(List.of("fail"), calls);
        shadowOf(act.getPackageManager()).removePackage("com.google.android.gms");
        GoogleGameLogin(act);
        assertNull(started());
    }

    @Test
    public void leaderboardOpensOnlyWithAnId() {
        signIn();
        openGoogleGameLeaderboard("b1");
        IntentForResult board = started();
        assertEquals(9004, board.requestCode);
        assertEquals("b1", board.intent.getStringExtra("leaderboardId"));
        openGoogleGameLeaderboard("");
        assertNull(started());
    }

    @Test
    public void achievementsSignInFirstWhenSignedOut() {
        signIn();
        ugameLogout();
        GoogleGameManager.getInstance(null).DoGoogleThing(NextStep.OpenAchievement);
        choose("p@example.com");
        assertEquals(9003, started().requestCode);
    }

    @Test
    public void scoreIsRecorded() {
        signIn();
        updateGoogleGameLeaderboardScore("b1", 500);
        assertEquals(500L, (long) Games.scores.get("p@example.com/b1"));
    }

    @Test
    public void unlockIsRecorded() {
        signIn();
        GoogleGameManager.getInstance(null).unlockAchievements("a1");
        assertTrue(Games.unlocked.contains("p@example.com/a1"));
    }

    @Test
    public void afterLogoutScoresAndUnlocksAreSkipped() {
        signIn();
        ugameLogout();
        updateGoogleGameLeaderboardScore("b1", 700);
        GoogleGameManager.getInstance(null).unlockAchievements("a2");
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
    }
}
