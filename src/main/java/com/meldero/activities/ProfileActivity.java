/*
 * Shows the signed-in user's profile screen: name and email, a ring that fills to the share of
 * subscription days left, and links to the other account screens. A stored USER_ID of "0" sends
 * the user to the login screen instead. Otherwise init wires the views and starts web requests
 * whose listeners write back into those views and into EPICPreferences. The cached CURRENT_USER
 * JSON is shared by onStart, the profile fetch and the profile update, and it decides whether the
 * profile must be fetched at all. Password change and account deletion both pass through
 * CustomeAlert dialogs before any request is sent.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.User;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.helper.PushNotificationRegistartionHelper;
import com.meldero.lib.DonutProgress;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.AppUtils;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Activity is use for showing the user profile information.
 * e.g Transaction history ,Subscription history and handle user login and log out etc
 */

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This activity itself; it is cast back to Activity to set the slide transitions.
     */
    private Context mContext;
    private EPICPreferences preferences;
    /**
     * Ring view driven by ManageSubscriptionData; it is looked up in init, so it stays null until
     * init has run.
     */
    private DonutProgress donutProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and pans the layout rather than resizing it if the
        // keyboard does open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_myprofile);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        mContext = this;
        preferences = new EPICPreferences(mContext);
        // A stored user id of "0" closes this screen and opens the login screen; init never runs
        // on this path, so the view fields stay null.
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            finish();
            startActivity(new Intent(mContext, FBGoogleLoginActivity.class));
            ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
        } else
            init();


    }


    /**
     * On Restart close the screen if the user is logged out, otherwise initialize it again
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            finish();
        } else {
            // init runs again on every restart, so the subscription history is requested afresh
            // each time the screen comes back to the front.
            init();
        }

    }

    /**
     * On Resume Of Screen Set the Screen Mode As Hidden
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Hides any keyboard left open by the previous screen; any failure here is ignored.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Re-reads the cached CURRENT_USER JSON so edits saved on other screens show when this
            // one comes back. Any failure, including null views, is swallowed and leaves the
            // fields as they were.
            preferences = new EPICPreferences(mContext);
            if (!preferences.getString("CURRENT_USER").isEmpty()) {
                String currentUserDataSting = preferences.getString("CURRENT_USER");
                Gson gson = new Gson();
                User currentUser = gson.fromJson(currentUserDataSting, User.class);
                mTxtEmailID.setText(currentUser.getUserEmail());
                mEdtName.setText(currentUser.getName());
            }
        } catch (Exception e) {
        }
    }

    /**
     * This method is use for  Initializing of  All Values
     */
    private void init() {
        // back and logout are views inherited from BaseActivity.
        back.setVisibility(View.VISIBLE);
        logout.setVisibility(View.VISIBLE);
        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        donutProgress.setText("");
        findViewById(R.id.llLogout).setVisibility(View.VISIBLE);

        mTxtHeading = (TextView) findViewById(R.id.txtHeading);
        mEdtName = (EditText) findViewById(R.id.edtName);
        mTxtHeading.setText(getResources().getString(R.string.my_profile));
        mTxtEmailID = (TextView) findViewById(R.id.txtEmail);
        // For social-login accounts the change-password row and its divider are hidden.
        if (preferences.getBoolean("IS_SOCIAL_LOGIN")) {
            findViewById(R.id.txtChangePassword).setVisibility(View.GONE);
            findViewById(R.id.vwChangePasswordDivider).setVisibility(View.GONE);
        }
        ScrollView mRlMainHome = (ScrollView) findViewById(R.id.scrollView1);
        // Any touch on the scroll area hides the keyboard, and returning false lets the scroll
        // view still handle the touch. getCurrentFocus can be null, in which case the exception is
        // caught and printed.
        mRlMainHome.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // The profile is fetched only while no user is cached; after a successful fetch,
        // webCallListener caches one, so later init calls skip this request. Subscription history
        // is requested every time.
        if (!preferences.getString("USER_ID").equalsIgnoreCase("0") && preferences.getString("CURRENT_USER").isEmpty()) {
            callGETProfileWebservice();
        }
        callGetSubscriptionHistoryWebservice();
    }

    /**
     * Calculate the Remaining percentage of Subscription
     */
    private int calculatePercent(int tolalNumber, int remainingNumber) {

        // Works in float so the share is not lost to integer division, then truncates: 12 of 30
        // days gives 1200 / 30 = 40, and 10 of 30 gives 33.33, returned as 33. A total of 0 makes
        // the division infinite or NaN, which the cast turns into Integer.MAX_VALUE or 0.
        float percent = 0;
        int remainingDays = remainingNumber;
        percent = remainingDays * 100.0F;
        percent = percent / tolalNumber;
        return (int) percent;
    }

    /**
     * Views assigned in init and also written by onStart and the profile listener.
     */
    private TextView mTxtEmailID;
    private EditText mEdtName;
    private TextView mTxtHeading;

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle the click before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txtSubscriptionHistory:
                EPICApplication.getInstance().trackEvent("Subscription History", "Subscription History", "Subscription History");
                startActivity(new Intent(mContext, MySubscriptionHistoryActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
            case R.id.txtAvailableSubscription:
                Intent intent = new Intent(mContext, SubscriptionActivity.class);
                intent.putExtra("skip_remove", true);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
            case R.id.txtTransactionHistory:
                EPICApplication.getInstance().trackEvent("Transaction History", "Transaction History", "Transaction History");
                startActivity(new Intent(mContext, TransactionHistory.class));
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
            case R.id.txtMyDevices:
                EPICApplication.getInstance().trackEvent("My Devices", "My Devices", "My Devices");
                startActivity(new Intent(mContext, MyDevicesActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
            case R.id.txtBasicDetails:
                EPICApplication.getInstance().trackEvent("Basic Details", "Basic Details", "Basic Details");
                startActivity(new Intent(mContext, ProfileOtherDetailActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
            case R.id.txtChangePassword:
                EPICApplication.getInstance().trackEvent("Change Password", "Change Password", "Change Password");
                handleChangePasswordText();
                break;
            case R.id.txtNotificationSetting:
                EPICApplication.getInstance().trackEvent("Notification Setting", "Notification Setting", "Notification Setting");
                startActivity(new Intent(mContext, NotificationSettingActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
            case R.id.txtCancelSubscription:
                EPICApplication.getInstance().trackEvent("Cancel History", "Cancel History", "Cancel History");
                startActivity(new Intent(mContext, CancelSubscriptionActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                break;
            case R.id.txtDeleteAccounts:
                EPICApplication.getInstance().trackEvent("Delete Account", "Delete Account", "Delete Account");
                // Starts the two-step confirmation with the first warning dialog.
                deleteUserAccount(1);
                break;
            case R.id.txtLogout:
                EPICApplication.getInstance().trackEvent("Log Out", "Log Out", "Log Out");
                // Reuses whatever click handler is attached to the log-out image, so the sign-out
                // is not repeated here.
                findViewById(R.id.imgLogOut).performClick();
                break;

            default:
                break;
        }
    }

    /**
     * New password from the change-password dialog, kept so the update listener can store its
     * encrypted form after the server answers.
     */
    private String password = "";

    /**
     * Show Change password alert so that user can change  password
     */

    private void handleChangePasswordText() {
        // The alert is given the current email and passes the entered text to onAlertOKClicked;
        // the keyboard is forced closed before the update is sent.
        CustomeAlert customeAlert = new CustomeAlert(mContext, "Change password ?", "Change password", "Cancel", mTxtEmailID.getText().toString(), new AlertListener() {
            @Override
            public void onAlertOKClicked(String newPassword) {
                password = newPassword;
                AppUtils.forceShowHideKeyboard(null, false, ProfileActivity.this);
                addToUser(password);
            }

            @Override
            public void onAlertCANCELClicked(String newPassword) {

            }
        });
        customeAlert.showDialog();
    }

    /**
     * Add user details.
     */
    private void addToUser(String newPassword) {

        try {
            User user = new User();
            // Integer.parseInt throws on a non-numeric USER_ID; that exception, like any other
            // here, is swallowed and no request is sent.
            user.setId(Integer.parseInt(preferences.getString("USER_ID")));
            user.setUserEmail(mTxtEmailID.getText().toString());
            // The password is sent encrypted, and the name comes from the edit field, so a changed
            // name is saved together with the password.
            user.setPassword(EPICUtils.encryptData(newPassword,mContext));
            user.setName(mEdtName.getText().toString());
            user.setDeviceType("Android");
            user.setDeviceCode(EPICUtils.getUniqueId(mContext));
            user.setDeviceName(EPICUtils.getDeviceName());
            user.setCountry(preferences.getString("COUNTRY"));
            user.setIsSocialLogin(false);
            callUpdateProfileWebservice(user);
        } catch (Exception e) {
        }
    }

    /**
     * On a non-empty reply, stores the encrypted password under ENCRYPT_PASS, which
     * ProfileOtherDetailActivity sends with its own updates. It then replaces USER_ID with the
     * returned record id, shows the server message and closes the screen. An empty reply changes
     * nothing.
     */
    WebserviceCallListener updateProfileCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> responseList = ParseResponse.webServiceParseResponse(object, mContext);
                if (responseList.size() != 0) {
                    preferences.storeData("ENCRYPT_PASS", EPICUtils.encryptData(password, mContext));
                    preferences.storeData("USER_ID", String.valueOf(responseList.get(0).getRecordID()));
                    EPICUtils.showToast(mContext, responseList.get(0).getMessage());
                    finish();
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {

        }
    };

    /**
     * Full list from the last subscription reply.
     */
    private List<ReturnObject> historyDetail = new ArrayList<>();
    WebserviceCallListener subscriptionCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> response = ParseResponse.webServiceParseResponseWithouToast(object, mContext);
                // Cleared before the size check, so an empty reply also empties it.
                historyDetail.clear();
                if (response.size() != 0) {
                    historyDetail.addAll(response);
                    ReturnObject subscription = response.get(0);
                    // Picks the entry with the most remaining days, and the strict comparison
                    // keeps the first of any tie: for remaining days 0, 5 and 3, the second entry
                    // wins with maxdate 5. If none is above 0, the first entry stays selected and
                    // SUBSCRIPTION_LEVEL is cleared, yet the ring and labels are still drawn from
                    // that entry.
                    int maxdate = 0;
                    for (int i = 0; i < response.size(); i++) {
                        if (response.get(i).getRemainingDays() > maxdate) {
                            maxdate = response.get(i).getRemainingDays();
                            subscription = response.get(i);

                        }
                    }
                    if (maxdate > 0) {
                        preferences.storeData("SUBSCRIPTION_LEVEL", subscription.getSubscriptionLevel());
                    } else
                        preferences.storeData("SUBSCRIPTION_LEVEL", "");
                    ManageSubscriptionData(subscription);
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }
    };

    /**
     * This Method is UseFor handling all Subscription related History
     * it  change the Progress according to the Number of Days Left in A Subscription.
     */
    private void ManageSubscriptionData(ReturnObject subscription) {
        donutProgress.animate();
        int remaining = calculatePercent(subscription.getTotalDays(), subscription.getRemainingDays());
        if (remaining > 100)
            remaining = 100;
        // Percent is capped at 100 above. A nonzero percent is animated: after a one-second delay,
        // a timer ticks every 10 ms and raises the ring by one until it reaches compare, then sets
        // the full percent and cancels itself. For 12 of 30 days, percent is 40 and compare is 39,
        // so the ring climbs to 39 and is then set to 40.
        if (remaining != 0) {
            final int compare = remaining - 1;
            if (compare != 100) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread, so each change to the view is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (donutProgress.getProgress() >= compare) {
                                    timer.cancel();
                                    donutProgress.setProgress(compare + 1);
                                } else {
                                    donutProgress.setProgress(donutProgress.getProgress() + 1);
                                }
                            }
                        });
                    }
                }, 1000, 10);
            }
        } else
            donutProgress.setProgress(0);
        // Uses the singular label when exactly one day is left; otherwise the layout's own text
        // stays.
        if (subscription.getRemainingDays() == 1)
            ((TextView) findViewById(R.id.txtDays)).setText("Day");
        ((TextView) findViewById(R.id.txtNumberDays)).setText(String.valueOf(subscription.getRemainingDays()));
        String day = " Days";
        // Used days are the total minus the remaining days: 30 total with 12 left shows "18 Days
        // / " beside "30 Days".
        if ((subscription.getTotalDays() - subscription.getRemainingDays()) == 1)
            day = " Day";

        ((TextView) findViewById(R.id.txtRemainingDays)).setText(String.valueOf((subscription.getTotalDays()
                - subscription.getRemainingDays()) + (day + "  / ")));

        ((TextView) findViewById(R.id.txtTotalDays)).setText(String.valueOf(subscription.getTotalDays() + " Days"));
        ((TextView) findViewById(R.id.txtSubscriptionEndDate)).setText(getString(R.string.subscription_ends) + "   " +
                subscription.getSubscriptionEndDate());
        donutProgress.setText("");
        donutProgress.setRotation(270);
    }

    /**
     * Dialog shown by deleteUserAccount, kept as a field so its own OK listener can close it; it
     * is replaced when the second dialog is built.
     */
    private CustomeAlert customeAlert;

    /**
     * This method is used for deleting the user account
     */
    private void deleteUserAccount(final int dialogNumber) {
        // dialogNumber 1 shows the warning about losing subscriptions. Pressing Yes there opens
        // the dialog again with 2, and Yes in that dialog sends the delete request; No at either
        // step does nothing.
        String msg = "Are you sure you want to delete this account?";
        if (dialogNumber == 1)
            msg = "If you click Yes then your account will be deleted and all subscriptions will not be restored.";
        customeAlert = new CustomeAlert(mContext, msg, "Yes", "No", new AlertListener() {

            @Override
            public void onAlertOKClicked(String arg) {
                customeAlert.closeDialog();
                if (dialogNumber == 1)
                    deleteUserAccount(2);
                else
                    deleteUserServiceCall();

            }

            @Override
            public void onAlertCANCELClicked(String arg) {

            }
        });
        customeAlert.showDialog();
    }

    private void deleteUserServiceCall() {

        // The user id is appended to the delete path, and the request is a POST with an empty
        // body.
        String url = "https://service.example/WebAPI/DeleteUser/" + preferences.getString("USER_ID");

        WebServiceCallAsyncTask webApiTask = new WebServiceCallAsyncTask(url, mContext, "POST", "", deleteUserWebcallListener, true);
        webApiTask.execute();
    }

    /**
     * On a reply that carries a message, shows it, signs out through BaseActivity and then
     * registers for push notifications again. A null message or a parse exception skips all of
     * that.
     */
    WebserviceCallListener deleteUserWebcallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                String response = ParseResponse.getResponseMessage(object, mContext);
                if (response != null) {
                    EPICUtils.showToast(mContext, response);
                    signOut();
                    PushNotificationRegistartionHelper helper = new PushNotificationRegistartionHelper(mContext);
                    helper.registerPushNotification();
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {

        }
    };

    /**
     * CURRENT_USER is overwritten with the posted JSON before the request is sent, so the cache
     * holds the new values whatever the server answers.
     */
    private void callUpdateProfileWebservice(User user) {
        Gson gson = new Gson();
        String currentUserJSON = gson.toJson(user);
        preferences.storeData("CURRENT_USER", currentUserJSON);
        WebServiceCallAsyncTask webApiTask = new WebServiceCallAsyncTask("https://service.example/WebAPI/addUpdateUserDetails",
                mContext, "POST", currentUserJSON, updateProfileCallListener, true);
        webApiTask.execute();
    }

    private void callGetSubscriptionHistoryWebservice() {
        String url = "https://service.example/WebAPI/SubscriptionHistory/" + preferences.getString("USER_ID");
        // Unlike the other requests on this screen, this one passes false as the last constructor
        // argument.
        WebServiceCallAsyncTask webApiTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", subscriptionCallListener, false);
        webApiTask.execute();
    }

    /**
     * Fills the email and name views from the first profile entry. It then caches a User holding
     * only email, name and id as CURRENT_USER; onStart reads that cache, and it stops init from
     * fetching again.
     */
    WebserviceCallListener webCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> response = ParseResponse.webServiceParseResponse(object, mContext);
                if (response.size() != 0) {
                    mTxtEmailID.setText(response.get(0).getUserEmail());
                    mEdtName.setText(response.get(0).getName());
                    User user = new User();
                    user.setUserEmail(response.get(0).getUserEmail());
                    user.setName(response.get(0).getName());
                    user.setId(Integer.parseInt(preferences.getString("USER_ID")));
                    Gson gson = new Gson();
                    String currentUserJSON = gson.toJson(user);
                    preferences.storeData("CURRENT_USER", currentUserJSON);
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }
    };

    private void callGETProfileWebservice() {
        String url = "https://service.example/WebAPI/GetProfile/" + preferences.getString("USER_ID");

        WebServiceCallAsyncTask webApiTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", webCallListener, true);
        webApiTask.execute();
    }
}
