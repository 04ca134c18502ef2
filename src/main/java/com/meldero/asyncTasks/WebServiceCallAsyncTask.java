package com.meldero.asyncTasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;

import com.meldero.R;
import com.meldero.exception.EPICException;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICUtils;
import com.meldero.ws.EPICWS;

/**This class perform all webservice calls from whole app.
 * It will call service and returns response through WebserviceCallListener interface
 * Note : Write code in try catch block to handle all exception safely. */
public class WebServiceCallAsyncTask extends AsyncTask<String, Void, Boolean> {
    private String requestParams, webServiceURL, requestType;
    /*Listener to call necessary function when AsyncTask will get complete*/
    private WebserviceCallListener webserviceCallListener;
    /*Context from which object was called*/
    private Context context;
    /*response of the particular web service call*/
    private String response, failure;
    private EPICUtils utils;
    private RelativeLayout loderRelativeLayout;
    private boolean hideLoaderOnTouch = false, showLoader = true, isWebservice;
    private String fileName;

    /**
     * When showLoader is true the context must be an Activity whose layout contains
     * progressBarlayout; the cast and lookup happen here, so a wrong context fails at construction
     * rather than at execute.
     */
    public WebServiceCallAsyncTask(String webServiceURL, Context context, String requestType, String requestParams, WebserviceCallListener webserviceCallListener, boolean showLoader) {
        this.webServiceURL = webServiceURL;
        this.requestType = requestType;
        this.requestParams = requestParams;
        this.context = context;
        this.webserviceCallListener = webserviceCallListener;
        this.showLoader = showLoader;
        if (showLoader) {
            loderRelativeLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.progressBarlayout);
            utils = new EPICUtils(loderRelativeLayout, context);
        }
    }

    public void hideLoaderOntouch(boolean hideLoaderOnTouch) {
        this.hideLoaderOnTouch = hideLoaderOnTouch;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            Log.i("URL", webServiceURL);
            EPICWS webservices = new EPICWS();

            // The literal request params "test" route to the SRT call with GET, whatever
            // requestType says.
            if ("test".equals(requestParams)) {
                response = webservices.callWebServiceForSRT(webServiceURL, "GET");
            } else {


                // requestType must not be null here; any value other than POST, in any case, is
                // sent as GET.
                if (requestType.equalsIgnoreCase("POST")) {
                    response = webservices.callPostWebService(webServiceURL, "POST", requestParams);

                } else {
                    response = webservices.callWebService(webServiceURL, "GET");
                }


            }

            // The string concatenation lets a null response be logged as "null" instead of
            // throwing.
            Log.i("Response", response + "");
        } catch (EPICException e) {
            // Only EPICException is caught; any other exception escapes doInBackground.
            e.printStackTrace();
            failure = e.getMessage();


            // Returning false makes onPostExecute stop the loader and report the failure through
            // onFailure, on the UI thread.
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            /*stop loading animation*/
            if (showLoader) {
                utils.stopLoading();
            }
            // A true result only means no EPICException was thrown; response may still be null or
            // empty.
            if (result) {
                if (webserviceCallListener != null) {
                    webserviceCallListener.onSuccess(response);
                }
            } else if (webserviceCallListener != null) {
                /*Call on failure callback*/
                webserviceCallListener.onFailure(failure);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (showLoader) {
                /*Start loading animation*/
                utils.startLoading();
            }

            // Cancelling here means doInBackground is skipped and onCancelled runs instead of
            // onPostExecute, so the listener still gets a failure callback.
            if (!EPICUtils.isInternetConnected(context)) {
                cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            if (webserviceCallListener != null) {
                // Every cancellation is reported as a connectivity failure, including a
                // cancel(true) issued by the caller.
                webserviceCallListener.onFailure(context.getResources().getString(R.string.check_internet));
            }
            if (showLoader)
                utils.stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
