package com.meldero.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.adapters.AdapterRVSearchFilterAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job 60: the field as a layout places it, with the FontTextView attributes it reads; and the search
 * suggestions' filter, of the same package.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAutoCompleteTextViewTest {

    private static void touchUp(View v, float x) {
        // Only an ACTION_UP at (x, 10) is sent. Both the popup and the clear icon react to it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Lets the adapter's filter thread finish and its result reach the main thread. */
    private static void idleUntilCount(MyAutoCompleteTextView field, int count) throws InterruptedException {
        // Up to 200 rounds of 10 ms, about 2 s. The sleep lets the filter thread run, and idling
        // delivers its result.
        for (int i = 0; i < 200 && field.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, field.getAdapter().getCount());
    }

    @Test
    public void suggestionsSelectionAndClearIcon() throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MyAutoCompleteTextView field = new MyAutoCompleteTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ftv1ShowClearIcon, "true")
                .addAttribute(R.attr.ftv2ClearIconColor, "#00ff00")
                .addAttribute(R.attr.ftv6DropDownBackground, "#222222")
                .addAttribute(R.attr.ftv7SpinnerType, "2").build());
        // A fixed 400 by 80 size gives the clear-icon touch below a known width.
        activity.setContentView(field, new FrameLayout.LayoutParams(400, 80));
        shadowOf(Looper.getMainLooper()).idle();
        // A six-digit colour is read as opaque, so "#222222" becomes 0xff222222.
        assertEquals(0xff222222, ((ColorDrawable) field.getDropDownBackground()).getColor());
        field.setData(Arrays.<Object>asList("Hindi", "English", "Tamil"));
        TextView row = (TextView) field.getAdapter().getView(0, null, field.getRootView().findViewById(android.R.id.content))
                .findViewById(R.id.tv_adapter_spinner_name);
        assertEquals("Hindi", row.getText().toString());
        assertEquals(0xff000000, row.getCurrentTextColor());
        // Index 2 is the right-hand drawable. It is absent while the field is empty.
        assertNull(field.getCompoundDrawables()[2]);

        // touching the empty field lists every item; a short list is picked by tapping only
        touchUp(field, 10);
        assertTrue(field.isPopupShowing());
        // TYPE_NULL means no soft keyboard for the field.
        assertEquals(InputType.TYPE_NULL, field.getInputType());
        shadowOf(Looper.getMainLooper()).idle();
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(1);
        assertEquals("English", field.getText().toString());
        assertEquals("English", field.getSelectedItemAsString());
        assertTrue(field.isItemSelected());
        assertNotNull(field.getCompoundDrawables()[2]);

        // typing drops the selection and filters the suggestions
        field.setText("ta");
        // Changing the text clears the selection.
        assertFalse(field.isItemSelected());
        assertNull(field.getSelectedItemAsString());
        // Filtering runs off the main thread, so wait for the count.
        idleUntilCount(field, 1);
        assertEquals("Tamil", field.getAdapter().getItem(0));

        // the commit icon of a suggestion row fills the field with it
        ((MyAutoCompleteTextView.AutoCompleteAdapter) field.getAdapter()).getDropDownView(0, null, (FrameLayout) field.getParent()).findViewById(R.id.ivCommit).performClick();
        assertEquals("Tamil", field.getText().toString());

        // the clear icon at the right end empties the field and brings back every suggestion
        touchUp(field, field.getWidth() - field.getPaddingRight() - 1);
        assertEquals("", field.getText().toString());
        assertFalse(field.isItemSelected());
        assertNull(field.getCompoundDrawables()[2]);
        // Clearing refilters to the empty text, which lists all three items again.
        assertEquals(3, field.getAdapter().getCount());
    }

    /** A field placed without the clear icon attribute: the theme's style and a text keyboard. */
    @Test
    public void plainFieldTakesTheThemeStyleAndAsksForText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MyAutoCompleteTextView field = new MyAutoCompleteTextView(activity, Robolectric.buildAttributeSet().build());
        assertNotNull(field.getBackground());
        // Only the class bits are compared, so added flags do not matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    /** The same field passes touches to the caller's listener and shows the clear icon on request. */
    @Test
    public void plainFieldPassesTouchesOnAndShowsTheClearIconLater() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MyAutoCompleteTextView field = new MyAutoCompleteTextView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(field, new FrameLayout.LayoutParams(400, 80));
        shadowOf(Looper.getMainLooper()).idle();
        field.setData(Arrays.<Object>asList("Hindi", "English"));
        boolean[] touched = {false};
        // The assignment yields true, so the caller's listener consumes the touch, yet the popup
        // must still show.
        field.setOnTouchListener((v, event) -> touched[0] = true);
        touchUp(field, 10);
        assertTrue(touched[0]);
        assertTrue(field.isPopupShowing());
        field.setClearIconColor(Color.BLUE);
        // The colour is set before the icon is shown.
        field.setShowClearIcon(true);
        assertNotNull(field.getCompoundDrawables()[2]);
    }

    /**
     * The search suggestions' filter as Android runs it: the next query is filtered on the filter's
     * thread before the previous result is published on the main thread.
     */
    @Test
    public void suggestionFilterPublishesEachQuerysOwnResult() {
        AdapterRVSearchFilterAdapter suggestions = new AdapterRVSearchFilterAdapter(
                new ArrayList<>(Arrays.asList("The River", "City of Glass")), RuntimeEnvironment.getApplication());
        CustomSearchFilter filter = (CustomSearchFilter) suggestions.getFilter();
        var river = filter.performFiltering("river");
        filter.performFiltering("zzz");
        // "zzz" was filtered after "river", yet the "river" result must still give its one match.
        // Filtering ignores case here.
        filter.publishResults("river", river);
        assertEquals(1, suggestions.getItemCount());
    }
}
