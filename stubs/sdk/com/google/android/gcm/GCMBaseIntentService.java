/* Stand-in for the base service of Google's GCM client library (not served). */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction(), error = intent.getStringExtra("error");
        // A recoverable error makes it register again at once, whereas the library retries after a
        // growing backoff delay.
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            if (intent.hasExtra("registration_id")) onRegistered(this, intent.getStringExtra("registration_id"));
            else if (intent.hasExtra("unregistered")) onUnregistered(this, intent.getStringExtra("unregistered"));
            else if (!"SERVICE_NOT_AVAILABLE".equals(error)) onError(this, error);
            else if (onRecoverableError(this, error)) GCMRegistrar.register(this, senderIds);
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type")))
                onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
            else onMessage(this, intent);
        }
    }

    protected abstract void onRegistered(Context c, String id);
    protected abstract void onUnregistered(Context c, String id);
    protected abstract void onMessage(Context c, Intent intent);
    protected abstract void onDeletedMessages(Context c, int total);
    public abstract void onError(Context c, String error);

    protected boolean onRecoverableError(Context c, String error) {
        return true;
    }
}
