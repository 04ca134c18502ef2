/*
 * Shows a movie's synopsis screen inside the player: its description, cast and information groups,
 * recommended titles, and buttons for sharing, favourite, view later and offline download. The
 * show record arrives as a serialized argument and is read in onCreate. onViewCreated then binds
 * views, fills them from that record and sets up the share helpers, in that order. Favourite and
 * view-later clicks post to a web API and flip local flags only after a reply. A download click
 * checks local records and the user's entitlement, possibly through a validation activity whose
 * result comes back via onActivityResult. It then fetches a quality manifest, offers three quality
 * choices and a network choice, and hands the chosen file to the download helper, while a
 * broadcast receiver marks stored download records successful when the system download manager
 * reports completion.
 */
package com.meldero.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.meldero.EPICApplication;
import com.meldero.R;
import com.meldero.activities.SynopsisSearchActivity;
import com.meldero.activities.ValidateTVODDialog;
import com.meldero.activities.ValidateVideoSubscriptionDialog;
import com.meldero.adapters.ShowVideoAdapter;
import com.meldero.adapters.moviedetails.AdapterRVExpandLayout;
import com.meldero.asyncTasks.WebServiceCallAsyncTask;
import com.meldero.base.BaseDialogFragment;
import com.meldero.component.ExpandableTextView;
import com.meldero.component.RVItemClickListener;
import com.meldero.dao.AssetFile;
import com.meldero.dao.DownloadDetails;
import com.meldero.dao.DownloadQualityDetails;
import com.meldero.dao.ReturnObject;
import com.meldero.database.DatabaseHelper;
import com.meldero.exception.EPICException;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.helper.FBHelper;
import com.meldero.helper.ParseResponse;
import com.meldero.helper.PushNotificationRegistartionHelper;
import com.meldero.helper.TwitterHelper;
import com.meldero.helper.WhatsappEmailHelper;
import com.meldero.lib.TwoWayView;
import com.meldero.listeners.VideoQualityListener;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.model.AbsGroup;
import com.meldero.model.CastCrew;
import com.meldero.model.Header;
import com.meldero.model.MovieDetails;
import com.meldero.model.MovieInformation;
import com.meldero.utils.DownloadHelper;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;
import com.meldero.utils.QualityChoiceDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.XML;

public class SynopsisFragment extends Fragment implements View.OnClickListener, RVItemClickListener<Header> {
    /**
     * Request code used when the subscription validation activity is started for a download;
     * onActivityResult matches it to resume the download flow.
     */
    public static final int DOWNLOAD_REQUEST_CHECK_SUBSCRIPTION = 2222;
    /**
     * Request code for the pay-per-title validation activity started for a download; it is handled
     * the same way as the subscription code.
     */
    public static final int DOWNLOAD_REQUEST_CHECK_TVOD = 2223;
    /**
     * Bundle key under which newInstance stores the show record and onCreate reads it back.
     */
    public static final String RETURN_OBJECT_KEY = "KEY_OBJECT";
    /**
     * Asset entries parsed from the quality manifest; the quality listener indexes into this list,
     * so it must be filled by downloadQualityXML before the dialog can report a choice.
     */
    ArrayList<AssetFile> alAssetFiles;
    private TwoWayView recommendedVideoList;
    private View rootLayout;
    private CallbackManager facebookCallbackManager;
    /**
     * Whole parsed quality manifest; it is kept after the dialog labels are built from it.
     */
    DownloadQualityDetails downloadQualityDetails;
    private ReturnObject showDetail;
    private Context mContext;
    ImageView imgDownload;
    private PlayerActivity.FragmentInteractionListener fragmentInteractionListener;
    private View recommendedVideoHolder;
    private RecyclerView recyclerView;
    private TwitterHelper twitterHelper;
    private ExpandableTextView txtvwShowMoreSynopsis;
    ShareDialog shareDialog;
    private AppCompatImageView imgViewLater;
    private AppCompatImageView favIcon;
    private EPICPreferences preferences;
    /**
     * Listens for system download-complete broadcasts and, for a successful download, sets the
     * matching local record's status to successful. Downloads that finish with any other status
     * leave their record unchanged.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            String action = intent.getAction();

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager.Query query = new DownloadManager.Query();
                // A missing download-id extra falls back to 0 here, which matches no real
                // download, so the cursor comes back empty and nothing is updated.
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                DownloadManager mgr = (DownloadManager) ctxt
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = mgr.query(query);
                if (c.moveToFirst()) {
                    if (c.getCount() > 0) {
                        int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            DownloadDetails downloadDetails = new DownloadDetails();

                            // The stored record is looked up by the download manager's id, not by
                            // show id, so only downloads that were recorded locally when they were
                            // queued get updated.
                            DownloadDetails downloadDetailsObj = downloadDetails.getByDownloadId(DatabaseHelper.getInstance(ctxt),
                                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                            // A completed download with no local record is ignored.
                            if(downloadDetailsObj != null){
                                downloadDetailsObj.setDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
                                downloadDetailsObj.insertOrUpdate(DatabaseHelper.getInstance(ctxt), downloadDetailsObj);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Local mirrors of the favourite and view-later state. They start from the movie details in
     * setValues, are sent as the last URL segment of each toggle request, and flip only after a
     * successful reply.
     */
    private boolean isViewLater = false, isFav = false;

