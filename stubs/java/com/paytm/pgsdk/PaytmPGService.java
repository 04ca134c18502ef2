package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Paytm PG SDK's payment service (the SDK is not served), which answers unpaid:
 * a transaction reports onTransactionResponse, on the main thread, with STATUS TXN_FAILURE and
 * the order's ORDERID and TXNAMOUNT. Only a test's own call to succeedNextTransactionForTest
 * makes the next one TXN_SUCCESS.
 */
public class PaytmPGService {
    private static String nextTxnId;

    private PaytmOrder order;

    /**
     * Production and staging are the same here; neither reaches a Paytm server.
     */
    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    /** For tests only: the next transaction succeeds with this transaction id. */
    public static void succeedNextTransactionForTest(String txnId) {
        nextTxnId = txnId;
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    /**
     * The context and both flags are ignored, and no payment page opens.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("MID", order.requestParams.get("MID"));
        response.putString("ORDERID", order.requestParams.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.requestParams.get("TXN_AMOUNT"));
        if (nextTxnId == null) {
            response.putString("STATUS", "TXN_FAILURE");
            response.putString("RESPMSG", "Transaction failed: Paytm is not available");
        } else {
            response.putString("STATUS", "TXN_SUCCESS");
            response.putString("RESPMSG", "Txn Success");
            response.putString("TXNID", nextTxnId);
            nextTxnId = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
