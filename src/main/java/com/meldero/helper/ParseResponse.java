/*
 * Gson-based helpers that turn a raw web-service reply into a WebResponse and extract its payload.
 * Three of the four methods follow the same pattern: parse the reply, check getResponseStatus,
 * then take the ReturnObject list or its first message. They report an empty list, a null list or
 * a failed status as a toast or log line rather than as an error. Any exception raised during that
 * work is rethrown as EPICException with the original message. The single-argument overload only
 * parses and returns the WebResponse, with no status check.
 */
package com.meldero.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.meldero.R;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.WebResponse;
import com.meldero.exception.EPICException;
import com.meldero.utils.EPICUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This clas uses GSON parsing library to parsse the json and
 * return the List of type {@link com.meldero.dao.ReturnObject}
 * Returns empty list and shows toast if there are not records.
 * @see {@link List}
 */
public class ParseResponse {

    /**
     * Returns an empty list, never null, when there are no records or the status is false. For
     * example, status true with an empty list shows no_records_found and returns an empty list.
     */
    public static List<ReturnObject> webServiceParseResponse(Object object, Context mContext) throws EPICException {
        List<ReturnObject> returnObjectList = new ArrayList<>();
        try {
            // A null object throws here, and the catch wraps the exception as EPICException.
            String response = object.toString();
            Gson gson = new Gson();

            WebResponse webResponse = gson.fromJson(response, WebResponse.class);
            if (webResponse.getResponseStatus()) {
                if (webResponse.getReturnObject() != null) {
                    if (webResponse.getReturnObject().size() != 0) {
                        returnObjectList = webResponse.getReturnObject();
                    } else {
                        EPICUtils.showToast(mContext, mContext.getResources().getString(R.string.no_records_found));
                    }
                } else {
                    EPICUtils.showToast(mContext, mContext.getResources().getString(R.string.no_records_found));
                }
            } else {
                // When the status is false, the server's own error message is shown instead of the
                // generic string.
                EPICUtils.showToast(mContext, webResponse.getErrorMessage().toString());

            }
            return returnObjectList;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Wraps every failure in EPICException, including errors raised while building or
            // showing a toast. Callers see only the message text.
            throw new EPICException(ex.getMessage());
        }
    }

    /**
     * Performs no status or payload checks, so callers must inspect the returned WebResponse
     * themselves.
     */
    public static WebResponse webServiceParseResponse(Object object) throws EPICException {
        String response = object.toString();
        Gson gson = new Gson();
        WebResponse webResponse=null;

        try {
            // Only Gson's parse step is guarded. A failure from toString above propagates
            // unwrapped.
            webResponse = gson.fromJson(response, WebResponse.class);
        }catch (Exception ex){
            ex.printStackTrace();
            throw new EPICException(ex.getMessage());
        }
        return webResponse;
    }

    /**
     * Returns the message of the first ReturnObject. It returns null, after showing
     * please_try_again or the server error, when the list is null or empty or the status is false.
     */
    public static String getResponseMessage(Object object, Context mContext) throws EPICException {
        String message=null;
        try {
            String response = object.toString();
            Gson gson = new Gson();

            WebResponse webResponse = gson.fromJson(response, WebResponse.class);
            if (webResponse.getResponseStatus()) {
                if (webResponse.getReturnObject() != null) {
                    if (webResponse.getReturnObject().size() != 0) {
                        // Ignores any ReturnObject after the first one.
                        message=webResponse.getReturnObject().get(0).getMessage();
                    } else {
                        EPICUtils.showToast(mContext, mContext.getResources().getString(R.string.please_try_again));
                    }
                } else {
                    EPICUtils.showToast(mContext, mContext.getResources().getString(R.string.please_try_again));
                }
            } else {
                EPICUtils.showToast(mContext, webResponse.getErrorMessage().toString());

            }
            return message;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new EPICException(ex.getMessage());
        }
    }

    /**
     * Same flow as webServiceParseResponse, but empty and failed results are written to the log
     * instead of shown as toasts. The push registration listener relies on this so nothing appears
     * on screen.
     */
    public static List<ReturnObject> webServiceParseResponseWithouToast(Object object, Context mContext) throws EPICException {
        List<ReturnObject> returnObjectList = new ArrayList<>();
        try {
            String response = object.toString();
            Gson gson = new Gson();

            WebResponse webResponse = gson.fromJson(response, WebResponse.class);
            if (webResponse.getResponseStatus()) {
                if (webResponse.getReturnObject() != null) {
                    if (webResponse.getReturnObject().size() != 0) {
                        returnObjectList = webResponse.getReturnObject();
                    } else {
                        Log.i("Play My Movie",mContext.getResources().getString(R.string.no_records_found));
                    }
                } else {
                    Log.i("Play My Movie",mContext.getResources().getString(R.string.no_records_found));
                }
            } else {
                Log.i("Play My Movie",webResponse.getErrorMessage().toString());

            }
            return returnObjectList;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new EPICException(ex.getMessage());
        }
    }
}
