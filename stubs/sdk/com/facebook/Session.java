/* Stand-in for Facebook SDK 3.x: Session; it opens when the Graph (see Request) holds "me". */
package com.facebook;

import android.app.Activity;
import android.os.*;
import java.util.*;

public class Session {
    public interface StatusCallback { void call(Session session, SessionState state, Exception exception); }

    public static class OpenRequest {
        List<String> permissions = List.of();
        StatusCallback callback;

        public OpenRequest(Activity activity) {}
        public OpenRequest setPermissions(List<String> permissions) { this.permissions = permissions; return this; }
        public OpenRequest setCallback(StatusCallback callback) { this.callback = callback; return this; }
    }

    static Session active;
    private SessionState state = SessionState.CREATED;
    private OpenRequest request;

    public static Session getActiveSession() { return active; }

    /**
     * allowLoginUI is ignored and no login screen is ever shown, unlike in the SDK.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        active = new Session();
        active.openForRead(new OpenRequest(activity).setCallback(callback));
        return active;
    }

    public void openForRead(OpenRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            state = Request.graph.has("me") ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
            this.request = request;
            request.callback.call(this, state, isOpened() ? null : new FacebookException("no user"));
        });
    }

    public boolean isOpened() { return state == SessionState.OPENED; }
    public boolean isClosed() { return state.ordinal() > 1; }
    public List<String> getPermissions() { return isOpened() ? request.permissions : List.of(); }
    /**
     * The status callback is not called here, though the SDK calls it on state changes.
     */
    public void closeAndClearTokenInformation() { state = SessionState.CLOSED; }
}
