package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.dao.Feedback;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

/**
 * First step of the feedback flow: takes the comment, then hands it to FeedbackActivity. Requires
 * a signed-in user.
 */
public class FeedbackCommentActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static so FeedbackActivity can report a successful send back to this screen; it is reset
     * each time either screen initialises.
     */
    public static boolean feedBackSentFlag = false;
    private Context mContext;
    private String gender = "Male";
    private EPICPreferences preferences;
    private TextView mTxtHeading;
    private EditText mEdtFeedback;
    private EditText mEdtSubject, mEdtName, mEdtEmail, mEdtPhone, mEdtComment, mEdtCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feedback_comment);
        // To track screen view
        EPICApplication.getInstance().trackScreenView("" + this.getClass().getSimpleName());
        mContext = this;

        preferences = new EPICPreferences(mContext);
        // A USER_ID of "0" means not signed in, so the login screen is shown in place of the form.
        // init() is skipped, so mEdtComment stays null until onRestart.
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            Intent intent = new Intent(mContext, FBGoogleLoginActivity.class);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
        } else {
            init();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On return from login, a still-unsigned user closes this screen; otherwise the form is
        // set up now, once: a return from the feedback form keeps the flag it may have set.
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            finish();
        } else if (mEdtComment == null) {
            init();
        }
    }

    private void init() {
        feedBackSentFlag = false;
        back.setVisibility(View.VISIBLE);
        RelativeLayout mRelativeMain = (RelativeLayout) findViewById(R.id.containerLayout);
        mRelativeMain.setOnTouchListener(this);
        mTxtHeading = (TextView) findViewById(R.id.txtHeading);
        mTxtHeading.setText(getResources().getString(R.string.feedback));
        mEdtComment = (EditText) findViewById(R.id.edtComment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                EPICApplication.getInstance().trackEvent("Feedback Comment", "Feedback Comment", "Feedback Comment");
                sendFeedback();
                break;
        }
    }

    /**
     * This method is used to validate User inputs in the fields
     * and if any error occured then it shows a error msg on screen
     * else opens the feedback form with the entered comment
     */
    private void sendFeedback() {
        if (mEdtComment.getText().toString().isEmpty()) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_comment));
        } else {
            Feedback feedback = new Feedback();
            // Same string-to-int parse as in FeedbackActivity, so it throws on a non-numeric
            // USER_ID.
            feedback.setUserID(Integer.parseInt(preferences.getString("USER_ID")));
            feedback.setComment(mEdtComment.getText().toString());

            Intent intent = new Intent(mContext, FeedbackActivity.class);
            intent.putExtra("FEEDBACK", feedback);
            // Started for a result so onActivityResult runs when the form closes; the request code
            // is not checked.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.right_to_left, R.anim.hold);
        }
    }

    private void createAshtrickMark(TextView editTxt) {
        SpannableStringBuilder address = new SpannableStringBuilder();

// now append the text you want to display in your TextView
        address.append(editTxt.getText().toString());


        int loc = editTxt.getText().toString().indexOf("*");
// set the color red only on the asterisk
        address.setSpan(new ForegroundColorSpan(Color.RED), loc, loc + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

// finally assign the spannable text to the TextView
        editTxt.setText(address);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The form closing by back leaves the flag false, so the comment screen stays open for
        // editing.
        if (feedBackSentFlag) {
            finish();
        }
    }

    /**
     * Hides the soft keyboard when the main container is touched
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.containerLayout:
                EPICUtils.hideSoftKeyboard((Activity) mContext);
                break;
        }
        return false;
    }
}
