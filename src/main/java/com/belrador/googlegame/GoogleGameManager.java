/*
 * Signs the player in to Google Play Games through a GameHelper and opens the achievements and
 * leaderboard screens, keeping one shared instance. The constructor sets up the helper with a
 * listener and starts it. A request made while signed out is stored in nextStep, and a
 * user-initiated sign-in begins. The listener then performs that step once sign-in succeeds, or
 * reports failure through the login callback. Activity results for request codes 9001 and 9002
 * must be passed in through onActivityResult to reach the helper.
 */
package com.belrador.googlegame;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.GameHelper;
import com.belrador.gamesdk.UgameLog;

public class GoogleGameManager {
    private static GoogleGameManager instance = null;
    public Activity act;
    public GameHelper googleGame_mHelper;
    googleGameLoginCallback callback;
    private static String TAG="UgameSDK";
    /**
     * The action to take after sign-in. The listener acts only on OpenAchievement, OpenLeadboard
     * and LOGIN; NONE and GIVE_GIFT fall to its default branch and do nothing.
     */
    public enum NextStep {
        NONE, LOGIN, OpenAchievement, OpenLeadboard, GIVE_GIFT
    }
    /**
     * The pending step, set by Login or DoGoogleThing before sign-in starts and read by
     * onSignInSucceeded; null means nothing is pending.
     */
    NextStep nextStep;
    /**
     * Creates the instance from the first non-null activity. After that the argument is ignored,
     * so a later call with a different activity still gets the first one; before any creation, a
     * null activity yields null.
     */
    public static GoogleGameManager getInstance(Activity activity) {

        if (activity == null&&instance==null) {
            return null;
        }

        if (activity != null&&instance==null) {
           instance=new GoogleGameManager(activity);

        }
        return instance;
    }

    public GoogleGameManager(Activity activity) {
        act = activity;
        googleGame_mHelper = new GameHelper(act, 3);
        googleGame_mHelper.enableDebugLog(true);
        googleGame_mHelper.setPlusApiOptions(Plus.PlusOptions.builder().build());

        GameHelper.GameHelperListener gameHelperListener = new GameHelper.GameHelperListener() {

            @Override
            public void onSignInSucceeded() {
                // The account name read from the connected client is both logged and passed to the
                // login callback.
                String  userName=Plus.AccountApi.getAccountName(googleGame_mHelper.getApiClient());
                UgameLog.UgameSDKLog("谷歌游戏圈登陆成功:邮箱:" +userName);
                // The requested step runs once; it is cleared below so a later sign-in doesn't
                // repeat it.
                if (nextStep != null) {
                    switch (nextStep) {
                        case OpenAchievement:
                            OpenAchievements();
                            break;
                        case OpenLeadboard:
                            OpenLeaderboard();
                            break;
                        case LOGIN:
                            if (callback != null) {
                                callback.onLoginSuccess(userName);
                            }
                            break;
                        default:
                            break;
                    }
                    nextStep = null;
                }

            }

            @Override
            public void onSignInFailed() {
                UgameLog.UgameSDKLog("谷歌游戏圈登陆失败");
                // Failure goes to the callback whatever step was pending, and nextStep is not
                // cleared here, so a later successful sign-in still performs that step.
                if (callback != null) {
                    callback.onLoginFail();

                }
            }
        };
        googleGame_mHelper.setup(gameHelperListener);
        // Connect-on-start is turned off before onStart, so starting the helper doesn't sign in by
        // itself; a connection waits for beginUserInitiatedSignIn.
        googleGame_mHelper.setConnectOnStart(false);
        googleGame_mHelper.onStart(act);
    }

    public void setCallback(googleGameLoginCallback c) {
        callback = c;

    }

    public void Login() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the step and starting sign-in happen together on the UI thread, so
                // nextStep is in place before the listener can run.
                nextStep = NextStep.LOGIN;
                googleGame_mHelper.beginUserInitiatedSignIn();
            }
        });
    }

    public void onActivityResult(int request, int response, Intent data) {
        UgameLog.UgameSDKLog("onActivityResult" + request);
        // Only these two request codes go to the helper; results for the screens opened with 9003
        // and 9004 are only logged.
        if (request == 9001 ||
                request == 9002) {
            googleGame_mHelper.onActivityResult(request, response, data);
        }
    }

    /**
     * When already signed in, the screen opens at once. Otherwise the step is stored and sign-in
     * begins, and the listener opens the screen afterwards. Unlike Login, this path is not posted
     * to the UI thread.
     */
    public void DoGoogleThing(NextStep whatsnext) {
        if (googleGame_mHelper.isSignedIn()) { // GooglePlayServices 已经连接的
            UgameLog.UgameSDKLog("DoGoogleThing--isConnecting");
            switch (whatsnext) {
                case OpenAchievement:
                    OpenAchievements();
                    break;
                case OpenLeadboard:
                    OpenLeaderboard();
                    break;
                default:
                    break;
            }
        } else {
            UgameLog.UgameSDKLog("DoGoogleThing--NOTConnect");
            nextStep = whatsnext;
            googleGame_mHelper.beginUserInitiatedSignIn();
        }
    }

    public void OpenAchievements() {
        UgameLog.UgameSDKLog("打开成就页面");
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                act.startActivityForResult(
                        Games.Achievements.getAchievementsIntent(googleGame_mHelper.getApiClient()),
                        9003 );
            }
        });
    }

    public String Leaderboareid;

    public void setLeaderboardid(String id) {
        Leaderboareid = id;
    }

    public void OpenLeaderboard() {
        // The id comes from setLeaderboardid; while it is null or empty, only a log line is
        // written.
        if(Leaderboareid != null && !Leaderboareid.equals("")){
            UgameLog.UgameSDKLog("打开排行榜");
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleGame_mHelper.getApiClient(), Leaderboareid), 9004);

                }
            });
        }else {
            UgameLog.UgameSDKLog("谷歌排行榜ID为空");
        }
    }

    public void updateLoaderboardScore(long score) {
        // Scores and achievements are sent only while signed in; calls made while signed out are
        // dropped, not queued.
        if (googleGame_mHelper.isSignedIn()) {
            Games.Leaderboards.submitScore(googleGame_mHelper.getApiClient(), Leaderboareid, score);
        }
    }
    public void unlockAchievements(String Achievementsid){
        if (googleGame_mHelper.isSignedIn()) {
           Games.Achievements.unlock(googleGame_mHelper.getApiClient(), Achievementsid);
        }

    }
    public void Logout(){
        if (googleGame_mHelper.isSignedIn()) {
            googleGame_mHelper.signOut();
        }
    }

}
