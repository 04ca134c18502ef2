/*
 * Asks the web service whether the stored user has an active subscription and caches the answer in
 * preferences. checkAlreadySubscribe keeps the listener in a field and sends a GET for the user id
 * read from preferences. The private SubscriptionCall handles the response: it dismisses the
 * shared progress dialog, writes IS_USER_SUBSCRIBE and SUBSCRIPTION_LEVEL, and reports true or
 * false to that listener. The dialog given to the constructor may be null, and is then skipped.
 */
package com.meldero.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.util.List;

public class UserSubscriptionHelper {
    /**
     * Each checkAlreadySubscribe call overwrites this, so the response reaches whichever listener
     * is stored when it arrives.
     */
    WebserviceCallListener onSubscribeAvailable;
    private ProgressDialog proDialog = null;
    private Context mContext;
    private EPICPreferences preferences;

    public UserSubscriptionHelper(Context mContext, ProgressDialog proDialog) {
        this.mContext = mContext;
        preferences = new EPICPreferences(mContext);
        this.proDialog = proDialog;
    }

    public void checkAlreadySubscribe(final WebserviceCallListener onSubscribeAvailable) {
        this.onSubscribeAvailable = onSubscribeAvailable;
        // The user id must already be stored under USER_ID, and is appended to the path as is.
        String url = "http://api.moviestream.example/WebAPI/UserSubscription/" + preferences.getString("USER_ID");
        WebServiceCallAsyncTask subscriptionCall = new WebServiceCallAsyncTask(url, mContext, "GET", "", new SubscriptionCall(), false);
        subscriptionCall.execute();
    }

    private class SubscriptionCall implements WebserviceCallListener {

        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> returnObjectList = ParseResponse.webServiceParseResponseWithouToast(object, mContext);
                if(proDialog!=null){
                    proDialog.dismiss();
                }
                // Picks the entry with the most remaining days. maxdate starts at 0 and the test
                // is strict, so only positive counts win and ties keep the earliest. For days [0,
                // 30, 30, 10], maxdate ends at 30 with the entry at index 1.
                if (returnObjectList.size() > 0) {
                    int maxdate = 0;
                    ReturnObject retObjTemp = returnObjectList.get(0);
                    for (int i = 0; i < returnObjectList.size(); i++) {
                        if (returnObjectList.get(i).getRemainingDays() > maxdate) {
                            maxdate = returnObjectList.get(i).getRemainingDays();
                            retObjTemp = returnObjectList.get(i);
                        }
                    }
                    if (maxdate > 0) {
                        preferences.storeData("IS_USER_SUBSCRIBE", true);
                        preferences.storeData("SUBSCRIPTION_LEVEL", retObjTemp.getSubscriptionLevel());
                        onSubscribeAvailable.onSuccess(true);
                    } else {
                        preferences.storeData("SUBSCRIPTION_LEVEL", "");
                        preferences.storeData("IS_USER_SUBSCRIBE", false);
                        onSubscribeAvailable.onSuccess(false);

                    }
                } else {
                    // An empty list is treated the same as having no positive remaining days.
                    preferences.storeData("IS_USER_SUBSCRIBE", false);
                    preferences.storeData("SUBSCRIPTION_LEVEL", "");
                    onSubscribeAvailable.onSuccess(false);
                }
            } catch (EPICException epicException) {
                // A parse error dismisses the dialog and clears the flag. It leaves
                // SUBSCRIPTION_LEVEL unchanged and does not call the listener.
                epicException.printStackTrace();
                if(proDialog!=null){
                    proDialog.dismiss();
                }
                preferences.storeData("IS_USER_SUBSCRIBE", false);
            }
        }

        @Override
        public void onFailure(Object object) {
            // A transport failure only shows the message and closes the dialog; preferences and
            // the listener are untouched.
            EPICUtils.showToast(mContext, object.toString());
            if(proDialog!=null){
                proDialog.dismiss();
            }
        }
    }
}
