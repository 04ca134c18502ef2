/*
 * Shows the Cancel Subscription screen inside the BaseActivity frame: setContentView places its
 * layout in the shared container, the screen view is reported for tracking, and init sets the
 * heading and shows the header back button.
 */
package com.meldero.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;

public class CancelSubscriptionActivity extends BaseActivity {
	private TextView mTxtHeading;
	private TextView mTxtData;
	private WebView webview;
	private String mActivity = "";
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_subscription);
		EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
		mContext = CancelSubscriptionActivity.this;
		init();
	}

	/**
	 * back is assigned by BaseActivity during setContentView, so this must run after that call.
	 */
	private void init() {
		mTxtHeading=(TextView)findViewById(R.id.txtHeading);
		mTxtHeading.setText("Cancel Subscription");
		mTxtData=(TextView)findViewById(R.id.txtData);
		back.setVisibility(View.VISIBLE);
	}

}
