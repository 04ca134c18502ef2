/*
 * Collects a feedback form and posts it to the web service. Setup fills name, phone, city and
 * gender from the user JSON saved in preferences, and fills the comment from an optional FEEDBACK
 * extra. Submit checks the mandatory fields in a fixed order, builds a Feedback object and sends
 * it as a JSON POST through an async task whose listener reports the outcome. A successful reply
 * sets the static FeedbackCommentActivity.feedBackSentFlag and closes this screen, so the screen
 * that opened it can close as well.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.Feedback;
import com.meldero.dao.User;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private Context mContext;
    /**
     * Gender sent with the feedback. It is replaced in init by the stored user's value and
     * afterwards by the label of whichever radio button the user checks.
     */
    private String gender = "Male";
    private EPICPreferences preferences;
    private TextView mTxtHeading;
    private EditText mEdtFeedback;
    private EditText mEdtSubject,mEdtName,mEdtEmail,mEdtPhone,mEdtComment,mEdtCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_feedbackform);
        // To track screen view
        EPICApplication.getInstance().trackScreenView( ""+this.getClass().getSimpleName());
        mContext = this;
        init();
    }

    private void init() {
        preferences = new EPICPreferences(mContext);
        // Cleared before anything else so a flag left from an earlier submission cannot make the
        // comment screen close on return; only a successful reply sets it again.
        FeedbackCommentActivity.feedBackSentFlag=false;
        back.setVisibility(View.VISIBLE);
        RelativeLayout mRelativeMain = (RelativeLayout) findViewById(R.id.containerLayout);
        mRelativeMain.setOnTouchListener(this);
        mTxtHeading = (TextView) findViewById(R.id.txtHeading);
        mTxtHeading.setText(getResources().getString(R.string.feedback));
        TextView txtFeedBack = (TextView)findViewById(R.id.txtFeedbackMendetory);
        // Each mandatory label gets its asterisk recoloured, so these six labels are expected to
        // contain one.
        createAshtrickMark(txtFeedBack); //create ashtrick mark for mandatory field
        TextView txtEmailId = (TextView)findViewById(R.id.txtEmail);
        createAshtrickMark(txtEmailId); //create ashtrick mark for mandatory field
        TextView txtComment = (TextView)findViewById(R.id.txtComment);
        createAshtrickMark(txtComment); //create ashtrick mark for mandatory field
        TextView txtSubject= (TextView)findViewById(R.id.txtSubject);
        createAshtrickMark(txtSubject); //create ashtrick mark for mandatory field
        TextView txtCity= (TextView)findViewById(R.id.txtCity);
        createAshtrickMark(txtCity); //create ashtrick mark for mandatory field
        TextView txtName= (TextView)findViewById(R.id.txtName);
        createAshtrickMark(txtName); //create ashtrick mark for mandatory field

        mEdtSubject = (EditText)findViewById(R.id.edtsubject);
        mEdtName = (EditText)findViewById(R.id.edtName);
        mEdtEmail= (EditText)findViewById(R.id.edtEmail);
        mEdtPhone= (EditText)findViewById(R.id.edtPhone);
        mEdtCity= (EditText)findViewById(R.id.edtCity);
        mEdtComment=(EditText)findViewById(R.id.edtComment);

        // When the previous screen passed a comment, it prefills the comment box; without the
        // extra the box starts as the layout leaves it.
        if(getIntent().hasExtra("FEEDBACK")){
            Feedback feedback = (Feedback) getIntent().getExtras().get("FEEDBACK");
            mEdtComment.setText(feedback.getComment());
        }

        // Depends on the signed-in user having been stored as JSON under CURRENT_USER; Gson maps
        // it to a User whose fields prefill the form.
        String currentUserString = preferences.getString("CURRENT_USER");
        Gson gson = new Gson();
        User user = gson.fromJson(currentUserString, User.class);

        mEdtName.setText(user.getName());
        mEdtPhone.setText(user.getContactNumber());
        mEdtCity.setText(user.getCity());
        // Runs before the radio group listener is attached below, so checking the female button
        // here does not fire it and gender keeps the user's stored value.
        setGender(user);

        RadioGroup grp = (RadioGroup) findViewById(R.id.group1);
        grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId)
            {
                // The radio button that was just checked
                RadioButton chkRadioBtn = (RadioButton)rGroup.findViewById(checkedId);

                // Only a button that is actually checked supplies its label as the new gender.
                boolean isChecked = chkRadioBtn.isChecked();
                if (isChecked)
                {
                     gender = chkRadioBtn.getText().toString();
                }
            }
        });
    }

    /**
     * Copies the stored user's gender and checks the female button only when that value equals
     * "female", ignoring case. Any other value leaves the radio group in its layout default while
     * gender still holds that value.
     */
    private void setGender(User user) {
        gender = user.getGender();
        if (gender.equalsIgnoreCase("female")) {
            RadioGroup grp = (RadioGroup) findViewById(R.id.group1);
            RadioButton female = (RadioButton) grp.findViewById(R.id.radioFemale);
            female.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                EPICApplication.getInstance().trackEvent("Send Feedback","Send Feedback","Send Feedback");
                sendFeedback();
                break;
        }
    }

    /**
     * This method is used to validate User inputs in the fields
     * and if any error occured then it shows a error msg on screen
     * else sends the feedback to the web service
     */
    private void sendFeedback() {
        // Checks run in the order comment, name, city, subject, and the first empty field shows
        // its toast and stops the submit. For example, with name and city both empty only the name
        // message appears. Phone is sent as entered, even when empty.
        if (mEdtComment.getText().toString().isEmpty()) {
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_comment));
        }
        else if (mEdtName.getText().toString().isEmpty()){
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_name));
        }
        else if (mEdtCity.getText().toString().isEmpty()){
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_city));
        }
        else if (mEdtSubject.getText().toString().isEmpty()){
            EPICUtils.showToast(mContext, getResources().getString(R.string.enter_subject));
        }
        else {
            Feedback feedback = new Feedback();
            // USER_ID is expected to be stored as an integer string, because Integer.parseInt
            // throws NumberFormatException for anything else.
            feedback.setUserID(Integer.parseInt(preferences.getString("USER_ID")));
            feedback.setCity(mEdtCity.getText().toString());
            feedback.setComment(mEdtComment.getText().toString());
            feedback.setName(mEdtName.getText().toString());
            feedback.setPhoneNumber(mEdtPhone.getText().toString());
            feedback.setSubject(mEdtSubject.getText().toString());
            feedback.setGender(gender);
            callFeedbackWebservice(feedback);
        }
    }

    /**
     * This method is used to post the feedback to the webservice
     * @param feedback the feedback to send
     */
    private void callFeedbackWebservice(Feedback feedback) {
        // The feedback is posted as a JSON body.
        String url = "https://streaming-api.example/PMMWebAPI/feedback";
        Gson gson = new Gson();
        String jsonString = gson.toJson(feedback);

        // The request runs asynchronously, so its result arrives later in addFeedbackCallListener
        // rather than when this method returns.
        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask(url, mContext, "POST", jsonString, addFeedbackCallListener, true);
        webServiceCallAsyncTask.execute();
    }

    /**
     * Listener for getting webservice response data of Feedback
     */
    WebserviceCallListener addFeedbackCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                // The form closes only when ParseResponse yields a non-null message; a null
                // message leaves the screen open with no toast.
                String responseMessage = ParseResponse.getResponseMessage(object, mContext);
                if (responseMessage != null) {
                    EPICUtils.showToast(mContext,responseMessage);
                    // Set before finish so that, when the comment screen receives its activity
                    // result, it sees the flag and closes too.
                    FeedbackCommentActivity.feedBackSentFlag=true;
                    FeedbackActivity.this.finish();
                }
            } catch (EPICException e) {
                // A parsing failure is only printed; the user sees no message and the form stays
                // open for another try.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {
            // Shows whatever the task passed as its failure object, converted with toString.
            EPICUtils.showToast(mContext, object.toString());

        }
    };

    /**
     * Rebuilds the label's text as a spannable and paints only the first "*" red, leaving the rest
     * in its existing colour. With "Name *", indexOf gives 5 and the span covers index 5 up to 6.
     */
    private void createAshtrickMark(TextView editTxt){
        SpannableStringBuilder address = new SpannableStringBuilder();

// now append the text you want to display in your TextView
        address.append(editTxt.getText().toString());


        int loc = editTxt.getText().toString().indexOf("*");
// set the color red only on the asterisk
        address.setSpan(new ForegroundColorSpan(Color.RED), loc, loc + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

// finally assign the spannable text to the TextView
        editTxt.setText(address);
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
        // Returning false leaves the touch unconsumed, so the container's normal touch handling
        // continues after the keyboard is hidden.
        return false;
    }
}
