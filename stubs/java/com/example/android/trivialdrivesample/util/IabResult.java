package com.example.android.trivialdrivesample.util;

/** Stand-in for the TrivialDrive sample's IabResult (see IabHelper): a billing response code and message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The sample shows the response's description; this stub shows only its number.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
