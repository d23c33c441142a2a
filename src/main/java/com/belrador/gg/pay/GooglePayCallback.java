/*
 * Outcomes the Google Play payment flow reports back to its caller.
 */
package com.belrador.gg.pay;

import com.belrador.gg.pay.util.Purchase;

public interface GooglePayCallback {
	void initGooglePayError(String message);
	void PayError(String message);
	void PaySuccess(String orderId, String sku, long purchaseTime, Purchase purchase);
}
