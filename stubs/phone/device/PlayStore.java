/*
 * Stands for the Play Store's in-app billing service on the phone. It answers unpaid: billing supported,
 * nothing owned, and a buy screen (an intent whose extras are the screen's result) that carries no purchase.
 * Only a test, by overriding pay(), has it sell a purchase, which it then owns until it is consumed.
 */
package device;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class PlayStore extends IInAppBillingService.Stub {
    final List<String[]> owned = new CopyOnWriteArrayList<>();

    /** Makes store the phone's billing service: the Play Store's billing action resolves and binds to it. */
    public static void install(PlayStore store) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", info.serviceInfo.name), store);
    }

    /** The purchase JSON and its signature that buying sku gives; this stand-in takes no payment, so none. */
    protected String[] pay(String sku, String developerPayload) {
        return null;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        String[] bought = pay(sku, developerPayload);
        if (bought != null) {
            owned.add(bought);
            screen.putExtra("INAPP_PURCHASE_DATA", bought[0]).putExtra("INAPP_DATA_SIGNATURE", bought[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : owned) {
            data.add(p[0]);
            signatures.add(p[1]);
        }
        Bundle answer = new Bundle();
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 when it owned the purchase with that token, else 8 (item not owned). */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String[] p : owned) {
            try {
                if (purchaseToken.equals(new JSONObject(p[0]).optString("purchaseToken")) && owned.remove(p)) return 0;
            } catch (JSONException e) {
                // not one it sold
            }
        }
        return 8;
    }
}
