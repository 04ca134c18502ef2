/*
 * Lets a user sign in through Facebook or Google+, or go on to email sign-in, sign-up, password
 * reset, or skip as a guest. Both social paths copy profile fields into a User, which
 * callWebservice serializes with Gson and posts for registration. On success the returned record
 * id becomes USER_ID, the profile is fetched and cached as CURRENT_USER, and push registration
 * starts. Then either the subscription check runs or, when isFromPaytm is set, the activity
 * finishes and broadcasts the login action. Google connection state is kept in mGoogleApiClient,
 * mConnectionResult, mSignInClicked and mIntentInProgress, which the connection callbacks and
 * onActivityResult update in turn. proDialog is created in callWebservice and dismissed by the
 * later listeners, so those listeners need that call to have run first.
 */
package com.meldero.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FBGoogleLoginActivity.
 *
 * Purpose: This class is user for social media login fb + google <br>
 *
 *
 */
public class FBGoogleLoginActivity extends Activity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		CompoundButton.OnCheckedChangeListener, FacebookCallback<LoginResult> {
	/** The callback manager. */
	private CallbackManager callbackManager; // For Facebook login

	/** The m edt email id. */
	private EditText mEdtEmailId;

	/** The m edt password. */
	private EditText mEdtPassword;

	/** The m context. */
	private Context mContext;

	/** The preferences. */
	private EPICPreferences preferences;

	/** The m connection progress dialog. */
	private ProgressDialog mConnectionProgressDialog;

	/** The m google api client. */
	private GoogleApiClient mGoogleApiClient;

	/** The m connection result. */
	private ConnectionResult mConnectionResult;

	/** The m sign in clicked. */
	private boolean mSignInClicked;

	/** The m intent in progress. */
	private boolean mIntentInProgress;

	/** The Constant RC_SIGN_IN. */
	private static final int RC_SIGN_IN = 0;

	/** flag which indicate to reuturn on paytm page if come from paytm. */
	private boolean isFromPaytm = false;

	/**
	 * Only the presence of this extra is checked, never its value; the click handlers pass it on
	 * with an empty string value to LoginActivity and SignUpActivity.
	 */
	public static String KEY_IS_FROM_PAY_TM = "KEY_IS_FROM_PAYTM";

	/**
	 * Created in callWebservice and dismissed on every ending path of the registration and profile
	 * listeners; it is also handed to UserSubscriptionHelper.
	 */
	private ProgressDialog proDialog = null;

	/** The graph request. */
	private GraphRequest graphRequest;

	/** The custome alert. */
	private CustomeAlert customeAlert;
	
