/*
 * Shows push notifications stored on the device, newest first, with no network call. Like the
 * subscription history screen, it sends a user whose USER_ID is "0" to sign in and, on restart,
 * either closes or rebuilds itself.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.NotificationHistoryAdapter;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NotififcationHistoryActivity extends BaseActivity {

	private ListView mNotificationList;
	private Context mContext;
	private TextView mTxtHeading;
	private NotificationHistoryAdapter mNotificationAdapter;
	private EPICPreferences preferences;
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		EPICApplication.getInstance().trackScreenView(""+getClass().getSimpleName());
		mContext = this;
		preferences = new EPICPreferences(mContext);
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
		preferences = new EPICPreferences(mContext);
		mTxtHeading = (TextView) findViewById(R.id.txtHeading);
		mTxtHeading.setText(getResources().getString(R.string.notifications));
		mNotificationList = (ListView) findViewById(R.id.listNotification);

		// PUSH_NOTIFICATION holds entries joined by commas, and split returns them in stored
		// order. E.g. "a,b,c" is shown as c, b, a after the reverse below.
		list = Arrays.asList(TextUtils.split(preferences.getString("PUSH_NOTIFICATION"), ","));
		// TextUtils.split returns an empty array for an empty string, so with nothing stored the
		// user gets a toast and an empty adapter.
		if (list.size() != 0) {
			// Arrays.asList is backed by the split array, so reversing it in place works even
			// though the list cannot change size.
			Collections.reverse(list);
		} else {
			EPICUtils.showToast(mContext, getString(R.string.no_records_found));
		}
		mNotificationAdapter = new NotificationHistoryAdapter(mContext, list);
		mNotificationList.setAdapter(mNotificationAdapter);
	}


}
