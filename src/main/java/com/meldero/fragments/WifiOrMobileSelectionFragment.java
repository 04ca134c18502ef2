/*
 * Shows a one-column dialog that asks whether downloads may use mobile data or only Wi-Fi, and
 * reports the answer through the dismiss callback. bindControls looks up the radio group and
 * buttons, which bindValues and bindListeners then use. OK maps the checked button to
 * KEY_DOWNLOAD_WIFI_ONLY or KEY_DOWNLOAD_MOBILE_WIFI, logs a matching analytics event, passes the
 * key to the positive callback and dismisses. Cancel passes null to the negative callback.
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

public class WifiOrMobileSelectionFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Returned to the callback when rb_wifi_download is checked.
     */
    public static final String KEY_DOWNLOAD_WIFI_ONLY="DownloadOrWiFiOnly";
    /**
     * Returned to the callback when rb_mobile_download is checked.
     */
    public static final String KEY_DOWNLOAD_MOBILE_WIFI="DownloadOnMobileOrWifi";
    private RadioGroup rg_download_selection;
    private AppCompatButton btn_cancel,btn_ok;
    /**
     * Stays null until setDismissCallback is called. Without it, both buttons dismiss silently.
     */
    private DialogFragmentDismissCallback<String> dismissCallback;


    public WifiOrMobileSelectionFragment() {
    }

    /**
     * Passes an empty Bundle because this dialog reads no arguments.
     */
    public static WifiOrMobileSelectionFragment newInstance() {
        return newInstance(WifiOrMobileSelectionFragment.class,new Bundle());
    }

    @Override
    public int getResId() {
        return R.layout.layout_dialog_wifi_or_mobile_selection;
    }

    @Override
    public void bindControls(View v) {
        // Records the screen view under the class's simple name before the views are looked up.
        EPICApplication.getInstance().trackScreenView("" + this.getClass().getSimpleName());
        rg_download_selection=(RadioGroup)v.findViewById(R.id.rg_download_selection);
        btn_cancel=(AppCompatButton)v.findViewById(R.id.btn_cancel);
        btn_ok=(AppCompatButton)v.findViewById(R.id.btn_ok);
    }

    @Override
    public void bindValues() {
        setDialogWidthDimens(R.dimen.dialog_width_1_column);
        // Starts with no option checked, so the user must choose explicitly before OK succeeds.
        rg_download_selection.clearCheck();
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
                handleOkButtonClick();
                break;
            }
        }
    }

    private void handleOkButtonClick(){
        // A value of -1 means no radio button in the group is checked.
        int checkedResID=rg_download_selection.getCheckedRadioButtonId();
        switch (checkedResID){
            case R.id.rb_wifi_download:{
                // Unlike the payment dialog, the event here is logged only after a valid choice,
                // and the event names the chosen network.
                EPICApplication.getInstance().trackEvent("Download Using WIFI", "Download Using WIFI", "Download Using WIFI");
                performSelection(KEY_DOWNLOAD_WIFI_ONLY);
                break;
            }
            case R.id.rb_mobile_download:{
                EPICApplication.getInstance().trackEvent("Download Using Mobile Network", "Download Using Mobile Network", "Download Using Mobile Network");
                performSelection(KEY_DOWNLOAD_MOBILE_WIFI);
                break;
            }
            case -1:{
                // Shows a toast and leaves the dialog open. The callback is not called.
                EPICUtils.showToast(getFragmentContext(),"Please select one option");
            }
        }
    }

    /**
     * Reports the selection before dismissing, then closes the dialog.
     */
    private void performSelection(String keySelected){
        if(dismissCallback!=null){
            dismissCallback.positiveButtonClick(keySelected);
        }
        dismiss();
    }
}
