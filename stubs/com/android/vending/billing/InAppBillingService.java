/*
 * Stand-in for the store app's billing service (the store is not served here, and no billing is
 * rebuilt). A plain bound service that answers unpaid: billing is supported, the catalogue holds
 * what the store's configuration puts in (putProduct: a test, or the start's `product` line), the
 * purchases only what a test's own calls put in (putPurchase), a buy screen always ends with
 * nothing paid, and consuming an unknown token fails. It signs nothing, so no purchase passes a
 * signature check. up.StoreDevice registers it with the device.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
	public static final String STORE_PACKAGE = "com.android.vending";

	public static final int OK = 0;
	public static final int NOT_PAID = 1;
	public static final int BILLING_UNAVAILABLE = 3;
	public static final int ITEM_UNAVAILABLE = 4;
	public static final int DEVELOPER_ERROR = 5;
	public static final int ITEM_NOT_OWNED = 8;

	/** sku -> product details (JSON text). */
	private static final Map<String, String> products = new LinkedHashMap<String, String>();
	/** Purchase records, in the order they were put. */
	private static final ArrayList<JSONObject> purchases = new ArrayList<JSONObject>();
	private static int serial = 0;

	/** Empties the catalogue and the purchases. */
	public static void clear() {
		products.clear();
		purchases.clear();
	}

	public static void putProduct(String sku, String title, String description, String price, long priceMicros, String currency) {
		try {
			JSONObject o = new JSONObject();
			o.put("productId", sku);
			o.put("type", "inapp");
			o.put("price", price);
			o.put("price_amount_micros", priceMicros);
			o.put("price_currency_code", currency);
			o.put("title", title);
			o.put("description", description);
			products.put(sku, o.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Puts an owned purchase of sku for packageName in the store; returns its token. */
	public static String putPurchase(String packageName, String sku, String developerPayload) {
		try {
			serial++;
			JSONObject o = new JSONObject();
			o.put("autoRenewing", false);
			o.put("orderId", "order." + serial);
			o.put("packageName", packageName);
			o.put("productId", sku);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("purchaseState", 0);
			o.put("developerPayload", developerPayload);
			o.put("purchaseToken", "token." + serial + "." + sku);
			purchases.add(o);
			return o.getString("purchaseToken");
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** What the store's buy screen, started from a BUY_INTENT, hands back: nothing was paid. */
	public static Intent buyScreenResult(Intent buyScreen) {
		Intent result = new Intent();
		result.putExtra("RESPONSE_CODE", ACTION_BUY.equals(buyScreen.getAction()) ? NOT_PAID : DEVELOPER_ERROR);
		return result;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Subscriptions ("subs") get BILLING_UNAVAILABLE here, though the store's version 3
			// billing supports them.
			return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle out = new Bundle();
			ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (skus == null) {
				out.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
				return out;
			}
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus) {
				if (products.containsKey(sku)) {
					details.add(products.get(sku));
				}
			}
			out.putInt("RESPONSE_CODE", OK);
			out.putStringArrayList("DETAILS_LIST", details);
			return out;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle out = new Bundle();
			// The store refuses an sku the package already owns; this stub gives a buy intent
			// regardless.
			if (!products.containsKey(sku)) {
				out.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
				return out;
			}
			Intent screen = new Intent(ACTION_BUY);
			screen.setPackage(STORE_PACKAGE);
			screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			screen.putExtra("packageName", packageName);
			screen.putExtra("sku", sku);
			screen.putExtra("developerPayload", developerPayload);
			out.putInt("RESPONSE_CODE", OK);
			out.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return out;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (JSONObject o : purchases) {
				if (o.optString("packageName").equals(packageName)) {
					data.add(o.toString());
					signatures.add("");
				}
			}
			Bundle out = new Bundle();
			out.putInt("RESPONSE_CODE", OK);
			out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return out;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			for (int i = 0; i < purchases.size(); i++) {
				JSONObject o = purchases.get(i);
				if (o.optString("packageName").equals(packageName) && o.optString("purchaseToken").equals(purchaseToken)) {
					purchases.remove(i);
					return OK;
				}
			}
			return ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
