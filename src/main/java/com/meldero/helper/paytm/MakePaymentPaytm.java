/*
 * Runs a two-step payment. doPayment posts the customer id, show id and amount as JSON to the
 * checksum URL, and PaytmGenerateCheckSumListener turns the reply into a gateway order and starts
 * the transaction. The checksum URL also selects production or staging, and with it the merchant
 * values sent. PayTmCallback then passes each gateway outcome to the CallbackMakePaymentPaytm
 * given to the constructor; network, authentication, UI and page-load errors only show a toast.
 */
package com.meldero.helper.paytm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.AppUtils;
import com.meldero.utils.EPICUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MakePaymentPaytm {
    private static final String KEY_CUST_ID = "CUST_ID";
    private static final String KEY_SHOWID = "SHOWID";
    private static final String KEY_TXN_AMOUNT = "TXN_AMOUNT";
    /**
     * Merchant values sent with the order only when the checksum URL selects production.
     */
    private static final String MID_LIVE = "YOUR_PAYTM_MID_LIVE";
    private static final String INDUSTRY_TYPE_ID_LIVE="Retail109";
    private static final String WEBSITE_LIVE="YOUR_PAYTM_WEBSITE_LIVE";
    private static final String CHANNEL_ID_LIVE="WEB";
    private Context context;
    private final String customerID;
    private final String showID;
    private final String transactionAmount;
    private CallbackMakePaymentPaytm callback;

    /**
     * Used twice: as the target of the checksum request and, after it returns, as the text tested
     * to choose the environment.
     */
    private String checkSumUrl;


    public MakePaymentPaytm(String staggingUrl, Context context, String custID, String showID, String tranAmount
            , CallbackMakePaymentPaytm callback)
    {
        this.context=context;
        this.callback=callback;
        customerID=custID;
        this.showID=showID;
        this.transactionAmount=tranAmount;
        checkSumUrl=staggingUrl;
    }

    public void doPayment()
    {
        generateChecksum(checkSumUrl,customerID,showID,transactionAmount);
    }

    /**
     * orderId receives the show id and is sent under SHOWID; the gateway's ORDER_ID comes later
     * from the server reply.
     */
    private void generateChecksum(String url,String customerID, String orderId,String transactionAmount)
    {
        HashMap<String, Object> stringParams = new HashMap<>(0);
        stringParams.put(KEY_CUST_ID, customerID);
        stringParams.put(KEY_SHOWID, orderId);
        stringParams.put(KEY_TXN_AMOUNT, transactionAmount);
        String postParams=new Gson().toJson(stringParams);

        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url
                ,context, "POST",
                postParams, new PaytmGenerateCheckSumListener(),true
        );
        asyncTask.execute();
    }

    private class PaytmGenerateCheckSumListener implements WebserviceCallListener
    {
        @Override
        public void onSuccess(Object object)
        {
            try {
                // Clears all WebView cookies before the gateway opens. removeAllCookie is the
                // pre-Lollipop form, and removeAllCookies(null) runs without a completion
                // callback.
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookie();
                } else {
                    cookieManager.removeAllCookies(null);
                }
                // Only the first parsed entry is read, for its OrderID and CheckSumHash, so the
                // reply must hold at least one entry.
                ReturnObject returnObject=(ReturnObject) ParseResponse.webServiceParseResponse(object
                        ,context).get(0);
                Map<String, String> paramMap = new HashMap<>();
                PaytmPGService pgService = null;
                String mid=null;
                String channelID=null;
                String industryTyeId=null;
                String webSite=null;
                // The match is case-sensitive on two spellings: a URL containing live or Live
                // selects production, while one containing only LIVE, or neither, selects staging.
                if(checkSumUrl.contains("live")||checkSumUrl.contains("Live")) {
                    pgService = PaytmPGService.getProductionService();
                    mid=MID_LIVE;
                    webSite=WEBSITE_LIVE;
                    channelID=CHANNEL_ID_LIVE;
                    industryTyeId=INDUSTRY_TYPE_ID_LIVE;

                }
                else
                {
                    pgService = PaytmPGService.getStagingService();
                    mid = "YOUR_PAYTM_MID_STAGING";
                    industryTyeId="Retail";
                    webSite="APP_STAGING";
                    channelID="WAP";
                }
                // CUST_ID and TXN_AMOUNT repeat the values posted for the checksum, while ORDER_ID
                // and CHECKSUMHASH come from its reply.
                paramMap.put("CUST_ID", customerID);
                paramMap.put("ORDER_ID", returnObject.OrderID);
                paramMap.put("TXN_AMOUNT", transactionAmount);
                paramMap.put("MID", mid);
                paramMap.put("CHANNEL_ID", channelID);
                paramMap.put("INDUSTRY_TYPE_ID", industryTyeId);
                paramMap.put("WEBSITE", webSite);
                paramMap.put("CALLBACK_URL", "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp");
                paramMap.put("CHECKSUMHASH", returnObject.CheckSumHash);
                PaytmOrder Order = new PaytmOrder(paramMap);

                // initialize sets the order on the service before startPaymentTransaction opens
                // the gateway with PayTmCallback as the result listener.
                pgService.initialize(Order, null);
                pgService.startPaymentTransaction(context, true, true, new PayTmCallback());

            }
            catch (EPICException e)
            {
                // A parse error is only printed, so neither the payment nor the caller's callback
                // is started.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {}
    }


    private class PayTmCallback implements PaytmPaymentTransactionCallback {
        @Override
        public void onTransactionResponse(Bundle inResponse)
        {
            try {
                String message=AppUtils.getJSONString(inResponse);
                JSONObject object=new JSONObject(message);
                // optString yields an empty string when STATUS is absent, and an empty status
                // reaches no callback at all.
                String Status = object.optString("STATUS");
                if (!TextUtils.isEmpty(Status))
                {
                    // The status test ignores case. TXN_FAILURE or txn_failure goes to failure
                    // with RESPMSG, and any other value, such as TXN_SUCCESS, goes to success with
                    // the whole response object.
                    if(Status.equalsIgnoreCase("TXN_FAILURE"))
                    {
                        // getString throws when RESPMSG is missing; the catch below then reports
                        // the generic message instead.
                        String failure_message= object.getString("RESPMSG");
                        callback.failure(failure_message,null);
                    }
                    else
                    {
                        callback.success(object);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                callback.failure("Something went wrong", null);
            }
        }

        @Override
        public void networkNotAvailable()
        {
            // This handler and the next three only show a toast; the caller's callback is not
            // told.
            EPICUtils.showToast(context,"Network Not Available");
        }

        @Override
        public void clientAuthenticationFailed(String inErrorMessage)
        {
            EPICUtils.showToast(context,inErrorMessage);
        }

        @Override
        public void someUIErrorOccurred(String inErrorMessage) {
            EPICUtils.showToast(context, inErrorMessage);
        }

        @Override
        public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl)
        {
            EPICUtils.showToast(context,inErrorMessage);
        }

        @Override
        public void onBackPressedCancelTransaction()
        {
            // A back-press cancel is reported with a fixed message and no bundle, unlike
            // onTransactionCancel, which forwards the gateway's bundle.
            EPICUtils.showToast(context,"Transaction cancelled on back press");
            callback.failure("Transaction cancelled on back press",null);
        }

        @Override
        public void onTransactionCancel(String inErrorMessage, Bundle inResponse)
        {
            EPICUtils.showToast(context,inErrorMessage);
            callback.failure(inErrorMessage,inResponse);
        }
    }



}
