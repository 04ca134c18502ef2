/*
 * Signs a user in with email and password through two chained GET calls: validation first, then a
 * profile fetch. signInUser checks the fields and passes the encrypted password to callWebService.
 * Its loginCallListener either stores the user ID and calls callGETProfileWebservice, or offers
 * device removal when the server reports a positive ID without success. webCallListener then saves
 * the user as JSON and hands off to a subscription check, whose result in onSubscribeAvailable
 * picks the next screen. One progress dialog and the encryptPassword field are shared across these
 * callbacks, so the dialog shown before the first call stays up until a later step dismisses it.
 */
package com.meldero.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.User;
import com.meldero.dao.WebResponse;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.helper.PushNotificationRegistartionHelper;
import com.meldero.helper.UserSubscriptionHelper;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Context mContext;
	private EditText mEdtEmailId, mEdtPassword;
	/**
	 * True when the launching intent has the FBGoogleLoginActivity.KEY_IS_FROM_PAY_TM extra; a
	 * successful login then returns RESULT_OK to the caller and skips the subscription check.
	 */
	private boolean isFromPaytm = false;
	private Switch mRememberUserSwitch;
	private EPICPreferences preferences;
	private CustomeAlert customeAlert;
	/**
	 * Receives the subscription check result as a Boolean. True closes this screen, and when it
	 * was launched with a "logout" extra, also reopens HomeActivity over a cleared task. False
	 * closes it and opens SubscriptionActivity unless the KEY_IS_FROM_MENU preference was set.
	 */
	WebserviceCallListener onSubscribeAvailable = new WebserviceCallListener() {

		@Override
		public void onSuccess(Object result) {
			// Stored before either branch, so it is set whatever the result.
			preferences.storeData("HOME_SUBSCRIPTION_REFRESH", true);
			if((boolean)result){
				finish();
				LoginActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.hold);
				if(getIntent().hasExtra("logout")){
					Intent homeIntent = new Intent(mContext,HomeActivity.class);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(homeIntent);
					LoginActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.hold);
				}
			}else{
				LoginActivity.this.finish();
				boolean isFromMenu = preferences.getBoolean("KEY_IS_FROM_MENU");
				if(isFromMenu){
					// The menu flag works once: it suppresses the subscription screen a single
					// time and is cleared here.
					preferences.storeData("KEY_IS_FROM_MENU", false);
				} else{
					Intent intent = new Intent(mContext, SubscriptionActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
				}
			}	
		}

		@Override
		public void onFailure(Object errorObject) {
		}
	};

	/**
	 * Created in callWebService and dismissed by whichever callback ends the chain; the
	 * subscription helper also receives it.
	 */
	private ProgressDialog proDialog = null;
	/**
	 * Holds the encrypted password from the last callWebService call until it is saved under
	 * ENCRYPT_PASS, either on profile success or on the delete-device branch.
	 */
	private String encryptPassword="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
		mContext = this;
		if(getIntent().hasExtra(FBGoogleLoginActivity.KEY_IS_FROM_PAY_TM)){
			isFromPaytm = true;
		}
		init();
	}


	/**
	 * Initialize the views.
	 */
	private void init() {
		back.setVisibility(View.VISIBLE);
		RelativeLayout mRlMainHome = (RelativeLayout) findViewById(R.id.rlMain);
		FontUtils.setCustomFont(mRlMainHome, getAssets());
		preferences = new EPICPreferences(mContext);
		mEdtEmailId = (EditText) findViewById(R.id.edttxtEmailId);
		mEdtPassword = (EditText) findViewById(R.id.edttxtPassword);
		mRememberUserSwitch = (Switch) findViewById(R.id.swtchRememberUser);
		// Each toggle writes REMEMBER_USER at once; a successful profile fetch writes it again
		// from the switch state.
		mRememberUserSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			EPICApplication.getInstance().trackEvent("User SignIn","User SignIn","User SignIn");
			signInUser();
			break;
		case R.id.txtForgotPassword:
			startActivity(new Intent(mContext, ForgotPasswordActivity.class));
			overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			break;
		default:
			break;
		}

	}

	/**
	 * login with EPIC user
	 */
	private void signInUser() {
		try {
			// Checks run in order and stop at the first failure: empty email, then malformed email
			// (shown as a toast), then empty password. Only when all pass is the request sent.
			if(mEdtEmailId.getText().toString().isEmpty()){
				mEdtEmailId.setError("Please enter email ID ");
			}else if(!EPICUtils.validateEmail(mEdtEmailId.getText().toString())){
				EPICUtils.showToast(mContext, getResources().getString(R.string.invalide_email));
			}else if(mEdtPassword.getText().toString().isEmpty()){
				mEdtPassword.setError("Please enter the password ");
			}else{
				// The password is encrypted with EPICUtils.encryptData before it reaches
				// callWebService, so the URL and encryptPassword carry the encrypted form.
				callWebService( mEdtEmailId.getText().toString(),EPICUtils.encryptData(mEdtPassword.getText().toString(), mContext));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Call validate user webservice
	 * @param emailId
	 * @param password
	 */
	private void callWebService(String emailId,String password) {
		encryptPassword = password;
		// Path segments, in order: email, encrypted password, the literal Android, the device's
		// unique ID, the stored DEVICE_TOKEN and the device name. Only spaces in the device name
		// are escaped, e.g. "Pixel 4" becomes "Pixel%204".
		String url ="https://movies-api.example/PMMWebAPI/"+"ValidateUser"+"/"+emailId+"/"+password+"/Android"+"/"
				+EPICUtils.getUniqueId(mContext)+"/"+preferences.getString("DEVICE_TOKEN")+"/"+EPICUtils.getDeviceName().replace(" ", "%20");
		proDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
		proDialog.show();
		// Not cancelable, so the user cannot dismiss it while the validation and profile calls
		// run.
		proDialog.setCancelable(false);
		WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "",loginCallListener, false);
		asyncTask.execute();
	}

	/**
	 * listener method to handle server response
	 */
	WebserviceCallListener webCallListener = new WebserviceCallListener() {

		@Override
		public void onSuccess(Object object) {
			try {
				// ParseResponse turns the raw response into ReturnObject items and may throw
				// EPICException, which is caught below to dismiss the dialog.
				List<ReturnObject> profileData = ParseResponse.webServiceParseResponse(object, mContext);
				if (profileData.size() != 0) {
					User user = new User();
					user.setUserEmail(profileData.get(0).getUserEmail());
					user.setName(profileData.get(0).getName());
					// The ID comes from the USER_ID preference saved by loginCallListener, not
					// from the profile response.
					user.setId(Integer.parseInt(preferences.getString("USER_ID")));
					preferences.storeData("REMEMBER_USER",mRememberUserSwitch.isChecked());
					Gson gson = new Gson();
					String currentUserJSON = gson.toJson(user);
					preferences.storeData("CURRENT_USER", currentUserJSON);
					preferences.storeData("ENCRYPT_PASS", encryptPassword);
					overridePendingTransition(R.anim.left_to_right, R.anim.hold);
					PushNotificationRegistartionHelper pushNotificationRegistartionHelper = new PushNotificationRegistartionHelper(mContext);
					pushNotificationRegistartionHelper.registerPushNotification();
					// Without the caller flag, the subscription helper takes over and reports to
					// onSubscribeAvailable; with it, the result goes straight back to the
					// launching activity.
					if (!isFromPaytm) {
						UserSubscriptionHelper userSubscriptionHelper = new UserSubscriptionHelper(mContext, proDialog);
						userSubscriptionHelper.checkAlreadySubscribe(onSubscribeAvailable);
						
					} else {
						setResult(RESULT_OK);
						LoginActivity.this.finish();
					}
				}
				// Runs whether or not the parsed list was empty.
				proDialog.dismiss();
			} catch (EPICException e) {
				e.printStackTrace();
				proDialog.dismiss();
			}
		}

		@Override
		public void onFailure(final Object object) {
			EPICUtils.showToast(mContext, object.toString());
			proDialog.dismiss();
		}
	};
	
	
	/**
	 * listener method to handle the response of validate user webservice
	 */
	WebserviceCallListener loginCallListener = new WebserviceCallListener() {

		public void onSuccess(final Object object) {

			String responseString = object.toString();

			Gson gson = new Gson();

			// The response string is read as JSON into WebResponse; only the first entry of its
			// return list is examined.
			WebResponse webResponse = gson.fromJson(responseString,WebResponse.class);

			// Any other status just dismisses the dialog, with no message.
			if (webResponse.getStatusCode() == 200) {

				if (webResponse.getReturnObject().get(0).getIsSuccess()) {

					preferences.storeData("IS_SOCIAL_LOGIN", false);
					preferences.storeData("USER_ID",String.valueOf(webResponse.getReturnObject().get(0).getUserID()));
					// The dialog is left open here; the profile listener dismisses it.
					callGETProfileWebservice();

				} else {
					// An unsuccessful response with a user ID above 0 leads to the delete-device
					// alert; otherwise the server message is shown. E.g. ID "42" shows the alert,
					// while ID "0" shows a toast.
					if (Integer.parseInt(webResponse.getReturnObject().get(0).getUserID()) > 0) {

						showDeleteDeviceAlert(webResponse.getReturnObject().get(0).getUserID());
						// Saved here too because this branch skips the profile fetch that would
						// otherwise save ENCRYPT_PASS.
						preferences.storeData("ENCRYPT_PASS", encryptPassword);
						preferences.storeData("IS_SOCIAL_LOGIN", false);
					} else {
						EPICUtils.showToast(mContext,webResponse.getReturnObject().get(0).getMessage());
					}
					proDialog.dismiss();
				}
			} else {
				proDialog.dismiss();
			}
		}

		public void onFailure(final Object obj) {
			EPICUtils.showToast(mContext, obj.toString());
			proDialog.dismiss();
		}
	};
	

	/**
	 * show alert to delete the devices
	 * @param userId
	 */
	private void showDeleteDeviceAlert(final String userId) {
		// Yes opens MyDevicesActivity with the rejected user's ID under deleteUserId and closes
		// the alert; No runs no code here.
		customeAlert = new CustomeAlert(mContext, getString(R.string.delete_device_alert),
				"Yes", "No", new AlertListener() {

			@Override
			public void onAlertOKClicked(String message) {
				Intent intent = new Intent(mContext, MyDevicesActivity.class);
				// MyDevicesActivity reads this extra when the stored USER_ID is "0".
				intent.putExtra("deleteUserId", userId);
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
				customeAlert.closeDialog();

			}

			@Override
			public void onAlertCANCELClicked(String message) {

			}
		});
		customeAlert.showDialog();
	}

	/**
	 * Call get profile data webservice
	 */
	private void callGETProfileWebservice() {	
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		// Uses the USER_ID just stored by loginCallListener.
		String url = "https://movies-api.example/PMMWebAPI/"+"GetProfile"+"/"+preferences.getString("USER_ID");
		WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "",webCallListener, false);
		asyncTask.execute();
	}

	/**
	 * Notify changes in remeber me switch button 
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean status) {
		preferences.storeData("REMEMBER_USER", status);
	}

}
