/*
 * Success and failure callbacks for a web service call, each passing an untyped Object.
 */
package com.meldero.listeners;

public interface WebserviceCallListener {
    void onSuccess(Object response);

    void onFailure(Object error);
}
