/*
 * Builds and shows a dialog from within the constructor, listing the labels with none checked. A
 * tap closes the dialog and passes that label's index to the listener.
 */
package com.meldero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldero.R;
import com.meldero.listeners.VideoQualityListener;

/**
 * Shows the download qualities as a single-choice list and reports the picked index.
 */
public class QualityChoiceDialog {

    public QualityChoiceDialog(Activity activity, String[] labels, final VideoQualityListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.quality_choice_title)
                .setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
                    // The passed value is the tapped item's index in labels, for example 1 for the
                    // second label. With -1 as the initial choice, even the first tap reports a
                    // choice.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissal is asked for before the listener runs, so a listener that
                        // opens another dialog or screen doesn't leave this one behind it.
                        dialog.dismiss();
                        listener.onVideoQualitySelected(which);
                    }
                })
                .show();
    }
}
