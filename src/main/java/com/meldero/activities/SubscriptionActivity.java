/*
 * Shows the subscriptions offered for the user's country as a sectioned list, and starts a
 * purchase through one of three paths chosen from the item's level text: in-app billing via
 * IabHelper for "autorenewable", MakePaymentPaytm for "paytm" and MakePaymentFortumo for "telco".
 * On create it resets the promo fields, starts IabHelper setup, requests the user's history and
 * the available list, and binds the Play billing service. A tap first asks UserSubscriptionHelper
 * whether a subscription is already active, then routes the item. Results come back through
 * onActivityResult or the payment callbacks, which post a receipt or subscription record to the
 * server and then finish the activity. The subscriptionID field carries the tapped item's id from
 * the tap to the receipt upload, and subscription_level, refreshed by the history call, decides
 * whether an auto-renewing purchase goes ahead or the cancel prompt is shown.
 */
package com.meldero.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.AdapterRVSubscription;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.UserSubscription;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.helper.UserSubscriptionHelper;
import com.meldero.helper.fortumo.MakePaymentFortumo;
import com.meldero.helper.paytm.CallbackMakePaymentPaytm;
import com.meldero.helper.paytm.MakePaymentPaytm;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mp.PaymentResponse;

import org.json.JSONObject;

/**
 * Open List of the available subscription to the user and subscribe to whatever they like, and save that
 * subscription to our server
 */

