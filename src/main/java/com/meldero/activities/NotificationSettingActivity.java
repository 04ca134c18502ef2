/*
 * Shows the user's notification settings. init sets the header and requests NotificationSetting
 * for the stored USER_ID, and the response listener fills the list with
 * NotificationSettingAdapter, passing it the submit button as well.
 */
package com.meldero.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.NotificationSettingAdapter;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;

import java.util.List;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener {

	private ListView notificationSettingListView;
	private Context mContext;
	private NotificationSettingAdapter notificationSettingAdapter;
	private EPICPreferences preferences;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_settings);
		EPICApplication.getInstance().trackScreenView(""+getClass().getSimpleName());
		mContext = this;
		init();
	}

	/**
	 * initialize the views
	 */
	public void init() {
		back.setVisibility(View.VISIBLE);
		notificationSettingListView = (ListView) findViewById(R.id.listNotificationSetting);
		preferences = new EPICPreferences(mContext);
		((TextView) findViewById(R.id.txtHeading)).setText(R.string.notification_setting);
		callWebService();
	}

	/**
	 * Call notification webservice
	 */
	private void callWebService() {
		// Unlike the history screens, there is no signed-out check; the stored USER_ID goes into
		// the URL as it is.
		String url = "http://movies-api.example/PMMWebAPI/"+"NotificationSetting"+"/"+preferences.getString("USER_ID");
		WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", notificationSettingResponseListener, true);
		asyncTask.execute();	
	}

	/**
	 * listener method to handle server response
	 */
	WebserviceCallListener notificationSettingResponseListener = new WebserviceCallListener() {

		@Override
		public void onSuccess(Object object) {
			try {
				List<ReturnObject> settingList=ParseResponse.webServiceParseResponse(object, mContext);
				// An empty result leaves the list without an adapter; parse errors are only
				// logged, and onFailure does nothing.
				if(settingList.size()!=0){
					// The submit button is handed to the adapter together with the rows.
					notificationSettingAdapter=new NotificationSettingAdapter(mContext,settingList,(Button) findViewById(R.id.btnSubmit));
					notificationSettingListView.setAdapter(notificationSettingAdapter);
				}
			} catch (EPICException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(Object errorObject) {
		}
	};

}
