/*
 * Shows one show's details, fetched from the GetMovieDetails_V4 service for the id in the
 * "SHOW_ID" extra: title, thumbnail, free or rent badge and a synopsis fragment. Tapping play
 * opens a YouTube player for YouTube URLs; otherwise it goes through a TVOD or subscription
 * dialog, or straight to the fullscreen player. Picking another show from the fragment or from a
 * returned result pushes the current id onto showIdBackStack and loads the new one. Back pops that
 * stack and reloads, and leaves the screen only when the stack is empty. A local sign-in broadcast
 * reloads the current show.
 */
package com.meldero.exoplayer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.meldero.R;
import com.meldero.activities.BaseActivity;
import com.meldero.activities.FullscreenPlayerActivity;
import com.meldero.activities.ValidateTVODDialog;
import com.meldero.activities.ValidateVideoSubscriptionDialog;
import com.meldero.activities.YouTubePlayerActivity;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.fragments.SynopsisFragment;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.model.MovieDetails;
import com.meldero.receivers.SignInReceiver;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Stack;

public class PlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes pair with the result codes tested in onActivityResult; RESULT_SHOW_ID is
     * accepted whatever the request code was.
     */
    public static final int REQUEST_CHECK_SUBSCRIPTION = 999;
    public static final int RESULT_SUBSCRIPTION_VALID = 998;
    public static final int REQUEST_CHECK_TVOD = 996;
    public static final int RESULT_CHECK_TVOD = 997;
    public static final int REQUEST_SHOW_ID = 994;
    public static final int RESULT_SHOW_ID = 995;

    /**
     * Lets each load find and remove the previous synopsis fragment before the new one is placed.
     */
    public static final String FRAGMENT_TAG = "SYN_FRAGMENT";


    private ImageView ivPlayIcon, ivThumbnail, imgFree;
    private ReturnObject showDetail;
    private Context mContext;
    /**
     * Id of the show last requested; it is reloaded after sign-in or a TVOD result and pushed onto
     * showIdBackStack when another show is picked.
     */
    private int previousShowID;
    private EPICPreferences preferences;
    /**
     * Passed through to the fullscreen player; init overwrites it with null if the intent has no
     * "SUBTITLE" extra.
     */
    private String subtitle = "";
    /**
     * Earlier show ids, most recent on top, so each back press returns one step.
     */
    private Stack<Integer> showIdBackStack;
    private SignInReceiver signInReceiver;



    /**
     * A recently-viewed update is only parsed, with parse errors logged and nothing reloaded; a
     * failure shows its message as a toast.
     */
    WebserviceCallListener addToRecentlyViewListCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                ParseResponse.webServiceParseResponseWithouToast(object, mContext);

            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter("com.meldero.com.custom.intent.action.login");
            // Registered once, however often the screen resumes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(signInReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(signInReceiver, intentFilter);
        } catch (Exception e) {
            // Ignore Exception
        }

        // showDetail stays null until the first fetch succeeds, so until then the title is left as
        // it is; otherwise it falls back from name to show name to the app name.
        if (showDetail != null && showDetail.getMovieDetails() != null) {

            if (!TextUtils.isEmpty(showDetail.getMovieDetails().getName()))
                imgEpicLogo.setText(showDetail.getMovieDetails().getName());
            else if (!TextUtils.isEmpty(showDetail.getMovieDetails().getShowName())) {
                imgEpicLogo.setText(showDetail.getMovieDetails().getShowName());
            } else {
                imgEpicLogo.setText(getString(R.string.app_name));
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Matches the registration made in onResume; a failure here is ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(signInReceiver);
        } catch (Exception e) {
            // Ignore Exception
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exo_player);
        // Held for the listeners and async tasks, which need a context outside the activity's own
        // methods.
        mContext = PlayerActivity.this;


        // The receiver is registered in onResume; its callback reloads the current show after
        // sign-up.
        signInReceiver = new SignInReceiver();
        signInReceiver.setSignInReceiverCallback(new SignInCallback());
        init();
    }


    /**
     * SHOW_ID defaults to -1 when the extra is absent, and that value is still sent to the
     * service.
     */
    public void init() {

        Intent intent = getIntent();
        subtitle = intent.getStringExtra("SUBTITLE");
        previousShowID = intent.getIntExtra("SHOW_ID", -1);

        back.setVisibility(View.VISIBLE);
        ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
        ivPlayIcon = (ImageView) findViewById(R.id.ivPlayIcon);
        imgFree = (ImageView) findViewById(R.id.imgFree);

        preferences = new EPICPreferences(mContext);
        showIdBackStack = new Stack<>();
        ivPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play does nothing until details have loaded.
                if (showDetail != null) {

                    if (checkIsYoutube(showDetail)) {
                        Intent mpdIntent = new Intent(mContext, YouTubePlayerActivity.class)
                                .putExtra("SHOW_DETAILS", showDetail);
                        PlayerActivity.this.startActivity(mpdIntent);
                        PlayerActivity.this.overridePendingTransition(R.anim.right_to_left, R.anim.hold);

                    } else {
                        verifyUserForSubscriptions();
                    }
                }
            }
        });

        callWebServiceForMovieDetails(previousShowID);
    }

    /**
     * Any URL containing "youtu" counts as YouTube, which covers both youtube.com and youtu.be
     * links; an empty URL never does.
     */
    public boolean checkIsYoutube(ReturnObject showDetail) {
        if (getUrlFromShowDetails(showDetail).contains("youtu"))
            return true;
        else
            return false;
    }

    /**
     * Prefers the top-level media URL, then the one in the movie details, and otherwise returns an
     * empty string rather than null so callers can call contains on the result.
     */
    private String getUrlFromShowDetails(ReturnObject showDetail) {
        if (showDetail != null && !TextUtils.isEmpty(showDetail.getMediaURL())) {
            return showDetail.getMediaURL();
        } else if (showDetail != null && showDetail.getMovieDetails() != null && !TextUtils.isEmpty(showDetail.getMovieDetails().getMediaURL())) {
            return showDetail.getMovieDetails().getMediaURL();
        } else {
            return "";
        }
    }

    private void callWebServiceForMovieDetails(int showID) {

        // The path carries user id, show id, device resolution and country, in that order, the
        // three strings taken from preferences.
        String url = "https://api.movies.example/PMMWebAPI/GetMovieDetails_V4/" + preferences.getString("USER_ID") + "/" + showID + "/" +
                preferences.getString("DEVICE_RESOLUTION") + "/" + preferences.getString("COUNTRY");
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext,
                "GET", "", new GetMovieDetailsListener(), true);
        asyncTask.execute(new String[0]);
    }

    /**
     * Runs only after a successful fetch and calls getMovieDetails without a null check, so the
     * details must be present.
     */
    private void initAfterGettingShowDetail(ReturnObject showDetails) {

        showDetail = showDetails;
        boolean isUserSubscribed = preferences.getBoolean("IS_USER_SUBSCRIBE");

        // TVOD shows get the rent badge; the badge is hidden for paid shows or subscribed users,
        // and other shows get the free patch.
        if (showDetail.getMovieDetails().isTVOD()) {
            imgFree.setImageResource(R.drawable.ic_rent);
            imgFree.setVisibility(View.VISIBLE);
            imgFree.invalidate();
        } else if (showDetail.getMovieDetails().getIsPaid() || isUserSubscribed) {
            imgFree.setVisibility(View.GONE);
        } else {
            imgFree.setImageResource(R.drawable.free_patch);
            imgFree.setVisibility(View.VISIBLE);
            imgFree.invalidate();
        }

        if (!TextUtils.isEmpty(showDetail.getMovieDetails().getName())) {
            imgEpicLogo.setText(showDetail.getMovieDetails().getName());
        } else if (!TextUtils.isEmpty(showDetail.getMovieDetails().getShowName())) {
            imgEpicLogo.setText(showDetail.getMovieDetails().getShowName());
        } else {
            imgEpicLogo.setText(getString(R.string.app_name));
        }

        // noFade shows the thumbnail at once when it arrives.
        Picasso.with(this).load(showDetail.getMovieDetails().getPreviewImageUrl())
                .noFade().into(ivThumbnail);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SynopsisFragment fragmentSynopsis = SynopsisFragment.newInstance(showDetail);

        // Any fragment under the tag is removed in the same transaction before the replace, so
        // each load leaves one synopsis fragment in place.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragmentByTag != null) {
            fragmentTransaction.remove(fragmentByTag);
        }

        fragmentSynopsis.setFragmentInteractionListener(new FragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(int showID) {

                if (showIdBackStack != null) {
                    // search returns a 1-based position from the top, or -1 when the id is absent,
                    // so pos > 0 means the id was visited before. It is then removed rather than
                    // pushed again, and the current id is not pushed. Example: stack [5, 8] with 8
                    // on top and 12 current; picking 5 gives pos 2, the stack becomes [8] and 5
                    // loads.
                    int pos = showIdBackStack.search(showID);

                    if (pos > 0) {
                        showIdBackStack.removeElement(showID);
                        callWebServiceForMovieDetails(showID);
                    } else {

                        // Picking the show already displayed neither pushes nor reloads.
                        if (previousShowID != showID) {
                            showIdBackStack.push(previousShowID);
                            callWebServiceForMovieDetails(showID);
                        }

                    }
                    // Updated in every case, so later picks and back presses compare against the
                    // newly chosen id.
                    previousShowID = showID;
                }
            }
        });

        fragmentTransaction.replace(R.id.fragment_container, fragmentSynopsis, FRAGMENT_TAG);
        fragmentTransaction.commit();

        // The play icon appears only once details exist, which keeps the tap handler's data in
        // place.
        ivPlayIcon.setVisibility(View.VISIBLE);
    }

    private void playMovie() {

        // The recently-viewed update is skipped for logged-out users and does not wait before the
        // player opens.
        callWebserviceForAddToRecentlyViewList(showDetail.getMovieDetails().getShowID() + "");

        Intent mpdIntent = new Intent(mContext, FullscreenPlayerActivity.class).putExtra("SUBTITLE", subtitle).putExtra("SHOW_DETAILS", showDetail);
        PlayerActivity.this.startActivity(mpdIntent);
        PlayerActivity.this.overridePendingTransition(R.anim.right_to_left, R.anim.hold);

    }

    /**
     * TVOD is checked before paid, and free shows play at once.
     */
    private void verifyUserForSubscriptions() {

        MovieDetails movieDetails = showDetail.getMovieDetails();

        // Without movie details the tap does nothing.
        if (movieDetails != null) {
            if (movieDetails.isTVOD()) {
                showTVODValidationDialog();
            } else if (movieDetails.getIsPaid()) {
                showVideoSubscriptionDialog();
            } else {
                playMovie();
            }
        }

    }

    private void showVideoSubscriptionDialog() {

        Intent episodeGuideIntent = new Intent(mContext, ValidateVideoSubscriptionDialog.class);
        episodeGuideIntent.putExtra("SHOW_DETAILS", showDetail);
        PlayerActivity.this.startActivityForResult(episodeGuideIntent, REQUEST_CHECK_SUBSCRIPTION);
    }

    private void showTVODValidationDialog() {
        Intent episodeGuideIntent = new Intent(mContext, ValidateTVODDialog.class);
        episodeGuideIntent.putExtra("SHOW_DETAILS", showDetail);
        PlayerActivity.this.startActivityForResult(episodeGuideIntent, REQUEST_CHECK_TVOD);
    }


    /**
     * To handle event on player Activity
     */


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // A valid subscription plays straight away; a TVOD result reloads the current show's details.
    if (requestCode == REQUEST_CHECK_SUBSCRIPTION && resultCode == RESULT_SUBSCRIPTION_VALID) {
        playMovie();
    } else if (requestCode == REQUEST_CHECK_TVOD && resultCode == RESULT_CHECK_TVOD) {
        callWebServiceForMovieDetails(previousShowID);
    } else if (resultCode == RESULT_SHOW_ID) {
        // The id defaults to -1 if the result carries no "SHOW_ID" extra.
        int showId = data.getIntExtra("SHOW_ID", -1);


        if (showIdBackStack != null) {
            int pos = showIdBackStack.search(showId);

            if (pos > 0) {
                showIdBackStack.removeElement(showId);
                callWebServiceForMovieDetails(showId);
            } else {
                if ((previousShowID != showId)) {
                    showIdBackStack.push(previousShowID);
                    callWebServiceForMovieDetails(showId);
                }
            }
            previousShowID = showId;
        }
    } else {
        // Other results go to the fragment in the container, so one must be present there.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}


    /**
     * Gives the base class's back handling the same stack walk as onBackPressed.
     */
    @Override
    protected final void onBackButtonPress() {
        if (showIdBackStack != null) {

            if (!showIdBackStack.isEmpty()) {
                // The popped id becomes current and is not pushed again. Example: stack [3, 7]
                // with 9 current; back loads 7, a second back loads 3, and a third leaves the
                // screen.
                Integer showId = showIdBackStack.pop();
                callWebServiceForMovieDetails(showId);
                previousShowID = showId;
            } else {
              super.onBackButtonPress();
            }

        } else {
            super.onBackButtonPress();
        }
    }
    @Override
    public void onBackPressed() {
        if (showIdBackStack != null) {

            if (!showIdBackStack.isEmpty()) {
                // Same walk as onBackButtonPress: reload the previous show, or leave when nothing
                // is stacked.
                Integer showId = showIdBackStack.pop();
                callWebServiceForMovieDetails(showId);
                previousShowID = showId;
            } else {
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }
    }


    // Internal methods.


    private class GetMovieDetailsListener implements WebserviceCallListener {
        @Override
        public void onSuccess(Object object) {
            try {
                // Only the first parsed object is used; an empty list leaves the screen unchanged,
                // and parse errors are only logged.
                List<ReturnObject> response = ParseResponse.webServiceParseResponseWithouToast(object, mContext);
                if (response.size() != 0) {
                    showDetail = response.get(0);
                    initAfterGettingShowDetail(showDetail);
                }

            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
        }

    }

    /**
     * To handle after sign up complete
     */
    private class SignInCallback implements SignInReceiver.SignInReceiverCallback {

        @Override
        public void onSignUpComplete() {

            // Sign-up can change the details returned for the user, so the current show is fetched
            // again.
            callWebServiceForMovieDetails(previousShowID);

        }
    }

    /**
     * Implemented here to receive the show id that the synopsis fragment selects.
     */
    public interface FragmentInteractionListener {
        void onFragmentInteraction(int showID);
    }

    /**
     * Request to server for add watched movie to the recent list
     *
     * @param showId Movie Id
     */
    private void callWebserviceForAddToRecentlyViewList(String showId) {
        // if user is not logged in .. exit .. no need to go further
        if (preferences.getString("USER_ID").equalsIgnoreCase("0"))
            return;

        // The trailing path segment is always false for this call.
        String url = "https://api.movies.example/PMMWebAPI/AddUpdateRecentlyViewed/" + preferences.getString("USER_ID") + "/" + showId + "/false";
        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext,
                "POST", "", addToRecentlyViewListCallListener, false);
        asyncTask.execute(new String[0]);
    }
}
