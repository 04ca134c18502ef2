/*
 * Lets the user edit name, city, phone and gender and save them to the server. init fetches the
 * profile, and the fetch listener fills the fields and keeps the first entry in userDetail, which
 * addToUser needs: until that entry arrives, submit does nothing. The radio group listener keeps
 * gender in step with the checked button. addToUser builds a User from the fields, the stored id
 * and email, device details and country, plus the encrypted password for non-social accounts; the
 * User is posted and cached as CURRENT_USER, and the screen closes on success.
 */
package com.meldero.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.User;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.List;

public class ProfileOtherDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private EPICPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_other_detail);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        mContext = this;
        init();

    }

    public void init() {
        back.setVisibility(View.VISIBLE);
        // Preferences are created here, before callGETProfileWebservice reads USER_ID from them.
        preferences = new EPICPreferences(mContext);
        ((TextView) findViewById(R.id.txtHeading)).setText(R.string.basic_detail);
        mEdtName = (EditText) findViewById(R.id.edtName);
        mEdtCity = (EditText) findViewById(R.id.edtCity);
        mEdtPhone = (EditText) findViewById(R.id.edtPhone);
        RelativeLayout mRlMainHome = (RelativeLayout) findViewById(R.id.containerLayout);
        RadioGroup rg = (RadioGroup) findViewById(R.id.group1);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                // checkedId is the RadioButton selected
                boolean isChecked = ((RadioButton) rGroup.findViewById(checkedId)).isChecked();
                if (isChecked) {
                    RadioButton rb = ((RadioButton) rGroup.findViewById(checkedId));
                    // gender holds the checked button's label text, which is what addToUser sends.
                    gender = rb.getText().toString();
                }
            }
        });
        callGETProfileWebservice();
    }

    /**
     * Only "female", in any case, checks a button here; other values leave the group as the layout
     * set it, while gender keeps the server value. Checking the button fires the group listener,
     * which replaces gender with that button's label.
     */
    private void setGender() {
        gender = userDetail.getGender();
        if (gender.equalsIgnoreCase("female"))
            ((RadioButton) ((RadioGroup) findViewById(R.id.group1)).findViewById(R.id.radioFemale)).setChecked(true);
    }

    EditText mEdtName, mEdtCity, mEdtPhone;

    /**
     * First profile entry from the server; it is null until the fetch succeeds.
     */
    private ReturnObject userDetail;
    WebserviceCallListener webCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> response = ParseResponse.webServiceParseResponse(object, mContext);
                if (response.size() != 0) {
                    userDetail = response.get(0);
                    mEdtCity.setText(response.get(0).getCity());
                    mEdtName.setText(response.get(0).getName());
                    mEdtPhone.setText(response.get(0).getMobileNo());
                    // Gender is applied only when the server sent one, since setGender calls
                    // equalsIgnoreCase on it.
                    if (userDetail.getGender() != null)
                        setGender();
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }
    };

    private void callGETProfileWebservice() {
        String url = "https://service.example/WebAPI/GetProfile/" + preferences.getString("USER_ID");

        WebServiceCallAsyncTask webApiTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", webCallListener, true);
        webApiTask.execute();
    }
    private String gender = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                EPICApplication.getInstance().trackEvent("Add To User", "Add To User", "Add To User");
                addToUser();
                break;

            default:
                break;
        }

    }

    private void addToUser() {
        // Without a loaded profile there is no email to send, so the click does nothing.
        if (userDetail == null)
            return;

        User user = new User();
        user.setId(Integer.parseInt(preferences.getString("USER_ID")));
        user.setUserEmail(userDetail.getUserEmail());
        user.setName(mEdtName.getText().toString());
        user.setCity(mEdtCity.getText().toString());
        user.setContactNumber(mEdtPhone.getText().toString());
        user.setDeviceType("Android");
        user.setDeviceCode(EPICUtils.getUniqueId(mContext));
        user.setGender(gender);
        user.setDeviceName(EPICUtils.getDeviceName());
        user.setCountry(preferences.getString("COUNTRY"));
        // Non-social accounts resend the encrypted password read from ENCRYPT_PASS, which
        // ProfileActivity writes after a password change; social accounts send no password.
        if (!preferences.getBoolean("IS_SOCIAL_LOGIN")) {
            user.setPassword(preferences.getString("ENCRYPT_PASS"));
            user.setIsSocialLogin(false);
        } else
            user.setIsSocialLogin(true);

        callUpdateProfileWebservice(user);

    }

    WebserviceCallListener updateProfileCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> responseList = ParseResponse.webServiceParseResponse(object, mContext);
                if (responseList.size() != 0) {
                    // On a non-empty reply, stores the returned record id as USER_ID, shows the
                    // server message, stores the posted JSON as CURRENT_USER again and closes. An
                    // empty reply keeps the screen open.
                    preferences.storeData("USER_ID", String.valueOf(responseList.get(0).getRecordID()));
                    EPICUtils.showToast(mContext, responseList.get(0).getMessage());
                    preferences.storeData("CURRENT_USER", currentUserJSON);
                    finish();
                }
            } catch (EPICException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }
    };
    /**
     * JSON of the last posted User, kept so the success listener can cache it.
     */
    private String currentUserJSON = "";

    private void callUpdateProfileWebservice(User user) {
        Gson gson = new Gson();
        currentUserJSON = gson.toJson(user);
        preferences.storeData("CURRENT_USER", currentUserJSON);
        WebServiceCallAsyncTask webApiTask = new WebServiceCallAsyncTask("https://service.example/WebAPI/addUpdateUserDetails",
                mContext, "POST", currentUserJSON, updateProfileCallListener, true);
        webApiTask.execute();
    }

}
