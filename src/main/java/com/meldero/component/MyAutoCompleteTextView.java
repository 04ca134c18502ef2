/*
 * A text field that works as a searchable picker over a list of objects, remembering the position,
 * string and object of the suggestion last chosen. setData wraps the list in an
 * AutoCompleteAdapter, which keeps its own copy of the full list. clearSelection and
 * setSelectedString rebuild the adapter from that copy after changing the text. Any text edit
 * resets the remembered selection in onTextChanged, so the selection only stays valid until the
 * next change. An optional tinted clear icon sits at the right end, is toggled by the text length,
 * and clears the selection when tapped. Touch events reach onTouch first and are then passed on to
 * any listener set through setOnTouchListener.
 */
package com.meldero.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldero.R;

import java.util.ArrayList;
import java.util.List;

public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView implements AdapterView.OnItemClickListener, View.OnTouchListener {
    /**
     * Selection state: -1 and null mean nothing chosen. onTextChanged resets all three on every
     * edit.
     */
    public String selectedString = null;
    public int selectedPosition = -1;
    public Object selectedItem = null;
    private boolean showClearIcon = false;
    private int hintColor;
    /**
     * Receives item clicks together with this view's id, so one callback can tell several fields
     * apart.
     */
    private OnItemClickCallback spinnerItemClickCallback;
    private int spinnerType;
    private Drawable mClearTextIcon;
    private int clearIconColor = Color.RED;
    /**
     * Listener supplied by callers. The view registers itself with super.setOnTouchListener and
     * forwards events here from onTouch.
     */
    private View.OnTouchListener mOnTouchListener;

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public MyAutoCompleteTextView(Context context) {
        this(context, null, R.attr.autoCompleteTextViewStyle);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoCompleteTextViewStyle);
    }

    public OnItemClickCallback getSpinnerItemClickCallback() {
        return spinnerItemClickCallback;
    }

    public void setSpinnerItemClickCallback(OnItemClickCallback spinnerItemClickCallback) {
        this.spinnerItemClickCallback = spinnerItemClickCallback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter listAdapter = getAdapter();
        selectedPosition = position;
        selectedString = listAdapter.getItem(position).toString();
        selectedItem = listAdapter.getItem(position);
        if (spinnerItemClickCallback != null) {
            spinnerItemClickCallback.onItemClick(parent, view, position, id, getId());
        }
        setFocusableInTouchMode(true);
        setFocusable(true);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        requestFocus();
        setCursorVisible(true);
        hideKeyboard();
    }

    /**
     * The adapter is detached before setText so that clearing the text does not filter or pop up
     * suggestions. It is then rebuilt from the stored full list, which also drops any filtered
     * state.
     */
    public void clearSelection() {
        selectedString = "";
        selectedItem = null;
        selectedPosition = -1;
        AutoCompleteAdapter adapter = (AutoCompleteAdapter) getAdapter();
        setAdapter(null);
        setText(selectedString);
        if (adapter != null) {
            setAdapter(new AutoCompleteAdapter(adapter.getContext(), adapter.getOriginalObjects(), adapter.getSpinnerType()));
        }
    }

    /**
     * Detaching the adapter first means clearSelection finds none to rebuild, leaving the field
     * empty with no suggestions.
     */
    public void clearData() {
        setAdapter(null);
        clearSelection();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            selectedString = "";
            selectedItem = null;
            selectedPosition = -1;
            // The drawable's visible flag tracks the icon state, so it only changes on the empty
            // and non-empty transitions. For example, typing the first character shows it, and
            // deleting the last one hides it and closes the list.
            if (mClearTextIcon != null && !mClearTextIcon.isVisible() && s.length() > 0) {
                setClearIconVisible(true);
            } else if (mClearTextIcon != null && mClearTextIcon.isVisible() && s.length() <= 0) {
                setClearIconVisible(false);
                dismissDropDown();
            }
            setError(null);
            TextUtils.isEmpty(getText());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Depends only on selectedString, so a selection whose string was cleared by a text change
     * counts as none.
     */
    public boolean isItemSelected() {
        return !TextUtils.isEmpty(selectedString);
    }

    public String getSelectedString() {
        return selectedString;
    }

    public void setSelectedString(String selectedString) {
        // The adapter is detached so setText does not filter. The item and position are saved
        // because setText runs onTextChanged, which resets them; they are restored afterwards.
        AutoCompleteAdapter adapter = (AutoCompleteAdapter) getAdapter();
        setAdapter(null);
        Object tempObject = selectedItem;
        int tempPosition = selectedPosition;
        setText(selectedString);
        this.selectedString = selectedString;
        this.selectedItem = tempObject;
        this.selectedPosition = tempPosition;
        if (adapter != null) {
            setAdapter(new AutoCompleteAdapter(adapter.getContext(), adapter.getOriginalObjects(), adapter.getSpinnerType()));
        }
    }

    public Object getSelectedItem() {

        return selectedItem;
    }

    public void setSelectedItem(Object selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedPosition() {

        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Returns null unless a position is set (0 or more), even if selectedString holds text.
     */
    public String getSelectedItemAsString() {
        String string = null;
        if (selectedPosition >= 0) {
            string = selectedString;
        }
        return string;
    }

    // Allow suggestions to show even when nothing has been typed
    @Override
    public boolean enoughToFilter() {
        // Returning true lets filtering and showDropDown work on empty text, which onTouch relies
        // on.
        return true;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.FontTextView, defStyle, 0);

        try {
            int color = getHintTextColors().getDefaultColor();
            // The spinner type is the text colour type for adapters built by setData, defaulting to
            // SPINNER_TEXT_WHITE.
            spinnerType = typedArray.getInteger(R.styleable.FontTextView_ftv7SpinnerType, AutoCompleteAdapter.SPINNER_TEXT_WHITE);
            // Defaults to a white drop-down background when the attribute is absent.
            int backgroundColor = typedArray.getColor(R.styleable.FontTextView_ftv6DropDownBackground, Color.WHITE);
            ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);
            setDropDownBackgroundDrawable(colorDrawable);
            hintColor = getHintTextColors().getDefaultColor();

            showClearIcon = false;
            showClearIcon = typedArray.getBoolean(R.styleable.FontTextView_ftv1ShowClearIcon, false);

            setOnItemClickListener(this);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // The callback refuses to create an action mode, and long click is off, so no copy and
            // paste menu appears.
            setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
            setLongClickable(false);
            if (showClearIcon) {
                clearIconColor = typedArray.getColor(R.styleable.FontTextView_ftv2ClearIconColor, clearIconColor);
                Drawable clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_delete);
                Drawable wrappedClearDrawable = DrawableCompat.wrap(clearDrawable);
                DrawableCompat.setTint(wrappedClearDrawable, clearIconColor);
                mClearTextIcon = wrappedClearDrawable;
                // Both bounds use the intrinsic height, making the icon square.
                mClearTextIcon.setBounds(0, 0, mClearTextIcon.getIntrinsicHeight(), mClearTextIcon.getIntrinsicHeight());
                setClearIconVisible(false);
            }
            super.setOnTouchListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    // Keep the cursor pinned at the end of the text
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Any caret move or range selection is collapsed to the end. For "abc" with a tap at 1, it
        // calls setSelection(3,3), which re-enters here with (3,3) and reaches super. The return
        // skips super for the rejected selection.
        final CharSequence text = getText();
        if (text != null) {
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Stores the listener rather than replacing this view's own, which must stay registered
        // for the dropdown and clear-icon handling.
        mOnTouchListener = l;
    }

    public void setClearIconColor(int color) {
        // The stored colour is also used as the tint when setShowClearIcon creates the icon later.
        clearIconColor = color;
        // Without the clear icon the colour is kept for the icon setShowClearIcon creates.
        if (mClearTextIcon != null) {
            mClearTextIcon.setColorFilter(clearIconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setShowClearIcon(boolean showClearIcon) {
        // Passing false hides the icon through setClearIconVisible but keeps the drawable for
        // reuse.
        this.showClearIcon = showClearIcon;
        // Turning the icon on creates it, as init does, when XML did not.
        if (showClearIcon && mClearTextIcon == null) {
            mClearTextIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_delete));
            DrawableCompat.setTint(mClearTextIcon, clearIconColor);
            mClearTextIcon.setBounds(0, 0, mClearTextIcon.getIntrinsicHeight(), mClearTextIcon.getIntrinsicHeight());
        }
        setClearIconVisible(this.showClearIcon);
    }

    public int getLength() {
        // Measures the trimmed text, so "  ab " gives 2 and whitespace-only text gives 0.
        int res = 0;
        String string = getString();
        if(!TextUtils.isEmpty(string)){
            res = string.length();
        }
        return res;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap release on an empty field with suggestions opens the full list. With 10 items or
        // fewer the field becomes a plain picker: TYPE_NULL and no keyboard. With more, for
        // example 25, text input is enabled so the user can type to filter.
        if (isEmpty() && !isPopupShowing() && getAdapter() != null && getAdapter().getCount() > 0 && event.getAction() == MotionEvent.ACTION_UP) {
            showDropDown();
            if (getAdapter().getCount() <= 10) {
                setInputType(InputType.TYPE_NULL);
                hideKeyboard();
            } else {
                setFocusable(true);
                setFocusableInTouchMode(true);
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                requestFocus();
            }
        }
        if (showClearIcon) {
            final int x = (int) event.getX();
            // The hit area is the icon's width inside the right padding. For example, with width
            // 600, right padding 20 and an icon 48 wide, touches at x > 532 hit it. Every event in
            // that area returns true, so the down event is consumed and the following up event
            // still arrives here.
            if (mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - mClearTextIcon.getIntrinsicWidth()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.clearSelection();

                    setError(null);
                    setClearIconVisible(false);
                    requestFocus();
                }
                return true;
            }
        }
        // Without an outside listener the view's normal touch handling runs here, and its result
        // is returned.
        return mOnTouchListener != null ? mOnTouchListener.onTouch(v, event) : super.onTouchEvent(event);
    }

    /**
     * Only the right-hand compound drawable (index 2) changes; the left, top and bottom drawables
     * are kept. When the icon is off, the right slot is always cleared.
     */
    private void setClearIconVisible(boolean visible) {
        if (showClearIcon) {
            mClearTextIcon.setVisible(visible, false);
            final Drawable[] compoundDrawables = getCompoundDrawables();

            setCompoundDrawables(
                    compoundDrawables[0],
                    compoundDrawables[1],
                    visible ? mClearTextIcon : null,
                    compoundDrawables[3]
            );
        } else {
            final Drawable[] compoundDrawables = getCompoundDrawables();

            setCompoundDrawables(
                    compoundDrawables[0],
                    compoundDrawables[1],
                    null,
                    compoundDrawables[3]
            );
        }
    }

    /**
     * Returns the adapter's stored full list itself, not the filtered items. Without an adapter it
     * returns a new empty list.
     */
    public List<Object> getData() {
        ListAdapter listAdapter = getAdapter();
        List<Object> list;
        if (listAdapter == null) {
            list = new ArrayList<>(0);
        } else {
            AutoCompleteAdapter adapter = (AutoCompleteAdapter) listAdapter;
            list = adapter.getOriginalObjects();
        }
        return list;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The cursor shows only while the field has focus.
        setCursorVisible(focused);
    }

    private enum Animation {
        NONE, SHRINK, GROW
    }

    /**
     * An inner class, so its commit buttons write the outer selectedPosition and call the outer
     * setText.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<Object> {
        public static final int SPINNER_TEXT_WHITE = 1;
        public static final int SPINNER_TEXT_BLACK = 2;
        private List<Object> originalObject = new ArrayList<>(0);
        int spinnerType;
        LayoutInflater mInflater;
        int textColor;

        public AutoCompleteAdapter(Context context, List<Object> data, int type) {
            super(context, R.layout.adapter_search_suggestion, R.id.tv_adapter_spinner_name, data);
            // The full list is kept apart from what ArrayAdapter shows after filtering, so the
            // picker can be rebuilt unfiltered.
            this.originalObject = new ArrayList<>(data);
            this.mInflater = LayoutInflater.from(context);
            Resources res = context.getResources();
            spinnerType = type;
            // Any type other than SPINNER_TEXT_WHITE or SPINNER_TEXT_BLACK leaves textColor at 0.
            if (type == SPINNER_TEXT_WHITE) {
                textColor = res.getColor(R.color.colorSkip);
            } else if (type == SPINNER_TEXT_BLACK) {
                textColor = res.getColor(R.color.colorBlack);
            }
        }

        public int getSpinnerType() {
            return spinnerType;
        }

        public List<Object> getOriginalObjects() {
            // An empty or null stored list gives a new empty list each call.
            if (originalObject == null || originalObject.isEmpty()) {
                return new ArrayList<>(0);
            } else {
                return originalObject;
            }
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_search_suggestion, parent, false);
                holder = new ViewHolder();
                holder.tvAction = convertView.findViewById(R.id.tv_adapter_spinner_name);
                holder.ivCommit = convertView.findViewById(R.id.ivCommit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvAction.setTextColor(textColor);
            holder.tvAction.setText(getItem(position).toString());
            // setText runs onTextChanged, which resets the selection. Only the position is set
            // again afterwards, so selectedString and selectedItem stay empty.
            holder.ivCommit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setText(holder.tvAction.getText());
                    selectedPosition = position;
                }
            });
            return convertView;
        }

        @Override
        public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_search_suggestion, parent, false);
                holder = new ViewHolder();
                holder.tvAction = convertView.findViewById(R.id.tv_adapter_spinner_name);
                holder.ivCommit = convertView.findViewById(R.id.ivCommit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvAction.setTextColor(textColor);
            holder.tvAction.setText(getItem(position).toString());
            holder.ivCommit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detach the callback so filling in the text does not report an item click
                    OnItemClickCallback tempSpinner = getSpinnerItemClickCallback();
                    setSpinnerItemClickCallback(null);
                    setText(holder.tvAction.getText());
                    selectedPosition = position;
                    dismissDropDown();
                    setSpinnerItemClickCallback(tempSpinner);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView tvAction;
            ImageView ivCommit;
        }

    }

    public void setData(List<Object> data) {
        // Uses the spinner type read in init, which sets the text colour of the rows.
        setAdapter(new AutoCompleteAdapter(getContext(), data, spinnerType));
    }

    public String getString() {
        // Trimmed text, or "" if reading the text throws.
        String value = "";
        try {
            value = this.getText().toString().trim();
        } catch (Exception ignored) {

        }
        return value;
    }

    public boolean hideKeyboard() {
        // True means the hide request ran without throwing, not that a keyboard was actually
        // showing.
        boolean value = false;
        try {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            value = true;
        } catch (Exception ignored) {
        }
        return value;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The first back press while suggestions show only hides the keyboard and is consumed,
        // which keeps the list open. If nothing was hidden, default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean value = imm.hideSoftInputFromWindow(this.findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (value) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Turns off the text suggestion popup, matching the NO_SUGGESTIONS input flag.
        return false;
    }

    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        private final String TAG = MyAutoCompleteTextView.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false cancels the action mode before any menu is shown.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    boolean canPaste() {
        return false;
    }

    public interface OnItemClickCallback {
        /**
         * spinnerId is getId() of the field that produced the click.
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id, int spinnerId);
    }

}
