/*
 * Owned purchases keyed by SKU; a second purchase with the same SKU replaces the first.
 */
package com.belrador.gg.pay.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
}
