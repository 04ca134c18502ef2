package com.meldero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldero.lib.GPSService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers; an instance shows and hides one screen's loader layout.
 */
public class EPICUtils {

    /**
     * Stored dates are kept in this sortable form, which SQLite compares as text.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String TAG = "EPIC";
    /**
     * The UTF-8 bytes of this string are the AES key, so its length must stay 16, 24 or 32 bytes
     * or cipher.init throws.
     */
    private static final String PASSWORD_KEY = "meldero.password";

    private RelativeLayout loaderLayout;

    /**
     * loaderLayout may be null (a screen without a layout); then no loader is shown.
     */
    public EPICUtils(RelativeLayout loaderLayout, Context context) {
        this.loaderLayout = loaderLayout;
    }

    /**
     * Unlike stopLoading, this touches the view directly, so call it on the main thread.
     */
    public void startLoading() {
        if (loaderLayout != null) {
            loaderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * May be called from any thread.
     */
    public void stopLoading() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loaderLayout != null) {
                    loaderLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // Already on the main thread: run at once, so the change is done before the caller goes
        // on; views and toasts may only be touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // From another thread the work is queued and runs later, after this method has
            // returned.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * May be called from any thread.
     */
    public static void showToast(final Context context, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showDialog(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .show();
    }

    public static boolean isTablet(Context context) {
        // SCREENLAYOUT_SIZE_MASK leaves only the size class, whose values rise from small to
        // xlarge, so both large and xlarge count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isInternetConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The password as sent to the server: AES with the app's key, then URL-safe Base64 without
     * padding, so the same password always gives the same text and it fits in a URL path.
     */
    public static String encryptData(String plainText, Context context) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes("UTF-8"), "AES"));
            // URL_SAFE writes '-' and '_' instead of '+' and '/', and NO_WRAP keeps the text on
            // one line.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure becomes unchecked, so callers need no catch and the call fails loudly.
            throw new IllegalStateException(e);
        }
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Age in whole years of a birth date given as "yyyy/MM/dd" or "MM-dd-yyyy".
     */
    public static int calculateAge(String dob) throws ParseException {
        Calendar birth = Calendar.getInstance();
        // Only a '/' picks the year-first form; any other text is read month-first, and text
        // fitting neither form throws ParseException.
        birth.setTime(new SimpleDateFormat(dob.contains("/") ? "yyyy/MM/dd" : "MM-dd-yyyy", Locale.getDefault()).parse(dob));
        Calendar today = Calendar.getInstance();
        // The year difference is one too many until the birthday has passed: month 8, day 15
        // against today's month 8, day 14 gives 24 - 1 = 23.
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The country at the given position in English (as the server names countries), or "" when
     * it is not known. A known country is kept as GPS_COUNTRY (HomeActivity.onStart reads it).
     */
    public static String getAddressFromLatLog(double latitude, double longitude, GPSService gpsService, Context context) {
        try {
            // getFromLocation is a blocking lookup, so this method should not run on the main
            // thread; an IOException ends it with "".
            List<Address> addresses = new Geocoder(context, Locale.ENGLISH).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryName() != null) {
                // Stored only when a country is found, so a failed lookup leaves the last known
                // GPS_COUNTRY in place.
                new EPICPreferences(context).storeData("GPS_COUNTRY", addresses.get(0).getCountryName());
                return addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            Log.e(TAG, "Geocoder failed", e);
        }
        return "";
    }

    /**
     * {width, height} of the cover flow: the screen width at 16:9, at most 40% of the screen
     * height.
     */
    public static int[] getWidthHeightCoverFlow(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Multiplying before dividing keeps integer precision: 1080x1920 gives min(607, 768) =
        // 607; 1920x1080 gives min(1080, 432) = 432.
        return new int[]{width, Math.min(width * 9 / 16, metrics.heightPixels * 40 / 100)};
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view the decor view still carries the window's token, so the keyboard is
        // hidden either way.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads the image cropped to fill the view; progressBar (may be null) is hidden when done.
     */
    public static void loadimage(String url, ImageView imageView, Context context, ProgressBar progressBar) {
        // fit() waits until the view has its size before the image is loaded.
        load(Picasso.with(context).load(url).fit().centerCrop(), imageView, progressBar);
    }

    /**
     * Like loadimage, but shows the whole picture (user-made images).
     */
    public static void loadimageEpicgrams(String url, ImageView imageView, Context context, ProgressBar progressBar) {
        load(Picasso.with(context).load(url).fit().centerInside(), imageView, progressBar);
    }

    private static void load(RequestCreator request, ImageView imageView, final ProgressBar progressBar) {
        // Placeholder and error are the same gray, so a failed load looks like an empty slot.
        request.placeholder(new ColorDrawable(Color.DKGRAY))
                .error(new ColorDrawable(Color.DKGRAY))
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The progress bar is hidden on success and on error alike, so it never
                        // keeps spinning.
                        hideProgress(progressBar);
                    }

                    @Override
                    public void onError() {
                        hideProgress(progressBar);
                    }
                });
    }

    private static void hideProgress(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public static void viewWeb(String url, Context context) {
        // With no app for the URI, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void epicLog(String message) {
        Log.d(TAG, message);
    }
}
