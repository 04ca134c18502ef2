/*
 * Shows the signed-in user's subscription history, plus the longest remaining subscription period.
 * The screen works only with a stored user ID other than "0"; otherwise it sends the user to sign
 * in first. init binds the views and requests SubscriptionHistory, and the listener either fills
 * the list and summary text or shows a default text.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.SubscriptionHistoryAdapter;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.List;

public class MySubscriptionHistoryActivity extends BaseActivity {

	private ListView mSubscriptionList;
	private Context mContext;
	private TextView mTxtHeading, mTxtSubscriptnDays;
	private EPICPreferences preferences;
	private SubscriptionHistoryAdapter mSubscriptionAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscription);
		EPICApplication.getInstance().trackScreenView(""+getClass().getSimpleName());
		mContext = this;
		preferences = new EPICPreferences(mContext);
		// A USER_ID of "0" counts as signed out: the login screen opens and init is not run.
		if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
			startActivity(new Intent(mContext, FBGoogleLoginActivity.class));
			((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
		} else {
			init();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// On returning, for example from the login screen, a still-signed-out user closes this
		// screen; otherwise the views are bound and the history is fetched again.
		if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
			finish();
		} else {
			init();
		}
	}

	/**
	 * initialize the views
	 */
	private void init() {
		back.setVisibility(View.VISIBLE);
		mTxtHeading = (TextView) findViewById(R.id.txtHeading);
		mTxtHeading.setText(getResources().getString(R.string.subscription_history));
		mSubscriptionList = (ListView) findViewById(R.id.listSubscription);
		mTxtSubscriptnDays = (TextView) findViewById(R.id.txtSubscriptionText);
		callWebservice();

	}

	/**
	 * call subscription history webservice
	 */
	private void callWebservice() {
		String url="http://movies-api.example/PMMWebAPI/"+"SubscriptionHistory"+"/"+preferences.getString("USER_ID");
		WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", 
				subscriptionCallListener, true);
		asyncTask.execute();

	}

	/**
	 * listener method to handle server response
	 */
	WebserviceCallListener subscriptionCallListener = new WebserviceCallListener() {

		@Override
		public void onSuccess(Object object) {
			try {
				List<ReturnObject> subscriptionList = ParseResponse.webServiceParseResponse(object, mContext);
				if (subscriptionList.size() != 0) {
					mSubscriptionAdapter = new SubscriptionHistoryAdapter(mContext, subscriptionList);
					mSubscriptionList.setAdapter(mSubscriptionAdapter);
					// Takes the largest getRemainingDays value across all rows, starting from 0;
					// e.g. rows with 5, 30 and 12 days give 30.
					int maxdate = 0;
					for (int i=0; i<subscriptionList.size(); i++) {
						if (subscriptionList.get(i).getRemainingDays() > maxdate) {
							maxdate = subscriptionList.get(i).getRemainingDays();
						}
					}
					// Every "0" character in the subscription_active text is replaced by the day
					// count, e.g. a "0" placeholder becomes "30".
					mTxtSubscriptnDays.setText(getString(R.string.subscription_active).replace("0", String.valueOf(maxdate)));
				} else {
					// With no history, the summary block is hidden and the default text shown
					// instead.
					findViewById(R.id.llSubscription).setVisibility(View.GONE);
					findViewById(R.id.txtDefaultSubscriptionText).setVisibility(View.VISIBLE);
				}
			} catch (EPICException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Object errorObject) {
			// Failures are shown as a toast of the error object's text.
			EPICUtils.showToast(mContext, errorObject.toString());
		}
	};



}
