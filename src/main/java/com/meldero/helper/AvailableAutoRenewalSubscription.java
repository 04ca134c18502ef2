/*
 * Recovers subscription purchases by binding to the platform's in-app billing service and posting
 * each owned subscription to a web service. checkInAppPurchase starts the bind only when the
 * stored USER_ID is not "0". The real work happens later and asynchronously, in
 * mServiceConn.onServiceConnected. That method builds one SubscriptionReceiptRecovery per purchase
 * from the purchase token, the product id, the developer payload and the stored country. It
 * serialises each record with Gson and sends it through callWebserviceUpdateSubscription. A failed
 * upload shows the server's message and stores IS_USER_SUBSCRIBE as false.
 */
package com.meldero.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.SubscriptionReceiptRecovery;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AvailableAutoRenewalSubscription  {
    /**
     * Set when the service connects and reset to null when it disconnects.
     */
    IInAppBillingService mService=null;
    public EPICPreferences preferences;
    public Context mContext;
    /**
     * The context is used for binding, the package name, preferences, toasts and the network task,
     * so it must be able to bind services.
     */
    public AvailableAutoRenewalSubscription(Context mContext) {
        this.mContext = mContext;
        preferences=new EPICPreferences(mContext);
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            try {
                mService = IInAppBillingService.Stub.asInterface(service);
                Bundle ownedItems = null;
                try {
                    // Uses billing API version 3 with type "subs" and a null continuation token.
                    // No later pages are requested.
                    ownedItems = mService.getPurchases(3,mContext.getPackageName(), "subs", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A RESPONSE_CODE of 0 is the billing API's success code. Any other code skips
                // processing entirely.
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    // Each entry is one purchase as a JSON string. A failure on one entry is
                    // caught below and does not stop the others.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        try {
                            JSONObject jo = new JSONObject(purchaseDataList.get(i).toString());
                            String state = jo.getString("purchaseState");
                            String token = jo.getString("purchaseToken");
                            String productid = jo.getString("productId");
                            String subscriptionId="";
                            String userID="";
                            try {
                                // developer payload has the form "subscriptionId:userId"
                                String developerPayload=jo.getString("developerPayload");
                                // For example, "12:345" gives subscriptionId "12" and userID
                                // "345". A payload without a colon throws on developer[1], and a
                                // missing payload throws on getString; in both cases the catch
                                // resets both fields to empty.
                                String[] developer=developerPayload.split(":");
                                subscriptionId=developer[0];
                                userID=developer[1];
                            }catch (Exception e){
                                subscriptionId="";
                                userID="";
                                e.printStackTrace();
                            }
                            SubscriptionReceiptRecovery userSubscription=new SubscriptionReceiptRecovery();
                            // Empty ids are left unset. A non-numeric id makes parseInt throw, and
                            // the outer catch then skips that purchase entirely.
                            if(!TextUtils.isEmpty(userID)){
                                userSubscription.setUserID(Integer.parseInt(userID));
                            }
                            userSubscription.setReceipt(token);
                            userSubscription.setProductCode(productid);
                            // The country comes from preferences, not from the purchase data.
                            userSubscription.setCountry(preferences.getString("LOCAL_COUNTRY_SUBSCRIPTION"));
                            if(!TextUtils.isEmpty(subscriptionId)){
                                userSubscription.setSubscriptionID(Integer.parseInt(subscriptionId));
                            }

                            Gson gson=new Gson();
                            String strSubscription= gson.toJson(userSubscription);

                            // Sends one asynchronous POST per purchase. Nothing is batched.
                            callWebserviceUpdateSubscription(strSubscription);

                            // purchaseState is only logged. Every purchase in the list is posted
                            // regardless of its state.
                            Log.i("Play My Movie",productid+"---------"+state);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception ex) {
                // a failed purchase query is ignored
            }
        }
    };

    public void checkInAppPurchase(){
        try {
            String userId=preferences.getString("USER_ID");
            // If the stored value is null, equalsIgnoreCase throws. The catch below absorbs that,
            // and the bind is skipped.
            if((!userId.equalsIgnoreCase("0"))){
                Intent serviceIntent =
                        new Intent("com.android.vending.billing.InAppBillingService.BIND");
                serviceIntent.setPackage("com.android.vending");
                mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A successful reply is ignored. Each failed upload shows a toast and stores IS_USER_SUBSCRIBE
     * as false.
     */
    WebserviceCallListener updatesubscriptionCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
            preferences.storeData("IS_USER_SUBSCRIBE",false);
        }
    };

    public void callWebserviceUpdateSubscription(String strSubscription){
        String url = "http://api.streaming.example/PMMWebAPI/SubscriptionReceiptRecovery";
        // Returns immediately. The reply arrives later through updatesubscriptionCallListener.
        WebServiceCallAsyncTask mWebServiceCallAsyncTask = new WebServiceCallAsyncTask(url, mContext, "POST", strSubscription, updatesubscriptionCallListener, false);
        mWebServiceCallAsyncTask.execute();
    }
}
