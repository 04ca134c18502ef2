/*
 * Shows notification types as checkbox rows and, when the shared submit button is pressed, posts
 * the user's allow/deny choices to an update endpoint. Rows are filled from
 * notificationSettingList, while checkbox clicks write the new allow flag into
 * newNotificationSettingList at the same position. On submit, each entry of the second list
 * becomes an API model stamped with the stored user id, and the models are wrapped in a
 * WebResponse and posted as JSON. A reply with a message shows it, closes the activity and renews
 * push registration.
 */
package com.meldero.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.WebResponse;
import com.meldero.dao.notificationAPIModel;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.helper.PushNotificationRegistartionHelper;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReturnObject> notificationSettingList = new ArrayList<ReturnObject>();
    private Button btnSubmit;
    private List<String> checked = new ArrayList<String>();
    /**
     * addAll copies element references, not the items themselves, so this list shares its objects
     * with the display list: setAllow here also changes what a row shows when it rebinds.
     */
    private List<ReturnObject> newNotificationSettingList = new ArrayList<ReturnObject>();
    private EPICPreferences preferences;

    LayoutInflater inflator;

    public NotificationSettingAdapter(Context context,
                                      List<ReturnObject> response, Button btnSubmit) {
        mContext = context;
        notificationSettingList = response;
        newNotificationSettingList.addAll(response);
        this.btnSubmit = btnSubmit;
        preferences = new EPICPreferences(mContext);

        inflator = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return notificationSettingList.size();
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

        ReturnObject settingObject = notificationSettingList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Reuses the device row layout, but only its checkbox, name text and container are
            // looked up.
            convertView = inflator.inflate(R.layout.item_device, parent,
                    false);
            initializeComponent(holder, convertView);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        setContent(holder, settingObject, position);
        return convertView;
    }

    private void setContent(final ViewHolder holder,
                            final ReturnObject settingObject, final int position) {
        holder.txtDeviceName.setText(settingObject.getType());
        // The tick is restored from the item on every bind; because changes are caught with a
        // click listener rather than a checked-change listener, this programmatic setChecked does
        // not write back a value.
        holder.chkbxDeviceType.setChecked(settingObject.isAllow());
        // Every row shares the submit button, so each bind replaces its listener; every version
        // reads the whole shared list, so they behave alike.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<notificationAPIModel> notificationSettings = new ArrayList<notificationAPIModel>();
                for (int i = 0; i < newNotificationSettingList.size(); i++) {
                    notificationAPIModel setting = new notificationAPIModel();
                    // USER_ID is parsed for each entry; a stored value that is not numeric throws
                    // NumberFormatException and nothing is sent.
                    setting.setUserID(Integer.parseInt(preferences
                            .getString("USER_ID")));
                    setting.setTypeID(newNotificationSettingList.get(i).getTypeID());
                    setting.setType(newNotificationSettingList.get(i).getType());
                    setting.setAllow(newNotificationSettingList.get(i).isAllow());
                    notificationSettings.add(setting);
                }

                WebResponse webResponse = new WebResponse();
                webResponse.setNotificationAPIModel(notificationSettings);
                callUpdateNotificationWebservice(webResponse);
            }
        });

        holder.chkbxDeviceType
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The click listener is replaced on each bind, so position always refers
                        // to the row currently shown in this view.
                        newNotificationSettingList.get(position).setAllow(holder.chkbxDeviceType.isChecked());
                    }
                });
    }

    private void initializeComponent(ViewHolder holder, View convertView) {
        holder.chkbxDeviceType = (AppCompatCheckBox) convertView
                .findViewById(R.id.chkbxDevice);
        holder.txtDeviceName = (TextView) convertView
                .findViewById(R.id.txtDeviceName);
        holder.llMain = (LinearLayout) convertView.findViewById(R.id.llItem);

        FontUtils.setCustomFont(holder.llMain, mContext.getAssets());


        convertView.setTag(holder);
    }

    public class ViewHolder {
        LinearLayout llMain;
        AppCompatCheckBox chkbxDeviceType;
        TextView txtDeviceName;
    }

    /**
     * Call web service to update notification settings
     */
    protected void callUpdateNotificationWebservice(WebResponse notificationSettings) {
        String postPara = "";
        Gson gson = new Gson();
        // The request body is the JSON form of the WebResponse that wraps the list of settings.
        postPara = gson.toJson(notificationSettings);
        String url = "https://api.example/PMMWebAPI/AddUpdateNotificationSetting";
        WebServiceCallAsyncTask asyncTask_updateSetting = new WebServiceCallAsyncTask(url,
                mContext, "POST", postPara, updateSettingWebcallListener, true);
        // The post runs asynchronously, and its outcome arrives in updateSettingWebcallListener.
        asyncTask_updateSetting.execute();
    }

    /**
     * Web Service callback listener
     */
    WebserviceCallListener updateSettingWebcallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            String response = null;
            try {

                response = ParseResponse.getResponseMessage(object, mContext);
                // With a null message the screen stays open and push registration is not renewed.
                if (response != null) {
                    EPICUtils.showToast(mContext, response);
                    ((Activity) mContext).finish();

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
