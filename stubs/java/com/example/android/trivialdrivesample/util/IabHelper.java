package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the (pre-2016) TrivialDrive sample's IabHelper over Google Play billing, which
 * answers unpaid: setup succeeds, nothing is owned, and a purchase flow starts PurchaseActivity
 * (Google Play's purchase screen) for a result, which answers "user cancelled". Only tests change
 * that, with setNextPurchaseForTest and setOwnedSubscriptionsForTest; the static fields below are
 * the whole billing state (IInAppBillingService reads it too). Listeners are called on the main
 * thread; a purchase flow's listener from handleActivityResult, as in the sample.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static String nextPurchaseToken;
    private static String nextPurchaseOrderId;
    private static final List<Purchase> ownedSubscriptions = new ArrayList<>();

    private boolean debugLog;
    private int purchaseRequestCode = -1;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The sample keeps this key to verify purchase signatures; this stub ignores it and verifies
     * nothing.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the next purchase flow succeeds with this purchase token and order id. */
    public static void setNextPurchaseForTest(String token, String orderId) {
        nextPurchaseToken = token;
        nextPurchaseOrderId = orderId;
    }

    /** For tests only: these become the owned subscriptions (none given: nothing is owned). */
    public static void setOwnedSubscriptionsForTest(Purchase... purchases) {
        ownedSubscriptions.clear();
        ownedSubscriptions.addAll(Arrays.asList(purchases));
    }

    public static List<Purchase> getOwnedSubscriptions() {
        return new ArrayList<>(ownedSubscriptions);
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Unlike the sample, setup never binds to Google Play and never fails.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The sample also lists owned in-app items; here only subscriptions are ever owned, so
        // in-app purchases never appear.
        final Inventory inventory = new Inventory(getOwnedSubscriptions());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /** Reads the purchase screen's result for the flow's request code and tells the flow's listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode) {
            return false;
        }
        purchaseRequestCode = -1;
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            purchaseListener.onIabPurchaseFinished(new IabResult(response, "Success"),
                    new Purchase(purchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA")));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            purchaseListener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        }
        return true;
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, ITEM_TYPE_SUBS, sku, requestCode, listener, extraData);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, ITEM_TYPE_INAPP, sku, requestCode, listener, extraData);
    }

    /**
     * The sample throws if setup is not done or another async operation is running; this stub
     * checks neither.
     */
    private void launchPurchaseFlow(Activity act, String itemType, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (debugLog) {
            Log.d("IabHelper", "Purchase flow for " + sku);
        }
        purchaseRequestCode = requestCode;
        purchasingItemType = itemType;
        purchaseListener = listener;
        act.startActivityForResult(new Intent(act, PurchaseActivity.class).putExtra("ITEM_TYPE", itemType)
                .putExtra("SKU", sku).putExtra("DEVELOPER_PAYLOAD", extraData), requestCode);
    }

    /** The purchase a test set for the next flow (an owned one if a subscription), else null. */
    static Purchase takeNextPurchase(String itemType, String sku, String developerPayload) {
        Purchase purchase = nextPurchaseToken == null ? null
                : new Purchase(itemType, sku, nextPurchaseToken, nextPurchaseOrderId, developerPayload);
        nextPurchaseToken = null;
        nextPurchaseOrderId = null;
        if (purchase != null && ITEM_TYPE_SUBS.equals(itemType)) {
            ownedSubscriptions.add(purchase);
        }
        return purchase;
    }

    /** As on Google Play, a subscription cannot be consumed; an in-app item can. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = ITEM_TYPE_SUBS.equals(purchase.getItemType())
                ? new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type 'subs' can't be consumed.")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConsumeFinished(purchase, result);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