    /**
     * Passes the show record through the fragment's arguments rather than a field, so the platform
     * can restore it when it re-creates the fragment; onCreate reads it back.
     */
    public static SynopsisFragment newInstance(ReturnObject showDetail) {
        final Bundle args = new Bundle();
        args.putSerializable(SynopsisFragment.RETURN_OBJECT_KEY, showDetail);
        final SynopsisFragment fragment = new SynopsisFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Optional listener; recommended-title clicks are dropped while it is null.
     */
    public void setFragmentInteractionListener(PlayerActivity.FragmentInteractionListener fragmentInteractionListener) {
        this.fragmentInteractionListener = fragmentInteractionListener;
    }

    /**
     * Both onAttach overloads store the context, because older platform versions call only the
     * Activity overload and newer ones call the Context overload.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    /**
     * Restores the show record from the arguments; without newInstance's bundle, showDetail stays
     * null and onViewCreated will fail on it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            showDetail = (ReturnObject) args.getSerializable(RETURN_OBJECT_KEY);
        }
        EPICApplication.getInstance().trackScreenView(""+getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_synopsis, container, false);
    }

    /**
     * preferences must be created before any click can reach the login checks, and bindControls
     * must run before setValues because setValues writes into the bound views. init reads the
     * movie details unconditionally, even though setValues is guarded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view;
        this.preferences = new EPICPreferences(mContext);
        bindControls();
        if (showDetail.getMovieDetails() != null) {
            setValues(showDetail);
        }

        init();
    }

    /**
     * Registers for download-complete broadcasts whenever the fragment becomes visible, so
     * completed downloads can update their stored records.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, so the call is wrapped and
     * the exception is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(onComplete);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the Facebook callback manager that is shared by the share dialog below, by FBHelper
     * in onClick and by onActivityResult. It must exist before any of those run.
     */
    private void init() {
        facebookCallbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(getActivity());

        shareDialog.registerCallback(
                facebookCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d("HelloFacebook", "Success!");

                        // The success dialog uses the attached context; the cancel callback below
                        // does nothing.
                        EPICUtils.showDialog(mContext, "Movie shared on Facebook successfully", false);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
                        String alertMessage = error.getMessage();

                        EPICUtils.showDialog(mContext, alertMessage, false);
                    }
                }
        );

