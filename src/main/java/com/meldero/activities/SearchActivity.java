/*
 * Screen for searching movies, where one text field drives two things: a locally filtered list of
 * past queries and a remote search whose results fill a video grid. Suggestions are read from a
 * JSON set stored under "PREFERENCES". They are reloaded in onResume and after the history is
 * cleared, and every keystroke refilters them through the suggestion adapter's filter. The search
 * button or an IME search, done or Enter action calls performSearch, which starts an async GET.
 * That request's listener either replaces the grid adapter with the results or clears it. Back and
 * Up first empty a non-empty query and close the screen only when the field is already empty.
 */
package com.meldero.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.AdapterRVSearchFilterAdapter;
import com.meldero.adapters.ShowVideoAdapter;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.component.EmptyRecyclerView;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.ReturnObject;
import com.meldero.exception.EPICException;
import com.meldero.helper.ParseResponse;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.AppUtils;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Implements RVItemClickListener for taps on suggestions and TextWatcher so that edits in the
 * query field refilter the suggestion list.
 */
public class SearchActivity extends AppCompatActivity implements RVItemClickListener, TextWatcher {
    private View rlmain;
    private Context mContext;
    /**
     * Suggestion list; onTextChanged casts its adapter to AdapterRVSearchFilterAdapter, so only
     * that adapter type may be set on it.
     */
    private EmptyRecyclerView rvSuggestions;
    /**
     * Query text field, read by performSearch and emptied by Back, Up and the clear-history menu
     * item.
     */
    private AppCompatEditText searchSpinner;
    private ImageButton btnSearch;
    /**
     * Result grid. Each reset installs a fresh empty ShowVideoAdapter, and rlEmptyViewHolder shows
     * whenever the grid has no items.
     */
    private GridView mSearchGridView;
    private EPICPreferences preferences;
    private View rlEmptyViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //Tracking Screen
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());

        mContext = this;

        preferences = new EPICPreferences(mContext);

        init();

        // Asks for the keyboard a second time, 50 ms later on the main thread, so the request runs
        // after onCreate has returned; init already asked once while the field took focus.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                forceShowHideKeyboard(searchSpinner, true);
            }
        }, 50);
    }

    private void init() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        ActionBar abar = getSupportActionBar();
        abar.setTitle("");
        abar.setDisplayShowHomeEnabled(false);
        abar.setDisplayShowTitleEnabled(false);
        abar.setDisplayHomeAsUpEnabled(true);


        rlmain = findViewById(R.id.llSearchLayoutMain);
        rlEmptyViewHolder = findViewById(R.id.rlEmptyViewHolder);


        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        searchSpinner = (AppCompatEditText) findViewById(R.id.searchViewSpinner);
        // Focus is moved to the query field before the keyboard is requested, because the input
        // method attaches to the focused view.
        searchSpinner.requestFocus();
        searchSpinner.performClick();
        forceShowHideKeyboard(searchSpinner, true);

        rvSuggestions = (EmptyRecyclerView) findViewById(R.id.rvSearchGrid);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rvSuggestions.setLayoutManager(layoutManager);
        View tvNoData = findViewById(R.id.tvNoData);
        rvSuggestions.setEmptyView(tvNoData);

        // Touching anywhere in the main layout hides the keyboard. Returning false leaves the
        // touch unconsumed, so child views still receive it.
        rlmain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                forceShowHideKeyboard(searchSpinner, false);
                return false;
            }
        });

        setSuggestionFromPreference();

        mSearchGridView = (GridView) findViewById(R.id.searchGrid);
        // The grid starts with an empty adapter so the empty view shows until a search returns.
        // Setting null first detaches any previous adapter.
        ShowVideoAdapter mShowVideoAdapter = new ShowVideoAdapter(mContext, new ArrayList<ReturnObject>(0), true);
        mSearchGridView.setAdapter(null);
        mSearchGridView.setAdapter(mShowVideoAdapter);
        mSearchGridView.setEmptyView(rlEmptyViewHolder);

        mShowVideoAdapter.notifyDataSetChanged();

        // Tablets get 4 columns in any orientation; phones get 2 columns and are locked to
        // portrait.
        if (EPICUtils.isTablet(mContext)) {
            mSearchGridView.setNumColumns(4);

        } else {
            mSearchGridView.setNumColumns(2);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        searchSpinner.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Covers the keyboard's search and done actions and a hardware Enter key. The
                // event is null for IME actions, so it is checked before use. Only the key-down of
                // Enter matches, so one press starts one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    forceShowHideKeyboard(searchSpinner, false);
                    handled = true;
                }

                return handled;
            }
        });
        // Attached after setSuggestionFromPreference has already installed the suggestion adapter,
        // so the first text change finds an adapter to filter.
        searchSpinner.addTextChangedListener(this);

        FontUtils.setCustomFont(rlmain,getAssets());



    }


    /**
     * Sends the raw field text, including an empty string; nothing is trimmed or checked here.
     */
    void performSearch() {
        callWebServiceToGetSearchResults(searchSpinner.getText().toString());
    }

    /**
     * Rebuilds the suggestion list from the JSON stored under "PREFERENCES", and a missing or
     * empty value yields an empty list. LinkedHashSet keeps insertion order and drops duplicates,
     * so stored ["a","b","a"] loads as a, b. Each call installs a new adapter and registers this
     * activity as its click listener.
     */
    private void setSuggestionFromPreference() {
        final String suggestionJson = preferences.getString("PREFERENCES");


        LinkedHashSet<String> suggestions;

        if (!TextUtils.isEmpty(suggestionJson)) {
            Gson gson = new Gson();

            //convert the json string back to object
            java.lang.reflect.Type type = new TypeToken<LinkedHashSet<String>>() {
            }.getType();
            suggestions = gson.fromJson(suggestionJson, type);

        } else {
            suggestions = new LinkedHashSet<String>();
        }

        ArrayList<String> arrayListSuggestion = new ArrayList<String>(suggestions);

        AdapterRVSearchFilterAdapter searchAdapter = new AdapterRVSearchFilterAdapter(arrayListSuggestion, mContext);
        searchAdapter.setItemClickListener(this);
        rvSuggestions.setAdapter(searchAdapter);

    }

    /**
     * With an empty query, Back hides the keyboard and closes with a slide animation. Otherwise it
     * only empties the query and resets the grid, so leaving after a search takes two presses.
     */
    @Override
    public void onBackPressed() {
        if (searchSpinner.getText().toString().isEmpty()) {
            forceShowHideKeyboard(searchSpinner, false);
            finish();
            overridePendingTransition(R.anim.left_to_right, R.anim.hold);
        } else {

            // Emptying the text fires onTextChanged, which refilters the suggestions with an empty
            // string.
            searchSpinner.setText("");

            ShowVideoAdapter mShowVideoAdapter = new ShowVideoAdapter(mContext, new ArrayList<ReturnObject>(0), true);
            mSearchGridView.setAdapter(null);
            mSearchGridView.setAdapter(mShowVideoAdapter);
            mSearchGridView.setEmptyView(rlEmptyViewHolder);

            mShowVideoAdapter.notifyDataSetChanged();


        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // An empty string is stored, which setSuggestionFromPreference treats as no history.
            // The list is then reloaded and focus and the keyboard return to the field.
            case R.id.menu_clear_search:
                EPICApplication.getInstance().trackEvent("Clear Search", "Clear Search", "Clear Search");
                preferences.storeData("PREFERENCES", "");
                setSuggestionFromPreference();
                searchSpinner.setText("");
                searchSpinner.requestFocus();
                forceShowHideKeyboard(searchSpinner, true);
                return true;

            case android.R.id.home:
                // Up mirrors Back but only empties the text; the result grid keeps its current
                // adapter.
                if (searchSpinner.getText().toString().isEmpty()) {
                    forceShowHideKeyboard(searchSpinner, false);
                    finish();
                    overridePendingTransition(R.anim.left_to_right, R.anim.hold);
                } else {
                    searchSpinner.setText("");
                }
                return true;
            default:

                break;


        }
        // Returning false lets other handlers process items not matched above.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        forceShowHideKeyboard(searchSpinner, false);
        forceShowHideKeyboard(searchSpinner, false);
        forceShowHideKeyboard(searchSpinner, false);
        forceShowHideKeyboard(searchSpinner, false);
        forceShowHideKeyboard(searchSpinner, false);
        forceShowHideKeyboard(searchSpinner, false);
        forceShowHideKeyboard(searchSpinner, false);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Suggestions are reloaded each time the screen comes to the foreground. An exception from
        // parsing the stored JSON is swallowed, and the adapter that was already set stays in
        // place.
        try {
            setSuggestionFromPreference();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ((Activity) mContext).getCurrentFocus().clearFocus();
        forceShowHideKeyboard(searchSpinner, false);
    }

    /**
     * Tapping a suggestion copies its text into the field, which refilters the list; it does not
     * start a search.
     */
    @Override
    public void onItemClicked(View view, int position, Object object) {
        if (object != null) {
            searchSpinner.setText(object.toString());
        }
    }

    private void callWebServiceToGetSearchResults(String strMovieName) {

        // The query is URI-encoded as a single path segment, so spaces or slashes in it cannot
        // change the path. Results are always requested from page 0.
        String url = "http://media-api.example/WebAPI/SearchMovies/" + Uri.encode(strMovieName) + "/null?pageNumber=0";

        WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, SearchActivity.this, "GET", "",
                searchResultsCallListener, true);
        asyncTask.execute();
    }

    /**
     * Handles the search response. A non-empty list gets a fresh ShowVideoAdapter. An empty list
     * shows a toast and the empty view. A parse error shows a retry toast and detaches the grid
     * adapter.
     */
    WebserviceCallListener searchResultsCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
            try {
                List<ReturnObject> returnObjects = ParseResponse.webServiceParseResponseWithouToast(object, SearchActivity.this);


                if (returnObjects.size() > 0) {
                    try {
                        ShowVideoAdapter mShowVideoAdapter = new ShowVideoAdapter(mContext, returnObjects, true);
                        mSearchGridView.setAdapter(null);
                        mSearchGridView.setAdapter(mShowVideoAdapter);
                        mSearchGridView.setEmptyView(rlEmptyViewHolder);

                        mShowVideoAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                } else {
                    EPICUtils.showToast(SearchActivity.this, "No Records found");
                    mSearchGridView.setAdapter(null);
                    mSearchGridView.setEmptyView(rlEmptyViewHolder);


                }

            } catch (EPICException e) {

                e.printStackTrace();
                // The previous query's results are not left under this one
                EPICUtils.showToast(SearchActivity.this, getString(R.string.please_try_again));
                mSearchGridView.setAdapter(null);
            }

        }

        @Override
        public void onFailure(Object object) {

        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The cast assumes setSuggestionFromPreference has installed its adapter, which init does
        // before registering this watcher.
        if (rvSuggestions != null) {
            AdapterRVSearchFilterAdapter adapter = (AdapterRVSearchFilterAdapter) rvSuggestions.getAdapter();
            adapter.getFilter().filter(s);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Delegates to AppUtils with this activity as the context; bShow true shows the keyboard and
     * false hides it.
     */
    public void forceShowHideKeyboard(final View view, final boolean bShow) {
        AppUtils.forceShowHideKeyboard(view, bShow, this);
    }
}
