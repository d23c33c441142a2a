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

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing v3 through the Play Store's billing service. A purchase is accepted only when its
 * signature (SHA1withRSA over the purchase JSON) verifies against the app's base64 X.509 public key.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

	Context mContext;
	String mKey, mPackage;
	boolean mDebug, mSubs;
	IInAppBillingService mService;
	Handler mHandler = new Handler();
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mPackage = ctx.getPackageName();
		mKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { mDebug = enable; }

	void logDebug(String msg) {
		if (mDebug) Log.d("IabHelper", msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
			return;
		}
		mContext.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				IabResult result = new IabResult(0, "Setup successful.");
				try {
					int r = mService.isBillingSupported(3, mPackage, "inapp");
					if (r != 0) result = new IabResult(r, "Error checking for billing v3 support.");
					mSubs = mService.isBillingSupported(3, mPackage, "subs") == 0;
				} catch (RemoteException e) {
					result = new IabResult(-1001, "RemoteException while setting up in-app billing.");
				}
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) { mService = null; }
		}, Context.BIND_AUTO_CREATE);
	}

	public boolean subscriptionsSupported() { return mSubs; }

	/** Queries the owned in-app items on a background thread; only purchases whose signature verifies are kept. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(() -> {
			Inventory inv = new Inventory();
			IabResult result = new IabResult(0, "Inventory refresh successful.");
			try {
				String token = null;
				do {
					Bundle owned = mService.getPurchases(3, mPackage, "inapp", token);
					int r = responseCode(owned);
					if (r != 0) {
						result = new IabResult(r, "Error refreshing inventory (querying owned items).");
						break;
					}
					List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					List<String> sigs = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					for (int i = 0; i < data.size(); i++) {
						if (verify(data.get(i), sigs.get(i))) {
							Purchase p = new Purchase(data.get(i), sigs.get(i));
							inv.mPurchases.put(p.getSku(), p);
						} else {
							logDebug("Purchase signature verification failed: " + data.get(i));
						}
					}
					token = owned.getString("INAPP_CONTINUATION_TOKEN");
				} while (token != null);
			} catch (Exception e) {
				result = new IabResult(e instanceof RemoteException ? -1001 : -1002, "Error refreshing inventory: " + e);
			}
			IabResult done = result;
			mHandler.post(() -> listener.onQueryInventoryFinished(done, inv));
		}).start();
	}

	public void consumeAsync(final Purchase p, final OnConsumeFinishedListener listener) {
		new Thread(() -> {
			IabResult result;
			try {
				int r = p.getToken().isEmpty() ? -1007 : mService.consumePurchase(3, mPackage, p.getToken());
				result = new IabResult(r, (r == 0 ? "Successful consume of sku " : "Error consuming sku ") + p.getSku());
			} catch (RemoteException e) {
				result = new IabResult(-1001, "Remote exception while consuming " + p.getSku());
			}
			IabResult done = result;
			mHandler.post(() -> listener.onConsumeFinished(p, done));
		}).start();
	}

	/** Starts the Play Store's buy screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		try {
			Bundle buy = mService.getBuyIntent(3, mPackage, sku, "inapp", extraData);
			int r = responseCode(buy);
			if (r != 0) {
				listener.onIabPurchaseFinished(new IabResult(r, "Unable to buy item"), null);
				return;
			}
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			PendingIntent screen = buy.getParcelable("BUY_INTENT");
			act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(e instanceof RemoteException ? -1001 : -1004, "Failed to send intent: " + e), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(-1005, "User canceled.");
		} else if (data == null) {
			result = new IabResult(-1002, "Null data in IAB result");
		} else {
			int r = responseCode(data.getExtras());
			String json = data.getStringExtra("INAPP_PURCHASE_DATA"), sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode != Activity.RESULT_OK) {
				result = new IabResult(-1006, "Unknown purchase response.");
			} else if (r != 0) {
				result = new IabResult(r, "Problem purchasing item.");
			} else if (json == null || sig == null) {
				result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
			} else if (!verify(json, sig)) {
				result = new IabResult(-1003, "Signature verification failed for " + json);
			} else {
				try {
					purchase = new Purchase(json, sig);
					result = new IabResult(0, "Success");
				} catch (Exception e) {
					result = new IabResult(-1002, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** RESPONSE_CODE of a Play Store answer; absent means OK. */
	static int responseCode(Bundle b) {
		Object code = b == null ? null : b.get("RESPONSE_CODE");
		return code == null ? 0 : Integer.parseInt(code.toString());
	}

	boolean verify(String json, String signature) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mKey, 0))));
			s.update(json.getBytes("UTF-8"));
			return s.verify(Base64.decode(signature, 0));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}
}
