/*
 * Shows a title-less social share dialog whose buttons open a Facebook or Twitter page. onCreate
 * picks the page pair from the ACTIVITY_TYPE extra. onClick, for the imgFB and imgTwitter views,
 * logs a tracking event before navigateToUrl fires a view intent for the chosen page.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.meldero.EPICApplication;
import com.meldero.R;

public class DialogSocialShareActivity extends Activity implements View.OnClickListener {
	String facebookUrl, twitterUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_social_share);
		EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
		// The extra value "epic" selects one pair and any other value selects the other; without
		// the extra, both URLs stay null.
		if(getIntent().hasExtra("ACTIVITY_TYPE")){
			if(getIntent().getExtras().get("ACTIVITY_TYPE").equals("epic")){
				facebookUrl = "https://www.facebook.com/SampleClips";
				twitterUrl = "https://twitter.com/SampleClips";
			}
			else{
				facebookUrl = "https://www.facebook.com/SampleChannelPage";
				twitterUrl = "https://twitter.com/SampleChannel";
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.imgFB:
			EPICApplication.getInstance().trackEvent("Facebook Sharing", "Facebook Sharing", "Facebook Sharing");
			navigateToUrl(facebookUrl);
			break;

		case R.id.imgTwitter:
			EPICApplication.getInstance().trackEvent("Twitter Sharing", "Twitter Sharing", "Twitter Sharing");
			navigateToUrl(twitterUrl);
			break;

		default:
			break;
		}
	}

	/**
	 * ACTION_VIEW lets the system choose an app that handles the link; startActivity throws
	 * ActivityNotFoundException when no app can.
	 */
	public void navigateToUrl(String URL){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(URL));
		startActivity(i);
	}
}
