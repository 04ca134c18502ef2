/*
 * Lists subscription plans and starts an in-app billing purchase for the plan whose subscribe
 * button is tapped. Each row is bound by AdapterRVSubscription.PlanHolder, which receives the
 * list, the position and this adapter; onClick reads the position from the button's tag. A tap
 * compares the user's current subscription_level with the row's level. Depending on that
 * comparison, it either shows an alert pointing to the cancellation screen or calls
 * doInAppPurchase. doInAppPurchase records subscriptionID, clears SubscriptionActivity's promo
 * fields and launches a flow through the shared IabHelper. A successful purchase is then consumed,
 * and failures are only logged.
 */
package com.meldero.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.meldero.R;
import com.meldero.activities.CancelSubscriptionActivity;
import com.meldero.activities.SubscriptionActivity;
import com.meldero.dao.ReturnObject;
import com.meldero.listeners.AlertListener;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Request code given to both purchase flows so their results can be recognised.
     */
    static final int RC_REQUEST = 10001;
    private List<ReturnObject> response = new ArrayList<>();
    private String testProduct = "android.test.purchased";
    private String subscription_level;
    private Context mContext;
    private LayoutInflater inflater;
    private IabHelper mHelper;
    CustomeAlert customeAlert = null;
    /**
     * Set by doInAppPurchase before purchaseItem and joined with userId into the payload
     * "subscriptionID:userId"; for example, 3 and "42" give "3:42".
     */
    public int subscriptionID;
    private String userId;
    private EPICPreferences preferences;

    public SubscriptionAdapter(Context context, List<ReturnObject> response, IabHelper iabHelper, String subscription_level, String userId) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.response = response;
        this.subscription_level = subscription_level;
        mHelper = iabHelper;
        this.userId = userId;
        preferences = new EPICPreferences(mContext);

    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterRVSubscription.PlanHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subscription, parent, false);
            holder = new AdapterRVSubscription.PlanHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AdapterRVSubscription.PlanHolder) convertView.getTag();
        }
        // The holder receives the whole list, the position and this adapter, and it is rebound on
        // every call, including for recycled rows.
        holder.bind(response, position, this);
        return convertView;
    }

    /**
     * A SKU containing "autorenewable" goes through the subscription flow and any other SKU
     * through the one-time purchase flow. Both use the same request code, listener and payload,
     * and a thrown exception is only printed. The context must be an Activity.
     */
    public void purchaseItem(String sku) {

        try {
            if (sku.contains("autorenewable")) {
                mHelper.launchSubscriptionPurchaseFlow((Activity) mContext, sku, RC_REQUEST,
                        mPurchaseFinishedListener, subscriptionID + ":" + userId);
            } else {
                mHelper.launchPurchaseFlow((Activity) mContext, sku, RC_REQUEST,
                        mPurchaseFinishedListener, subscriptionID + ":" + userId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                // Failures with response code -1005 are not logged; every other failure code is.
                if (result.getResponse() != -1005) {
                    EPICUtils.epicLog("Error purchasing: " + result);
                }
            } else {
                // Every successful purchase, subscription or not, is passed to consumeAsync, and
                // only a failed consume is logged.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }

        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (!result.isSuccess()) {
                EPICUtils.epicLog("Error while consuming: " + result);
            }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubscribe:
                subscribeProduct(v);
                break;
        }
    }

    /**
     * The Monthly and Yearly checks ignore case; the Quarterly check uses exact equals, and for a
     * Quarterly user only Yearly rows open the alert. A Monthly user tapping Monthly gets the
     * alert, while tapping Yearly buys. Any other level buys directly.
     */
    private void subscribeProduct(View v) {
        int position = (int) v.getTag();
        ReturnObject subscriptionObject = response.get(position);
        if (subscription_level.equalsIgnoreCase("Monthly")) {
             if(subscriptionObject.getSubscriptionLevel().equalsIgnoreCase("Monthly")){
                 showAlertToCancelSubscription();
             }else{
                 doInAppPurchase(subscriptionObject);
             }
        } else if (subscription_level.equalsIgnoreCase("Yearly")) {
            if(subscriptionObject.getSubscriptionLevel().equalsIgnoreCase("Yearly")){
                showAlertToCancelSubscription();
            }else{
                doInAppPurchase(subscriptionObject);
            }

        } else if (subscription_level.equals("Quarterly")) {
            if(subscriptionObject.getSubscriptionLevel().equalsIgnoreCase("Yearly")){
                showAlertToCancelSubscription();
            }else{
                doInAppPurchase(subscriptionObject);
            }

        }else{
            doInAppPurchase(subscriptionObject);
         }
    }

    /**
     * subscriptionID must be set before purchaseItem because the payload reads it. The static
     * promo fields are cleared so a purchase started here carries no promo code.
     */
    public void doInAppPurchase(ReturnObject subscriptionObject) {
        String productCodeSku = subscriptionObject.getProductCode();
        subscriptionID=subscriptionObject.getSubscriptionID();
        SubscriptionActivity.promoCodeString="";
        SubscriptionActivity.promoCodeSubscriptionID=0;
        purchaseItem(productCodeSku);
    }

    /**
     * The button labelled "Cancel" closes the alert and opens CancelSubscriptionActivity, while
     * "Do not cancel" only closes it. The alert is kept in a field so its own listener can close
     * it.
     */
    private void showAlertToCancelSubscription() {
        String msg="You are already a subscribed user. If you are attempting to subscribe on a promotional rate, please cancel your subscription from the store that you had originally subscribed through and try again. Please click cancel for directions on how to cancel.";
        customeAlert = new CustomeAlert(mContext, msg, "Cancel", "Do not cancel", new AlertListener() {
            @Override
            public void onAlertOKClicked(String text) {
                customeAlert.closeDialog();
                mContext.startActivity(new Intent(mContext, CancelSubscriptionActivity.class));
            }

            @Override
            public void onAlertCANCELClicked(String text) {
                customeAlert.closeDialog();

            }
        });
        customeAlert.showDialog();
    }
}
