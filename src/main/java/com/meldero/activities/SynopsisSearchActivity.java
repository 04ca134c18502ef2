/*
 * Searches shows by a header's type and name and hands the picked show back to the activity that
 * started it. onCreate turns the JSON Header in the KEY_HEADER_INFO extra back into an object.
 * init sets up the toolbar and grid and sends a GET search request, whose listener fills the grid
 * with a ShowVideoAdapter. A tap on a grid item ends the screen with PlayerActivity.RESULT_SHOW_ID
 * and a SHOW_ID extra, or with RESULT_CANCELED when no positive id is found.
 */
package com.meldero.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.ShowVideoAdapter;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.model.Header;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.List;

public class SynopsisSearchActivity extends AppCompatActivity implements RVItemClickListener<ReturnObject> {

    /**
     * Intent extra key; callers must put a Header serialised as a JSON string under it, which Gson
     * reads back in onCreate.
     */
    public static final String KEY_HEADER_INFO = "Header Info";
    private Context mContext;
    private EPICPreferences preferences;
    private GridView mTrailerGridView;
    private TextView tvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synopsis_search);
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        mContext = this;
        preferences = new EPICPreferences(mContext);
        // getExtras() is read without a check, so this screen expects the extra to be present on
        // every start.
        String strHeaderInfo = getIntent().getExtras().getString(KEY_HEADER_INFO);
        Header headerInfo = new Gson().fromJson(strHeaderInfo, Header.class);
        init(headerInfo);
    }

    /**
     * Builds the screen, then starts the search. Everything runs in one try, so a failure at any
     * step is printed and the remaining steps are skipped, leaving an empty grid.
     */
    private void init(@NonNull Header headerInfo) {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.synopsis_search_toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            mTrailerGridView = (GridView) findViewById(R.id.gridTrailers);

            tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
            // The title reads "type - name", for example "Actor - Jane Roe".
            tvToolbarTitle.setText(headerInfo.type + " - " + headerInfo.name);

            // grid view
            if (EPICUtils.isTablet(mContext)) {
                int orientation = mContext.getResources().getConfiguration().orientation;
                //landscape mode
                mTrailerGridView.setNumColumns(orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4);
            } else {
                mTrailerGridView.setNumColumns(2);
            }

            LinearLayout mRlMainHome = (LinearLayout) findViewById(R.id.activity_synopsis_search);
            FontUtils.setCustomFont(mRlMainHome, getAssets());

            // Uri.encode escapes name and type so each stays one path segment; for example, "Tom &
            // Jerry" becomes "Tom%20%26%20Jerry". Only page 0 is requested.
            String url = "http://api.videohub.example/PMMWebAPI/SearchMovies/" + Uri.encode(headerInfo.name) + "/" + Uri.encode(headerInfo.type) + "?pageNumber=0";

            callGETWebservice(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callGETWebservice(String url) {
        // GET request with an empty body; its result comes back through webCallListener.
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
                // The parser throws EPICException for a response it cannot use, which is handled
                // by the toast below. An empty list shows the no-media dialog and leaves the grid
                // unchanged.
                List<ReturnObject> showVideoList = ParseResponse.webServiceParseResponseWithouToast(responseObj, SynopsisSearchActivity.this);
                if (showVideoList.size() > 0) {
                    try {
                        ShowVideoAdapter mShowVideoAdapter = new ShowVideoAdapter(mContext, showVideoList, true);
                        // This activity receives item taps through onItemClicked.
                        mShowVideoAdapter.setRvItemClickListener(SynopsisSearchActivity.this);
                        mTrailerGridView.setAdapter(mShowVideoAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    EPICUtils.showDialog(SynopsisSearchActivity.this.mContext, getString(R.string.media_no_available), false);
                }
            } catch (EPICException e) {
                e.printStackTrace();
                EPICUtils.showToast(mContext, getString(R.string.please_try_again));
            }
        }

        @Override
        public void onFailure(Object message) {
            // The failure object's text is shown to the user as given.
            EPICUtils.showToast(mContext, message.toString());
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity handles configuration changes itself. It
        // repeats init's column rule using the new orientation instead of the current resources.
        if (EPICUtils.isTablet(mContext)) {
            //land
            mTrailerGridView.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 4);

        } else {
            mTrailerGridView.setNumColumns(2);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes the screen with a left-to-right slide. Other items return
                // false, so the framework handles them.
                overridePendingTransition(R.anim.left_to_right, R.anim.hold);
                finish();
                result = true;
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    public void onItemClicked(View itemView, int position, ReturnObject returnObject) {
        if (returnObject != null) {
            // The item's own show id wins when it is set and positive. Otherwise the id nested in
            // getMovieDetails is tried, for example a null top-level id with a nested id of 7
            // returns SHOW_ID 7. When neither is positive, the result is RESULT_CANCELED.
            if (returnObject.getShowID() != null && returnObject.getShowID() > 0) {
                Intent intent = new Intent();
                intent.putExtra("SHOW_ID", returnObject.getShowID().intValue());
                setResult(PlayerActivity.RESULT_SHOW_ID, intent);
                finish();

            } else {
                if (returnObject.getMovieDetails().getShowID() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("SHOW_ID", returnObject.getMovieDetails().getShowID());
                    setResult(PlayerActivity.RESULT_SHOW_ID, intent);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            // Set after finish() so the closing transition uses the same slide as the Up button.
            overridePendingTransition(R.anim.left_to_right, R.anim.hold);
        } else {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.hold);
        }
    }
}
