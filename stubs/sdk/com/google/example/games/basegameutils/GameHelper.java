/*
 * Replacement for GameHelper of Google's BaseGameUtils sample code: signs in to the Google Play
 * services stand-in, asking for the account with Android's account chooser (request 9001).
 */
package com.google.example.games.basegameutils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    static final int RC_RESOLVE = 9001;
    final Activity activity;
    final GoogleApiClient client = new GoogleApiClient();
    GameHelperListener listener;
    Plus.PlusOptions plusOptions;
    boolean debug, connectOnStart = true;

    /**
     * The clients flags are ignored here, while the sample adds the APIs they name to its client.
     */
    public GameHelper(Activity activity, int clients) { this.activity = activity; }
    public void setup(GameHelperListener l) { listener = l; }
    public void enableDebugLog(boolean on) { debug = on; }
    public void setPlusApiOptions(Plus.PlusOptions options) { plusOptions = options; }
    public void setConnectOnStart(boolean on) { connectOnStart = on; }
    public GoogleApiClient getApiClient() { return client; }
    public boolean isSignedIn() { return client.isConnected(); }

    public void onStart(Activity a) {
        if (connectOnStart) beginUserInitiatedSignIn();
    }

    public void beginUserInitiatedSignIn() {
        if (client.isConnected()) {
            listener.onSignInSucceeded();
        } else {
            log("choosing an account");
            activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[] {"com.google"}, null, null, null, null), RC_RESOLVE);
        }
    }

    public void onActivityResult(int request, int response, Intent data) {
        if (request != RC_RESOLVE) return;
        if (response == Activity.RESULT_OK) {
            client.connect(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            log("connected as " + client.getAccountName());
            listener.onSignInSucceeded();
        } else {
            log("sign-in cancelled");
            listener.onSignInFailed();
        }
    }

    public void signOut() {
        log("signed out");
        client.disconnect();
    }

    void log(String line) {
        if (debug) Log.d("GameHelper", line);
    }
}