	ProfileTracker profileTracker;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized before the layout is set and before init creates the
		// CallbackManager, so later Facebook calls find it ready.
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.activity_fb_google_login);
		/* Google analytics. */
		EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
		mContext = this;

		// isFromPaytm stays false unless the extra is present, whatever value it carries.
		if (getIntent().hasExtra(KEY_IS_FROM_PAY_TM))
			isFromPaytm = true;
		// Tablets keep whatever orientation the system gives them.
		if (!EPICUtils.isTablet(mContext)) { // portrait mode on phones only
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// init must come after mContext is assigned, because EPICPreferences is built from it.
		init();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the user comes back from a screen started here. If USER_ID is no longer "0",
		// another screen has logged the user in, so this one closes and, when isFromPaytm is set,
		// broadcasts the same login action as the other exits.
		if(!preferences.getString("USER_ID").equalsIgnoreCase("0")) {
			finish();
			if(isFromPaytm) {
				LocalBroadcastManager.getInstance(FBGoogleLoginActivity.this).sendBroadcast(new Intent("com.meldero.com.custom.intent.action.login"));
			}
		}	

	}

	/**
	 * Inits the.
	 */
	private void init() {
		/* change the font. */
		RelativeLayout mRlMainHome = (RelativeLayout) findViewById(R.id.rlMain);
		// The custom font is applied to the whole tree under the root layout.
		FontUtils.setCustomFont(mRlMainHome, getAssets());
		
		preferences = new EPICPreferences(mContext);
		// The Google sign-in dialog cannot be cancelled by the user, so it stays up until
		// onConnected, onConnectionFailed, resolveSignInError or onActivityResult dismisses it.
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in with google+...");
		mConnectionProgressDialog.setCancelable(false);
		// The client is only built here; connect() is called in onStart.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		// This manager only gets Facebook login results because onActivityResult forwards every
		// result to it.
		callbackManager = CallbackManager.Factory.create();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting on every start means onConnected, and therefore getProfileInformation and the
		// registration call, can run without the Google button being tapped if the connection
		// succeeds on its own.
		mGoogleApiClient.connect();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The client is disconnected only if it is connected, and onStart reconnects it.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Skip stores USER_ID "0" as the guest marker that onRestart checks. When the screen was
		// opened with the "logout" extra, HomeActivity is started before this activity finishes.
		case R.id.llSkip:
			if(getIntent().hasExtra("logout")) {
				Intent intent = new Intent(mContext, HomeActivity.class);
				startActivity(intent);
			}
			preferences.storeData("USER_ID", "0");
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.hold);
			if(isFromPaytm) {
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.meldero.com.custom.intent.action.login"));
			}
			break;
		case R.id.imgFbLogin:
			/* Google analytics. */
			EPICApplication.getInstance().trackEvent("FB Login", "FB Login", "FB Login");
			// Each social login is tried only with a network connection; otherwise just a toast is
			// shown.
			if (EPICUtils.isInternetConnected(mContext)) {
				connectWithFB();
			} else {
				EPICUtils.showToast(mContext,
						getResources().getString(R.string.check_internet));
			}
			break;
		/* Login with google plus. */
		case R.id.imgGoogleLogin:
			/* Google analytics. */
			EPICApplication.getInstance().trackEvent("Google Login", "Google Login", "Google Login");
			if (EPICUtils.isInternetConnected(mContext)) {
				loginWithGPlus();
			} else {
				EPICUtils.showToast(mContext,
						getResources().getString(R.string.check_internet));
			}
			break;
		case R.id.btnSignIn:
			/* Google analytics. */
			EPICApplication.getInstance().trackEvent("SignIn", "SignIn", "SignIn");
			// The isFromPaytm and logout extras are passed on, so the login screen can finish in
			// the same way this one does.
			Intent loginIntent = new Intent(mContext, LoginActivity.class);
			if(isFromPaytm)
				loginIntent.putExtra(KEY_IS_FROM_PAY_TM, "");
			if(getIntent().hasExtra("logout"))
				loginIntent.putExtra("logout", "logout");
			startActivity(loginIntent);
			overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			break;
		case R.id.btnSignUp:
			/* Google analytics. */
			EPICApplication.getInstance().trackEvent("SignUp", "SignUp", "SignUp");
			Intent signUpIntent = new Intent(mContext, SignUpActivity.class);
			if(isFromPaytm)
				signUpIntent.putExtra(KEY_IS_FROM_PAY_TM, "");
			if(getIntent().hasExtra("logout"))
				signUpIntent.putExtra("logout", "logout");
			startActivity(signUpIntent);
			overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			break;
		case R.id.txtForgotPassword:
			/* Google analytics. */
			EPICApplication.getInstance().trackEvent("Forgot Password", "Forgot Password", "Forgot Password");
			// Unlike sign-in and sign-up, the password screen gets neither extra.
			Intent forgotPasswordIntent = new Intent(mContext,ForgotPasswordActivity.class);
			startActivity(forgotPasswordIntent);
			overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			break;
		default:
			break;
		}
	}

	/**
	 * Method to login with Google+.
	 *
	 */
	private void loginWithGPlus() {
		// The dialog is shown before any connection attempt. If signInWithGplus ignores the tap
		// because the client is already connecting, the dialog stays until a connection callback
		// dismisses it.
		mConnectionProgressDialog.show();
		signInWithGplus();
	}

	/**
	 * Connect with fb.
	 */
	public void connectWithFB() {
		// The callback is registered again on each tap. Results arrive through callbackManager in
		// onActivityResult and then reach onSuccess, onCancel or onError here.
		LoginManager.getInstance().registerCallback(callbackManager,
				this);
		// The birthday and email permissions match the fields asked for in the Graph request in
		// onSuccess.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_birthday", "email"));
	

	}

	/**
	 * WebService call to send user data to server.
	 *
	 * @param user
	 *            the user
	 */
	private void callWebservice(User user) {
		try {
			// Every social user gets these fields added just before serialization: the social
			// flag, device id, type and name, and the push token and country read from
			// preferences.
			user.setIsSocialLogin(true);
			user.setDeviceCode(EPICUtils.getUniqueId(mContext));
			user.setDeviceType("Android");
			user.setDeviceName(EPICUtils.getDeviceName());
			user.setToken(preferences.getString("DEVICE_TOKEN"));
			user.setCountry(preferences.getString("COUNTRY"));
			Gson gson = new Gson();
			String json = gson.toJson(user);

			// Created fresh for each registration attempt; the registration listener or the later
			// profile listener dismisses it.
			proDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
			proDialog.show();
			proDialog.setCancelable(false);
			WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(
					"https://api.example/PMMWebAPI/RegisterUser", mContext, "POST", json,
					registrationCallListener, false);
			asyncTask.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Called when registration reports failure but returns a positive record id. "Yes" opens
	 * MyDevicesActivity with that id as deleteUserId. Both buttons clear the default Google
	 * account on the client and disconnect it, and any exception from that is only printed.
	 */
	private void showDeleteDeviceAlert(final String userId) {
		customeAlert = new CustomeAlert(mContext, getString(R.string.delete_device_alert), "Yes", "No",
				new AlertListener() {
					
					@Override
					public void onAlertOKClicked(String value) {
						
						Intent intent = new Intent(mContext, MyDevicesActivity.class);
						intent.putExtra("deleteUserId", userId);
						startActivity(intent);
						overridePendingTransition(R.anim.right_to_left, R.anim.hold);
						// The alert is closed only after the device screen has been started.
						customeAlert.closeDialog();
						try {
							Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
							mGoogleApiClient.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onAlertCANCELClicked(String value) {
						try {
							Plus.AccountApi
							.clearDefaultAccount(mGoogleApiClient);
							mGoogleApiClient.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
				
					
				});

	customeAlert.showDialog();
	}
	/**result in callGETProfileWebservice. */
	WebserviceCallListener webGetProfileCallListener = new WebserviceCallListener() {

		@Override
		public void onSuccess(Object webserviceResponse) {
			try {
				// ParseResponse may throw EPICException, which is caught below and only dismisses
				// the dialog.
				List<ReturnObject> returnObject = ParseResponse
						.webServiceParseResponse(webserviceResponse, mContext);
				// With an empty list nothing is stored and no navigation happens; only the dialog
				// is dismissed.
				if(returnObject.size()!=0){
					User currentUser = new User();
					currentUser.setUserEmail(returnObject.get(0).getUserEmail());
					currentUser.setName(returnObject.get(0).getName());
					// USER_ID was written by the registration listener just before this profile
					// call, so it holds the returned record id as a string, for example "57".
					currentUser.setId(Integer.parseInt(preferences.getString("USER_ID")));
					Gson gson = new Gson();
					String json = gson.toJson(currentUser);
					// The cached CURRENT_USER JSON holds only email, name and id from this
					// response.
					preferences.storeData("CURRENT_USER", json);
					preferences.storeData("REMEMBER_USER", true);
					
					// register to notification
					PushNotificationRegistartionHelper notificationHelper = new PushNotificationRegistartionHelper(
							mContext);
					notificationHelper.registerPushNotification();
					
					// The normal path hands proDialog to UserSubscriptionHelper and leaves
					// navigation to onSubscribeAvailable. The isFromPaytm path returns RESULT_OK
					// to the caller and broadcasts the login action.
					if(!isFromPaytm) {
						// Is User Subscribe
						UserSubscriptionHelper subscriptionHelper = new UserSubscriptionHelper(mContext, proDialog);
						subscriptionHelper.checkAlreadySubscribe(onSubscribeAvailable);						
					} else {
						setResult(RESULT_OK);
						finish();
						if(isFromPaytm) {
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.meldero.com.custom.intent.action.login"));
						}
					}
				}
				// The dialog is dismissed here on both paths once the helper has been started.
				proDialog.dismiss();
			} catch (EPICException e) {
				e.printStackTrace();
				proDialog.dismiss();
			}
		}

		@Override
		public void onFailure(Object webserviceResponse) {
			EPICUtils.showToast(mContext, webserviceResponse.toString());
			proDialog.dismiss();
		}
	};

	/** The registration call listener. */
	WebserviceCallListener registrationCallListener = new WebserviceCallListener() {

		@Override
		public void onSuccess(Object webserviceResponse) {

			try {
				// Outcome by response: status 200, success and record id 57 stores USER_ID "57"
				// and fetches the profile, leaving the dialog up for that listener. Success with
				// id 0 shows the server message. Failure with a positive id shows the
				// delete-device alert. Failure with any other id shows the message. Any other
				// status only dismisses the dialog.
				String responseStr = webserviceResponse.toString();
				Gson gson = new Gson();
				/* parse the response. */
				WebResponse wsResponse = gson.fromJson(responseStr,
						WebResponse.class);

				/* check success. */
				if (wsResponse.getStatusCode() == 200) {
					if (wsResponse.getReturnObject().get(0).getIsSuccess()) {
						// getRecordID returns an Integer (toString is called on it below), so a
						// null id throws when unboxed here and lands in the catch block.
						if(wsResponse.getReturnObject().get(0).getRecordID()!=0){
							// Both keys are stored before the profile call because
							// webGetProfileCallListener reads USER_ID back to build the cached
							// user.
							preferences.storeData("IS_SOCIAL_LOGIN", true);
							preferences.storeData("USER_ID", String.valueOf(wsResponse
									.getReturnObject().get(0).getRecordID()));
						// call GET profile
						callGETProfileWebservice(wsResponse.getReturnObject().get(0).getRecordID());
						
						
						}else{
							EPICUtils.showToast(mContext, wsResponse
									.getReturnObject().get(0).getMessage());
							proDialog.dismiss();
						}
						
					} else {
					
					// A zero or negative id means there is no device to offer for deletion, so
					// only the server message is shown.
					if(wsResponse.getReturnObject().get(0).getRecordID()>0){
						showDeleteDeviceAlert(wsResponse.getReturnObject().get(0).getRecordID().toString());
						preferences.storeData("IS_SOCIAL_LOGIN", true);
					}else{
						EPICUtils.showToast(mContext, wsResponse
								.getReturnObject().get(0).getMessage());
					}
					// The dialog is dismissed even when the delete-device alert is showing, since
					// that alert replaces it.
					proDialog.dismiss();
					}
				} else {
					// A non-200 status ends the attempt with no message.
					proDialog.dismiss();
				}
			} catch (Exception e) {
				// Also catches an empty return list, where get(0) throws, and a malformed
				// response, so the dialog is always dismissed.
				e.printStackTrace();
				proDialog.dismiss();
			}
		}

		@Override
		public void onFailure(Object webserviceResponse) {
			EPICUtils.showToast(mContext, webserviceResponse.toString());
			proDialog.dismiss();
		}
	};

	// WebService call to get profile
	/**
	 * call GET webService
	 * @param recordId
	 */
	private void callGETProfileWebservice(Integer recordId) {
		// The record id is appended as the last path segment; id 57 ends the URL in GetProfile/57.
		String url = "https://api.example/PMMWebAPI/GetProfile/"+recordId;
			WebServiceCallAsyncTask callAsyncTask = new WebServiceCallAsyncTask(
					url, mContext, "GET", "", webGetProfileCallListener, false);
			callAsyncTask.execute();
	}
	/**
	 * The helper's result is cast to boolean. True finishes this screen and, if it was opened with
	 * the logout extra, starts HomeActivity on top of a cleared stack. False finishes and opens
	 * SubscriptionActivity unless KEY_IS_FROM_MENU is set. HOME_SUBSCRIPTION_REFRESH is set first
	 * in both cases.
	 */
	WebserviceCallListener onSubscribeAvailable = new WebserviceCallListener() {
		
		@Override
		public void onSuccess(Object webserviceResponse) {
			preferences.storeData("HOME_SUBSCRIPTION_REFRESH", true);

			// Unboxing the Object to boolean throws if the helper delivers anything other than a
			// Boolean.
			if((boolean)webserviceResponse) {
				finish();
				overridePendingTransition(R.anim.left_to_right, R.anim.hold);	
				
				if(getIntent().hasExtra("logout")) {
					Intent intent = new Intent(mContext, HomeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.left_to_right, R.anim.hold);	
					overridePendingTransition(R.anim.left_to_right, R.anim.hold);
				}
				
			} else {
				finish();
				boolean isFromMenu = preferences
						.getBoolean("KEY_IS_FROM_MENU");
				// KEY_IS_FROM_MENU is cleared as soon as it is read, so it skips the subscription
				// screen only once.
				if (isFromMenu) {
					preferences.storeData("KEY_IS_FROM_MENU",
							false);
				} else {
					Intent intent = new Intent(mContext, SubscriptionActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
				}
			}
		}

		@Override
		public void onFailure(Object webserviceResponse) {
			
		}
	};
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Every result goes to the Facebook manager first, whatever its request code, so Facebook
		// login results are never missed.
		callbackManager.onActivityResult(requestCode, responseCode, intent);
		
		// Returning from the Google resolution screen: a result other than OK clears
		// mSignInClicked so onConnectionFailed does not relaunch the resolution, mIntentInProgress
		// is cleared, and the client reconnects unless it is already connecting.
		if (requestCode == RC_SIGN_IN) {
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
		// For request code 49404, any result other than OK dismisses the Google sign-in dialog.
		if (requestCode == 49404) {
			if (responseCode != RESULT_OK) {
				mConnectionProgressDialog.dismiss();
			}
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result) {
		// A failure with no resolution shows the Play services error dialog, removes the progress
		// dialog, and ends the attempt.
		if (!result.hasResolution()) {

			// Show a dialog containing the error message
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			if (mConnectionProgressDialog != null) {
				if (mConnectionProgressDialog.isShowing()) {
					mConnectionProgressDialog.dismiss();
				}
			}
			return;
		}

		// Failures are ignored while a resolution screen is open. Otherwise the result is saved,
		// so a later tap in signInWithGplus can resolve it, and it is resolved at once if the user
		// has already tapped.
		if (!mIntentInProgress) {
			// Store the ConnectionResult for later usage
			mConnectionResult = result;
			mConnectionProgressDialog.dismiss();
			if (mSignInClicked) {
				resolveSignInError();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// After a successful connection the tap flag is reset and the profile is read straight
		// away, which leads to the registration call.
		mConnectionProgressDialog.dismiss();
		mSignInClicked = false;
		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();
		// Get user's information
		getProfileInformation();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// After a suspension the client reconnects; onConnected then runs again and repeats the
		// profile read.
		mGoogleApiClient.connect();
	}

	/**
	 * mIntentInProgress is set before the resolution screen opens, so onConnectionFailed ignores
	 * failures until onActivityResult clears it. If no failure has been stored yet,
	 * mConnectionResult is null and the outer catch shows the dialog and reconnects instead.
	 */
	private void resolveSignInError() {
		try {
			if (mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
				}
			}
		} catch (Exception e) {
			mIntentInProgress = false;
			if (!mConnectionProgressDialog.isShowing()) {
				mConnectionProgressDialog.show();
			}
			mGoogleApiClient.connect();
		}

	}

	/**
	 * Registration is sent only when a current person is available. Email comes from the account
	 * name. Birthday and city each sit in their own try block, so a failure in one leaves just
	 * that field unset.
	 */
	private void getProfileInformation() {
		try { 
			User currentUser = new User();
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mGoogleApiClient);
				String personName = currentPerson.getDisplayName();

				if (personName != null)
					currentUser.setName(personName);

				currentUser.setUserEmail(Plus.AccountApi.getAccountName(mGoogleApiClient));
				
					try {
						if (currentPerson.hasBirthday()) {
							SimpleDateFormat formate_google_plus = new SimpleDateFormat(
									"yyyy/MM/dd");
							// Converts the birthday format for calculateAge, for example
							// "1990-05-17" becomes "1990/05/17".
							String	 dob = formate_google_plus.format(new SimpleDateFormat("yyyy-MM-dd").parse(currentPerson.getBirthday()));
							if (dob != null) {
								currentUser.setAge(EPICUtils
										.calculateAge(dob));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					try {
						List<Person.PlacesLived> place = currentPerson
								.getPlacesLived();
						// The city is set from the current location only when both the
						// places-lived list and the location are non-null.
						if (place != null) {
							String myplace = currentPerson.getCurrentLocation();
							if (myplace != null)
								currentUser.setCity(myplace);
						}
					} catch (Exception e) {
						e.printStackTrace();
						currentUser.setCity("");
					}

				callWebservice(currentUser);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void signInWithGplus() {
		// A tap while the client is already connecting neither sets mSignInClicked nor resolves,
		// so the outcome is left to whichever connection callback runs next.
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the checkbox state directly as REMEMBER_USER.
		preferences.storeData("REMEMBER_USER", isChecked);

	}

	/* (non-Javadoc)
	 * @see com.facebook.FacebookCallback#onSuccess(java.lang.Object)
	 */
	@Override
	public void onSuccess(LoginResult loginResult) {
		/* Read User details via Graph request in case of success */


		/* Enter data in graph request. */
		graphRequest = GraphRequest.newMeRequest(
				loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					/*(non-Javadoc)
					 * @see com.facebook.GraphRequest.GraphJSONObjectCallback#onCompleted(org.json.JSONObject, com.facebook.GraphResponse)
					 */
				
					@Override
					public void onCompleted(
							JSONObject object,
							GraphResponse response) {
						// org.json getString throws JSONException when a key is missing, so each
						// field below is read in its own try block and a missing key leaves only
						// that field unset.
						object.toString();
						User fbUser = new User();
						/* Get value in parse */
						try {
							if (object.getString("email") != null) {
								fbUser.setUserEmail(object.getString("email"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							String facebook_user_id = "";
							if (object.getString("id") != null) {
								facebook_user_id = object.getString("id");
							}
							preferences
									.storeData("FACEBOOK_USER_ID", facebook_user_id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (object.getString("name") != null) {
								fbUser.setName(object.getString("name"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (object.getString("birthday") != null) {
								String birthday = object.getString("birthday");
								// Facebook's MM/dd/yyyy birthday is reformatted with dashes for
								// calculateAge, for example "05/17/1990" becomes "05-17-1990".
								SimpleDateFormat formate_facebook = new SimpleDateFormat(
										"MM/dd/yyyy");
								SimpleDateFormat formate_date = new SimpleDateFormat(
										"MM-dd-yyyy");
								Date date = formate_facebook
										.parse(birthday);
								String dob = formate_date.format(date);
								fbUser.setAge(EPICUtils.calculateAge(dob));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// These four fields share one try block, so a missing gender skips first
						// name, given name and last name as well.
						try {
							if (object.getString("gender") != null) {
								fbUser.setGender(object.getString("gender"));
							}
							if (object.getString("first_name") != null) {
								fbUser.getUserSocialDetails().setFirstName(object.getString("first_name"));
							}
							if (object.getString("name") != null) {
								fbUser.getUserSocialDetails().setGivenName(object.getString("name"));
							}
							if (object.getString("last_name") != null) {
								fbUser.getUserSocialDetails().setLastName(object.getString("last_name"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// The remaining social details get fixed values, and social type is the
						// string "true".
						fbUser.getUserSocialDetails().setUserId(0);
						fbUser.getUserSocialDetails().setCoverImageURL("");
						fbUser.getUserSocialDetails().setFamilyName("");
						fbUser.getUserSocialDetails().setMiddleName("");
						fbUser.getUserSocialDetails().setProfileImageURL("");
						fbUser.getUserSocialDetails().setSocialType("true");
						fbUser.getUserSocialDetails().setTimeZone("");
						fbUser.getUserSocialDetails().setUserId(0);
						

						// Registration is sent from the Graph callback, after the request has
						// finished.
						callWebservice(fbUser);

					}
				});

		// Only the listed fields are requested from the /me endpoint.
		Bundle parameters = new Bundle();
		parameters.putString("fields",
				"id,name,link,birthday,email,gender,first_name,last_name");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	/* (non-Javadoc)
	 * @see com.facebook.FacebookCallback#onCancel()
	 */
	@Override
	public void onCancel() {
	// User canceled
	}

	/* (non-Javadoc)
	 * @see com.facebook.FacebookCallback#onError(com.facebook.FacebookException)
	 */
	@Override
	public void onError(FacebookException expetion) {
		// Facebook errors are only logged; the user is shown nothing.
		Log.e("FACEBOOK_ERROR",expetion.getLocalizedMessage(),expetion);
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// super finishes the activity first. With the logout extra, HomeActivity is then started,
		// so backing out does not leave the user with no screen.
		super.onBackPressed();

		if(getIntent().hasExtra("logout"))
		{
			Intent intent = new Intent(mContext, HomeActivity.class);
			startActivity(intent);
		}
		((Activity) mContext).overridePendingTransition(R.anim.left_to_right,R.anim.hold);
	}
}
