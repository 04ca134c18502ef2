/*
 * Requests a password reset for an email address. A tap first checks that the field is filled,
 * marking it with an inline error, and then checks that the address passes
 * EPICUtils.validateEmail, showing a toast if it fails. Only then is a GET sent with the address
 * as the last path segment. The JSON reply is read into a WebResponse: status 200 shows the first
 * returned object's message, 404 shows the error message, and any other code shows nothing.
 */
package com.meldero.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.WebResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICUtils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEmailEdttxt;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // To track screen view
        EPICApplication.getInstance().trackScreenView( ""+this.getClass().getSimpleName());
        mContext=this;
        init();
    }

    /**
     *
     * Initializing the class UI components....
     */
    @SuppressLint("NewApi")
	private void init() {
        back.setVisibility(View.VISIBLE);
        RelativeLayout mRelativeMain = (RelativeLayout) findViewById(R.id.containerLayout);
        mEmailEdttxt = (EditText) findViewById(R.id.edttxtEmailId);

    }

    @Override
    public void onClick(View view) {
        // Handles any click routed here, since no view id is checked.
        if (mEmailEdttxt.getText().toString().isEmpty()) {
            mEmailEdttxt.setError("Please enter Email ID");
        }else if (!EPICUtils.validateEmail(mEmailEdttxt.getText().toString())) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.invalide_email));
        }else{
            callWebservice(mEmailEdttxt.getText().toString());
        }
    }

    /**
     * This method is used to request a password reset for the given email id
     */
    private void callWebservice(String emailId) {
        // The address is appended to the path exactly as typed.
        String url = "https://streaming-api.example/PMMWebAPI/ForgotPassword/"+emailId;
        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", forgotPassCallListener , true);
        webServiceCallAsyncTask.execute();
    }

    WebserviceCallListener forgotPassCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            String responseString = object.toString();
            Gson gson = new Gson();
            WebResponse response = gson.fromJson(responseString, WebResponse.class);

            int responseCode =response.getStatusCode();
            // The 200 branch expects the return list to hold at least one entry and shows the
            // first one's message.
            if(responseCode==200){
                EPICUtils.showToast(mContext,response.getReturnObject().get(0).getMessage());
            }else if(responseCode==404){
                EPICUtils.showToast(mContext,response.getErrorMessage().toString());
            }

        }

        @Override
        public void onFailure(Object object) {
            // Request failures show the task's failure object as text.
            EPICUtils.showToast(mContext, object.toString());
        }
    };
}
