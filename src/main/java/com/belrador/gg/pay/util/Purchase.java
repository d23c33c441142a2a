/*
 * Parses one signed purchase record from Play Store JSON and keeps the JSON and signature as
 * given.
 */
package com.belrador.gg.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase: the Play Store's JSON and its signature. */
public class Purchase {
	String mOrderId, mSku, mDeveloperPayload, mToken, mOriginalJson, mSignature;
	long mPurchaseTime;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		// Uses "token" if present, else "purchaseToken", else empty. Missing fields read as empty
		// text or 0, so only malformed JSON throws.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mOriginalJson = json;
		mSignature = signature;
	}
	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getSignature() { return mSignature; }
	public String toString() { return "Purchase:" + mOriginalJson; }
}
