/* Stands for the Play Store's in-app billing service interface (API v3): the calls the billing helper makes. */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int version, String pkg, String type) throws RemoteException;

    Bundle getBuyIntent(int version, String pkg, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int version, String pkg, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int version, String pkg, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, not the proxy that generated AIDL code returns.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
