/*
 * Builds share intents from the movie given at construction: one aimed at a single messaging app's
 * package, and one aimed at email apps through a chooser. Both carry the same text, the movie name
 * and the link on two lines.
 */
package com.meldero.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meldero.R;
import com.meldero.dao.ReturnObject;
import com.meldero.utils.EPICUtils;

/**
 * Shares a movie's name and link through WhatsApp or an email app.
 */
public class WhatsappEmailHelper {

    private Context context;
    private ReturnObject showDetail;

    public WhatsappEmailHelper(Context context, ReturnObject showDetail) {
        this.context = context;
        this.showDetail = showDetail;
    }

    public void shareOnWhatsApp(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Limits the intent to that package, so when it is not installed no activity matches and
        // the toast below is shown.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EPICUtils.showToast(context, context.getString(R.string.whatsapp_not_installed));
        }
    }

    public void shareOnEmail(String url) {
        // SENDTO with a bare mailto: uri matches email apps only, not every app that accepts
        // shared text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, showDetail.getMovieDetails().getName());
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(url));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_by_email)));
    }

    private String getShareText(String url) {
        // For a movie named A and link u this gives A, a line break, then u.
        return showDetail.getMovieDetails().getName() + "\n" + url;
    }
}
