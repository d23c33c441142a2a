/* Stand-in for Facebook SDK 3.x: WebDialog; showing posts its params to the Graph (see Request). */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import com.facebook.*;

public class WebDialog {
    public interface OnCompleteListener { void onComplete(Bundle values, FacebookException error); }

    Session session;
    String path;
    Bundle params;
    OnCompleteListener listener;

    /**
     * No web view opens, so the user never sees, edits or cancels the post before it is made.
     */
    public void show() {
        new Request(session, path, params, HttpMethod.POST, r -> {
            Bundle values = new Bundle();
            if (r.getError() == null) values.putString(path.equals("me/feed") ? "post_id" : "request", (String) r.getGraphObject().getProperty("id"));
            listener.onComplete(values, r.getError());
        }).executeAsync();
    }

    public static class Builder<CONCRETE extends Builder<?>> extends WebDialog {
        Builder(Session session, String path, Bundle params) {
            this.session = session;
            this.path = path;
            this.params = params;
        }

        @SuppressWarnings("unchecked")
        public CONCRETE setOnCompleteListener(OnCompleteListener listener) { this.listener = listener; return (CONCRETE) this; }
        public WebDialog build() { return this; }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle params) { super(session, "me/feed", params); }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle params) { super(session, "me/apprequests", params); }
    }
}
