/*
 * Registration screen. signUp checks the form in a fixed order, builds a User with the encrypted
 * password and device details, and posts it as JSON. That JSON is saved as "CURRENT_USER" before
 * the request. A non-cancelable progress dialog stays up until a response handler dismisses it or
 * passes it on. On success the user id, encrypted password and login flags are saved and push
 * registration starts. The screen then either returns RESULT_OK when launched with
 * FBGoogleLoginActivity.KEY_IS_FROM_PAY_TM, or runs a subscription check that decides whether to
 * close, open HomeActivity or open the subscription plans.
 */
package com.meldero.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.User;
import com.meldero.dao.WebResponse;
import com.meldero.helper.PushNotificationRegistartionHelper;
import com.meldero.helper.UserSubscriptionHelper;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private AppCompatCheckBox mCheckTermsNCondition;
    private EditText mEmailEdtTxt, mPasswordEdtTxt, mConfirmPasswordEdtTxt, mNameEdtTxt, mCityEdtTxt, mPhoneNoEdtTxt;
    private Context mContext;
    /**
     * Set in onCreate when the launching intent carries the KEY_IS_FROM_PAY_TM extra; only the
     * extra's presence counts, not its value. When true, a successful sign-up ends with RESULT_OK
     * instead of the subscription check.
     */
    public boolean isFromPaytm = false;
    /**
     * Created in callWebservice. Each path in registrationCallListener either dismisses it or
     * hands it to UserSubscriptionHelper, since the user cannot cancel it.
     */
    private ProgressDialog proDialog = null;
    /**
     * Encrypted password kept from signUp so the success handler can store it under ENCRYPT_PASS.
     */
    private String encryptPassword;
    private EPICPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        //Tracking Screen
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());

        mContext = this;

        if (getIntent().hasExtra(FBGoogleLoginActivity.KEY_IS_FROM_PAY_TM))
            isFromPaytm = true;
        init();
    }

    @SuppressLint("NewApi")
    private void init() {

        // back is a view provided by BaseActivity and is made visible here.
        back.setVisibility(View.VISIBLE);
        preferences = new EPICPreferences(mContext);

        mEmailEdtTxt = (EditText) findViewById(R.id.edttxtEmailId);
        mPasswordEdtTxt = (EditText) findViewById(R.id.edttxtPassword);
        mConfirmPasswordEdtTxt = (EditText) findViewById(R.id.edttxtRePassword);
        mNameEdtTxt = (EditText) findViewById(R.id.edttxtName);
        mCityEdtTxt = (EditText) findViewById(R.id.edttxtCity);
        mPhoneNoEdtTxt = (EditText) findViewById(R.id.edttxtPhoneNumber);
        mCheckTermsNCondition = (AppCompatCheckBox) findViewById(R.id.checkTermsNCondition);

        mCheckTermsNCondition.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSignIn:
                EPICApplication.getInstance().trackEvent("SignUp", "SignUp", "SignUp");

                signUp();

                break;

            case R.id.txtTermNCondition:

                EPICApplication.getInstance().trackEvent("SignUp-Terms And Conditions", "SignUp-Terms And Conditions", "SignUp-Terms And Conditions");
                Intent termsNConIntent = new Intent(mContext, AboutUsActivity.class);
                termsNConIntent.putExtra("ACTIVITY_TYPE", "TERMS_N_CONDITION");
                startActivity(termsNConIntent);
                overridePendingTransition(R.anim.right_to_left, R.anim.hold);


                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    private void signUp() {
        // Checks stop at the first failure and show one toast. The order is: terms box, then empty
        // email, password, confirmation and name, then password match, then email format. City and
        // phone number are optional.
        if (!mCheckTermsNCondition.isChecked()) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.check_terms_condition));
        } else if (mEmailEdtTxt.getText().toString().isEmpty()) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_email));
        } else if (mPasswordEdtTxt.getText().toString().isEmpty()) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_password));
        } else if (mConfirmPasswordEdtTxt.getText().toString().isEmpty()) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_confirm_password));
        } else if (mNameEdtTxt.getText().toString().isEmpty()) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_name));
        } else if (!mPasswordEdtTxt.getText().toString()
                .equals(mConfirmPasswordEdtTxt.getText().toString())) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.password_not_match));
        } else if (!EPICUtils.validateEmail(mEmailEdtTxt.getText().toString())) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.invalide_email));
        }
        else {

            User user = new User();
            user.setUserEmail(mEmailEdtTxt.getText().toString());
            encryptPassword = EPICUtils.encryptData(mPasswordEdtTxt
                    .getText().toString(), mContext);
            user.setPassword(EPICUtils.encryptData(mPasswordEdtTxt
                    .getText().toString(), mContext));
            user.setName(mNameEdtTxt.getText().toString());
            user.setCity(mCityEdtTxt.getText().toString());
            user.setContactNumber(mPhoneNoEdtTxt.getText().toString());
            user.setDeviceType("Android");
            user.setDeviceCode(EPICUtils.getUniqueId(mContext));
            user.setIsSocialLogin(false);
            user.setDeviceName(EPICUtils.getDeviceName());
            // The device token and country are read from stored preferences, not from the form.
            user.setToken(preferences.getString("DEVICE_TOKEN"));
            user.setCountry(preferences.getString("COUNTRY"));

            callWebservice(user);
            // Hides the keyboard of the currently focused view once the request is under way.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }

    }

    private void callWebservice(User user) {

        Gson gson = new Gson();
        String currentUserJSON = gson.toJson(user);
        // The user JSON, including the encrypted password, is saved as CURRENT_USER before the
        // request is sent, so it remains stored even if registration fails.
        preferences.storeData("CURRENT_USER", currentUserJSON);


        proDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        proDialog.show();
        // Made non-cancelable so the user cannot dismiss it while the request is running.
        proDialog.setCancelable(false);

        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask("https://media-api.example/WebAPI/RegisterUser",
                mContext, "POST", currentUserJSON, registrationCallListener, false);
        asyncTask.execute();
    }

    /**
     * Parses the response into WebResponse. Registration counts as done only for status 200 whose
     * first return object reports success; any other outcome shows the server message and
     * dismisses the dialog. An exception, such as get(0) on an empty return list, is caught and
     * only dismisses the dialog.
     */
    WebserviceCallListener registrationCallListener = new WebserviceCallListener() {

        public void onSuccess(Object object) {

            try {
                String strResponse = object.toString();


                Gson gson = new Gson();

                WebResponse webResponse = gson.fromJson(strResponse, WebResponse.class);

                if (webResponse.getStatusCode() == 200) {

                    if (webResponse.getReturnObject().get(0).getIsSuccess()) {

                        // Marks the account as a remembered, non-social login and stores the
                        // server's record id as USER_ID.
                        preferences.storeData("IS_SOCIAL_LOGIN", false);
                        preferences.storeData("REMEMBER_USER", true);
                        preferences.storeData("ENCRYPT_PASS", encryptPassword);
                        preferences.storeData("USER_ID", String.valueOf(webResponse.getReturnObject().get(0).getRecordID()));

                        EPICUtils.showToast(mContext, webResponse.getReturnObject().get(0).getMessage());

                        // Sets HOME_SUBSCRIPTION_REFRESH to true and then starts push notification
                        // registration for the new account.
                        preferences.storeData("HOME_SUBSCRIPTION_REFRESH", true);

                        //SignUp is successful so register for Push Notification
                        PushNotificationRegistartionHelper objPushNotificationRegistartionHelper = new PushNotificationRegistartionHelper(mContext);
                        objPushNotificationRegistartionHelper.registerPushNotification();


                        // The dialog is passed to UserSubscriptionHelper instead of being
                        // dismissed here, and the result arrives in onSubscribeAvailable.
                        if (!isFromPaytm) {
                            UserSubscriptionHelper userSubscriptionHelper = new UserSubscriptionHelper(mContext, proDialog);
                            userSubscriptionHelper.checkAlreadySubscribe(onSubscribeAvailable);

                        } else {

                            proDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }

                    } else {

                        EPICUtils.showToast(mContext, webResponse.getReturnObject().get(0).getMessage());
                        proDialog.dismiss();
                    }
                } else {
                    proDialog.dismiss();
                    EPICUtils.showToast(mContext, webResponse.getErrorMessage().toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
                proDialog.dismiss();
            }
        }

        // Shows the failure object's text and dismisses the dialog.
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
            proDialog.dismiss();
        }
    };

    /**
     * Routes the user after the subscription check, which delivers a Boolean. Subscribed users
     * close this screen and, when the intent has a "logout" extra, go to HomeActivity.
     * Unsubscribed users close it and open SubscriptionActivity unless KEY_IS_FROM_MENU is set; in
     * that case the flag is reset and nothing opens.
     */
    WebserviceCallListener onSubscribeAvailable = new WebserviceCallListener() {

        @Override
        public void onFailure(Object object) {

        }

        @Override
        public void onSuccess(Object object) {

            boolean isSubscribed = (Boolean) object;

            if (isSubscribed) {

                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.hold);

                if (getIntent().hasExtra("logout")) {
                    // send user to home
                    Intent homeActivity = new Intent(
                            mContext,
                            HomeActivity.class);

                    // NEW_TASK with CLEAR_TOP removes the activities above an existing
                    // HomeActivity instead of stacking a new one on top.
                    homeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(homeActivity);
                    overridePendingTransition(R.anim.right_to_left, R.anim.hold);

                }


            } else {
                finish();
                boolean isFromMenu = preferences
                        .getBoolean("KEY_IS_FROM_MENU");

                if (isFromMenu) {
                    // The flag is reset after one use, so the next sign-up that does not come from
                    // the menu opens the plans screen again.
                    preferences.storeData("KEY_IS_FROM_MENU", false);

                } else {

                    Intent plansActivity = new Intent(
                            mContext,
                            SubscriptionActivity.class);
                    mContext.startActivity(plansActivity);
                    ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                }
            }
        }

    };
}
