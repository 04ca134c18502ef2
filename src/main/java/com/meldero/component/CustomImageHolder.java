/*
 * Frame that sizes itself from the screen width, not from its parent. On tablets it is a fifth of
 * the screen wide and on other devices a third. Its height is half that width plus 28dp, and both
 * sizes are forced as exact.
 */
package com.meldero.component;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meldero.utils.EPICUtils;

public class CustomImageHolder extends FrameLayout {

  private int deviceWidth;
  private boolean isTablet;
  int extraSpace;

  public CustomImageHolder(@NonNull Context context) {
    super(context);
    init(context, null, 0);
  }

  public CustomImageHolder(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public CustomImageHolder(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  private void init(Context context, AttributeSet attrs, int attr) {
    // The screen width is read once here, so later measurements keep the value from construction
    // time.
    deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
    isTablet = EPICUtils.isTablet(context);
    //28dp extra space
    extraSpace = (int) (28.0f * getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize, heightSize;
    if (isTablet) {
      widthSize = deviceWidth / 5;
    } else {
      widthSize = deviceWidth / 3;
    }
    // widthSize - widthSize/2 rounds the half up for odd widths; on a 1080 px phone at density 3
    // the width is 360 and the height 360 - 180 + 84 = 264.
    heightSize = (widthSize - (widthSize / 2)) + extraSpace;
    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec
        .makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
  }
}
