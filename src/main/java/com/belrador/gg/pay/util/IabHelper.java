/*
 * Talks to the Play Store billing service through a bound AIDL interface, version 3, for one-time
 * "inapp" products. startSetup must report success before any other call, because every other call
 * uses mService, which is only set on connection. Inventory queries and consumes run on a new
 * thread and post their listener through mHandler. A purchase instead opens the store's buy screen
 * and finishes in handleActivityResult, which the activity has to forward to. Every outcome is
 * wrapped in an IabResult, where 0 means success and the negative codes are this class's own
 * errors.
 */
package com.belrador.gg.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/** In-app billing v3. A purchase counts only when its signature verifies against the app's public key. */
public class IabHelper {
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

	Context mContext;
	String mKey, mPackage;
	boolean mDebug, mSubs;
	IInAppBillingService mService;
	/**
	 * Bound to the constructing thread's looper, so that thread must have one; results from the
	 * worker threads are delivered on it.
	 */
	Handler mHandler = new Handler();
	/**
	 * Together with mPurchaseListener, this is set only while a buy screen is open.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the binding does not hold on to an activity that may
		// be passed in.
		mContext = ctx.getApplicationContext();
		mPackage = ctx.getPackageName();
		mKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { mDebug = enable; }

	IabResult log(IabResult result) {
		if (mDebug) Log.d("IabHelper", result.toString());
		return result;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If no app answers the billing intent, setup fails at once with code 3 and nothing is
		// bound.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(log(new IabResult(3, "No billing service on the phone")));
			return;
		}
		mContext.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				int r;
				try {
					// 0 means in-app billing v3 works for this package. Subscription support is
					// noted on its own and does not change r.
					r = mService.isBillingSupported(3, mPackage, "inapp");
					mSubs = mService.isBillingSupported(3, mPackage, "subs") == 0;
				} catch (RemoteException e) {
					// -1001 marks a failed remote call here and in the other methods.
					r = -1001;
				}
				listener.onIabSetupFinished(log(new IabResult(r, "Billing setup")));
			}

			public void onServiceDisconnected(ComponentName name) { mService = null; }
		}, Context.BIND_AUTO_CREATE);
	}

	public boolean subscriptionsSupported() { return mSubs; }

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result;
			try {
				Bundle owned = mService.getPurchases(3, mPackage, "inapp", null);
				result = new IabResult(responseCode(owned), "Inventory query");
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are read in pairs by index, and nothing is read unless the
				// response code was 0. A purchase whose signature fails is skipped rather than
				// failing the query.
				for (int i = 0; result.isSuccess() && i < data.size(); i++) {
					if (verify(data.get(i), sigs.get(i))) {
						Purchase p = new Purchase(data.get(i), sigs.get(i));
						inv.mPurchases.put(p.getSku(), p);
					}
				}
			} catch (Exception e) {
				// A missing list or bad purchase JSON lands here as -1002; remote failures give
				// -1001.
				result = new IabResult(e instanceof RemoteException ? -1001 : -1002, "Inventory query " + e);
			}
			// Copied into a final local so the posted lambda can capture it.
			IabResult done = log(result);
			mHandler.post(() -> listener.onQueryInventoryFinished(done, inv));
		}).start();
	}

	public void consumeAsync(final Purchase p, final OnConsumeFinishedListener listener) {
		new Thread(() -> {
			int r;
			try {
				// A purchase with an empty token is refused with -1007 without calling the store.
				r = p.getToken().isEmpty() ? -1007 : mService.consumePurchase(3, mPackage, p.getToken());
			} catch (RemoteException e) {
				r = -1001;
			}
			IabResult done = log(new IabResult(r, "Consume " + p.getSku()));
			mHandler.post(() -> listener.onConsumeFinished(p, done));
		}).start();
	}

	/** Its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		try {
			Bundle buy = mService.getBuyIntent(3, mPackage, sku, "inapp", extraData);
			if (responseCode(buy) != 0) {
				listener.onIabPurchaseFinished(log(new IabResult(responseCode(buy), "Buy " + sku)), null);
				return;
			}
			// Stored only once the store returns a buy intent, so a refused buy never replaces a
			// listener that is still waiting.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent screen = buy.getParcelable("BUY_INTENT");
			act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// -1004 covers any failure to start the screen, such as a missing BUY_INTENT.
			listener.onIabPurchaseFinished(log(new IabResult(e instanceof RemoteException ? -1001 : -1004, "Buy " + e)), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for any other request code, so the caller can pass those results
		// elsewhere.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so each buy screen reports exactly once.
		mPurchaseListener = null;
		// Cancel gives -1005, missing data gives -1002, and any other non-OK result gives -1006.
		// Otherwise the code comes from the extras: RESULT_OK with no RESPONSE_CODE extra becomes
		// 0.
		int r = resultCode == Activity.RESULT_CANCELED ? -1005 : data == null ? -1002
				: resultCode != Activity.RESULT_OK ? -1006 : responseCode(data.getExtras());
		String json = r == 0 ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
		String sig = r == 0 ? data.getStringExtra("INAPP_DATA_SIGNATURE") : null;
		Purchase purchase = null;
		// The signature must verify before the JSON is parsed. If it does not, the result is -1003
		// and the purchase stays null.
		if (r == 0 && !verify(json, sig)) r = -1003;
		else if (r == 0) {
			try {
				purchase = new Purchase(json, sig);
			} catch (JSONException e) {
				r = -1002;
			}
		}
		listener.onIabPurchaseFinished(log(new IabResult(r, r == 0 ? "Purchased " + json : "Purchase")), purchase);
		return true;
	}

	/** Absent means OK. */
	static int responseCode(Bundle b) {
		// Read through its text, so any boxed numeric type parses the same way.
		Object code = b == null ? null : b.get("RESPONSE_CODE");
		return code == null ? 0 : Integer.parseInt(code.toString());
	}

	boolean verify(String json, String signature) {
		try {
			// Checks a SHA1withRSA signature over the UTF-8 JSON with the X.509 key decoded from
			// mKey. Any exception, including a null JSON or signature or a malformed key, yields
			// false.
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mKey, 0))));
			s.update(json.getBytes("UTF-8"));
			return s.verify(Base64.decode(signature, 0));
		} catch (Exception e) {
			return false;
		}
	}
}
