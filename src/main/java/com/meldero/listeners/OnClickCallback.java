/*
 * Single-method callback that takes the clicked View; CustomOnClickListener forwards accepted
 * clicks here.
 */
package com.meldero.listeners;

import android.view.View;

public interface OnClickCallback {
    void onClick(View v);
}
