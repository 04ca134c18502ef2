/*
 * Lists the devices registered to a user. init sets the header and immediately requests
 * UserDeviceList, then the response listener fills the list through DeviceTypeAdapter, which also
 * receives the layout's delete button.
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
import com.meldero.adapters.DeviceTypeAdapter;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;

import java.util.List;

public class MyDevicesActivity extends BaseActivity implements View.OnClickListener {

	private DeviceTypeAdapter deviceTypeAdapter;
	private ListView deviceTypeListView;
	private Context mContext;
	private EPICPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_devices);
		EPICApplication.getInstance().trackScreenView(""+getClass().getSimpleName());
		mContext = this;
		init();
	}

	/**
	 * Initialize the views
	 */
	public void init() {
		back.setVisibility(View.VISIBLE);
		deviceTypeListView = (ListView) findViewById(R.id.listDevice);
		preferences = new EPICPreferences(mContext);
		TextView headerTitle = (TextView) findViewById(R.id.txtHeading);
		headerTitle.setText(R.string.my_devices);
		callWebService();
	}



	/**
	 * call webservice to get list of all devices
	 */
	private void callWebService() {
		String userId = null;
		// The stored USER_ID is used unless it is "0"; in that case the deleteUserId extra sent by
		// LoginActivity's delete-device alert supplies the ID.
		if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
			if (getIntent().hasExtra("deleteUserId")) {
				userId = getIntent().getExtras().getString("deleteUserId");
			}
		} else {
			userId = preferences.getString("USER_ID");
		}
		String url = "http://movies-api.example/PMMWebAPI/"+"UserDeviceList"+"/"+userId;
		WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", deviceWebserviceResponseListener, true);
		asyncTask.execute();	
	}

	/**
	 * listener method to handle server response
	 */
	WebserviceCallListener deviceWebserviceResponseListener = new WebserviceCallListener() {

		@Override
		public void onSuccess(Object object) {
			try {
				List<ReturnObject> deviceList = ParseResponse.webServiceParseResponse(object, mContext);
				// An empty result leaves the list without an adapter; parse errors are only
				// logged, and onFailure does nothing.
				if (deviceList.size() != 0) {
					// The delete button is passed to the adapter along with the rows.
					deviceTypeAdapter = new DeviceTypeAdapter(mContext, deviceList,(Button) findViewById(R.id.btnDelete));
					deviceTypeListView.setAdapter(deviceTypeAdapter);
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
