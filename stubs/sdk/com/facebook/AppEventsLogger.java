/* Stand-in for Facebook SDK 3.x: AppEventsLogger; logs each event (tag Facebook). */
package com.facebook;

import android.content.Context;
import android.util.Log;
import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static void activateApp(Context context) { Log.i("Facebook", "activateApp " + context.getPackageName()); }

    public void logPurchase(BigDecimal amount, Currency currency) { Log.i("Facebook", "logPurchase " + amount + " " + currency); }
}
