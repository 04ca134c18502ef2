/*
 * Gates access to subscription content and finishes with a result code. A guest goes straight to
 * the subscribe prompt. A signed-in user waits behind a progress dialog while
 * UserSubscriptionHelper checks the subscription, and the answer arrives in onSubscribeAvailable.
 * A subscribed user finishes with result 998. Without a calling activity, that happens through
 * init, which also fetches the subtitle file. An unsubscribed user gets the prompt, or, after
 * already accepting it, goes straight to SubscriptionActivity. onRestart repeats the decision when
 * the user returns, using the static flags.
 */
package com.meldero.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.dao.ReturnObject;
import com.meldero.helper.RetriveSRTFileHelper;
import com.meldero.helper.UserSubscriptionHelper;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;

@SuppressWarnings("ALL")
public class ValidateVideoSubscriptionDialog extends Activity {
    public static boolean isSubscribeSuccess = false;
    public static boolean isSubscribeBackPress = false;
    public boolean isAlertShown = false;
    private Context mContext;
    private CustomeAlert customeAlert;
    private ReturnObject showDetail;
    private EPICPreferences preferences;
    private ProgressDialog proDialog = null;
    /**
     * The helper must deliver a Boolean, since the cast fails on any other type.
     */
    WebserviceCallListener onSubscribeAvailable = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            boolean isSubscribe = (Boolean) object;
            // getCallingActivity() is null when this was started with startActivity instead of
            // startActivityForResult, so init() also fetches subtitles in that case.
            if (isSubscribe && getCallingActivity() == null) {
                init();
            } else if (isSubscribe) {
                setResult(998);
                finish();
            } else {
                // isAlertShown is true once the user has accepted the prompt, so a repeated
                // negative check skips it and opens the subscription screen.
                if (isAlertShown) {
                    Intent intent = new Intent(mContext, SubscriptionActivity.class);
                    mContext.startActivity(intent);
                    setResult(-1);
                    finish();
                    ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                } else {
                    alertForSubscription();

                }
            }
        }

        // A failed check does nothing here, so the activity stays open.
        @Override
        public void onFailure(Object object) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        EPICApplication.getInstance().trackScreenView("" + this.getClass().getSimpleName());
        mContext = this;
        preferences = new EPICPreferences(mContext);
        isSubscribeSuccess = false;
        isSubscribeBackPress = false;
        showDetail = (ReturnObject) getIntent().getExtras().get("SHOW_DETAILS");
        // A guest cannot be subscribed, so the network check is skipped and the prompt is shown at
        // once.
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            alertForSubscription();
        } else {
            proDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
            proDialog.show();
            proDialog.setCancelable(false);
            UserSubscriptionHelper userSubscriptionHelper = new UserSubscriptionHelper(mContext, proDialog);
            userSubscriptionHelper.checkAlreadySubscribe(onSubscribeAvailable);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        callRestartMethod();
    }

    /**
     * On return, a guest is finished without a result. A signed-in user who has subscribed runs
     * init(). One who backed out of payment finishes with -1. Anyone else is checked again. Any
     * exception is swallowed.
     */
    private void callRestartMethod() {
        try {
            if (!preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                if (!isSubscribeSuccess) {
                    if (isSubscribeBackPress) {
                        setResult(-1);
                        finish();
                    } else {
                        proDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
                        proDialog.show();
                        proDialog.setCancelable(false);
                        UserSubscriptionHelper userSubscriptionHelper = new UserSubscriptionHelper(mContext, proDialog);
                        userSubscriptionHelper.checkAlreadySubscribe(onSubscribeAvailable);
                    }
                } else {
                    init();
                }
            } else {
                finish();

            }
        } catch (Exception e) {

        }
    }

    public void init() {
        // the result must be set before finish() or it is not delivered
        setResult(998);
        finish();
        // The subtitle fetch still runs after finish(), using the show details read in onCreate.
        RetriveSRTFileHelper retriveSRTFileHelper = new RetriveSRTFileHelper(mContext, showDetail, true);
        retriveSRTFileHelper.getSRTFile();
    }

    public void alertForSubscription() {
        // Only the prompt text depends on the "Is Download" extra.
        boolean isDownload = getIntent().getBooleanExtra("Is Download", false);

        String textMessage;
        if (isDownload)
            textMessage = getString(R.string.subscribe_dialog_to_download);
        else
            textMessage = getString(R.string.subscribe_dialog);

        String btnLabel = "Yes";
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            btnLabel = "Sign In/ Sign Up";
        }

        customeAlert = new CustomeAlert(mContext, textMessage,
                btnLabel, "No", new AlertListener() {
            @Override
            public void onAlertOKClicked(String id) {
                isAlertShown = true;
                // A guest finishes with -1 and goes to login. A signed-in user finishes with -1
                // and opens SubscriptionActivity with "skip_remove" set to true.
                if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {

                    setResult(-1);
                    finish();
                    Intent intent = new Intent(mContext, FBGoogleLoginActivity.class);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);

                } else {

                    setResult(-1);
                    finish();
                    Intent intent = new Intent(mContext, SubscriptionActivity.class);
                    intent.putExtra("skip_remove", true);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);

                }
                customeAlert.closeDialog();
            }

            @Override
            public void onAlertCANCELClicked(String message) {
                customeAlert.closeDialog();
                setResult(-1);
                finish();
            }
        });
        customeAlert.showDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
