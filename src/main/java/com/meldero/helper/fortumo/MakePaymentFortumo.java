/*
 * Builds a payment request priced in Indian rupees from the caller's service id, secret, display
 * text and product name, then launches the payment screen for a result.
 */
package com.meldero.helper.fortumo;

import android.app.Activity;
import android.content.Context;

import com.meldero.R;

import mp.PaymentRequest;

public class MakePaymentFortumo {
    /**
     * The result comes back to the launching activity's onActivityResult under this request code.
     */
    public static  final int REQUEST_CODE=1234;
    private Context context;
    public MakePaymentFortumo(Context context)
    {
        this.context=context;
    }

    public void makePayment(String serviceID,String appSecret,String displayStr,String productName) {
        PaymentRequest.PaymentRequestBuilder requestBuilder = new PaymentRequest.PaymentRequestBuilder();
        requestBuilder.setService(serviceID, appSecret)
                .setDisplayString(displayStr)
                .setPriceCurrency("INR")
                .setProductName(productName)
                .setType(0)
                .setIcon(R.drawable.ic_launcher);

        PaymentRequest pr = requestBuilder.build();
        makePayment(pr);
    }

    /**
     * The context given to the constructor must be an Activity, or this cast throws
     * ClassCastException.
     */
    private void makePayment(PaymentRequest payment) {
        ((Activity) context).startActivityForResult(payment.toIntent(context), REQUEST_CODE);
    }
}
