package mp;

import android.content.Intent;

import java.util.Date;

/**
 * Stand-in for Fortumo's PaymentResponse (the Fortumo SDK is not served): reads the result the
 * stand-in MpActivity returns. Billing status: 0 not sent, 1 pending, 2 billed, 3 failed.
 */
public class PaymentResponse {
    private final Intent data;

    public PaymentResponse(Intent data) {
        this.data = data;
    }

    public int getBillingStatus() {
        return data.getIntExtra(MpActivity.EXTRA_BILLING_STATUS, 0);
    }

    /** The stand-in sells products, not Fortumo credits, so there are none. */
    public String getCreditAmount() {
        return null;
    }

    public String getCreditName() {
        return null;
    }

    public String getMessageId() {
        return data.getStringExtra(MpActivity.EXTRA_MESSAGE_ID);
    }

    /** The stand-in sends no message, so there is no payment code. */
    public String getPaymentCode() {
        return null;
    }

    public String getPriceAmount() {
        return data.getStringExtra(MpActivity.EXTRA_PRICE_AMOUNT);
    }

    public String getPriceCurrency() {
        return data.getStringExtra(PaymentRequest.EXTRA_PRICE_CURRENCY);
    }

    public String getProductName() {
        return data.getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME);
    }

    public String getServiceId() {
        return data.getStringExtra(PaymentRequest.EXTRA_SERVICE_ID);
    }

    public Date getDate() {
        return new Date(data.getLongExtra(MpActivity.EXTRA_DATE, 0));
    }

    public int getProductType() {
        return data.getIntExtra(PaymentRequest.EXTRA_PRODUCT_TYPE, 0);
    }
}
