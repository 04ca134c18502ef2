/*
 * Lists a user's registered devices as checkbox rows and, when the shared remove button is
 * pressed, sends the device codes of the ticked rows to a remove-device web call. getView inflates
 * or reuses a row and passes it to setContent, which fills the texts, restores the tick from the
 * checked list and rebinds both the row checkbox and the remove button. The checked list is the
 * only state shared between the row listeners and the button. After a successful removal the
 * hosting activity finishes. In the flow opened with a deleteUserId extra, the home screen is also
 * started and that id is stored as the user id.
 */
package com.meldero.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldero.R;
import com.meldero.activities.HomeActivity;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.DeviceDelete;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.helper.PushNotificationRegistartionHelper;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the list passed to the constructor; the adapter only reads it.
     */
    private List<ReturnObject> deviceList = new ArrayList<>();
    private Button btnRemove;
    /**
     * Device codes of the ticked rows, in the order they were ticked; they are joined with
     * semicolons to form the delete token in the request path.
     */
    private List<String> checked = new ArrayList<>();
    private EPICPreferences preferences;

    LayoutInflater inflator;

    public DeviceTypeAdapter(Context context,
                             List<ReturnObject> response, Button txtRemove) {
        mContext = context;
        deviceList = response;
        btnRemove = txtRemove;
        preferences = new EPICPreferences(mContext);
        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item is read by position before the view is recycled, so a reused row always shows
        // the data for its current position.
        ReturnObject deviceObject = deviceList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflator.inflate(R.layout.item_device, parent,
                    false);
            initializeComponent(holder, convertView);
        } else {

            // Recycled rows carry the holder that initializeComponent stored in their tag.
            holder = (ViewHolder) convertView.getTag();
        }
        setContent(holder, deviceObject, position);
        return convertView;
    }

    private void setContent(ViewHolder holder,
                            final ReturnObject deviceObject, int position) {
        holder.txtDeviceName.setText(deviceObject.getDeviceName());
        holder.txtDeviceType.setText(deviceObject.getDeviceType());

        // Every row shares one remove button, so each bind replaces its listener; every version
        // reads the same checked list, so the last one bound acts the same as any other.
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, ticked codes "A" and "B" give "A;B", and with nothing ticked the
                // token is empty.
                String deleteToken = TextUtils.join(";", checked);
                // The device in use is recognised by finding its unique id among the ticked codes,
                // and in that case no request is sent.
                if (checked.contains(EPICUtils.getUniqueId(mContext))) {
                    EPICUtils.showToast(mContext, "You cannot delete current device");
                } else {
                    callDeleteDeviceWebservice(deleteToken);
                }
            }
        });

        // The listener is detached before setChecked so that restoring a recycled row's tick does
        // not fire the previous row's listener and add or remove that row's code.
        holder.chkbxDeviceType.setOnCheckedChangeListener(null);
        holder.chkbxDeviceType.setChecked(checked.contains(deviceObject.getDeviceCode()));
        holder.chkbxDeviceType
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            checked.add(deviceObject.getDeviceCode());
                        } else {
                            // Removes the first entry equal to this row's code, found by its
                            // index.
                            checked.remove(checked.indexOf(deviceObject
                                    .getDeviceCode()));
                        }
                    }
                });
    }

    private void initializeComponent(ViewHolder holder, View convertView) {
        holder.chkbxDeviceType = (AppCompatCheckBox) convertView
                .findViewById(R.id.chkbxDevice);
        holder.txtDeviceName = (TextView) convertView
                .findViewById(R.id.txtDeviceName);
        holder.txtDeviceType = (TextView) convertView
                .findViewById(R.id.txtDeviceType);
        holder.llMain = (LinearLayout) convertView.findViewById(R.id.llItem);

        FontUtils.setCustomFont(holder.llMain, mContext.getAssets());


        convertView.setTag(holder);
    }

    public class ViewHolder {
        LinearLayout llMain;
        AppCompatCheckBox chkbxDeviceType;
        TextView txtDeviceName, txtDeviceType;
    }

    /**
     * Call web service for delete device
     */
    protected void callDeleteDeviceWebservice(String deleteToken) {
        // userId stays null when the stored user id is "0" and the intent has no deleteUserId
        // extra; that null is then concatenated into the URL.
        String userId = null;
        String postPara = "";
        // A stored user id of "0" selects the flow where the target user comes from the launching
        // intent, and only then is the body a JSON description of this device; otherwise the body
        // stays empty.
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            if (((Activity) mContext).getIntent().hasExtra("deleteUserId")) {
                userId = ((Activity) mContext).getIntent().getExtras().getString("deleteUserId");
                DeviceDelete deviceDelete = new DeviceDelete();
                deviceDelete.setDeviceCode(EPICUtils.getUniqueId(mContext));
                deviceDelete.setDeviceName(EPICUtils.getDeviceName());
                deviceDelete.setToken(preferences.getString("DEVICE_TOKEN"));
                deviceDelete.setDeviceType("Android");
                Gson gson = new Gson();
                postPara = gson.toJson(deviceDelete);

            }
        } else {
            userId = preferences.getString("USER_ID");
        }
        // The user id and the semicolon-joined codes become the last two path segments, for
        // example ".../7/A;B".
        String url = "https://api.example/PMMWebAPI/RemoveUserDevice/" + userId + "/" + deleteToken;
        WebServiceCallAsyncTask asyncTask_deleteDevice = new WebServiceCallAsyncTask(url,
                mContext, "POST", postPara, deleteDeviceWebcallListener, true);
        // The request runs asynchronously, and its result arrives in deleteDeviceWebcallListener.
        asyncTask_deleteDevice.execute();
    }

    /**
     * Web Service callback listener
     */
    WebserviceCallListener deleteDeviceWebcallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            String response = null;
            try {

                // A null message leaves the screen unchanged and skips the toast and the push
                // registration.
                response = ParseResponse.getResponseMessage(object, mContext);
                if (response != null) {
                    // In the deleteUserId flow the activity finishes, opens the home screen and
                    // then stores the extra's value as USER_ID, replacing the "0" that selected
                    // this flow.
                    if (((Activity) mContext).getIntent().hasExtra("deleteUserId")) {
                        ((Activity) mContext).finish();
                        mContext.startActivity(new Intent(mContext, HomeActivity.class));
                        preferences.storeData("USER_ID", String.valueOf(((Activity)mContext).getIntent().getExtras().get("deleteUserId")));
                    } else {
                        ((Activity) mContext).finish();
                    }
                    EPICUtils.showToast(mContext, response);
                    // Push registration is renewed after every removal that returns a message.
                    PushNotificationRegistartionHelper notificationHelper = new PushNotificationRegistartionHelper(
                            mContext);
                    notificationHelper.registerPushNotification();
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {

        }
    };

}
