/* Stand-in for the registrar of Google's GCM client library (not served). */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Only register is here; the library's GCMRegistrar also keeps the registration id and offers
 * getRegistrationId, unregister and checkDevice.
 */
public final class GCMRegistrar {
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(intent.putExtra("sender", String.join(",", senderIds)));
    }
}
