package mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Fortumo's payment screen (the Fortumo SDK is not served), which answers not
 * billed: it finishes at once with RESULT_OK and a result carrying the request's fields and
 * billing status 0 (not sent). Only a test's own call to billNextPaymentForTest makes the next
 * payment billed (status 2) at the given price. Needs an <activity android:name="mp.MpActivity"/>.
 */
public class MpActivity extends Activity {
    static final String EXTRA_BILLING_STATUS = "mp.billing_status";
    static final String EXTRA_PRICE_AMOUNT = "mp.price_amount";
    static final String EXTRA_MESSAGE_ID = "mp.message_id";
    static final String EXTRA_DATE = "mp.date";
    private static final int STATUS_NOT_SENT = 0;
    private static final int STATUS_BILLED = 2;

    private static String nextPriceAmount;

    /** For tests only: the next payment is billed at this price. */
    public static void billNextPaymentForTest(String priceAmount) {
        nextPriceAmount = priceAmount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long now = System.currentTimeMillis();
        Intent result = new Intent().putExtras(getIntent());
        result.removeExtra(PaymentRequest.EXTRA_SERVICE_SECRET);
        result.putExtra(EXTRA_DATE, now);
        if (nextPriceAmount == null) {
            result.putExtra(EXTRA_BILLING_STATUS, STATUS_NOT_SENT);
        } else {
            result.putExtra(EXTRA_BILLING_STATUS, STATUS_BILLED);
            result.putExtra(EXTRA_PRICE_AMOUNT, nextPriceAmount);
            result.putExtra(EXTRA_MESSAGE_ID, String.valueOf(now));
            nextPriceAmount = null;
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
