/*
 * Receives the outcome of a payment started by MakePaymentPaytm.
 */
package com.meldero.helper.paytm;

import android.os.Bundle;

import org.json.JSONObject;

public interface CallbackMakePaymentPaytm {
    void success(JSONObject inResponse);
    void failure(String message, Bundle bundle);
    void otherError(String message);
}