public class SubscriptionActivity extends BaseActivity
        implements View.OnClickListener, RVItemClickListener<ReturnObject> {

    /**
     * Request code passed to every IabHelper purchase flow; onActivityResult matches it to read
     * the purchase extras.
     */
    public static final int RC_REQUEST = 10001; // in app purchase request code

    private Context mContext;
    private CustomeAlert customeAlert;
    private IabHelper mIabHelper;
    private EPICPreferences preferences;
    private RecyclerView rv_subscription_list;

    /**
     * User id from preferences; it is appended to the developer payload and parsed with
     * Integer.valueOf when the purchase is recorded, so it must be numeric there.
     */
    private String userId_subscription;
    /**
     * Set only while the billing service connection is live; onDestroy checks it before unbinding.
     */
    private IInAppBillingService mService = null;
    /**
     * Starts from the stored preference and is replaced when the history reply arrives;
     * subscribeProduct compares it with the tapped item's level.
     */
    private String subscription_level = "";
    private ProgressDialog proDialog = null;
    /**
     * Id of the tapped paytm or telco item, kept as text until its receipt is uploaded; cleared
     * for autorenewable items, whose id travels in the developer payload instead.
     */
    private String subscriptionID = "";

    /**
     * Static promo state: when promoCodeString is non-empty, onActivityResult sends it and uses
     * promoCodeSubscriptionID in place of the id parsed from the payload. Both fields are reset in
     * init and before every in-app purchase.
     */
    public static String promoCodeString = "";
    public static int promoCodeSubscriptionID = 0;

    /**
     * Keeps mService in step with the binding, so it is null whenever the service is not
     * connected.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());


        // init reads preferences, resources and the IabHelper key through mContext, so mContext
        // must be assigned first.
        mContext = SubscriptionActivity.this;
        init();
    }

    private void init() {

        back.setVisibility(View.VISIBLE);

        // reset promo code related data
        promoCodeString = "";
        promoCodeSubscriptionID = 0;

        preferences = new EPICPreferences(mContext);
        subscription_level = preferences.getString("SUBSCRIPTION_LEVEL");

        // IabHelper setup is asynchronous and is started before the lists load, so it can finish
        // before the user taps an item.
        SetPurchasing();

        userId_subscription = preferences.getString("USER_ID");
        TextView mTxtHeading = (TextView) findViewById(com.meldero.R.id.txtHeading);
        findViewById(R.id.llSkip).setVisibility(View.VISIBLE);
        mTxtHeading.setText(getResources().getString(com.meldero.R.string.my_subscription));
        rv_subscription_list = (RecyclerView) findViewById(R.id.rv_subscription_list);

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setInitialPrefetchItemCount(3);
        manager.setItemPrefetchEnabled(true);
        manager.setAutoMeasureEnabled(true);
        rv_subscription_list.setLayoutManager(manager);


        // With the skip_remove extra, back stays visible and skip is hidden. Without it, back is
        // hidden, so onBackPressed ignores the back key and skip is the only way out.
        if (getIntent().hasExtra("skip_remove")) {
            findViewById(R.id.txtSkip).setVisibility(View.GONE);
        } else {
            back.setVisibility(View.GONE);
        }

        // Both requests run at once. If the list arrives first, a tap is compared against the
        // stored level until the history reply updates subscription_level.
        callGetSubscriptionHistoryWebservice();
        callWebserviceGetAllSubscription();

        checkInAppPurchase();

    }

    private void checkInAppPurchase() {
        // Explicit bind to the Play Store billing service; newer Android versions reject implicit
        // service intents, which is why the package is set.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void callWebserviceGetAllSubscription() {
        // Spaces in the stored country are encoded as %20 before it goes into the path; other
        // characters are sent as stored.
        String url = "http://media-api.example/WebAPI/AvailableSubscriptionUpdated/Android/"
                + preferences.getString("COUNTRY").replace(" ", "%20");
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext,
                "GET", "", subscriptionCallListener, true);
        asyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Skip closes the screen and sets the static isSubscribeBackPress flags on both
            // validation dialog classes; the transition override follows finish so it applies to
            // this exit.
            case R.id.txtSkip:

                EPICApplication.getInstance().trackEvent("Subscription-Skip", "Subscription-Skip", "Subscription-Skip");

                finish();
                ValidateVideoSubscriptionDialog.isSubscribeBackPress = true;
                ValidateTVODDialog.isSubscribeBackPress = true;
                overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
        }
    }

    /**
     * Update the user subscription after successfully purchasing it
     * @param subscription
     */
    public void callWebserviceUpdateSubscription(String subscription) {

        // Posts the Gson-serialized UserSubscription built in onActivityResult; the reply goes to
        // updateSubscriptionCallListener.
        String url = "http://media-api.example/WebAPI/NewAddUpdateUserSubscription";
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext,
                "POST",
                subscription, updateSubscriptionCallListener, true);
        asyncTask.execute();
    }

    /*
     * Initialize In-app Purchase
     */
    public void SetPurchasing() {
        // The key comes from a string resource and is handed to IabHelper together with the
        // context.
        String base64EncodedPublicKey = mContext.getResources().getString(R.string.inapp_id);

        mIabHelper = new IabHelper(mContext, base64EncodedPublicKey);
        mIabHelper.enableDebugLogging(true);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("StreamApp", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("StreamApp", "Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("StreamApp", "Setup successful. Querying inventory.");
                // The null listener discards the inventory result; only the query itself is
                // started.
                mIabHelper.queryInventoryAsync(null);
            }
        });

    }

    /**
     * WebserviceCallListener to get callback after saving user's subscription
     */
    WebserviceCallListener updateSubscriptionCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> response = ParseResponse.webServiceParseResponse(object, mContext);

                // An empty reply list leaves the screen open and the stored flags untouched.
                if (response.size() != 0) {
                    EPICUtils.showToast(mContext, response.get(0).getMessage());

                    // Marks the user as subscribed and sets a refresh flag in preferences for
                    // other screens to read.
                    preferences.storeData("IS_USER_SUBSCRIBE", true);
                    preferences.storeData("HOME_SUBSCRIPTION_REFRESH", true);
                    finish();
                    // getCurrentFocus can return null when no view has focus, so hiding the
                    // keyboard is wrapped and any exception is only logged.
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(SubscriptionActivity.this.getCurrentFocus()
                                .getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Static success flags on both validation dialog classes are raised only after
                    // the server has accepted the subscription.
                    ValidateVideoSubscriptionDialog.isSubscribeSuccess = true;
                    ValidateTVODDialog.isSubscribeSuccess = true;

                    overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                }

            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
            // A failed save records the user as not subscribed in preferences.
            preferences.storeData("IS_USER_SUBSCRIBE", false);
        }
    };

    /**
     * WebserviceCallListener to get callback after getting subscription status from server
     */
    WebserviceCallListener getSubscriptionCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> response = ParseResponse.webServiceParseResponseWithouToast(object, mContext);

                // An empty history leaves both the field and the stored level unchanged.
                if (response.size() != 0) {

                    // Picks the entry with the most remaining days. For days 5, 30, 0 the second
                    // entry wins with maxDate 30. Ties keep the earlier entry because the test is
                    // strictly greater, and if every entry has 0 or fewer days, maxDate stays 0
                    // and the level is cleared below.
                    int maxDate = 0;
                    ReturnObject subscription = response.get(0);

                    // find the subscription with the most remaining days
                    for (int i = 0; i < response.size(); i++) {

                        if (response.get(i).getRemainingDays() > maxDate) {
                            maxDate = response.get(i).getRemainingDays();
                            subscription = response.get(i);
                        }

                    }


                    // store the active subscription level, or clear it if none is active
                    if (maxDate > 0) {
                        preferences.storeData("SUBSCRIPTION_LEVEL", subscription.getSubscriptionLevel());
                        subscription_level = subscription.getSubscriptionLevel();
                    } else {
                        subscription_level = "";
                        preferences.storeData("SUBSCRIPTION_LEVEL", "");
                    }
                }

            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }
    };

    /**
     * WebserviceCallListener to get all the subscriptions available for user
     */
    WebserviceCallListener subscriptionCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> response = ParseResponse.webServiceParseResponse(object, mContext);

                if (response.size() != 0) {

                    // LinkedHashMap keeps categories in the order their first item appears in the
                    // reply, which fixes the section order on screen.
                    LinkedHashMap<String, ArrayList<ReturnObject>> categorizedSubscription = new LinkedHashMap<>(0);

                    // categorized object
                    for (int i = 0; i < response.size(); i++) {

                        ReturnObject returnObject = response.get(i);
                        String currentKey = "";


                        // get current subscription category
                        if (returnObject.getSubscriptionLevel().toLowerCase().contains("autorenewable")) {
                            currentKey = "autorenewable";
                        } else if (returnObject.getSubscriptionLevel().toLowerCase().contains("paytm")) {
                            currentKey = "paytm";
                        } else if (returnObject.getSubscriptionLevel().toLowerCase().contains("telco")) {
                            currentKey = "telco";
                        }


                        // add to map
                        if (categorizedSubscription.containsKey(currentKey)) {

                            // skip telco subscriptions
                            if (!currentKey.equalsIgnoreCase("telco")) {
                                ArrayList<ReturnObject> returnObjects = categorizedSubscription.get(currentKey);
                                returnObjects.add(returnObject);
                                categorizedSubscription.put(currentKey, returnObjects);
                            }

                        } else {

                            // skip telco subscriptions
                            if (!currentKey.equalsIgnoreCase("telco")) {
                                ArrayList<ReturnObject> returnObjects = new ArrayList<>(0);
                                returnObjects.add(returnObject);
                                categorizedSubscription.put(currentKey, returnObjects);
                            }
                        }

                    }

                    // add section header and into final data set
                    ArrayList<ReturnObject> finalDataSet = new ArrayList<>(0);

                    // Each category becomes a header row, a new ReturnObject flagged
                    // isSectionHeader whose level holds the key, followed by its items. For
                    // example, levels "Monthly autorenewable", "Paytm 30" and "Yearly
                    // autorenewable" give: header autorenewable, Monthly, Yearly, header paytm,
                    // Paytm 30.
                    for (Map.Entry<String, ArrayList<ReturnObject>> entry : categorizedSubscription.entrySet()) {

                        ReturnObject returnObject = new ReturnObject();
                        String key = entry.getKey();
                        returnObject.setSubscriptionLevel(key);
                        returnObject.isSectionHeader = true;
                        finalDataSet.add(returnObject);
                        finalDataSet.addAll(entry.getValue());
                    }


                    // The adapter gets header rows mixed with items; this activity is the click
                    // listener, so taps arrive in onItemClicked.
                    AdapterRVSubscription rvAdapter = new AdapterRVSubscription(mContext, finalDataSet);
                    rvAdapter.setHasStableIds(true);
                    rvAdapter.setRvItemClickListener(SubscriptionActivity.this);
                    rv_subscription_list.setAdapter(rvAdapter);
                }

            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }
    };

    /**
     * One shared listener for every purchase flow that purchaseItem launches.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabPurchaseFinishedListener();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Fortumo payment result
        if (requestCode == 1234) {

            if (data == null) return;

            // Only billing status 2 uploads a receipt. Statuses 0, 1 and 3 show a toast, set
            // RESULT_OK and close the screen, and any other status does nothing here.
            if (resultCode == RESULT_OK) {
                PaymentResponse response = new PaymentResponse(data);
                switch (response.getBillingStatus()) {
                    case 2: {

                        // Builds a flat string map from the payment response, adding the stored
                        // user id, the tapped subscriptionID and SHOWID 0; Gson turns it into the
                        // request body.
                        HashMap<String, String> jsonMapForSaveReceipt = new HashMap<>(0);
                        jsonMapForSaveReceipt.put("billing_status", "" + response.getBillingStatus());
                        jsonMapForSaveReceipt.put("credit_amount", "" + response.getCreditAmount());
                        jsonMapForSaveReceipt.put("credit_name", "" + response.getCreditName());
                        jsonMapForSaveReceipt.put("message_id", "" + response.getMessageId());
                        jsonMapForSaveReceipt.put("payment_code", "" + response.getPaymentCode());
                        jsonMapForSaveReceipt.put("price_amount", "" + response.getPriceAmount());
                        jsonMapForSaveReceipt.put("price_currency", "" + response.getPriceCurrency());
                        jsonMapForSaveReceipt.put("product_name", "" + response.getProductName());
                        jsonMapForSaveReceipt.put("service_id", "" + response.getServiceId());
                        jsonMapForSaveReceipt.put("user_id", "" + preferences.getString("USER_ID"));
                        jsonMapForSaveReceipt.put("date", "" + response.getDate());
                        jsonMapForSaveReceipt.put("product_type", "" + response.getProductType());
                        jsonMapForSaveReceipt.put("SHOWID", "0");
                        jsonMapForSaveReceipt.put("SubscriptionId", "" + subscriptionID);

                        String jsonString = new Gson().toJson(jsonMapForSaveReceipt);

                        Log.e("Fortumo Result", "onActivityResult: " + jsonString);

                        saveFortumoReceiptOnline(jsonString);
                        break;
                    }

                    case 0: {
                        EPICUtils.showToast(mContext, "Status Not Sent");
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }

                    case 1: {
                        EPICUtils.showToast(mContext, "Transaction Pending");
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }

                    case 3: {
                        EPICUtils.showToast(mContext, "Transaction Pending");
                        setResult(RESULT_OK);
                        finish();
                        break;

                    }

                    default: {
                        break;
                    }

                }
            }
        }

        // Every result, including one handled in the 1234 branch above, is offered to IabHelper
        // first; only results it does not claim go to the superclass.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Whatever IabHelper did with it, an RC_REQUEST result is parsed here so the subscription
        // can be recorded on the server.
        if (requestCode == RC_REQUEST && data != null) {

            // RESPONSE_CODE defaults to 0 when absent, so a missing extra counts as success when
            // resultCode is RESULT_OK.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            EPICUtils.epicLog("Data Signature = =" + dataSignature);
            if (resultCode == RESULT_OK && responseCode == 0) {

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String token = jo.getString("purchaseToken");
                    // purchaseItem builds the payload as subscriptionID:userId, so the text before
                    // the first colon is the id; a payload of 12:345 gives 12.
                    String subId = jo.getString("developerPayload").split(":")[0];
                    Log.i("web", subId);
                    preferences.storeData("purchaseToken", token);

                    EPICUtils.epicLog("Token =  " + token);
                    EPICUtils.epicLog(purchaseData);

                    UserSubscription subscription = new UserSubscription();

                    // A pending promo code replaces the payload id with promoCodeSubscriptionID
                    // and is sent along with the record.
                    if (!promoCodeString.isEmpty()) {
                        subscription.setPromoCode(promoCodeString);
                        subId = String.valueOf(promoCodeSubscriptionID);
                    }

                    // Non-numeric ids make parseInt or valueOf throw; like JSON errors, this lands
                    // in the catch below and no server update is made.
                    subscription.setSubscriptionID(Integer.parseInt(subId));
                    subscription.setUserID(Integer.valueOf(userId_subscription));
                    subscription.setReceipt(token);
                    String subscriptionJSON = new Gson().toJson(subscription);

                    callWebserviceUpdateSubscription(subscriptionJSON);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get the user's subscription history from the server
     */
    private void callGetSubscriptionHistoryWebservice() {
        // History for the stored user id; the reply sets subscription_level through
        // getSubscriptionCallListener.
        String url = "http://media-api.example/WebAPI/SubscriptionHistory/" + preferences.getString("USER_ID");
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext,
                "GET", "", getSubscriptionCallListener, false);
        asyncTask.execute();
    }

    @Override
    public void onBackPressed() {

        // When back is hidden the key press is ignored entirely.
        if (back.getVisibility() == View.VISIBLE) {
            overridePendingTransition(R.anim.left_to_right, R.anim.hold);
            super.onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding is skipped if the service never connected or has since disconnected.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onItemClicked(View view, int position, final ReturnObject returnObject) {

        // The dialog is non-cancelable and is handed to UserSubscriptionHelper; within this method
        // only the paytm branch dismisses it.
        proDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        proDialog.show();
        proDialog.setCancelable(false);

        UserSubscriptionHelper subscriptionHelper = new UserSubscriptionHelper(mContext, proDialog);
        subscriptionHelper.checkAlreadySubscribe(new WebserviceCallListener() {
            @Override
            public void onSuccess(Object object) {

                // The helper's onSuccess delivers a Boolean, true when an active subscription
                // already exists.
                boolean isActiveSubscription = (Boolean) object;

                if (!isActiveSubscription) {

                    // Routing uses the same case-insensitive markers as the list grouping.
                    if (returnObject.getSubscriptionLevel().toLowerCase().contains("autorenewable")) {

                        // Autorenewable purchases carry their id in the developer payload, so the
                        // field is cleared.
                        subscriptionID = "";

                        subscribeProduct(returnObject);

                    } else if (returnObject.getSubscriptionLevel().toLowerCase().contains("paytm")) {
                        if (proDialog != null) {
                            proDialog.dismiss();
                        }
                        // Stored for PaytmCallBack, which adds it to the receipt before upload.
                        subscriptionID = "" + returnObject.getSubscriptionID();

                        MakePaymentPaytm paytm = new MakePaymentPaytm(
                                "http://media-api.example/WebAPI/GenrateCheckSum_Live",
                                mContext,
                                userId_subscription,
                                "0",
                                returnObject.getPrice(),
                                new PaytmCallBack()
                        );
                        paytm.doPayment();

                    } else if (returnObject.getSubscriptionLevel().toLowerCase().contains("telco")) {

                        // Stored for the receipt that onActivityResult builds when the telco
                        // result comes back.
                        subscriptionID = "" + returnObject.getSubscriptionID();

                        MakePaymentFortumo fortumo = new MakePaymentFortumo(mContext);
                        fortumo.makePayment(returnObject.ServiceID, returnObject.InApplicationSecret, returnObject.getSubscriptionLevel(),
                                returnObject.getProductCode());
                    }

                } else {

                    // With an active subscription, only autorenewable items lead to the cancel
                    // prompt and the rest just show a toast; this check trims the level before
                    // matching.
                    if (returnObject.getSubscriptionLevel().trim().toLowerCase().contains("autorenewable")) {

                        subscriptionID = "";

                        showAlertToCancelSubscription();
                    } else {
                        EPICUtils.showToast(mContext, "You have already made subscribtion.");
                    }
                }

            }

            // Failures are ignored, so this method does not dismiss the progress dialog in that
            // case.
            @Override
            public void onFailure(Object object) {

            }
        });


    }

    /**
     * Stops a repeat of the same tier: Monthly on Monthly or Yearly on Yearly opens the cancel
     * prompt. With a current Quarterly level, matched case-sensitively unlike the other two, only
     * Yearly opens it. Any other or empty level always purchases; for example, current Monthly
     * with a Yearly tap calls doInAppPurchase.
     */
    private void subscribeProduct(ReturnObject subscriptionObject) {
        if (subscription_level.equalsIgnoreCase("Monthly")) {
            if (subscriptionObject.getSubscriptionLevel().equalsIgnoreCase("Monthly")) {

                showAlertToCancelSubscription();

            } else {
                doInAppPurchase(subscriptionObject);
            }
        } else if (subscription_level.equalsIgnoreCase("Yearly")) {
            if (subscriptionObject.getSubscriptionLevel().equalsIgnoreCase("Yearly")) {
                showAlertToCancelSubscription();

            } else {
                doInAppPurchase(subscriptionObject);
            }
        } else if (subscription_level.equals("Quarterly")) {
            if (subscriptionObject.getSubscriptionLevel().equalsIgnoreCase("Yearly")) {
                showAlertToCancelSubscription();

            } else {
                doInAppPurchase(subscriptionObject);
            }
        } else {
            doInAppPurchase(subscriptionObject);
        }
    }

    /**
     * The first button, labelled Cancel, opens CancelSubscriptionActivity; the other only closes
     * the dialog. The alert is kept in a field so the listener can close it.
     */
    private void showAlertToCancelSubscription() {
        String msg = getResources().getString(R.string.cancel_subscription_message);
        customeAlert = new CustomeAlert(mContext, msg, "Cancel", "Do not cancel", new AlertListener() {
            @Override
            public void onAlertOKClicked(String status) {
                customeAlert.closeDialog();
                mContext.startActivity(new Intent(mContext, CancelSubscriptionActivity.class));
            }

            @Override
            public void onAlertCANCELClicked(String status) {
                customeAlert.closeDialog();
            }
        });
        customeAlert.showDialog();
    }

    /**
     * Clears the promo state so the result handler uses the id from the payload, then launches the
     * purchase for the item's product code and subscription id.
     */
    public void doInAppPurchase(ReturnObject returnObject) {

        EPICApplication.getInstance().trackEvent("InApp Purchase", "InApp Purchase", "InApp Purchase");

        preferences.getBoolean("IS_USER_SUBSCRIBE");

        String SKU = returnObject.getProductCode();
        int subscriptionID = returnObject.getSubscriptionID();

        promoCodeString = "";
        promoCodeSubscriptionID = 0;

        purchaseItem(SKU, subscriptionID);

    }

    /**
     * SKU text containing autorenewable launches a subscription flow, anything else a one-time
     * purchase flow. Both pass subscriptionID:userId as the payload, which onActivityResult splits
     * on the colon. The cast holds because mContext is this activity, and launch errors are only
     * logged.
     */
    public void purchaseItem(String SKU, int subscriptionID) {
        try {

            if (SKU.contains("autorenewable")) {
                mIabHelper.launchSubscriptionPurchaseFlow((Activity) mContext, SKU, RC_REQUEST,
                        mPurchaseFinishedListener, subscriptionID + ":" + userId_subscription);
            } else {
                mIabHelper.launchPurchaseFlow((Activity) mContext, SKU, RC_REQUEST,
                        mPurchaseFinishedListener, subscriptionID + ":" + userId_subscription);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the paytm response JSON, with the fields PaytmCallBack added, as the receipt body.
     */
    private void saveReceiptOnlinePaytm(JSONObject bundle) {

        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(
                "http://media-api.example/WebAPI/SaveOnlineReceipt_Live",
                mContext, "POST",
                bundle.toString(),
                new SaveReceiptOnlineCallback(),
                true);
        asyncTask.execute();
    }

    /**
     * Receives the Gson string built in onActivityResult for billing status 2.
     */
    private void saveFortumoReceiptOnline(String receiptData) {
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(
                "http://media-api.example/WebAPI/SaveFortumoOnlineReceipt", mContext,
                "POST", receiptData,
                new SaveReceiptOnlineCallback(), true
        );
        asyncTask.execute();
    }

    /**
     * Shared by both receipt uploads: success raises the static success flags and closes the
     * screen, while failure only logs and leaves the user on the list.
     */
    private class SaveReceiptOnlineCallback implements WebserviceCallListener {
        @Override
        public void onSuccess(Object object) {
            Log.e("Result", "" + object);
            ValidateTVODDialog.isSubscribeSuccess = true;
            ValidateVideoSubscriptionDialog.isSubscribeSuccess = true;
            finish();
        }

        @Override
        public void onFailure(Object object) {
            Log.e("Result", "" + object);
        }
    }

    /**
     * A failed purchase returns without consuming, and failures with response -1005 are not
     * logged. A successful one is consumed with no listener; the server record is made separately
     * in onActivityResult.
     */
    private class IabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {


        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                if (result.getResponse() != -1005)
                    Log.d("StreamApp", "Error purchasing: " + result);
                return;
            }


            mIabHelper.consumeAsync(purchase, null);

        }
    }

    private class PaytmCallBack implements CallbackMakePaymentPaytm {

        @Override
        public void success(JSONObject bundle) {

            try {
                // RESPMSG is shown as sent unless it contains success, in which case a fixed
                // message replaces it. optString returns an empty string for a missing key, so the
                // String cast holds.
                Object toast = bundle.optString("RESPMSG");
                if (((String) toast).toLowerCase().contains("success")) {
                    toast = "Transaction Successful";
                }
                EPICUtils.showToast(mContext, toast + "");
                // Adds the user id, SHOWID 0 and the tapped subscriptionID; an error here is only
                // logged, and the bundle is still uploaded.
                bundle.put("UserID", "" + preferences.getString("USER_ID"));
                bundle.put("SHOWID", "0");
                bundle.put("SubscriptionId", "" + subscriptionID);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The upload runs on every success callback, whatever RESPMSG said.
            saveReceiptOnlinePaytm(bundle);
        }

        @Override
        public void failure(String errorMsg, Bundle bundle) {

            // Failures only show the message; no receipt is uploaded and the screen stays open.
            EPICUtils.showToast(mContext, errorMsg);
        }

        @Override
        public void otherError(String errorMessage) {

            EPICUtils.showToast(mContext, errorMessage);
        }
    }
}
