/*
 * Wraps an AlertDialog built from the dialog_success_failure layout, which shows a title and a
 * message with one OK button whose tap goes to an optional callback.
 */
package com.meldero.helper.paytm;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.meldero.R;

public class DFSuccessFailure implements View.OnClickListener {
    private AlertDialog alertDialog;
    private CallbackDFSuccessFailure callback;
    /**
     * May be set before or after show, because onClick reads it at tap time.
     */
    public void setCallback(CallbackDFSuccessFailure callback) {
        this.callback = callback;
    }
    public DFSuccessFailure(Context context, String title, String message) {

        View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_success_failure, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewDialog);
        alertDialog = builder.create();

        // initialize view
        AppCompatTextView tvTitle = (AppCompatTextView) viewDialog.findViewById(R.id.tv_successFailure_title);
        AppCompatTextView tvMessage = (AppCompatTextView) viewDialog.findViewById(R.id.tv_successFailure_message);
        AppCompatButton btnOk = (AppCompatButton) viewDialog.findViewById(R.id.btn_successFailure_ok);

        tvTitle.setText(title);
        tvMessage.setText(message);
        btnOk.setOnClickListener(this);
    }

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // With a callback set, the dialog stays open and an empty string is passed, so the
        // callback must call dismiss itself. Without one, the dialog closes and the missing
        // callback is logged.
        if (callback != null) {
            callback.onOkClick("");
        } else {
            alertDialog.dismiss();
            Log.e("DFSuccessFailure", "onClick-Callback null");
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface CallbackDFSuccessFailure {
        void onOkClick(String txnId);
    }

}
