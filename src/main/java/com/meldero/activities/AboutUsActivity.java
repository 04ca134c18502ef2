/*
 * Shows either the about-us text or the terms-and-conditions text in a WebView, both taken from
 * one company-info web service. onCreate sets the layout and context, then init wires the views,
 * reads the ACTIVITY_TYPE extra to pick the mode and heading, and starts a GET request. When the
 * request returns, the listener parses the response and loads the field that matches the mode
 * stored in mActivity, so that mode must be set before the request starts.
 */
package com.meldero.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICUtils;

import java.util.List;

public class AboutUsActivity extends BaseActivity{

    private Context mContext;
    private TextView mTxtHeading, mTxtData;
    private WebView webview;
    private String mActivity = "";

    /**
     * On success the result is parsed into a list; an empty list leaves the WebView blank, and a
     * parse error shows a retry toast instead.
     */
    WebserviceCallListener webCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object result) {
            try {
                List<ReturnObject> response = ParseResponse.webServiceParseResponse(result, mContext);
                if (response.size()!=0) {
                    if (mActivity.equalsIgnoreCase("TERMS_N_CONDITION")) {
                        // A null base URL loads the HTML string itself as UTF-8 content.
                        webview.loadDataWithBaseURL(null, response.get(0).getTermsCondition(),"text/html","UTF-8", null);
                    } else{
                        webview.loadDataWithBaseURL(null, response.get(0).getAboutUs(),"text/html","UTF-8", null);
                    }
                }
            } catch (EPICException e) {
                e.printStackTrace();
                EPICUtils.showToast(mContext, getString(R.string.please_try_again));
            }//end try catch block
        }

        @Override
        public void onFailure(Object result) {
            // The failure result is shown to the user as its string form.
            EPICUtils.showToast(mContext, result.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        // Must be set before init, because the request and the listener both use this context.
        mContext = this;
        init();
    }//end onCreate() method

    /*init method is used to initialize the variables*/
    private void init(){
        mTxtHeading = (TextView)findViewById(R.id.txtHeading);
        mTxtHeading.setText(getResources().getString(R.string.about_us));
        mTxtData = (TextView) findViewById(R.id.txtData);
        // back is not declared in this class, so it comes from BaseActivity.
        back.setVisibility(View.VISIBLE);
        webview = (WebView) findViewById(R.id.webview);
        webview.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        // The mode changes only when the extra equals TERMS_N_CONDITION, in any letter case; a
        // missing extra or any other value keeps the about-us mode.
        if (getIntent().hasExtra("ACTIVITY_TYPE")) {
            if (getIntent().getExtras().getString("ACTIVITY_TYPE").equalsIgnoreCase("TERMS_N_CONDITION")) {
                mActivity = "TERMS_N_CONDITION";
                mTxtHeading.setText(getResources().getString(R.string.terms_condition));
            }
        }
        // Runs last, so that the listener reads the mode chosen above.
        callGETWebservice();
    }//end init() method

    private void callGETWebservice(){
        // The URL uses the same base as BuildConfig.HOST, followed by CompanyInfo.
        String url = "http://api.moviestream.example/WebAPI/CompanyInfo";
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "GET", "",
                webCallListener, true);
        asyncTask.execute();
    }//end callGETWebservice() method
}//end AboutUsActivity class
