/*
 * Shows a one-column dialog for choosing a payment method and reports the choice through the
 * dismiss callback. bindControls stores the radio group and buttons, so it must run before
 * bindValues and bindListeners, which use them. OK maps the checked radio button to KEY_PAYTM or
 * KEY_FORTUMO, passes it to the callback's positive method and then dismisses. Cancel passes null
 * to the negative method and dismisses.
 */
package com.meldero.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.RadioGroup;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.base.BaseDialogFragment;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

public class PaymentChooserDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Value handed to the callback when the rb_paytm option is checked.
     */
    public static final String KEY_PAYTM="Paytm";
    /**
     * Serves two purposes: it is the argument key whose boolean shows or hides the rb_fortumo
     * option, and it is the value returned when that option is chosen.
     */
    public static final String KEY_FORTUMO="Fortumo";
    private RadioGroup rg_payment_selection;
    private AppCompatButton btn_cancel,btn_ok;
    /**
     * Stays null until setDismissCallback is called. Both buttons still dismiss the dialog in that
     * case, but nothing is reported.
     */
    private DialogFragmentDismissCallback<String> dismissCallback;


    public PaymentChooserDialogFragment() {
    }

    /**
     * Passes args through to the base class's generic factory. The args should carry the
     * KEY_FORTUMO boolean that bindValues reads.
     */
    public static PaymentChooserDialogFragment newInstance(Bundle args) {
        PaymentChooserDialogFragment paymentChooserDialogFragment=newInstance(PaymentChooserDialogFragment.class,args);
        return paymentChooserDialogFragment;
    }

    @Override
    public int getResId() {
        return R.layout.layout_dialog_payment_selection;
    }

    @Override
    public void bindControls(View v) {
        rg_payment_selection=(RadioGroup)v.findViewById(R.id.rg_payment_selection);
        btn_cancel=(AppCompatButton)v.findViewById(R.id.btn_cancel);
        btn_ok=(AppCompatButton)v.findViewById(R.id.btn_ok);
        EPICApplication.getInstance().trackScreenView("" + this.getClass().getSimpleName());
    }

    @Override
    public void bindValues() {
        setDialogWidthDimens(R.dimen.dialog_width_1_column);
        // Clears any checked state, so pressing OK without a fresh pick reaches the -1 branch.
        rg_payment_selection.clearCheck();
        // A missing KEY_FORTUMO entry reads as false, so the option stays hidden unless the caller
        // sets it to true. getArguments() must not be null here.
        rootLayout.findViewById(R.id.rb_fortumo).setVisibility(getArguments().getBoolean(KEY_FORTUMO) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindListeners() {
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void bindAdapters() {
        FontUtils.setCustomFont(rootLayout,getFragmentContext().getAssets());
    }

    @Override
    public void setDismissCallback(DialogFragmentDismissCallback dismissCallback) {
        this.dismissCallback=dismissCallback;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:{
                if(dismissCallback!=null){
                    dismissCallback.negativeButtonClick(null);
                }
                dismiss();
                break;
            }
            case R.id.btn_ok:{
                // Logged on every OK press, even when nothing is selected and the dialog stays
                // open.
                EPICApplication.getInstance().trackEvent("Payment", "Payment", "Payment");
                handleOkButtonClick();
                break;
            }
        }
    }

    private void handleOkButtonClick(){
        // RadioGroup returns -1 when no button in the group is checked.
        int checkedResID=rg_payment_selection.getCheckedRadioButtonId();
        switch (checkedResID){
            case R.id.rb_paytm:{
                performSelection(KEY_PAYTM);
                break;
            }
            case R.id.rb_fortumo:{
                performSelection(KEY_FORTUMO);
                break;
            }
            case -1:{
                // Only a toast is shown. The dialog stays open and the callback is not called.
                EPICUtils.showToast(getFragmentContext(),"Please select one option");
            }
        }
    }

    /**
     * Calls the callback before dismissing, so the receiver gets the key while this fragment is
     * still attached.
     */
    private void performSelection(String keySelected){
        if(dismissCallback!=null){
            dismissCallback.positiveButtonClick(keySelected);
        }
        dismiss();
    }
}
