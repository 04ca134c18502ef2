/*
 * Frame that caps its size from the screen width. On tablets it is at most a quarter of the screen
 * wide and on other devices at most half. Its height is at most half that width plus 28dp.
 */
package com.meldero.component;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meldero.utils.EPICUtils;

public class GridItemLayout extends FrameLayout {

  private int deviceWidth;
  private boolean isTablet;
  int extraSpace;

  public GridItemLayout(@NonNull Context context) {
    super(context);
    init(context, null, 0);
  }

  public GridItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public GridItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  private void init(Context context, AttributeSet attrs, int attr) {
    // The screen width is read once at construction and is not refreshed on later measurements.
    deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
    isTablet = EPICUtils.isTablet(context);
    //28dp extra space
    extraSpace = (int) (28.0f * getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize, heightSize;
    if (isTablet) {
      widthSize = deviceWidth / 4;
    } else {
      widthSize = deviceWidth / 2;
    }
    heightSize = (widthSize / 2) + extraSpace;
    // AT_MOST lets the children make the frame smaller than these caps; for a 1080 px phone at
    // density 3 the caps are 540 wide and 270 + 84 = 354 high.
    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST));
  }


}
