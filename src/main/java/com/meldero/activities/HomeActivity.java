/*
 * Runs the home screen of a streaming app: it settles the user's country, downloads a page of
 * shows, groups them by show type, puts a list of cover-flow episodes first and shows the result
 * in a vertical recycler list with swipe-to-refresh and paging. Loading is a chain:
 * callWebServiceForShows fetches the first page, getShowCallListener parses it, addToListView
 * groups the items and asks for the cover flow, and getCoverflowCallListener hands the result to
 * addToCoverFlow, which builds the adapter. Later pages go through onLoadMore and
 * LoadMoreShowListener, which continue from the shared pageNumber and isNextPageExisist fields.
 * The country comes from GPS in detectLocation or from a fallback. Deep links, notification
 * intents and item taps open the player screen.
 */
package com.meldero.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.adapters.homescreen.AdapterRVHome;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.component.RVItemClickListener;
import com.meldero.component.recyclerview.VerticalNestedRecyclerView;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.WebResponse;
import com.meldero.exception.EPICException;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.helper.AvailableAutoRenewalSubscription;
import com.meldero.helper.UserSubscriptionHelper;
import com.meldero.lib.GPSService;
import com.meldero.listeners.AlertListener;
import com.meldero.listeners.OnLoadMoreListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.model.Language;
import com.meldero.services.DownloadNotificationService;
import com.meldero.utils.AppUtils;
import com.meldero.utils.CustomeAlert;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The activity is its own click, refresh, load-more and item-click listener, so it passes itself
 * to the swipe layout and to each adapter it builds.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, RVItemClickListener {
    public static final int REQUEST_LANG_GENRE = 998;
    /**
     * Each timing field first holds a start time and then the elapsed milliseconds, which are
     * logged; none of them affects loading.
     */
    public long timeForCoverFlow = 0L;
    public long timeForGetShows = 0L;
    public long timeForFiltering = 0L;
    public long totalTime = 0L;
    /**
     * "0" means the first page; after a response it holds the text after the last "=" of the
     * server's next-page link, e.g. "x?pageNumber=2" gives "2".
     */
    public String pageNumber = "0";
    /**
     * Set from each page response and forced to false when the response carries no next-page link,
     * so load-more stops.
     */
    public boolean isNextPageExisist = false;
    /**
     * Read by the layout manager's canScrollVertically, so a refresh can freeze scrolling until a
     * load ends.
     */
    public boolean isHomeRecyclerViewScrollingAllowed = true;
    /**
     * Filled by addToCoverFlow and stored under the "CoverFlowImages" key at the head of
     * showTypeMap.
     */
    ArrayList<ReturnObject> coverFlowEpisodes = new ArrayList<>();
    /**
     * Both callbacks are empty, so nothing on this screen reacts to the subscription check's
     * result.
     */
    WebserviceCallListener onSubscribeAvailable = new WebserviceCallListener() {

        @Override
        public void onSuccess(Object object) {
        }

        @Override
        public void onFailure(Object object) {
        }
    };
    Intent serviceIntent;
    int currentPagerNumber = 0;
    private Context mContext;
    private EPICPreferences preferences;
    private ProgressDialog proDialog = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Show lists keyed by show type, in the order each type first appears in the response;
     * addToCoverFlow then moves the cover-flow entry to the front.
     */
    private LinkedHashMap<String, ArrayList<ReturnObject>> showTypeMap = new LinkedHashMap<>();
    private VerticalNestedRecyclerView rvHomeScreen;
    /**
     * Becomes true once the user agrees to open location settings, so a later detection without a
     * location falls back to a default country instead of asking again.
     */
    private boolean GPSAllowOneTime = false;
    private CustomeAlert customeAlert;
    private View tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout View
        setContentView(R.layout.activity_home);
        // Track Google Analytics
        EPICApplication.getInstance().trackScreenView("" + getClass().getSimpleName());
        this.mContext = this;
        this.preferences = new EPICPreferences(mContext);

        this.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlHomeScreen);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.appColor));
        mSwipeRefreshLayout.setOnRefreshListener(this);

        this.rvHomeScreen = (VerticalNestedRecyclerView) findViewById(R.id.rvHomeScreen);
        // init may already start the first load through detectLocation, so the view fields above
        // must be set before it runs.
        init();
        startDownloadService();
    }

    /**
     * Starts the download notification service each time the activity is created.
     */
    private void startDownloadService() {
        serviceIntent = new Intent(this, DownloadNotificationService.class);
        startService(serviceIntent);
    }

    /**
     * Each step sits in one try block, so an exception at any step skips the steps after it, and
     * nothing reports the failure.
     */
    private void init() {
        try {
            menu.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            slidingLayer.setVisibility(View.VISIBLE);

            // detectLocation below can start a load by itself, so clearing this flag keeps onStart
            // from starting a second load because of it.
            preferences.storeData("HOME_SUBSCRIPTION_REFRESH", false);
            detectLocation();
            // Bulid The Object Of Google API Client
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API, Plus.PlusOptions.builder().build())
                    .addScope(Plus.SCOPE_PLUS_LOGIN).build();
            // The client's connection callbacks go to this activity, and onDestroy disconnects it.
            mGoogleApiClient.connect();
            storeCountryForSubscription();
            AvailableAutoRenewalSubscription availableAutoRenewalSubscription = new AvailableAutoRenewalSubscription(mContext);
            // Runs the auto-renewal purchase check at startup, independent of the show loading.
            availableAutoRenewalSubscription.checkInAppPurchase();
        } catch (Exception e) {
        }
    }

    /**
     * Any canceled result, such as coming back from the location settings opened by
     * buildAlertMessageNoGps, runs country detection again. The language and genre screen's
     * selection code reloads the shows with the new choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            detectLocation();
        } else if (resultCode == LanguageGenreScreen.SELECTION_RESULT_CODE) {
            callWebServiceForShows(true);
        }
    }

    /**
     * method to call service backgroundThread for Get All shows
     */
    private void callWebServiceForShows(boolean isProgressNeedToDraw) {
        // Start of the whole first-page plus cover-flow load; the cover-flow success handler turns
        // it into the elapsed total.
        totalTime = System.currentTimeMillis();
        // Runs the subscription check alongside the load; it does not wait for the check.
        checkSubscriptionOfUser();

        // A load still under way hands its dialog over to this one, so none is left showing.
        if (proDialog != null)
            proDialog.dismiss();
        // A dialog is created even when it is not shown, because every handler later calls
        // proDialog.dismiss() without a null check.
        proDialog = new ProgressDialog(this, R.style.MyProgressDialogTheme);
        proDialog.setCancelable(false);
        if (isProgressNeedToDraw)
            proDialog.show();

        Language language = preferences.getSelectedLanguage();
        String languageID = "" + language.id;
        // Genre ids are joined with commas, e.g. genres 3 and 7 give "3,7"; with no genres the
        // path segment is the text "null".
        String genreIds = language.genres.isEmpty() ? "null" : AppUtils.join(new ArrayList<>(language.genres), ",");

        String url = "https://api.streamapp.example/WebAPI/GetShows_V3/" + preferences.getString("USER_ID") + "/" + preferences.getString("DEVICE_RESOLUTION")
                + "/" + preferences.getString("COUNTRY") + "/" + languageID + "/" + genreIds + "?pageNumber=0";

        // Always asks for page 0; onLoadMore builds the same URL with the stored pageNumber for
        // later pages.
        WebServiceCallAsyncTask backTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", getShowCallListener, false);
        backTask.execute();

        timeForGetShows = System.currentTimeMillis();
    }

    /**
     * Any exception here is swallowed, so a failed check never stops the show load that called it.
     */
    private void checkSubscriptionOfUser() {
        try {
            // A USER_ID of "0" gets no server check: both subscription flags are cleared directly.
            if (!preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                UserSubscriptionHelper subscriptionHelper = new UserSubscriptionHelper(mContext, null);
                subscriptionHelper.checkAlreadySubscribe(onSubscribeAvailable);
            } else {
                preferences.storeData("IS_USER_SUBSCRIBE", false);
                preferences.storeData("HOME_SUBSCRIPTION_REFRESH", false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the search image is handled here; BaseActivity's onClick runs first for every view.
        switch (v.getId()) {
            case R.id.imgSearch:
                EPICApplication.getInstance().trackEvent("HomeActivity Search", "HomeActivity Search", "HomeActivity Search");
                goToSearch();
                break;
            default:
                break;
        }

    }

    /**
     * Description: It is used to redirect on SearchActivity Screen
     */
    private void goToSearch() {
        try {
            Intent showIntent = new Intent(mContext, SearchActivity.class);
            mContext.startActivity(showIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
        } catch (Exception e) {
        }
    }

    /**
     * Add the Value to LinkedHashMap on the basis of Key on which it is grouped
     *
     * @param hashMap
     * @param key
     * @param value
     */

    void addValue(LinkedHashMap hashMap, Object key, Object value) {
        // Groups values into lists per key: items with types A, B, A give A to [first, third] and
        // B to [second]. Re-putting an existing key in a LinkedHashMap keeps its first position.
        List valueList = (ArrayList) hashMap.get(key);
        if (valueList == null) {
            valueList = new ArrayList<>();
        }
        valueList.add(value);
        hashMap.put(key, valueList);
    }

    /**
     * method to process onWebservice success response for get shows
     */
    WebserviceCallListener getShowCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(final Object response) {
            // The response may arrive off the main thread, so all view work is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        timeForGetShows = System.currentTimeMillis() - timeForGetShows;
                        Log.e("TimeGetShows", "" + timeForGetShows);
                        timeForGetShows = System.currentTimeMillis();
                        WebResponse showResponse = AppUtils.getWebResponseFromObject(HomeActivity.this, response);
                        List<ReturnObject> listOfReturnObject = showResponse.getReturnObject();
                        // A missing list is treated as an empty page, which takes the no-data
                        // branch below.
                        if (listOfReturnObject == null)
                            listOfReturnObject = new ArrayList<>(0);
                        isNextPageExisist = showResponse.getIsNextPageExists();
                        pageNumber = showResponse.getNextPageLink();

                        if (!TextUtils.isEmpty(pageNumber)) {
                            // Keeps only the page number after the last "=" of the link; a link
                            // without "=" is kept whole, since lastIndexOf returns -1 and the
                            // substring starts at 0.
                            pageNumber = pageNumber.substring(pageNumber.lastIndexOf("=") + 1, pageNumber.length());
                        } else {
                            isNextPageExisist = false;
                        }
                        timeForGetShows = System.currentTimeMillis() - timeForGetShows;
                        Log.e("TimeGetShowsParse", "" + timeForGetShows);

                        // Only a non-empty page goes on to grouping and the cover-flow request;
                        // with no shows, no cover flow is fetched.
                        if (listOfReturnObject.size() != 0) {
                            addToListView(listOfReturnObject);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            mSwipeRefreshLayout.setEnabled(true);
                            if (rvHomeScreen != null) {
                                if (rvHomeScreen.getAdapter() != null) {
                                    AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                                    adapter.setLoading(false);
                                } else {
                                    rvHomeScreen.setAdapter(new AdapterRVHome(HomeActivity.this, new LinkedHashMap<String, ArrayList<ReturnObject>>(0)));
                                }
                                isHomeRecyclerViewScrollingAllowed = true;
                            }
                            proDialog.dismiss();
                        }
                    } catch (EPICException e) {
                        e.printStackTrace();
                        proDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(true);
                        if (rvHomeScreen != null) {
                            if (rvHomeScreen.getAdapter() != null) {
                                AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                                adapter.setLoading(false);
                            } else {
                                rvHomeScreen.setAdapter(new AdapterRVHome(HomeActivity.this, new LinkedHashMap<String, ArrayList<ReturnObject>>(0)));
                            }
                            isHomeRecyclerViewScrollingAllowed = true;
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(final Object error) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // A failed first page leaves the current adapter's data in place and only
                    // clears its loading state.
                    if (rvHomeScreen != null) {
                        if (rvHomeScreen.getAdapter() != null) {
                            AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                            adapter.setLoading(false);
                        } else {
                            rvHomeScreen.setAdapter(new AdapterRVHome(HomeActivity.this, new LinkedHashMap<String, ArrayList<ReturnObject>>(0)));
                        }
                        isHomeRecyclerViewScrollingAllowed = true;
                    }

                    // The error is shown as a dialog here, while a cover-flow failure only shows a
                    // toast.
                    EPICUtils.showDialog(mContext, error.toString(), false);
                    proDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                }
            });
        }
    };
    /**
     * method to process onWebservice success response for Cover flow Images
     */
    WebserviceCallListener getCoverflowCallListener = new WebserviceCallListener() {

        @Override
        public void onSuccess(final Object response) {
            // Spinners, loading state and the dialog are cleared before parsing, so the screen is
            // released even if parsing throws.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        mSwipeRefreshLayout.setRefreshing(false);

                        if (rvHomeScreen != null) {
                            if (rvHomeScreen.getAdapter() != null) {
                                AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                                adapter.setLoading(false);

                            } else {
                                rvHomeScreen.setAdapter(new AdapterRVHome(HomeActivity.this, new LinkedHashMap<String, ArrayList<ReturnObject>>(0)));
                            }
                            isHomeRecyclerViewScrollingAllowed = true;
                        }
                        proDialog.dismiss();
                        timeForCoverFlow = System.currentTimeMillis() - timeForCoverFlow;
                        Log.e("TimeCoverFlow", "" + timeForCoverFlow);
                        timeForCoverFlow = System.currentTimeMillis();
                        // Parsing the cover flow can throw EPICException, which skips
                        // addToCoverFlow, so the previous adapter stays on screen.
                        WebResponse coverFlowResponse = AppUtils.getWebResponseFromObject(HomeActivity.this, response);
                        List<ReturnObject> listOfReturnObject = coverFlowResponse.getReturnObject();
                        if (listOfReturnObject == null)
                            listOfReturnObject = new ArrayList<>(0);
                        timeForCoverFlow = System.currentTimeMillis() - timeForCoverFlow;
                        Log.e("TimeCoverFlowParse", "" + timeForCoverFlow);
                        // Called while already on the UI thread; its runOnUiThread then runs the
                        // work at once, so showTypeMap is complete before the adapter is built.
                        addToCoverFlow(listOfReturnObject);
                        // Elapsed time since callWebServiceForShows began, covering both requests.
                        totalTime = System.currentTimeMillis() - totalTime;
                        Log.e("TimeTotal", "" + totalTime);
                    } catch (EPICException e) {
                        e.printStackTrace();
                        proDialog.dismiss();
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (rvHomeScreen != null) {
                            if (rvHomeScreen.getAdapter() != null) {
                                AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                                adapter.setLoading(false);
                            } else {
                                rvHomeScreen.setAdapter(new AdapterRVHome(HomeActivity.this, new LinkedHashMap<String, ArrayList<ReturnObject>>(0)));
                            }
                            isHomeRecyclerViewScrollingAllowed = true;
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(final Object error) {
            // On failure the list from the last load stays visible; only the loading state is
            // reset.
            try {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            EPICUtils.showToast(mContext, error.toString());
                            proDialog.dismiss();
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (rvHomeScreen.getAdapter() != null) {
                                ((AdapterRVHome) rvHomeScreen.getAdapter()).setLoading(false);
                            }
                            isHomeRecyclerViewScrollingAllowed = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * method to list of shows
     */
    protected void addToListView(List<ReturnObject> listOfReturnObject) {
        try {
            // Groups the page into a new map; callWebServiceForCoverFlow then asks the server for
            // the cover flow.
            timeForFiltering = System.currentTimeMillis();
            // A new map: the adapter on screen keeps showing the previous one until it is replaced.
            showTypeMap = new LinkedHashMap<>();
            for (int i = 0; i < listOfReturnObject.size(); i++) {
                // Each show goes under its getShowType() value; a null type becomes a null key,
                // which LinkedHashMap accepts.
                addValue(showTypeMap, listOfReturnObject.get(i).getShowType(), listOfReturnObject.get(i));
            }

            timeForFiltering = System.currentTimeMillis() - timeForFiltering;
            Log.e("TimeForFiltering", "" + timeForFiltering);
            // The cover-flow request starts only after grouping succeeds; the catch below ends the
            // load instead.
            callWebServiceForCoverFlow();
        } catch (Exception e) {
            e.printStackTrace();
            proDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            if (rvHomeScreen != null) {
                if (rvHomeScreen.getAdapter() != null) {
                    AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                    adapter.setLoading(false);
                } else {
                    rvHomeScreen.setAdapter(new AdapterRVHome(HomeActivity.this, new LinkedHashMap<String, ArrayList<ReturnObject>>(0)));
                }
                isHomeRecyclerViewScrollingAllowed = true;
            }

        }
    }

    /**
     * method to call service backgroundThread for Get Cover Flow videos
     */
    private void callWebServiceForCoverFlow() {
        // The cover-flow path carries user id, device resolution and country but no language or
        // genre, so the language and genre choice does not affect it.
        String url = "";
        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            url = "https://api.streamapp.example/WebAPI/CoverFlowVideo/" + "0" + "/" + preferences.getString("DEVICE_RESOLUTION") + "/" + preferences.getString("COUNTRY");
        } else {
            url = "https://api.streamapp.example/WebAPI/CoverFlowVideo/" + preferences.getString("USER_ID")
                    + "/" + preferences.getString("DEVICE_RESOLUTION") + "/" + preferences.getString("COUNTRY");
        }

        WebServiceCallAsyncTask backTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", getCoverflowCallListener, false);
        backTask.execute();

        timeForCoverFlow = System.currentTimeMillis();
    }

    /**
     * Rebuilds the whole list with a new adapter, so a refresh replaces whatever load-more had
     * added.
     */
    protected void addToCoverFlow(final List<ReturnObject> listOfReturnObject) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Earlier cover-flow episodes are dropped before the new ones are copied in.
                    coverFlowEpisodes.clear();
                    for (int i = 0; i < listOfReturnObject.size(); i++) {
                        ReturnObject episodeObject = listOfReturnObject.get(i);
                        coverFlowEpisodes.add(episodeObject);
                    }

                    // Clone, clear and re-add put the cover-flow entry first and keep the grouped
                    // shows after it in their order. If the shows had a group with the same key,
                    // putAll overwrites the cover-flow list with it in the first slot.
                    LinkedHashMap<String, ArrayList<ReturnObject>> temp = (LinkedHashMap<String, ArrayList<ReturnObject>>) showTypeMap.clone();
                    showTypeMap.clear();
                    showTypeMap.put("CoverFlowImages", coverFlowEpisodes);
                    showTypeMap.putAll(temp);

                    // Scrolling follows isHomeRecyclerViewScrollingAllowed, which onRefresh turns
                    // off and the load handlers turn back on.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return isHomeRecyclerViewScrollingAllowed;
                        }
                    };
                    layoutManager.setItemPrefetchEnabled(true);
                    // Prefetches 3 rows ahead and keeps up to 30 off-screen rows as ready views,
                    // so scrolling back does not rebind them.
                    layoutManager.setInitialPrefetchItemCount(3);
                    rvHomeScreen.setLayoutManager(layoutManager);
                    rvHomeScreen.setItemViewCacheSize(30);
                    rvHomeScreen.setDrawingCacheEnabled(true);
                    rvHomeScreen.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    // The adapter holds this map, so later showTypeMap changes reach it only by
                    // building a new adapter here.
                    AdapterRVHome adapter = new AdapterRVHome(mContext, showTypeMap);
                    adapter.setLoadMoreListener(HomeActivity.this);
                    adapter.setItemClickListener(HomeActivity.this);
                    // The new adapter pages on only when the first page reported a next one.
                    adapter.setNextPageExist(isNextPageExisist);
                    rvHomeScreen.setAdapter(adapter);
                    proDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(false);

                    // The player opens 100 ms after the list is set, once the home list has been
                    // put on screen.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openDeepLinkIfRequired();
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * If Home Screen is opened by deep linking then open the Video Play Screen.
     */
    private void openDeepLinkIfRequired() {
        // The preference value "EMPTY" means no pending deep link; it is written back after use so
        // each link opens the player once.
        String showID = preferences.getString("OPEN_FROM_DEEP_LINK");
        if (!TextUtils.isEmpty(showID) && !showID.equalsIgnoreCase("EMPTY")) {
            int id = -1;
            try {
                // A show id that is not a number leaves id at -1, and that value is still passed
                // to the player.
                id = Integer.parseInt(showID);
            } catch (Exception e) {
            }
            preferences.storeData("OPEN_FROM_DEEP_LINK", "EMPTY");
            Intent mpdIntent = new Intent(mContext, PlayerActivity.class).putExtra("SHOW_ID", id);
            mContext.startActivity(mpdIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
        } else if (getIntent().hasExtra("SHOW_ID")) {
            int showId = getIntent().getIntExtra("SHOW_ID", -1);
            getIntent().removeExtra("SHOW_ID");
            if (showId != -1) {
                Intent mpdIntent = new Intent(mContext, PlayerActivity.class)
                        .putExtra("SHOW_ID", showId);
                mContext.startActivity(mpdIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                getIntent().removeExtra("SHOW_ID");
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the extra is read here and removed
        // before openDeepLinkIfRequired can see it again.
        setIntent(intent);
        if (getIntent().hasExtra("SHOW_ID")) {
            int showId = getIntent().getIntExtra("SHOW_ID", -1);
            getIntent().removeExtra("SHOW_ID");
            if (showId != -1) {
                Intent mpdIntent = new Intent(mContext, PlayerActivity.class)
                        .putExtra("SHOW_ID", showId);
                mContext.startActivity(mpdIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
                getIntent().removeExtra("SHOW_ID");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the connect call in init.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("StreamApp", "start");
        try {
            // Logged only; the check below reads the preferences again.
            String locationPreCountry = preferences.getString("GPS_COUNTRY");
            String country = preferences.getString("COUNTRY");
            Log.i("StreamApp", "GPS_COUNTRY " + locationPreCountry + " COUNTRY" + country);
            boolean callWebservice = false;
            // When the country found by GPS differs from the stored one, the stored country is
            // replaced and the shows are reloaded. Spaces are encoded as %20 because the country
            // becomes a URL path segment; the GPS value is compared in that form too.
            if (!preferences.getString("GPS_COUNTRY").isEmpty() && !preferences.getString("COUNTRY").equalsIgnoreCase(preferences.getString("GPS_COUNTRY").replaceAll(" ", "%20"))) {
                preferences.storeData("COUNTRY", preferences.getString("GPS_COUNTRY").replaceAll(" ", "%20"));
                callWebservice = true;
            }

            // A true flag, e.g. set after a subscription change, forces one reload and is cleared
            // so the next start does not repeat it.
            boolean isRefreshRequested = preferences.getBoolean("HOME_SUBSCRIPTION_REFRESH");
            if (isRefreshRequested) {
                preferences.storeData("HOME_SUBSCRIPTION_REFRESH", false);
                callWebservice = true;
            }

            // At most one load per start, even when both the country and the flag ask for one.
            if (callWebservice)
                callWebServiceForShows(true);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            //Close the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard on every resume and keeps it hidden when the window gets focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
        }
    }

    /**
     * Shown by onBackPressed: "Yes" finishes the activity and its task affinity and opens the
     * device home screen; "No" only closes the dialog.
     */
    public void exitDialog() {
        CustomeAlert alert = new CustomeAlert(mContext, "Are you sure you want exit?", "Yes", "No", new AlertListener() {

            @Override
            public void onAlertOKClicked(String Tag) {
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                try {
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAlertCANCELClicked(String Tag) {
                // no need to take any action
            }

        });
        alert.showDialog();
    }

    /**
     * Either branch ends in callWebServiceForShows, unless the no-GPS prompt is shown first, in
     * which case its buttons start the load.
     */
    private void detectLocation() {
        try {
            String address = "";
            GPSService mGPSService = new GPSService(this);
            mGPSService.getLocation();
            
            // The first time no location is available the user is asked to turn it on; afterwards
            // the code falls back to the stored country.
            if (mGPSService.isLocationAvailable == false) {
                if (!GPSAllowOneTime) {
                    // here we need to first enable location services from device settings
                    buildAlertMessageNoGps();
                } else {
                    // "India" is the default when no country is stored; an existing country is
                    // kept.
                    if (preferences.getString("COUNTRY") == "") {
                        preferences.storeData("COUNTRY", "India");
                    }
                    callWebServiceForShows(true);
                }
            } else {
                // Getting location co-ordinates
                double latitude = mGPSService.getLatitude();
                double longitude = mGPSService.getLongitude();

                // The country name is looked up from the coordinates; spaces become %20 because it
                // goes into the URL path, e.g. "United States" is stored as "United%20States".
                String countryName = EPICUtils.getAddressFromLatLog(latitude, longitude, mGPSService, mContext);

                preferences.storeData("COUNTRY", countryName.replaceAll(" ", "%20"));
                callWebServiceForShows(true);

                Log.e("StreamApp", "Your address is: " + address);

                mGPSService.closeGPS();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The answer decides how loading continues: Yes goes through location settings and
     * onActivityResult, No loads at once with the fallback country.
     */
    private void buildAlertMessageNoGps() {
        customeAlert = new CustomeAlert(mContext, "Please enable location services to get the content available for your country", "Yes", "No", new AlertListener() {

            @Override
            public void onAlertOKClicked(String Tag) {
                customeAlert.closeDialog();
                GPSAllowOneTime = true;
                // Request code 1; when the settings screen returns canceled, onActivityResult runs
                // detectLocation again with GPSAllowOneTime already true.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }

            @Override
            public void onAlertCANCELClicked(String Tag) {
                // Declining skips GPS and loads shows for the stored country, or the default.
                customeAlert.closeDialog();
                if (preferences.getString("COUNTRY") == "") {
                    preferences.storeData("COUNTRY", "India");
                }
                callWebServiceForShows(true);
            }


        });
        customeAlert.showDialog();
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    @Override
    public void onRefresh() {

        if (rvHomeScreen != null) {
            // Scrolling is frozen until a load handler turns it back on, and the adapter is put in
            // its loading state.
            isHomeRecyclerViewScrollingAllowed = false;
            if (rvHomeScreen.getAdapter() != null) {
                AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                adapter.setLoading(true);
            } else {
                rvHomeScreen.setAdapter(new AdapterRVHome(HomeActivity.this, new LinkedHashMap<String, ArrayList<ReturnObject>>(0)));
            }
        }
        mSwipeRefreshLayout.setRefreshing(true);
        // Paging starts over from page 0; the progress dialog is not drawn because the swipe
        // spinner already shows progress.
        isNextPageExisist = false;
        pageNumber = "0";
        callWebServiceForShows(false);

    }

    @Override
    public void onLoadMore() {
        // Pull-to-refresh is off while a page loads; LoadMoreShowListener turns it back on in both
        // outcomes.
        mSwipeRefreshLayout.setEnabled(false);

        Language language = preferences.getSelectedLanguage();
        String languageID = "" + language.id;
        // Same language and genre encoding as the first page, e.g. no genres give the segment
        // "null".
        String genreIds = language.genres.isEmpty() ? "null" : AppUtils.join(new ArrayList<>(language.genres), ",");

        String url = "https://api.streamapp.example/WebAPI/GetShows_V3/" + preferences.getString("USER_ID") + "/" + preferences.getString("DEVICE_RESOLUTION")
                + "/" + preferences.getString("COUNTRY") + "/" + languageID + "/" + genreIds + "?pageNumber=" + pageNumber;

        AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
        // Assumes an adapter is already set, since load-more is only triggered by the adapter the
        // home list built.
        adapter.showBottomLoader();

        // Uses a new listener object for each page request.
        WebServiceCallAsyncTask backTask = new WebServiceCallAsyncTask(url, mContext, "GET", "", new LoadMoreShowListener(), false);
        backTask.execute();
    }

    @Override
    public void onItemClicked(View view, int position, Object item) {
        // A tap on a section header or "view all" opens the list screen with the tapped item
        // serialized; any other tap is treated as one episode.
        if (view.getId() == R.id.rlHeaderShow || view.getId() == R.id.txtViewAll) {
            Intent showIntent = new Intent(mContext, Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class);
            showIntent.putExtra("ACTIVITY_TYPE", "VIEWALL");
            Bundle bundle = new Bundle();
            bundle.putSerializable("SHOW_LIST", (Serializable) item);
            showIntent.putExtra("BUNDLE", bundle);
            mContext.startActivity(showIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
        } else {
            try {
                ReturnObject episode = (ReturnObject) item;

                String youTubeUrl = "";
                // The player gets an empty data URI and subtitle, so the show id is the only real
                // input.
                Intent mpdIntent = new Intent(mContext, PlayerActivity.class).setData(Uri.parse(youTubeUrl)).putExtra("SUBTITLE", "").putExtra("SHOW_ID", episode.getShowID());
                mContext.startActivity(mpdIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.right_to_left, R.anim.hold);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one further page of shows to the adapter already on screen instead of building a new
     * one.
     */
    private class LoadMoreShowListener implements WebserviceCallListener {

        @Override
        public void onSuccess(final Object response) {
            // Runs in the thread that calls the listener; unlike the first-page handlers it does
            // not post to the UI thread.
            mSwipeRefreshLayout.setEnabled(true);
            AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
            try {
                WebResponse showResponse = AppUtils.getWebResponseFromObject(HomeActivity.this, response);
                isNextPageExisist = showResponse.getIsNextPageExists();
                pageNumber = showResponse.getNextPageLink();

                // As in the first-page handler, an empty link ends paging.
                if (!TextUtils.isEmpty(pageNumber)) {
                    pageNumber = pageNumber.substring(pageNumber.lastIndexOf("=") + 1, pageNumber.length());
                } else {
                    isNextPageExisist = false;
                }
                LinkedHashMap<String, ArrayList<ReturnObject>> loadMoreShowTypeMap = new LinkedHashMap<>();

                // As in the first-page handler, a missing list is an empty page.
                ArrayList<ReturnObject> listOfReturnObject = showResponse.getReturnObject();
                if (listOfReturnObject == null)
                    listOfReturnObject = new ArrayList<>(0);
                // Groups the page by show type the same way as addToListView, in a separate map
                // that addToDataSet merges into the adapter.
                for (int i = 0; i < listOfReturnObject.size(); i++) {
                    addValue(loadMoreShowTypeMap, listOfReturnObject.get(i).getShowType(), listOfReturnObject.get(i));
                }
                adapter.addToDataSet(loadMoreShowTypeMap);
                // Updated after the data is added, so the adapter knows whether to request the
                // next page.
                adapter.setNextPageExist(isNextPageExisist);

            } catch (EPICException e) {
                e.printStackTrace();
                // On a parse error the loader row is removed but the next-page flag is left as it
                // was.
                adapter.removeBottomLoader();
            }
        }

        @Override
        public void onFailure(Object error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setEnabled(true);
                    AdapterRVHome adapter = (AdapterRVHome) rvHomeScreen.getAdapter();
                    // A failed page ends paging: the flag goes false and the adapter is told no
                    // more pages exist.
                    isNextPageExisist = false;
                    adapter.removeBottomLoader();
                    adapter.setNextPageExist(isNextPageExisist);
                }
            });

        }
    }
}
