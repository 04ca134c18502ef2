/*
 * Asks the user to pay a per-title price for a show, runs the chosen payment, and finishes with a
 * result code. onCreate formats the prompt with the show's TVOD price. A guest, marked by USER_ID
 * "0", is sent to login. A signed-in user triggers a carrier-billing check, and its response
 * decides whether the payment chooser offers Fortumo. A Paytm success posts the Paytm response as
 * a receipt. A Fortumo result arrives in onActivityResult and is posted as a receipt only for
 * billing status 2. A saved receipt sets isSubscribeSuccess and result 997; the other failure
 * paths finish with -1.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.base.BaseDialogFragment;
import com.meldero.dao.ReturnObject;
import com.meldero.fragments.PaymentChooserDialogFragment;
import com.meldero.helper.fortumo.MakePaymentFortumo;
import com.meldero.helper.paytm.CallbackMakePaymentPaytm;
import com.meldero.helper.paytm.MakePaymentPaytm;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.HashMap;

import mp.PaymentResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateTVODDialog extends AppCompatActivity {
    /**
     * These static flags can be read by other classes after this activity closes, and onCreate
     * resets both to false on each launch.
     */
    public static boolean isSubscribeSuccess = false;
    public static boolean isSubscribeBackPress = false;
    /**
     * Set once the user accepts the prompt.
     */
    public boolean isAlertShown = false;
    private CustomeAlert alertDialogAskToPay;
    private Context mContext;
    private EPICPreferences preferences;
    private ReturnObject showDetail;
    private int selectedPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        EPICApplication.getInstance().trackScreenView("" + this.getClass().getSimpleName());

        setTitle("");
        mContext = this;
        preferences = new EPICPreferences(mContext);
        isSubscribeSuccess = false;
        isSubscribeBackPress = false;

        // The launching intent must carry extras with a ReturnObject under "SHOW_DETAILS"; the
        // show's movie details supply the price, IDs and Fortumo settings used below.
        showDetail = (ReturnObject) getIntent().getExtras().get("SHOW_DETAILS");

        // The "Is Download" extra only chooses which prompt string is shown. The TVOD price is
        // passed as that string's format argument.
        boolean isDownload = getIntent().getBooleanExtra("Is Download", false);
        int resID;
        if (isDownload) {
            resID = R.string.tvod_dialog_to_download;
        } else {
            resID = R.string.tvod_dialog;
        }

        alertForSubscription(getString(resID, showDetail.getMovieDetails().getTVODPrice()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void alertForSubscription(String msg) {
        String btnLabel = "Yes";
        // USER_ID "0" is treated as no signed-in user, so the confirm button invites sign-in
        // instead of payment.
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            btnLabel = "Sign In/ Sign Up";
        }

        alertDialogAskToPay = new CustomeAlert(mContext, msg,
                btnLabel, "No", new AlertListener() {
            @Override
            public void onAlertOKClicked(String id) {
                isAlertShown = true;
                if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                    // The guest path finishes with result -1 and then opens the login screen with
                    // KEY_IS_FROM_PAY_TM present, carrying an empty string.
                    setResult(-1);
                    finish();

                    Intent intent = new Intent(mContext, FBGoogleLoginActivity.class);
                    intent.putExtra(FBGoogleLoginActivity.KEY_IS_FROM_PAY_TM, "");
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                } else {
                    // The signed-in path POSTs an empty body. The payment chooser only appears
                    // after CarrierBillingCheckCallback receives the reply.
                    WebServiceCallAsyncTask carrierBillingCheckAsyncTask = new WebServiceCallAsyncTask("http://media-api.example/PMMWebAPI/CheckCarriedBillingStatus",
                            mContext, "POST", "", new CarrierBillingCheckCallback(), true);
                    carrierBillingCheckAsyncTask.execute();
                }
                // The prompt is closed on both branches once the next step has started.
                alertDialogAskToPay.closeDialog();
            }

            @Override
            public void onAlertCANCELClicked(String message) {
                alertDialogAskToPay.closeDialog();
                finish();
                setResult(-1);
            }
        });
        alertDialogAskToPay.showDialog();
    }

    /**
     * getting enabled payment options
     */
    private void getEnabledPaymentOptions(final String result) {
        // A null reply is ignored, so no chooser appears and the activity stays open.
        if (result != null) {
            try {
                JSONArray jsArray = null;
                JSONObject returnObject = new JSONObject(result);
                // Expects a top-level "ReturnObject" array and reads only its first element. An
                // "IsTelecoConfigured" value of "yes", in any letter case, enables the Fortumo
                // option; an empty array shows no chooser at all.
                jsArray = returnObject.getJSONArray("ReturnObject");
                if (jsArray != null && jsArray.length() > 0) {
                    JSONObject jsonObject = (JSONObject) jsArray.get(0);
                    if (jsonObject.getString("IsTelecoConfigured").equalsIgnoreCase("yes")) {
                        showPaymentChooserDialog(true);
                    } else {
                        showPaymentChooserDialog(false);
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is only printed, leaving the activity open with no chooser.
                e.printStackTrace();
            }
        }
    }


    /**
     * showing payment options
     */

    private void showPaymentChooserDialog(boolean bShowPaymentOptionFortumo) {
        Bundle bundle = new Bundle();
        // KEY_FORTUMO tells the chooser whether to offer the carrier-billing option.
        bundle.putBoolean(PaymentChooserDialogFragment.KEY_FORTUMO, bShowPaymentOptionFortumo);
        PaymentChooserDialogFragment paymentChooserDialogFragment = PaymentChooserDialogFragment.newInstance(bundle);
        // The chooser cannot be dismissed by back or outside taps, so one of the two callbacks
        // below always ends it.
        paymentChooserDialogFragment.setCancelable(false);
        paymentChooserDialogFragment.setDismissCallback(new BaseDialogFragment.DialogFragmentDismissCallback() {
            @Override
            public void positiveButtonClick(Object data) {
                // The chosen value must be a String. "Paytm" and "Fortumo" are matched ignoring
                // case; any other value starts no payment but still closes the prompt.
                String paymentType = (String) data;
                if (paymentType.equalsIgnoreCase("Paytm"))
                    makePaymentToPaytm();
                else if (paymentType.equalsIgnoreCase("Fortumo"))
                    makePaymentViaFortumo();
                if (alertDialogAskToPay != null) {
                    alertDialogAskToPay.closeDialog();
                }

            }

            @Override
            public void negativeButtonClick(Object data) {
                // The prompt is created in onCreate before any payment path can run, so this check
                // passes whenever the chooser is reached.
                if (alertDialogAskToPay != null) {
                    alertDialogAskToPay.closeDialog();
                    setResult(-1);
                    finish();
                }
            }
        });
        paymentChooserDialogFragment.show(getSupportFragmentManager(), "");


    }

    /**
     * Making payment via fortumo payment.
     */
    private void makePaymentViaFortumo() {
        // All three Fortumo settings must be non-empty, otherwise this returns silently with no
        // payment and no message. ServiceName is checked here but not passed to makePayment.
        if (TextUtils.isEmpty(showDetail.getMovieDetails().ServiceID) || TextUtils.isEmpty(showDetail.getMovieDetails().ServiceName)
                || TextUtils.isEmpty(showDetail.getMovieDetails().InApplicationSecret)) {
            return;
        }
        MakePaymentFortumo makePaymentFortumo = new MakePaymentFortumo(mContext);
        // The show's name is passed as the product name, together with a fixed number string.
        makePaymentFortumo.makePayment(showDetail.getMovieDetails().ServiceID,
                showDetail.getMovieDetails().InApplicationSecret,
                showDetail.getMovieDetails().getName(), "9000000000");
    }


    private class CarrierBillingCheckCallback implements WebserviceCallListener {

        @Override
        public void onSuccess(Object object) {
            if (object != null) {
                try {
                    // Any exception escaping the parse, such as a non-String reply, finishes with
                    // result -1. JSON errors are caught inside getEnabledPaymentOptions and do not
                    // reach this handler.
                    getEnabledPaymentOptions((String) object);
                } catch (Exception e) {
                    setResult(-1);
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Object object) {
            setResult(-1);
            finish();
        }
    }

    /**
     * making payment to paytm
     */
    private void makePaymentToPaytm() {
        // The show ID is sent as a string and the price exactly as stored. The outcome comes back
        // through PaytmCallback.
        String strUserID = preferences.getString("USER_ID");
        int showID = showDetail.getMovieDetails().getShowID();
        String price = showDetail.getMovieDetails().getTVODPrice();
        MakePaymentPaytm makePaymentPaytm = new MakePaymentPaytm("http://media-api.example/PMMWebAPI/GenrateCheckSum_Live", mContext,
                strUserID, "" + showID, price, new PaytmCallback());
        makePaymentPaytm.doPayment();
    }

    private void saveReceiptOnlinePaytm(JSONObject data) {
        // The Paytm response object is posted unchanged as the request body.
        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask("http://media-api.example/PMMWebAPI/SaveOnlineReceipt_Live", mContext,
                "POST", data.toString(), new SaveReceiptOnlineCallback(), true);
        webServiceCallAsyncTask.execute();
    }

    private void saveFortumoReceiptOnline(String data) {
        // Both receipt paths share SaveReceiptOnlineCallback, so either one leads to the same 997
        // result.
        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask("http://media-api.example/PMMWebAPI/SaveFortumoOnlineReceipt", mContext,
                "POST", data, new SaveReceiptOnlineCallback(), true);
        webServiceCallAsyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(-1);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1234 is handled here; other codes go to the superclass. A cancelled or
        // data-less result does nothing, so the activity stays open.
        if (requestCode == 1234) {
            if (data != null && resultCode == RESULT_OK) {
                PaymentResponse response = new PaymentResponse(data);
                // Statuses 0, 1 and 3 show a toast and finish with -1. Status 2 saves a receipt
                // and stays open until the save callback finishes it. Any other status does
                // nothing.
                switch (response.getBillingStatus()) {
                    case 0:
                        EPICUtils.showToast(mContext, "Status Not Sent");
                        setResult(-1);
                        finish();
                        break;
                    case 1:
                        EPICUtils.showToast(mContext, "Transaction Pending");
                        setResult(-1);
                        finish();
                        break;
                    case 2:
                        // Each value is concatenated with "", so a null field is stored as the
                        // text "null". The map also adds the stored user ID and the show's ID
                        // under "SHOWID".
                        HashMap<String, String> mapForSaveReceipt = new HashMap<String, String>(0);
                        mapForSaveReceipt.put("billing_status", "" + response.getBillingStatus());
                        mapForSaveReceipt.put("credit_amount", "" + response.getCreditAmount());
                        mapForSaveReceipt.put("credit_name", "" + response.getCreditName());
                        mapForSaveReceipt.put("message_id", "" + response.getMessageId());
                        mapForSaveReceipt.put("payment_code", "" + response.getPaymentCode());
                        mapForSaveReceipt.put("price_amount", "" + response.getPriceAmount());
                        mapForSaveReceipt.put("price_currency", "" + response.getPriceCurrency());
                        mapForSaveReceipt.put("product_name", "" + response.getProductName());
                        mapForSaveReceipt.put("service_id", "" + response.getServiceId());
                        mapForSaveReceipt.put("user_id", "" + preferences.getString("USER_ID"));
                        mapForSaveReceipt.put("date", "" + response.getDate());
                        mapForSaveReceipt.put("product_type", "" + response.getProductType());
                        mapForSaveReceipt.put("SHOWID", "" + showDetail.getMovieDetails().getShowID());
                        // Gson turns the map into a flat JSON object whose values are all strings.
                        String json = new Gson().toJson(mapForSaveReceipt);
                        Log.e("Fortumo Result", "onActivityResult: " + json);
                        saveFortumoReceiptOnline(json);
                        break;
                    case 3:
                        EPICUtils.showToast(mContext, "Transaction Pending");
                        setResult(-1);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private class SaveReceiptOnlineCallback implements WebserviceCallListener {

        @Override
        public void onSuccess(Object object) {
            // Any successful call counts as a completed purchase, whatever the response body
            // holds.
            Log.e("Result", "" + object);
            isSubscribeSuccess = true;
            setResult(997);
            finish();
        }

        @Override
        public void onFailure(Object object) {
            // A failed save is only logged, so the activity stays open with no result set.
            Log.e("Result", "" + object);
        }
    }

    private class PaytmCallback implements CallbackMakePaymentPaytm {

        @Override
        public void success(JSONObject data) {
            // All three Paytm outcomes set this flag, so other classes can tell that the Paytm
            // flow has returned.
            isSubscribeBackPress = true;
            try {
                // optString gives "" when RESPMSG is absent. Any message containing "success", in
                // any case, is replaced with "Transaction Successful"; for example, "Txn Success"
                // becomes "Transaction Successful".
                String splitInt = data.optString("RESPMSG");
                if (splitInt.toLowerCase().contains("success"))
                    splitInt = "Transaction Successful";
                EPICUtils.showToast(mContext, "" + splitInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The receipt is posted outside the try block, so a failure while showing the toast
            // does not stop it.
            saveReceiptOnlinePaytm(data);
        }

        @Override
        public void failure(String errorMessage, Bundle data) {
            EPICUtils.showToast(mContext, errorMessage);
            isSubscribeBackPress = true;
            setResult(-1);
            finish();
        }

        @Override
        public void otherError(String error) {
            EPICUtils.showToast(mContext, error);
            isSubscribeBackPress = true;
            setResult(-1);
            finish();
        }
    }

}
