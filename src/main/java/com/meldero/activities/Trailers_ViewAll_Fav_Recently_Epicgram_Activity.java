/*
 * One grid screen serves several lists, chosen by the ACTIVITY_TYPE extra. VIEWALL shows a list
 * passed in by the caller. TRAILER shows one show's special videos. FAV, View_Later and
 * RECENTLY_VIEW show the user's own lists, and "Play My Movie Activity" shows a filtered
 * catalogue. onCreate and onRestart send users whose stored USER_ID is "0" to
 * FBGoogleLoginActivity before the user-specific types load, init sets the heading, column count
 * and request for each type, and one shared listener replaces episodeList and rebuilds the
 * adapter. The search icon passes whatever episodeList currently holds to SearchActivity.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.ShowVideoAdapter;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.model.Language;
import com.meldero.utils.AppUtils;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Trailers_ViewAll_Fav_Recently_Epicgram_Activity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private GridView mTrailerGridView;
    private TextView mTxtHeading;
    /**
     * Read from the intent in onCreate and again in init. It decides the branch in init, the early
     * return in onRestart and the filtering in the response listener.
     */
    private String activity_type;
    /**
     * Starts empty so onRestart can tell that nothing has loaded yet. It is replaced by the
     * VIEWALL extra or by the response list, and cleared before each non-empty response is
     * applied.
     */
    private List<ReturnObject> episodeList = new ArrayList<>();
    private EPICPreferences preferences;
    private ShowVideoAdapter mShowVideoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trailers);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        mContext = this;
        preferences = new EPICPreferences(mContext);


        //Get ACTIVITY_TYPE from Intent
        activity_type = getIntent().getStringExtra("ACTIVITY_TYPE");

        // These three types load without a login. Every other type needs a stored USER_ID other
        // than "0".
        if (activity_type.equalsIgnoreCase("VIEWALL") || activity_type.equalsIgnoreCase("Play My Movie Activity") || activity_type.equalsIgnoreCase("TRAILER"))
            init();
        else {
            //get user id from preferences
            if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                // The login screen opens on top without finishing this one; onRestart decides what
                // happens when the user comes back.
                startActivity(new Intent(mContext, FBGoogleLoginActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
            } else {
                init();
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        try {
            if (activity_type.equalsIgnoreCase("VIEWALL") || activity_type.equalsIgnoreCase("Play My Movie Activity") || activity_type.equalsIgnoreCase("TRAILER"))
                return;

            // Coming back still without a user id closes the screen. With an id, init runs only if
            // no list has loaded yet, so later returns do not fetch again. Exceptions here are
            // swallowed.
            if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                finish();
            } else {
                if (episodeList.size() == 0) {
                    init();
                }
            }
        } catch (Exception e) {

        }
    }

    private void init() {
        // back and search are views inherited from BaseActivity; this screen makes both visible.
        back.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
        mTxtHeading = (TextView) findViewById(R.id.txtHeading);
        mTrailerGridView = (GridView) findViewById(R.id.gridTrailers);

        // grid view
        if (EPICUtils.isTablet(mContext)) {
            int orientation = mContext.getResources().getConfiguration().orientation;
            //landscape mode
            mTrailerGridView.setNumColumns(orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4);
        } else {
            mTrailerGridView.setNumColumns(2);
        }

        if (getIntent().hasExtra("ACTIVITY_TYPE")) {
            activity_type = getIntent().getStringExtra("ACTIVITY_TYPE");
            if (activity_type.equalsIgnoreCase("VIEWALL")) {
                // VIEWALL expects a "BUNDLE" extra with a non-empty serialisable list under
                // SHOW_LIST. The first item's show type becomes the heading, and no request is
                // made.
                episodeList = (ArrayList<ReturnObject>) getIntent().getBundleExtra("BUNDLE").getSerializable("SHOW_LIST");
                mShowVideoAdapter = new ShowVideoAdapter(mContext, episodeList, true);
                mTrailerGridView.setAdapter(mShowVideoAdapter);
                mTxtHeading.setText(episodeList.get(0).getShowType());

                // A Play My Movie list whose first item has the season "season" switches to the
                // logo layout, with 5 columns on tablets and 3 on phones in either orientation.
                if (episodeList.get(0).getShowType().equalsIgnoreCase("Play My Movie") && episodeList.get(0).getSeason().trim().equalsIgnoreCase("season")) {
                    mTxtHeading.setVisibility(View.GONE);
                    findViewById(R.id.imgEpicgram).setVisibility(View.VISIBLE);
                    if (EPICUtils.isTablet(mContext)) {
                        mTrailerGridView.setNumColumns(5);
                    } else {
                        mTrailerGridView.setNumColumns(3);
                    }
                }


            } else if (activity_type.equalsIgnoreCase("TRAILER")) {
                mTxtHeading.setText(getResources().getString(R.string.special_video));

                //Get show details from SHOW_DETAILS on intent
                if (getIntent().hasExtra("SHOW_DETAILS")) {
                    ReturnObject showDetails = (ReturnObject) getIntent().getExtras().get("SHOW_DETAILS");
                    if (showDetails != null) {
                        // Path segments are show id, device resolution and country, in that order.
                        // The heading is then replaced with the show name.
                        String url = "http://api.videohub.example/PMMWebAPI/" + String.format("GetSpecialVideo/%s/%s/%s", showDetails.getShowID(), preferences.getString("DEVICE_RESOLUTION"), preferences.getString("COUNTRY"));
                        callGETWebservice(url);
                        mTxtHeading.setText(showDetails.getName());
                    }
                }
            } else if (activity_type.equalsIgnoreCase("FAV")) {
                mTxtHeading.setText(getResources().getString(R.string.watch_list));
                // FAV and View_Later need a user id. Without one, they show a not-logged-in toast
                // and make no request.
                if (!preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                    String url = "http://api.videohub.example/PMMWebAPI/" + String.format("UserWatchList/%s/%s?pageNumber=0", preferences.getString("USER_ID"), preferences.getString("DEVICE_RESOLUTION"));
                    callGETWebservice(url);
                } else {
                    EPICUtils.showToast(mContext, mContext.getString(R.string.not_login));
                }
            } else if (activity_type.equalsIgnoreCase("View_Later")) {
                mTxtHeading.setText(getResources().getString(R.string.view_later));
                if (!preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                    String url = "http://api.videohub.example/PMMWebAPI/" + String.format("UserViewLaterList/%s/%s?pageNumber=0", preferences.getString("USER_ID"), preferences.getString("DEVICE_RESOLUTION"));
                    callGETWebservice(url);
                } else {
                    EPICUtils.showToast(mContext, mContext.getString(R.string.not_login));
                }
            } else if (activity_type.equalsIgnoreCase("RECENTLY_VIEW")) {
                mTxtHeading.setText(getResources().getString(R.string.recently_views));
                if (!preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                    // Without a user id this branch makes no request and shows nothing; unlike the
                    // other lists, it asks for no page number.
                    String url = "http://api.videohub.example/PMMWebAPI/" + String.format("UserRecentlyViewed/%s/%s", preferences.getString("USER_ID"), preferences.getString("DEVICE_RESOLUTION"));
                    callGETWebservice(url);
                }
            } else if (activity_type.equalsIgnoreCase("Play My Movie Activity")) {

                mTxtHeading.setVisibility(View.GONE);
                findViewById(R.id.imgEpicgram).setVisibility(View.VISIBLE);
                if (EPICUtils.isTablet(mContext)) {
                    mTrailerGridView.setNumColumns(5);
                } else {
                    mTrailerGridView.setNumColumns(3);
                }

                Language lang = preferences.getSelectedLanguage();
                String languageID = lang.id + "";
                // An empty genre set sends the literal text "null" as its path segment. Otherwise
                // the ids are joined with commas in the collection's order, for example genres 3
                // and 8 give "3,8".
                String genresID = lang.genres.isEmpty() ? "null" : AppUtils.join(new ArrayList<>(lang.genres), ",");

                // Path: user id, resolution, country, language id and genres, first page only.
                String url = "http://api.videohub.example/PMMWebAPI/" + String.format("GetShows_V3/%s/%s/%s/%s/%s?pageNumber=0", preferences.getString("USER_ID"), preferences.getString("DEVICE_RESOLUTION"), preferences.getString("COUNTRY"), languageID, genresID);
                callGETWebservice(url);

            }
        }
    }

    private void callGETWebservice(String url) {
        WebServiceCallAsyncTask webserviceCall = new WebServiceCallAsyncTask(url, mContext, "GET", "", webCallListener, true);
        webserviceCall.hideLoaderOntouch(true);
        webserviceCall.execute();
    }

    /**
     * Response of webservice
     */
    WebserviceCallListener webCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object responseObj) {

            try {
                List<ReturnObject> episodeListTemp = ParseResponse.webServiceParseResponseWithouToast(responseObj, mContext);
                if (episodeListTemp.size() != 0) {


                    // The list is cleared before the first item is checked. If that item has
                    // neither a name nor an episode name, episodeList stays empty and no new
                    // adapter is set.
                    episodeList.clear();
                    //add values in adapter
                    if (episodeListTemp.get(0).getName() != null || episodeListTemp.get(0).getEpisodeName() != null) {

                        //Only Play My Movie shows are kept for this screen
                        if (activity_type.equalsIgnoreCase("Play My Movie Activity")) {
                            // Keeps only items whose show type is "Play My Movie". For example, a
                            // response of 10 items with 4 such shows puts 4 in the grid.
                            for (int i = 0; i < episodeListTemp.size(); i++) {
                                if (episodeListTemp.get(i).getShowType().equalsIgnoreCase("Play My Movie")) {
                                    episodeList.add(episodeListTemp.get(i));
                                }
                            }
                        } else {
                            // Other types take the parsed list object itself rather than a copy.
                            episodeList = episodeListTemp;
                        }

                        // A new adapter is built for every response instead of updating the old
                        // one.
                        mShowVideoAdapter = new ShowVideoAdapter(mContext, episodeList, true);
                        mTrailerGridView.setAdapter(mShowVideoAdapter);

                    }
                } else {
                    EPICUtils.showDialog(Trailers_ViewAll_Fav_Recently_Epicgram_Activity.this.mContext, getString(R.string.media_no_available), false);
                }

            } catch (EPICException e) {
                // A parse failure is only printed; unlike the empty case, the user sees nothing.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object message) {
            EPICUtils.showToast(mContext, message.toString());
        }
    };

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own views first; only the search icon is handled here.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.imgSearch:
                EPICApplication.getInstance().trackEvent("Search", "Search", "Search");
                goToSearch();

                break;
        }
    }

    private void goToSearch() {
        Intent searchIntent = new Intent(mContext, SearchActivity.class);
        Bundle episodeBundle = new Bundle();
        // episodeList is taken as it is at tap time, so a search opened before the response
        // arrives receives an empty list.
        episodeBundle.putSerializable("SEARCH_LIST", (Serializable) episodeList);
        searchIntent.putExtra("BUNDLE", episodeBundle);
        mContext.startActivity(searchIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The Play My Movie layout keeps the columns init gave it
        if (findViewById(R.id.imgEpicgram).getVisibility() == View.VISIBLE) {
            // Tablet 5, phone 3, matching init and ignoring orientation.
            mTrailerGridView.setNumColumns(EPICUtils.isTablet(mContext) ? 5 : 3);
        } else if (EPICUtils.isTablet(mContext)) {
            //land
            mTrailerGridView.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4);

        } else {
            mTrailerGridView.setNumColumns(2);
        }
        super.onConfigurationChanged(newConfig);
    }


}
