/*
 * Callback pair for an alert's cancel and OK buttons, each receiving a String.
 */
package com.meldero.listeners;

public interface AlertListener {
    void onAlertCANCELClicked(String text);

    void onAlertOKClicked(String text);
}
