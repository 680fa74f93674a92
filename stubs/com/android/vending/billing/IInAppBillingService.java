/*
 * Stand-in for the store's billing service interface (the store app is not served here). It holds
 * the five calls up.Inapp_Google makes, with the bundle keys it reads. Stub only hands back a
 * binder living in this process (the InAppBillingService stand-in); there is no remote proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** Reads ITEM_ID_LIST; answers RESPONSE_CODE and DETAILS_LIST (one JSON text per product). */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** Answers RESPONSE_CODE and BUY_INTENT (a PendingIntent). */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** Answers RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST, INAPP_CONTINUATION_TOKEN. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * Unlike generated AIDL stubs, this has no onTransact, so calls from another process reach
	 * none of the methods.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The interface behind a binder of this process, or null. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
