/*
 * Registers the device's stored push token with the back end. registerPushNotification builds a
 * ReturnObject from the DEVICE_TOKEN, USER_ID and COUNTRY preferences plus a fixed device type,
 * serialises it with Gson and posts it asynchronously. A successful reply is only run through the
 * no-toast parser, and a failed one is ignored.
 */
package com.meldero.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;

public class PushNotificationRegistartionHelper {
    private Context mContext;
    private EPICPreferences mPreferences;
    public PushNotificationRegistartionHelper(Context context){
        mContext=context;
        mPreferences=new EPICPreferences(context);
    }
    public void registerPushNotification(){
        callWebservice();
    }




    /**
     * The parse result is discarded, so it affects only logging. Parse errors are printed, and
     * failures do nothing.
     */
    WebserviceCallListener registrationListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {

                ParseResponse.webServiceParseResponseWithouToast(object, mContext);
            }catch (EPICException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {

        }
    };

    private void callWebservice(){
        String deviceToken=mPreferences.getString("DEVICE_TOKEN");
        String deviceType="Android";
        // The user id goes into both the request path and the JSON body.
        String url="https://api.streaming.example/PMMWebAPI/Registration/"+deviceType+"/"+mPreferences.getString("USER_ID");
        ReturnObject mReturnObject=new ReturnObject();
        mReturnObject.setDeviceToken(deviceToken);
        mReturnObject.setDeviceType(deviceType);
        mReturnObject.setUserID(mPreferences.getString("USER_ID"));
        mReturnObject.setCountry(mPreferences.getString("COUNTRY"));
        Gson gson = new Gson();
        String registrationJson = gson.toJson(mReturnObject);
        // Returns before the reply arrives. The result reaches registrationListener later.
        WebServiceCallAsyncTask mWebServiceCallAsyncTask = new WebServiceCallAsyncTask(url, mContext, "POST", registrationJson
                , registrationListener, false);
        mWebServiceCallAsyncTask.execute();
    }
}
