/* Stand-in for Facebook SDK 3.x: UiLifecycleHelper; create reads the Graph (see Request). */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.facebook.widget.FacebookDialog;
import org.json.JSONObject;
import java.nio.file.*;

public class UiLifecycleHelper {
    private FacebookDialog.PendingCall pendingCall;

    /**
     * Both arguments are ignored, so the callback is never added to the session as the SDK's
     * helper does.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {}

    public void onCreate(Bundle savedInstanceState) {
        String file = System.getProperty("facebook.graph");
        try {
            Request.graph = new JSONObject(file == null ? "{}" : Files.readString(Path.of(file)));
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
        Session.active = new Session();
    }

    public AppEventsLogger getAppEventsLogger() { return new AppEventsLogger(); }
    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) { this.pendingCall = pendingCall; }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        if (pendingCall == null) return;
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        if (resultCode == Activity.RESULT_OK) callback.onComplete(pendingCall, extras);
        else callback.onError(pendingCall, new FacebookOperationCanceledException("not completed"), extras);
        pendingCall = null;
    }
}
