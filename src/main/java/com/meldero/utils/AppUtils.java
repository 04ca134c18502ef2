/*
 * Static helpers with no shared state. They join list items into a string, turn a raw web response
 * into a WebResponse through ParseResponse, show or hide the soft keyboard after a short delay and
 * write a Bundle out as JSON text. Each call stands alone.
 */
package com.meldero.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.meldero.dao.WebResponse;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Small helpers shared by several screens.
 */
public final class AppUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppUtils() {
    }

    /**
     * The items' toString() values joined by the separator.
     */
    public static String join(List<?> items, String separator) {
        // Each item is turned into text with toString; an empty list gives an empty string.
        return TextUtils.join(separator, items);
    }

    /**
     * The context goes unused; the result and any EPICException come straight from ParseResponse.
     */
    public static WebResponse getWebResponseFromObject(Context context, Object response) throws EPICException {
        return ParseResponse.webServiceParseResponse(response);
    }

    /**
     * Runs after 100 ms on the thread that calls it, so any call made shortly before it still
     * takes effect first. If the view's token fails (a null view included), it retries with the
     * decor view's token, and any further error is ignored.
     */
    public static void forceShowHideKeyboard(final View view, final boolean bShow, final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so the calling thread needs one, as
        // the main thread has.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
                                public void run() {
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    try {

                                        try {
                                            if (bShow) {
                                                imm.toggleSoftInputFromWindow(
                                                        view.getApplicationWindowToken(),
                                                        InputMethodManager.SHOW_FORCED, 0
                                                );

                                                // The second mode replaces the first, so the window
                                                // ends with ALWAYS_VISIBLE.
                                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                            } else {
                                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            }
                                        } catch (Exception e) {
                                            // The retry repeats the same steps with the window
                                            // token of the decor view's root.
                                            if (bShow) {
                                                imm.toggleSoftInputFromWindow(
                                                        activity.getWindow().getDecorView().getRootView().getWindowToken(),
                                                        InputMethodManager.SHOW_FORCED, 0
                                                );
                                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                            } else {
                                                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
                                                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }

                , 100);
    }

    /**
     * The bundle's keys and values as a JSON object.
     */
    public static String getJSONString(Bundle bundle) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            // wrap keeps strings and boxed primitives, turns collections, arrays and maps into
            // JSON and writes a null value as JSON null. For an object it cannot convert it gives
            // null, so put leaves that key out.
            jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return jsonObject.toString();
    }
}