        // The Twitter helper is prepared with the title and the deep-link short URL; onClick later
        // passes the same values again when logging in.
        String deepLinkShortUrl = showDetail.getMovieDetails().getDeepLinkShortURL();
        twitterHelper = new TwitterHelper(mContext, showDetail.getMovieDetails().getName(), deepLinkShortUrl);
        twitterHelper.init();
    }

    /**
     * Looks up every control, attaches this fragment as the click handler for the action icons,
     * and picks the initial download icon from the local download records.
     */
    private void bindControls() {
        recommendedVideoList = (TwoWayView) rootLayout.findViewById(R.id.recommendedVideoList);
        recommendedVideoHolder = rootLayout.findViewById(R.id.recommendedVideoHolder);

        txtvwShowMoreSynopsis = (ExpandableTextView) rootLayout.findViewById(R.id.expandableTextVIew);
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.rvExpandableView);
        imgViewLater = (AppCompatImageView) rootLayout.findViewById(R.id.imgViewLater);
        favIcon = (AppCompatImageView) rootLayout.findViewById(R.id.imgFav);
        imgDownload = (ImageView) rootLayout.findViewById(R.id.imgDownload);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        FontUtils.setCustomFont(rootLayout, mContext.getAssets());

        favIcon.setOnClickListener(this);
        imgViewLater.setOnClickListener(this);
        imgDownload.setOnClickListener(this);

        rootLayout.findViewById(R.id.imgFB).setOnClickListener(this);
        rootLayout.findViewById(R.id.imgTwitter).setOnClickListener(this);
        rootLayout.findViewById(R.id.imgWhatsapp).setOnClickListener(this);
        rootLayout.findViewById(R.id.imgEmail).setOnClickListener(this);

        // Reads the local download table by show id, so the icon reflects files already fetched on
        // this device.
        DownloadDetails downloadDetails = new DownloadDetails();
        boolean isAlreadyDownloaded = downloadDetails.checkIfAlreadyDownloaded(DatabaseHelper.getInstance(getActivity()), showDetail.getMovieDetails().getShowID());


        // The active download icon is shown only when offline download is allowed and not already
        // done; every other case shows the disabled icon. The click listener is attached in all
        // cases and onClick repeats these checks.
        if(showDetail.getMovieDetails().isOfflineDownload()) {
            if (isAlreadyDownloaded) {
                imgDownload.setImageResource(R.drawable.no_download_ic);
            } else {
                imgDownload.setImageResource(R.drawable.download_ic);
            }
        }else{
            imgDownload.setImageResource(R.drawable.no_download_ic);

        }
    }

    /**
     * Fills the synopsis views from a show record: favourite and view-later state, description,
     * the two expandable groups and the recommended list. The bound views must already exist.
     */
    public void setValues(ReturnObject object) {
        MovieDetails details = object.getMovieDetails();
        // Values above zero count as set; the flags are only raised here, never cleared, because
        // they start as false.
        if(details.isFavourite()>0) {
            favIcon.setImageResource(R.drawable.favorite_ic_sel);
            isFav=true;
        }

        if(details.getIsViewLater()>0){
            imgViewLater.setImageResource(R.drawable.view_later_selected);
            isViewLater = true;
        }

        txtvwShowMoreSynopsis.setText(details.getDescription());

        // A YouTube-hosted stream is marked not downloadable, and the icon is also disabled so
        // onClick never runs for it.
        String streamUrl = getUrlFromShowDetails(object);

        if(streamUrl!=null && streamUrl.contains("youtu")){
            imgDownload.setImageResource(R.drawable.no_download_ic);
            imgDownload.setEnabled(false);
        }

        Map<String, ArrayList<Header>> castCrewMap = object.getCastCrew();

        Map<String, String> movieInformationMap = object.getMovieInformation();

        // Exactly two groups are added below, cast and crew first, then movie information.
        ArrayList<AbsGroup> listOfGroups = new ArrayList<>(2);

        // Empty cast lists are removed from the record's own map through the iterator, avoiding a
        // ConcurrentModificationException. Non-empty lists are sorted by name in place, for
        // example "Zoe", "Adam" becomes "Adam", "Zoe".
        Iterator<Map.Entry<String, ArrayList<Header>>> castIterator = castCrewMap.entrySet().iterator();
        Comparator<Header> headerComparator = new Comparator<Header>() {
            @Override
            public int compare(Header lhs, Header rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        };


        while (castIterator.hasNext()){
            Map.Entry<String, ArrayList<Header>> entry = castIterator.next();
            if(entry.getValue().isEmpty()) {
                castIterator.remove();
            }else{
                Collections.sort(entry.getValue(), headerComparator);
            }
        }

        // Information entries with null or empty values are removed so the group shows only filled
        // rows.
        Iterator<Map.Entry<String, String>> movieInfoIterator = movieInformationMap.entrySet().iterator();
        while (movieInfoIterator.hasNext()){
            Map.Entry<String, String> entry = movieInfoIterator.next();
            if(TextUtils.isEmpty(entry.getValue())) {
                movieInfoIterator.remove();
            }
        }


        // Copying into TreeMaps orders the group keys alphabetically, for example a role
        // "Director" before "Writer", whatever order the response had.
        CastCrew castCrew = new CastCrew(new TreeMap<String, ArrayList<Header>>(castCrewMap));
        MovieInformation information = new MovieInformation(new TreeMap<String, String>(movieInformationMap));
        listOfGroups.add(castCrew);
        listOfGroups.add(information);

        // Header clicks in either group come back to this fragment's onItemClicked, which opens
        // the search screen.
        AdapterRVExpandLayout adapter = new AdapterRVExpandLayout(listOfGroups, mContext);
        adapter.setHasStableIds(true);
        adapter.setHeaderClickListener(this);
        recyclerView.setAdapter(adapter);
        // Change animations are switched off, presumably to keep rows from flashing when the
        // adapter updates them.
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        // The recommended section is shown only when the list has at least one entry; otherwise
        // the holder keeps its layout visibility.
        ArrayList<ReturnObject> listOfRecommendedMovie = object.getListOfRecommendedMovie();
        if (listOfRecommendedMovie != null && listOfRecommendedMovie.size() > 0) {
            recommendedVideoHolder.setVisibility(View.VISIBLE);
            ((TextView) rootLayout.findViewById(R.id.txtHeadingFiction)).setText("Recommended Movies");
            ShowVideoAdapter mShowFictionVideoAdapter = new ShowVideoAdapter(mContext, listOfRecommendedMovie, true);
            mShowFictionVideoAdapter.setRvItemClickListener(new RVItemClickListener<ReturnObject>() {
                @Override
                public void onItemClicked(View view, int position, ReturnObject object) {
                    if(fragmentInteractionListener != null){
                        int showID = 0;
                        if(object.getShowID() != null && object.getShowID() > 0){
                            showID = object.getShowID();
                        }else if(object.getMovieDetails().getShowID() > 0){
                            showID = object.getMovieDetails().getShowID();
                        }

                        // When both ids are zero or less, the click is ignored.
                        if(showID > 0){
                            fragmentInteractionListener.onFragmentInteraction(showID);

                        }
                    }
                }
            });
            recommendedVideoList.setAdapter(mShowFictionVideoAdapter);
        }
    }

    /**
     * Routes the action icons. Share buttons need a preview image URL, while favourite, view later
     * and download work without one. The login checks here treat a user id of "0" as a guest.
     */
    @Override
    public void onClick(View v) {
        String imgUrl = showDetail.getMovieDetails().getPreviewImageUrl();
        // For example, with an empty preview URL a Facebook tap returns here, but a favourite tap
        // continues to the switch.
        if (TextUtils.isEmpty(imgUrl) && v.getId() != R.id.imgFav && v.getId() != R.id.imgViewLater && v.getId() != R.id.imgDownload)
            return;

        switch (v.getId()) {
            case R.id.imgFB:
                EPICApplication.getInstance().trackEvent("Synopsis-FB Sharing", "Synopsis-FB Sharing", "Synopsis-FB Sharing");
                String fbUrl = showDetail.getMovieDetails().getDeepLinkShortURL();
                // Sharing is skipped silently when no deep link exists.
                if(!TextUtils.isEmpty(fbUrl)) {
                    FBHelper fbHelper = new FBHelper(this.mContext, facebookCallbackManager);
                    fbHelper.shareOnFB(fbUrl, showDetail);
                }
                break;

            case R.id.imgTwitter:
                EPICApplication.getInstance().trackEvent("Synopsis-Twitter Sharing", "Synopsis-Twitter Sharing", "Synopsis-Twitter Sharing");
                String twUrl = showDetail.getMovieDetails().getDeepLinkShortURL();
                twitterHelper.loginToTwitter(showDetail.getMovieDetails().getName(), twUrl);

                break;

            case R.id.imgWhatsapp:
                EPICApplication.getInstance().trackEvent("Synopsis-Whats App Sharing", "Synopsis-Whats App Sharing", "Synopsis-Whats App Sharing");
                String whatsAppUrl = showDetail.getMovieDetails().getDeepLinkShortURL();
                WhatsappEmailHelper whatsappEmailHelper = new WhatsappEmailHelper(mContext, showDetail);
                whatsappEmailHelper.shareOnWhatsApp(whatsAppUrl);

                break;

            case R.id.imgEmail:
                EPICApplication.getInstance().trackEvent("Synopsis-Email Sharing", "Synopsis-Email Sharing", "Synopsis-Email Sharing");
                String emailUrl = showDetail.getMovieDetails().getDeepLinkShortURL();
                WhatsappEmailHelper emailHelper = new WhatsappEmailHelper(mContext, showDetail);
                emailHelper.shareOnEmail(emailUrl);

                break;
            case R.id.imgFav:
                EPICApplication.getInstance().trackEvent("Synopsis-Favourites", "Synopsis-Favourites", "Synopsis-Favourites");
                // A guest gets a toast instead of the request. Signed-in users send the show id,
                // and the current favourite flag is appended by the request method.
                if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                    EPICUtils.showToast(mContext, getString(R.string.not_login));
                } else {
                    callWebserviceForAddToFavList(showDetail.getMovieDetails().getShowID() + "");
                }
                break;
            case R.id.imgViewLater:
                EPICApplication.getInstance().trackEvent("Synopsis-View Later", "Synopsis-View Later", "Synopsis-View Later");
                if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                    EPICUtils.showToast(mContext, getString(R.string.not_login_view_later));
                } else {
                    callWebserviceForAddUpdateUserViewLaterList(showDetail.getMovieDetails().getShowID() + "");
                }
                break;
            case R.id.imgDownload:
                EPICApplication.getInstance().trackEvent("Synopsis-Image Download", "Synopsis-Image Download", "Synopsis-Image Download");
                // Download steps in order: offline allowed, not already stored locally, user
                // signed in, then entitlement checks. Each failed step ends with a toast.
                if (showDetail.getMovieDetails().isOfflineDownload()) {
                    DownloadDetails downloadDetails = new DownloadDetails();
                    boolean isAlreadyDownloaded = downloadDetails.checkIfAlreadyDownloaded(DatabaseHelper.getInstance(this.getActivity()), showDetail.getMovieDetails().getShowID());

                    if (isAlreadyDownloaded) {
                        EPICUtils.showToast(this.getActivity(), "This movie is already downloaded");
                    } else {
                        if (preferences.getString("USER_ID").equalsIgnoreCase("0")) {
                            EPICUtils.showToast(mContext, getString(R.string.not_login_downoad));
                        } else {
                            verifyUserForSubscriptions();
                        }
                    }
                } else {
                    EPICUtils.showToast(this.getActivity(), "This movie is not available to download");
                }
                break;

            default:
                break;
        }
    }




    /**
     * Turns the dialog's chosen row into an asset name from alAssetFiles and starts the
     * network-choice dialog for it.
     */
    private class VideoQualitySelectionListener implements VideoQualityListener {
        @Override
        public void onVideoQualitySelected(int selectedIndex) {
            DownloadHelper downloadHelper = new DownloadHelper(mContext);

            String selectedQualityLink = "";

            // Options 0, 1 and 2 map to the high, medium and low asset files shown in the dialog
            switch (selectedIndex){
                case 0:
                    selectedQualityLink = alAssetFiles.get(0).getName();
                    break;
                case 1:
                    selectedQualityLink = alAssetFiles.get(3).getName();
                    break;
                case 2:
                    selectedQualityLink = alAssetFiles.get(7).getName();
                    break;
                default:
                    selectedQualityLink = alAssetFiles.get(selectedIndex).getName();
            }

            downloadMovie(selectedQualityLink);
        }
    }


    /**
     * The dialog reports the user's pick to a new VideoQualitySelectionListener.
     */
    private void showQualityDialog(String[] arrQuality) {
        new QualityChoiceDialog(this.getActivity(), arrQuality, new VideoQualitySelectionListener());
    }

    /**
     * Sends a favourite toggle carrying the current isFav flag. Here, unlike onClick, only an
     * empty user id counts as signed out.
     */
    private void callWebserviceForAddToFavList(String episodeID) {
        if (!preferences.getString("USER_ID").isEmpty()) {
            String url = "https://webapi.example/PMMWebAPI/AddUpdateUserWatchList/";

            // For example, user "15", show 300 and isFav false give the path segments
            // "15/300/false"; after a reply the flag becomes true.
            url = url + preferences.getString("USER_ID") + "/" + episodeID + "/" + (isFav ? "true" : "false");
            WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "POST", "", addToFavListCallListener, true);
            asyncTask.execute();
        } else {
            EPICUtils.showToast(mContext, mContext.getString(R.string.not_login));
        }
    }

    /**
     * Same pattern as the favourite request, for the view-later list, with isViewLater as the last
     * segment.
     */
    private void callWebserviceForAddUpdateUserViewLaterList(String episodeID) {

        if (!preferences.getString("USER_ID").isEmpty()) {

            String url = "https://webapi.example/PMMWebAPI/AddUpdateUserViewLaterList/";

            url = url + preferences.getString("USER_ID") + "/" + episodeID + "/" + (isViewLater ? "true" : "false");
            WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "POST", "", addToViewLaterCallListener, true);
            asyncTask.execute();
        } else {
            EPICUtils.showToast(mContext, mContext.getString(R.string.not_login));
        }
    }


    /**
     * Either validation request, when its result code is 998 or 997, resumes the download by
     * fetching the quality manifest. All other results go to the Twitter helper and the Facebook
     * callback manager, each guarded so one failure does not skip the other.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(((requestCode == DOWNLOAD_REQUEST_CHECK_TVOD || requestCode == DOWNLOAD_REQUEST_CHECK_SUBSCRIPTION) && (resultCode == 998 || resultCode == 997))){
            downloadQualityXML(showDetail.getMovieDetails().getMediaURL());
        }else {
            try {
                twitterHelper.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The superclass call runs for every result, including the download ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a recently-viewed entry with a fixed "false" segment. Guests with id "0" are skipped,
     * and replies are parsed without a toast.
     */
    private void callWebserviceForAddToRecentlyViewList(String episodeID) {
        if (!preferences.getString("USER_ID").equalsIgnoreCase("0")) {
            String url = "https://webapi.example/PMMWebAPI/AddUpdateRecentlyViewed/";

            url = url + preferences.getString("USER_ID") + "/" + episodeID + "/" + "false";

            WebServiceCallAsyncTask asyncTask = new WebServiceCallAsyncTask(url, mContext, "POST", "", addToRecentlyViewListCallListener, false);
            asyncTask.execute();
        }
    }

    /**
     * Opens the search screen for a tapped cast or information header. The header is passed as
     * JSON under "Header Info" and started from the host activity with
     * PlayerActivity.REQUEST_SHOW_ID, so the result reaches the activity.
     */
    @Override
    public void onItemClicked(View view, int position, Header object) {
        EPICApplication.getInstance().trackEvent("Synopsis-Item Click", "Synopsis-Item Click", "Synopsis-Item Click");
        Activity activity = getActivity();
        final Intent searchIntent = new Intent(activity, SynopsisSearchActivity.class);
        searchIntent.putExtra("Header Info", new Gson().toJson(object));
        activity.startActivityForResult(searchIntent, PlayerActivity.REQUEST_SHOW_ID);
        activity.overridePendingTransition(R.anim.right_to_left, R.anim.hold);
    }

    /**
     * Parses the recently-viewed reply without showing its message; only a failure shows a toast.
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


    /**
     * On a reply with a message, shows it, re-registers push notifications and flips the favourite
     * flag. A null message leaves the flag unchanged.
     */
    WebserviceCallListener addToFavListCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                final String response = ParseResponse.getResponseMessage(object, mContext);
                if (response != null) {

                    EPICUtils.showToast(mContext, response);
                    PushNotificationRegistartionHelper pushNotificationregHelper = new PushNotificationRegistartionHelper(mContext);
                    pushNotificationregHelper.registerPushNotification();

                    // The flag and icon change is posted to the main looper, so it runs on the UI
                    // thread whatever thread the callback arrives on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            isFav = !isFav;
                            if(isFav){
                                favIcon.setImageResource(R.drawable.favorite_ic_sel);
                            }else{
                                favIcon.setImageResource(R.drawable.favorite_ic);
                            }
                            favIcon.invalidate();
                        }
                    });

                }
            } catch (EPICException e) {
                e.printStackTrace();
            }
        }
        // On failure the flag is left as it was and the icon is redrawn from it, so the icon keeps
        // the last confirmed state.
        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    if(isFav){
                        favIcon.setImageResource(R.drawable.favorite_ic_sel);
                    }else{
                        favIcon.setImageResource(R.drawable.favorite_ic);
                    }
                    favIcon.invalidate();
                }
            });
        }
    };

    /**
     * Same pattern as the favourite listener, applied to the view-later flag and icon.
     */
    WebserviceCallListener addToViewLaterCallListener = new WebserviceCallListener() {
        @Override
        public void onSuccess(Object object) {
            try {
                final String response = ParseResponse.getResponseMessage(object, mContext);
                if (response != null) {
                    EPICUtils.showToast(mContext, response);
                    PushNotificationRegistartionHelper pushNotificationregHelper = new PushNotificationRegistartionHelper(mContext);
                    pushNotificationregHelper.registerPushNotification();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The view-later flag flips only here and only after a reply with a
                            // message. The next request will send the new value.
                            isViewLater = !isViewLater;
                            if(isViewLater){
                                imgViewLater.setImageResource(R.drawable.view_later_selected);
                            }else{
                                imgViewLater.setImageResource(R.drawable.view_later);
                            }
                            imgViewLater.invalidate();
                        }
                    });

                }
            } catch (EPICException e) {
                e.printStackTrace();
            }
        }

        // A failure redraws the view-later icon from the unchanged flag.
        @Override
        public void onFailure(Object object) {
            EPICUtils.showToast(mContext, object.toString());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(isViewLater){
                        imgViewLater.setImageResource(R.drawable.view_later_selected);
                    }else{
                        imgViewLater.setImageResource(R.drawable.view_later);
                    }
                    imgViewLater.invalidate();
                }
            });
        }
    };

    /**
     * Fetches the XML quality manifest next to the stream, builds three labelled choices and opens
     * the quality dialog. Any parse or indexing error is logged and no dialog appears.
     */
    private void downloadQualityXML(String qualityUrl){
        // For example, ".../film.ism/manifest(format=m3u8-aapl)" becomes ".../film_manifest.xml".
        // A URL without that suffix is requested unchanged.
        qualityUrl = qualityUrl.replace(".ism/manifest(format=m3u8-aapl)","_manifest.xml");
        WebserviceCallListener webserviceCallListener = new WebserviceCallListener() {
            @Override
            public void onSuccess(Object object) {
                try {

                    Log.i("quality xml",""+object);

                    JSONObject jsonObj = null;
                    try {
                        // The XML is turned into a JSON object so Gson can map it onto
                        // DownloadQualityDetails.
                        jsonObj = XML.toJSONObject((String)object);

                        Gson gson = new Gson();

                        downloadQualityDetails = gson.fromJson(jsonObj.toString(),DownloadQualityDetails.class);

                        downloadQualityDetails.getAssetFiles().getAssetFile().size();

                        // Stored for VideoQualitySelectionListener, which reads entries 0, 3 and 7
                        // from this same list.
                        alAssetFiles = downloadQualityDetails.getAssetFiles().getAssetFile();

                        // The labels need at least eight asset entries; a shorter list throws
                        // inside this try and is only logged.
                        String[] arrQuality = new String[3];

                        AssetFile assetFile = downloadQualityDetails.getAssetFiles().getAssetFile().get(0);
                        int heightHigh = assetFile.getVideoTracks().getVideoTrack().getHeight();
                        String strHigh = heightHigh+"p";

                        // The byte size is divided by this constant and shown with a GB label. For
                        // example, a size equal to twice the divisor shows as "2.0GB".
                        float size = downloadQualityDetails.getAssetFiles().getAssetFile().get(0).getSize()/1.0734718E9f;

                        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        // Formatting with US symbols keeps a dot as the decimal separator, so
                        // Float.valueOf can parse the rounded text on any device locale. "#.##"
                        // keeps at most two decimals.
                        size = Float.valueOf(twoDForm.format(size));
                        strHigh = "High - "+strHigh+"  ("+size+"GB)";

                        arrQuality[0] = strHigh;


                        AssetFile assetFileMedium = downloadQualityDetails.getAssetFiles().getAssetFile().get(3);
                        int heightMedium = assetFileMedium.getVideoTracks().getVideoTrack().getHeight();
                        String strMedium = heightMedium+"p";

                        size = downloadQualityDetails.getAssetFiles().getAssetFile().get(3).getSize()/1.0734718E9f;
                        twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        size = Float.valueOf(twoDForm.format(size));
                        strMedium = "Medium - "+strMedium+"  ("+size+"GB)";

                        arrQuality[1] = strMedium;


                        AssetFile assetFileLow = downloadQualityDetails.getAssetFiles().getAssetFile().get(7);
                        int heightLow = assetFileLow.getVideoTracks().getVideoTrack().getHeight();
                        String strLow = heightLow+"p";

                        size = downloadQualityDetails.getAssetFiles().getAssetFile().get(7).getSize()/1.0734718E9f;
                        twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        size = Float.valueOf(twoDForm.format(size));
                        strLow = "Low - "+strLow+"  ("+size+"GB)";

                        arrQuality[2] = strLow;

                        // Only reached when all three labels were built.
                        showQualityDialog(arrQuality);

                    } catch(Exception e) {
                        Log.e("JSON exception", e.getMessage());
                        e.printStackTrace();
                    }
                    Log.d("XML",(String)object);
                    Log.d("JSON", jsonObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object object) {
                EPICUtils.showToast(SynopsisFragment.this.getActivity(), object.toString());
            }
        };
        // The manifest is requested with GET and no body; replies arrive in the listener above.
        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask(qualityUrl,this.getActivity(), "GET", "", webserviceCallListener, true);
        webServiceCallAsyncTask.execute();
    }

    /**
     * Posts a JSON body with the ShowId and UserID keys to the download log endpoint, with no
     * listener, so the reply is ignored.
     */
    private void postMovieLog(MovieDetails movieDetails, boolean isDownloadonWifiOnly){
        HashMap<Object, Object> data = new HashMap<>();
        String userId = preferences.getString("USER_ID");
        data.put("ShowId", movieDetails.getShowID());
        data.put("UserID", userId);
        Gson gson = new Gson();
        String movieLogJson = gson.toJson(data);
        String url = "https://webapi.example/PMMWebAPI/MovieLogDownload/";
        WebServiceCallAsyncTask webServiceCallAsyncTask = new WebServiceCallAsyncTask(url, this.getActivity(), "POST", movieLogJson, null, false);
        webServiceCallAsyncTask.execute();
    }

    /**
     * Prefers the record's top-level media URL, then the movie details' URL, and returns an empty
     * string when both are empty.
     */
    private String getUrlFromShowDetails(ReturnObject showDetail){
        return !TextUtils.isEmpty(showDetail.getMediaURL())? showDetail.getMediaURL() :
                !TextUtils.isEmpty(showDetail.getMovieDetails().getMediaURL()) ?  showDetail.getMovieDetails().getMediaURL() : "";
    }

    /**
     * Decides how a download is authorised: pay-per-title titles go to their validation activity,
     * and other titles either fetch qualities directly or go to subscription validation. Nothing
     * happens when the movie details are null.
     */
    private void verifyUserForSubscriptions() {

        MovieDetails movieDetails = showDetail.getMovieDetails();
        if (movieDetails != null) {
            if (movieDetails.isTVOD()) {
                // Check for TVOD Validations
                showTVODValidationDialog();
            }
            else if (  !showDetail.getMovieDetails().isTVOD() && !showDetail.getMovieDetails().getIsPaid() && showDetail.getMovieDetails().getTransactionExpiryDate() != null) {
                // Reached for titles that are neither pay-per-title nor paid and have an expiry
                // date; these skip validation and fetch the manifest now.
                downloadQualityXML(showDetail.getMovieDetails().getMediaURL());
            }

            else {

                // Every remaining case needs the subscription check; its result returns through
                // onActivityResult.
                showVideoSubscriptionDialog();
            }

        }
    }

    /**
     * Passes the show record and a download flag. The activity is started from the host activity
     * with DOWNLOAD_REQUEST_CHECK_TVOD.
     */
    private void showTVODValidationDialog() {
        Intent episodeGuidIntent = new Intent(mContext, ValidateTVODDialog.class);
        episodeGuidIntent.putExtra("SHOW_DETAILS", showDetail);
        episodeGuidIntent.putExtra("Is Download", true);
        getActivity().startActivityForResult(episodeGuidIntent, DOWNLOAD_REQUEST_CHECK_TVOD);
    }

    /**
     * Same as the TVOD path but with the subscription validation activity and
     * DOWNLOAD_REQUEST_CHECK_SUBSCRIPTION.
     */
    private void showVideoSubscriptionDialog() {
        Intent episodeGuidIntent = new Intent(mContext, ValidateVideoSubscriptionDialog.class);
        episodeGuidIntent.putExtra("SHOW_DETAILS", showDetail);
        episodeGuidIntent.putExtra("Is Download", true);
        getActivity().startActivityForResult(episodeGuidIntent, DOWNLOAD_REQUEST_CHECK_SUBSCRIPTION);
    }

    private void verifyMemorySize(AssetFile fileToCheck, String qualityName){
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        StatFs stat = new StatFs(path.getPath());
        long available = stat.getAvailableBytes();
        if(available>fileToCheck.getSize()){
        }
    }

    /**
     * Asks whether to download over Wi-Fi only, then queues the chosen asset. The dialog cannot be
     * cancelled, so the user must pick one of its buttons.
     */
    private void downloadMovie(final String qualityName){
        final WifiOrMobileSelectionFragment chooserDialogFragment = WifiOrMobileSelectionFragment.newInstance();
        chooserDialogFragment.setCancelable(false);
        chooserDialogFragment.setDismissCallback(new BaseDialogFragment.DialogFragmentDismissCallback() {
            @Override
            public void positiveButtonClick(Object object) {
                String selection = (String) object;

                boolean isWifiOnly = false;
                // Any selection other than the Wi-Fi-only key is treated as allowing mobile data.
                if (selection.equalsIgnoreCase(WifiOrMobileSelectionFragment.KEY_DOWNLOAD_WIFI_ONLY)) {
                    isWifiOnly = true;
                }

                DownloadHelper downloadHelper = new DownloadHelper(mContext);
                // After the download is queued, the movie log is posted and the icon switches to
                // the disabled image; choosing the negative button does none of these.
                downloadHelper.downloadFile(showDetail, qualityName, isWifiOnly);

                postMovieLog(showDetail.getMovieDetails(), isWifiOnly);
                imgDownload.setImageResource(R.drawable.no_download_ic);
            }

            @Override
            public void negativeButtonClick(Object object) {

            }
        });
        // The cast to AppCompatActivity needs the host to be one, since the support fragment
        // manager is used for the dialog.
        chooserDialogFragment.show(((AppCompatActivity)getActivity()).getSupportFragmentManager(), "");
    }
}
