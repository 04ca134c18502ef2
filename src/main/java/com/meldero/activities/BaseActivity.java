/*
 * Supplies a shared screen frame for the app's activities. A subclass's call to setContentView is
 * redirected: the subclass layout is inflated into a container inside a common base layout that
 * holds a header bar and a left-hand sliding menu. init then looks up the header and menu views
 * and wires each menu entry to close the sliding layer and start another screen, so fields such as
 * back and imgEpicLogo exist only after setContentView has run. onStart shows or hides the entries
 * for logged-in users from the stored user id. signOut clears the stored session values, logs out
 * of Facebook and Google, and opens the login screen.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.meldero.R;
import com.meldero.lib.SlidingLayer;
import com.meldero.listeners.AlertListener;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Menu panel found in setSlidingView; the header menu button toggles it and each menu entry
	 * closes it before or after starting its screen.
	 */
	public SlidingLayer slidingLayer;
	public ImageView menu;
	public ImageView back,logout;
	public ImageView search;
	public RelativeLayout mRelativeHeader;
	public TextView imgEpicLogo;
	public RelativeLayout containerLayout;
	LayoutInflater layoutInflater;
	public ImageView mImgEpicgram;
	public ImageView mImgfbEpic;
	public ImageView mImgFbShow;
	public ImageView mImgTwitterShow;

	/**
	 * Set to this activity in setContentView; the casts to Activity and the instanceof checks in
	 * the back handlers rely on that.
	 */
	private Context mContext;
	private GoogleApiClient mGoogleApiClient;
	private TextView notification;
	private TextView feedback;
	private TextView mAboutUs;
	private TextView mTxtHome;
	private TextView mtxtFavorites;
	private TextView txtViewLater;
	private TextView mTxtProfile;
	private TextView mTxtOfflineMovies;
	private TextView mTxtRecentlyViewed;
	private TextView mTxtGenreLanguage;
	private TextView mTxtTermsNCondition;

	/**
	 * Created in setContentView; showHideLayout, signOut, the profile entry and
	 * storeCountryForSubscription all use it, so they depend on setContentView having run first.
	 */
	private EPICPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onStart() {
		super.onStart();
		showHideLayout();
	}

	/**
	 * Overrides the resource-id form so every subclass gets the base layout: base_layout becomes
	 * the real content and the subclass layout is added to containerLayout. Inflating with a null
	 * parent means the layout_ attributes on the child's root are not applied against the
	 * container. Must run before onStart and onResume, which dereference preferences and
	 * imgEpicLogo.
	 */
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.base_layout);
		containerLayout = (RelativeLayout) findViewById(R.id.containerLayout);

		layoutInflater = (LayoutInflater) getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);

		containerLayout.addView(layoutInflater.inflate(layoutResID, null));
		mContext = BaseActivity.this;
		// A GoogleApiClient is built and connected on every setContentView call, the previous one
		// disconnected, and the last one is disconnected at destroy. signOut needs this client to
		// clear the default account.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		mGoogleApiClient.connect();

		preferences = new EPICPreferences(mContext);
		
		// Phones are locked to portrait; on tablets no orientation is requested, so the activity's
		// own setting applies.
		if(!EPICUtils.isTablet(mContext))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

		// init comes last because it looks up views that exist only after the base layout has been
		// set.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so it replaces any header text set before this point, for example
		// in a subclass onCreate.
		imgEpicLogo.setText(getString(R.string.fb_app_name));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}

	@Override
	public void onClick(View v) {

	}

	private void init() {
		RelativeLayout mRlMainHome = (RelativeLayout) findViewById(R.id.rlMain);

		FontUtils.setCustomFont(mRlMainHome, getAssets());
		// The menu layout is added to the sliding layer before the lookups below, so menu entries
		// defined in it can be found by findViewById.
		setSlidingView();
		menu = (ImageView) findViewById(R.id.imgMenu);
		search = (ImageView) findViewById(R.id.imgSearch);
		logout = (ImageView) findViewById(R.id.imgLogOut);
		mRelativeHeader = (RelativeLayout) findViewById(R.id.rltvHeaderMenu);
		imgEpicLogo = (TextView) findViewById(R.id.imgEpicLogo);

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.ToggleLayer();
			}
		});

		back = (ImageView) findViewById(R.id.imgBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackButtonPress();
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Logout asks for confirmation first; only the OK callback calls signOut, and
				// cancel leaves everything unchanged.
				CustomeAlert customeAlert = new CustomeAlert(mContext, getString(R.string.logout_alert), "Yes", "No", new AlertListener() {
					
					@Override
					public void onAlertOKClicked(String from) {
						signOut();
						
					}
					
					@Override
					public void onAlertCANCELClicked(String from) {

					}
				});
				
				customeAlert.showDialog();
				
				// A failure while hiding the keyboard is only printed, so the dialog that was just
				// shown stays up.
				try{
					EPICUtils.hideSoftKeyboard((Activity) mContext);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});


		feedback = (TextView) findViewById(R.id.txtFeedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.closeLayer(false);
				startActivity(new Intent(mContext,
						FeedbackCommentActivity.class));
				overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			}
		});

		mImgfbEpic = (ImageView) findViewById(R.id.fb_epicgram);
		mImgfbEpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mImgFbShow = (ImageView) findViewById(R.id.fbShow);
		mImgFbShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EPICUtils.viewWeb("https://www.facebook.com/samplefilmapp",mContext);
			}
		});

		mImgTwitterShow = (ImageView) findViewById(R.id.twitterShow);
		mImgTwitterShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EPICUtils.viewWeb("https://twitter.com/SampleFilmApp",mContext);
			}
		});

		notification = (TextView) findViewById(R.id.txtNotification);
		// The notification entry starts hidden; its listener can fire only after the view is made
		// visible again.
		notification.setVisibility(View.GONE);
		notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.closeLayer(false);
				startActivity(new Intent(mContext,
						NotififcationHistoryActivity.class));
				overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			}
		});

		mAboutUs = (TextView) findViewById(R.id.txtAboutUs);
		mAboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.closeLayer(false);
				startActivity(new Intent(mContext, AboutUsActivity.class));
				overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			}
		});

		mTxtHome = (TextView) findViewById(R.id.txtHome);
		mTxtHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The home entry changes only the sliding layer and starts no activity, so the
				// current screen stays in front.
				slidingLayer.ToggleLayer();
				slidingLayer.closeLayer(false);
			}
		});

		mTxtTermsNCondition = (TextView) findViewById(R.id.txtTermsNCondition);
		mTxtTermsNCondition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.closeLayer(false);
				Intent termsNConIntent = new Intent(mContext, AboutUsActivity.class);
				// AboutUsActivity is reused for the terms screen, and the ACTIVITY_TYPE extra
				// value selects which content it shows.
				termsNConIntent.putExtra("ACTIVITY_TYPE", "TERMS_N_CONDITION");
				startActivity(termsNConIntent);
				overridePendingTransition(R.anim.right_to_left, R.anim.hold);
			}
		});

		mImgEpicgram = (ImageView) findViewById(R.id.imgEpicgram1);
		mImgEpicgram.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.closeLayer(false);
				// One activity class serves several lists, and its ACTIVITY_TYPE extra selects
				// which one. The favorites, view-later and recently-viewed entries below use the
				// same scheme with their own values.
				Intent epicgrameIntent = new Intent(mContext, Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class);
				epicgrameIntent.putExtra("ACTIVITY_TYPE","Play My Movie Activity");
				startActivity(epicgrameIntent);
			}   
		});

		mTxtProfile = (TextView) findViewById(R.id.txtMyPofile);
		mTxtProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.closeLayer(false);
				startActivity(new Intent(mContext, ProfileActivity.class));
				((Activity) mContext).overridePendingTransition(
						R.anim.right_to_left, R.anim.hold);
				// Stores a flag in preferences recording that the profile screen was opened from
				// the menu.
				preferences.storeData("KEY_IS_FROM_MENU", true);

			}
		});

		mtxtFavorites = (TextView) findViewById(R.id.txtFav);
		mtxtFavorites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent favoritesIntent = new Intent(mContext, Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class);
				favoritesIntent.putExtra("ACTIVITY_TYPE", "FAV");
				mContext.startActivity(favoritesIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.right_to_left, R.anim.hold);
				slidingLayer.closeLayer(false);
			}
		});

		txtViewLater = (TextView) findViewById(R.id.txtViewLater);
		txtViewLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent viewLaterIntent = new Intent(mContext,  Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class);
				viewLaterIntent.putExtra("ACTIVITY_TYPE", "View_Later");
				mContext.startActivity(viewLaterIntent);
				((Activity) mContext).overridePendingTransition(
						R.anim.right_to_left, R.anim.hold);
				slidingLayer.closeLayer(false);
			}
		});
		
		mTxtOfflineMovies = (TextView) findViewById(R.id.txtOfflineMovies);
		mTxtOfflineMovies.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent offlineMovieIntent = new Intent(mContext,DownloadListActivity.class);
				offlineMovieIntent.putExtra("ACTIVITY_TYPE","OFFLINE_MOVIES");
				mContext.startActivity(offlineMovieIntent);
				((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
				slidingLayer.closeLayer(false);
			}
		});
		
		mTxtRecentlyViewed = (TextView) findViewById(R.id.txtRecentlyViewed);
		mTxtRecentlyViewed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent recentlyViewedIntent = new Intent(mContext,Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class);
				recentlyViewedIntent.putExtra("ACTIVITY_TYPE","RECENTLY_VIEW");
				mContext.startActivity(recentlyViewedIntent);
				((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
				slidingLayer.closeLayer(false);
			}
		});
		
		
		mTxtGenreLanguage = (TextView) findViewById(R.id.txtGenreLanguage);
		mTxtGenreLanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent langGenreScreen = new Intent(mContext,LanguageGenreScreen.class);
				// Started for a result using HomeActivity's request code, so the result is
				// delivered to this activity's onActivityResult.
				startActivityForResult(langGenreScreen,HomeActivity.REQUEST_LANG_GENRE);
				((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
				slidingLayer.closeLayer(false);
			}
		});

		ImageView menu_logo = (ImageView) findViewById(R.id.menu_logo);
		menu_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingLayer.closeLayer(true);
			}
		});

	}

	/**
	 * Handles the header back button. Every screen except HomeActivity finishes. For
	 * SubscriptionActivity, a static flag on ValidateVideoSubscriptionDialog is also set. The
	 * keyboard is hidden and the reverse slide animation is applied. Protected so subclasses can
	 * replace it.
	 */
	protected void onBackButtonPress(){
		if (!(mContext instanceof HomeActivity)) {
			finish();
		}

		if (mContext instanceof SubscriptionActivity) {
			ValidateVideoSubscriptionDialog.isSubscribeBackPress = true;
		}
		
		try{
			EPICUtils.hideSoftKeyboard((Activity) mContext);
		}catch(Exception e){
			e.printStackTrace();
		}
		overridePendingTransition(R.anim.left_to_right, R.anim.hold);
	}
	
	/**
	 * A stored USER_ID of "0" is the signed-out value that signOut writes; in that case favorites
	 * and view-later are hidden, otherwise they and offline movies are shown. Called from onStart,
	 * so the menu reflects a login or logout that happened while another screen was in front.
	 */
	private void showHideLayout() {

		if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
			mtxtFavorites.setVisibility(View.GONE);
			txtViewLater.setVisibility(View.GONE);
		} else {
			mtxtFavorites.setVisibility(View.VISIBLE);
			txtViewLater.setVisibility(View.VISIBLE);
			mTxtOfflineMovies.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Resolves a country display name in this order: the network country ISO, then the SIM country
	 * ISO, then the device configuration locale. For example, a network code of "in" gives new
	 * Locale("", "in"), whose display country in an English default locale is "India". The name is
	 * in the device's default language. Any exception is swallowed, and then nothing is stored.
	 */
	protected void storeCountryForSubscription() {
		try{
			String countryName = null;
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getNetworkCountryIso();

			if( countryCode != null && !countryCode.isEmpty()){
				Locale locc = new Locale("", countryCode);
				countryName = locc.getDisplayCountry();
			}else{
				countryCode = tm.getSimCountryIso();

				if( countryCode != null && !countryCode.isEmpty()){
					Locale locc = new Locale("", countryCode);
					countryName = locc.getDisplayCountry();
				}else{
					countryName = mContext.getResources().getConfiguration().locale.getDisplayCountry();
				}
			}

			// Writes only when no value is stored yet, so the first resolved name is kept on later
			// calls.
			if(preferences.getString("LOCAL_COUNTRY_SUBSCRIPTION").isEmpty() && (countryName != null)){
				preferences.storeData("LOCAL_COUNTRY_SUBSCRIPTION", countryName);
			}


		}catch(Exception e){			
		}

	}
	
	private void setSlidingView() {

		this.slidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
		this.slidingLayer.setOffsetWidth(25);
		this.slidingLayer.setStickTo(SlidingLayer.STICK_TO_LEFT);
		this.slidingLayer.setCloseOnTapEnabled(true);
		// The alpha byte is zero, so the layer background is fully transparent and only the
		// inflated menu is visible.
		this.slidingLayer.setBackgroundColor(Color.parseColor("#00000000"));

		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.menu, null);
		this.slidingLayer.addView(linearLayout);
		FontUtils.setCustomFont(linearLayout, getAssets());
	}

	/**
	 * For system back, super.onBackPressed finishes the activity first, then the exit animation is
	 * set for every screen except HomeActivity. The SubscriptionActivity flag is set just as in
	 * onBackButtonPress.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!(mContext instanceof HomeActivity)) {
			overridePendingTransition(R.anim.left_to_right, R.anim.hold);
		}

		if (mContext instanceof SubscriptionActivity) {
			ValidateVideoSubscriptionDialog.isSubscribeBackPress = true;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Resets the session values in preferences. USER_ID goes back to "0", so showHideLayout treats
	 * the user as signed out on the next start. Facebook logout and clearing the Google default
	 * account each sit in their own try, so a failure in one still lets the rest of the sign-out
	 * run.
	 */
	public void signOut() {
		preferences.removeKey("CURRENT_USER");
		preferences.storeData("USER_ID", "0");
		preferences.storeData("IS_USER_SUBSCRIBE", false);
		preferences.storeData("HOME_SUBSCRIPTION_REFRESH", true);
		preferences.storeData("ENCRYPT_PASS", "");
		preferences.storeData("SUBSCRIPTION_LEVEL", "");

		try {
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// finish and starting the login screen happen in the same call. FLAG_ACTIVITY_CLEAR_TOP
		// removes activities above an existing login activity in the task, and the intent carries
		// a logout extra.
		finish();
		slidingLayer.ToggleLayer();
		
		Intent loginIntent = new Intent(mContext, FBGoogleLoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loginIntent.putExtra("logout", "logout");
		startActivity(loginIntent);
		overridePendingTransition(R.anim.right_to_left, R.anim.hold);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
