package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google Play's purchase screen (see IabHelper), which answers unpaid: it finishes at
 * once with RESULT_CANCELED and response code 1 (user cancelled), unless a test set the next
 * purchase; then RESULT_OK with response code 0 and the purchase data, as Google Play returns it.
 * Needs an <activity> entry in the manifest.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Purchase purchase = IabHelper.takeNextPurchase(getIntent().getStringExtra("ITEM_TYPE"),
                getIntent().getStringExtra("SKU"), getIntent().getStringExtra("DEVELOPER_PAYLOAD"));
        if (purchase == null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        } else {
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", purchase.getOriginalJson()).putExtra("INAPP_DATA_SIGNATURE", ""));
        }
        finish();
    }
}
