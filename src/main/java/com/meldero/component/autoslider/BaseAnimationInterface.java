/*
 * Hooks called around a slide change, before and after the current view leaves and the next view
 * enters.
 */
package com.meldero.component.autoslider;

import android.view.View;

public interface BaseAnimationInterface {
    void onPrepareCurrentItemLeaveScreen(View current);

    void onCurrentItemDisappear(View current);

    void onPrepareNextItemShowInScreen(View next);

    void onNextItemAppear(View next);
}
