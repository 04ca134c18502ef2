package com.meldero.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

    private AppUtils() {
    }

    /**
     * The items' toString() values joined by the separator.
     */
    public static String join(List<?> items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static WebResponse getWebResponseFromObject(Context context, Object response) throws EPICException {
        return ParseResponse.webServiceParseResponse(response);
    }

    /**
     * Shows or hides the soft keyboard 100 ms later, for the view's window or, when view is null,
     * the activity's window.
     */
    public static void forceShowHideKeyboard(final View view, final boolean bShow, final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View target = view != null ? view : activity.getWindow().getDecorView().getRootView();
                if (bShow) {
                    imm.toggleSoftInputFromWindow(target.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        }, 100);
    }

    /**
     * The bundle's keys and values as a JSON object.
     */
    public static String getJSONString(Bundle bundle) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
        }
        return jsonObject.toString();
    }
}
