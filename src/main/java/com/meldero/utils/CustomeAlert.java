/*
 * Builds one AlertDialog in the constructor and reports button clicks to an AlertListener. The
 * short constructor passes a null email, which gives a message-only dialog. With an email, an
 * inflated layout shows it together with an input field, and OK returns the field's text instead
 * of the message. showDialog and closeDialog show and dismiss that same dialog, so it can be shown
 * again after being closed.
 */
package com.meldero.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.listeners.AlertListener;

/**
 * A message with an OK and a Cancel button; either button closes it. The listener gets the
 * message back, or, when an email is given, the text typed in the field shown under it.
 */
public class CustomeAlert {

    private AlertDialog alertDialog;

    public CustomeAlert(Context context, String message, String okLabel, String cancelLabel, AlertListener listener) {
        this(context, message, okLabel, cancelLabel, null, listener);
    }

    public CustomeAlert(Context context, final String message, String okLabel, String cancelLabel, String email, final AlertListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false);
        // Final so the click listeners can capture it; null marks the message-only form.
        final EditText edtInput;
        if (email != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_custome_alert, null);
            ((TextView) view.findViewById(R.id.txtAlertEmail)).setText(email);
            edtInput = (EditText) view.findViewById(R.id.edtAlertInput);
            builder.setView(view);
        } else {
            edtInput = null;
        }
        builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In the email form OK returns the typed text, which can be empty; otherwise it
                // returns the message.
                listener.onAlertOKClicked(edtInput != null ? edtInput.getText().toString() : message);
            }
        });
        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel returns the message in both forms, never the typed text.
                listener.onAlertCANCELClicked(message);
            }
        });
        alertDialog = builder.create();
    }

    public void showDialog() {
        alertDialog.show();
    }

    /**
     * Harmless when the dialog is already closed.
     */
    public void closeDialog() {
        alertDialog.dismiss();
    }
}
