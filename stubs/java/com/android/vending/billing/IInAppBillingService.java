package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's in-app billing service (the AIDL interface, v3), part of the billing
 * stand-in kept in IabHelper: whatever binder the bind gave, it answers from the subscriptions
 * owned there, which are none unless a test set some.
 */
public interface IInAppBillingService {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder obj) {
            // Unlike generated AIDL code, which returns null for a null binder, this ignores obj
            // and always returns a working service.
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) {
                    ArrayList<String> skus = new ArrayList<>();
                    ArrayList<String> data = new ArrayList<>();
                    if ("subs".equals(type)) {
                        for (Purchase purchase : IabHelper.getOwnedSubscriptions()) {
                            skus.add(purchase.getSku());
                            data.add(purchase.getOriginalJson());
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 0);
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                    return bundle;
                }
            };
        }
    }
}
