/*
 * Stands for the Play Store's billing service. Unpaid: billing supported, nothing owned, and a buy screen (an
 * intent whose extras are its result) without a purchase. Only a test, overriding pay(), makes it sell one.
 */
package device;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public class PlayStore extends IInAppBillingService.Stub {
    final Map<String, String[]> owned = new ConcurrentHashMap<>();

    /** Makes store the phone's billing service, found and bound as the Play Store's. */
    public static void install(PlayStore store) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
    }

    /** {purchase JSON, signature, token} bought: none, as nothing is paid here. */
    protected String[] pay(String sku, String developerPayload) {
        return null;
    }

    public int isBillingSupported(int version, String pkg, String type) {
        return 0;
    }

    public Bundle getBuyIntent(int version, String pkg, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        String[] bought = pay(sku, developerPayload);
        if (bought != null) {
            owned.put(bought[2], bought);
            screen.putExtra("INAPP_PURCHASE_DATA", bought[0]).putExtra("INAPP_DATA_SIGNATURE", bought[1]);
        }
        Bundle answer = new Bundle();
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    public Bundle getPurchases(int version, String pkg, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        owned.values().forEach(p -> {
            data.add(p[0]);
            signatures.add(p[1]);
        });
        Bundle answer = new Bundle();
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 when it owned the purchase, else 8 (not owned). */
    public int consumePurchase(int version, String pkg, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
