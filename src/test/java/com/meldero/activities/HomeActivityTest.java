/*
 * Tests the home screen end to end with Host. The location alert decides whether the feed's
 * country comes from a geocoded position or from the default, and the feed then loads from web
 * calls whose rows the tests read back. Preferences set before start choose which feed and badges
 * appear: user id, selected language, a stored GPS country and a test-owned subscription. Helpers
 * open home with the alert refused, scroll the RecyclerView row by row to name each row, and open
 * menu entries while checking that the sliding layer moves. Many steps wait on Host because the
 * feed, banner and paging calls finish on background threads.
 */
package com.meldero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Purchase;
import com.meldero.Host;
import com.meldero.R;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.model.Genre;
import com.meldero.model.Language;
import com.meldero.services.DownloadNotificationService;
import com.meldero.utils.EPICPreferences;
import com.meldero.ws.EPICWS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * The home screen: the feed and its country, refresh and paging, opening shows and rows, leaving
 * the app, and the header and sliding menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final EPICPreferences prefs = new EPICPreferences(app);

    /** The device's geocoder: these coordinates are in the United States. */
    @Implements(Geocoder.class)
    public static class UsGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setCountryName("United States");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void newUser() {
        // Runs before each test, so every test starts with the guest id "0"; tests that need a
        // signed-in user overwrite it afterwards.
        prefs.storeData("USER_ID", "0");
    }

    /** Home as a new user opens it, with no location: the location alert answered No. */
    private HomeActivity openHome() {
        // No refuses the location alert, so home uses its default country; the wait ends once a
        // show from that feed is on screen.
        HomeActivity home = host.start(new Intent(app, HomeActivity.class));
        host.click("No");
        host.waitUntil(() -> host.screen().contains("Paper Boats"));
        return home;
    }

    private RecyclerView feed() {
        return (RecyclerView) host.view("rvHomeScreen");
    }

    /** The feed's rows as the user scrolls through them: the banner, row titles, the page loader. */
    private List<String> rows() {
        // Each position is scrolled to and settled so the RecyclerView binds it, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. A row with
        // a heading gives its text and a row with a slider is the banner; any other row is named
        // "loader", so a new row type would also show up as "loader".
        RecyclerView feed = feed();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            host.settle();
            View row = feed.findViewHolderForAdapterPosition(i).itemView;
            TextView title = row.findViewById(R.id.txtHeadingFiction);
            rows.add(title != null ? title.getText().toString() : row.findViewById(R.id.slider) != null ? "banner" : "loader");
        }
        return rows;
    }

    @Test
    public void feedOfTheDefaultCountryUnderTheBanner() {
        HomeActivity home = host.start(new Intent(app, HomeActivity.class));
        // Without location permission, home first asks the user to enable location.
        assertTrue(host.screen().contains("Please enable location services"));
        host.click("No");
        host.waitUntil(() -> host.screen().contains("Paper Boats"));

        assertEquals("India", prefs.getString("COUNTRY"));
        // (?s) lets .* cross line breaks in the screen dump, so the pattern checks order: the
        // banner's description, then Trending with its two shows, then Play My Movie with its
        // show.
        assertTrue(host.screen(), host.screen().matches("(?s).*#description \"The River\".*"
                + "#txtHeadingFiction \"Trending\".*\"The River\".*\"Morning Raga\".*#txtHeadingFiction \"Play My Movie\".*\"Paper Boats\".*"));
        assertTrue("free shows are marked for a guest", host.view("ivFreeImage").isShown());
        assertFalse(prefs.getBoolean("IS_USER_SUBSCRIBE"));
        // The download notification service is found by class name among the services started
        // while home opened.
        assertTrue(shadowOf(app).getAllStartedServices().toString().contains(DownloadNotificationService.class.getName()));
        assertTrue(home.slidingLayer.isShown());
    }

    @Test
    public void ownedSubscriptionIsRecoveredAndTheUserSeesNoFreeBadges() throws Exception {
        // Registers an account on the test server before the id is stored, so home's calls for
        // user 1 find one.
        new EPICWS().callPostWebService("http://api.example/PMMWebAPI/RegisterUser", "POST",
                "{\"UserEmail\":\"ann@example.com\",\"Password\":\"pw1\",\"DeviceCode\":\"robolectric0001\"}");
        prefs.storeData("USER_ID", "1");
        // The owned-subscription list is a static test hook; finally empties it so later tests do
        // not inherit the purchase.
        IabHelper.setOwnedSubscriptionsForTest(new Purchase("subs", "monthly_autorenewable", "token-1", "GPA.1", "1:1"));
        try {
            openHome();
        } finally {
            IabHelper.setOwnedSubscriptionsForTest();
        }
        assertTrue(prefs.getBoolean("IS_USER_SUBSCRIBE"));
        // The expected level is the product id with its underscore turned into a space and its
        // first letter capitalized.
        assertEquals("Monthly autorenewable", prefs.getString("SUBSCRIPTION_LEVEL"));
        assertFalse(host.screen().contains("ivFreeImage"));
    }

    /** The device knows where it is: in New York. */
    private void locationOn() {
        // Both permissions are granted so home skips the alert and reads the last known GPS fix;
        // UsGeocoder ignores these coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    @Config(shadows = UsGeocoder.class)
    public void locationGivesTheCountryAndComingBackDoesNotReload() {
        locationOn();
        host.start(new Intent(app, HomeActivity.class));
        host.waitUntil(() -> host.screen().contains("Paper Boats"));

        assertFalse(host.screen().contains("enable location"));
        // COUNTRY is kept URL-encoded, with the space as %20, while GPS_COUNTRY holds the plain
        // name.
        assertEquals("United%20States", prefs.getString("COUNTRY"));
        assertEquals("United States", prefs.getString("GPS_COUNTRY"));
        // The adapter is kept and compared by identity after a visit to About us, which shows that
        // returning to home does not build a new feed.
        RecyclerView.Adapter feed = feed().getAdapter();
        host.click("imgMenu");
        host.click("txtAboutUs");
        host.back();
        host.waitFor(1000);
        assertSame(feed, feed().getAdapter());
    }

    @Test
    public void startThatLoadsTwiceLeavesNoProgressShowing() {
        // A country found at an earlier start; this time the geocoder has no answer.
        prefs.storeData("GPS_COUNTRY", "India");
        // This start loads the feed twice; the extra 500 ms after the feed appears lets the later
        // load end before every shown dialog is checked.
        locationOn();
        host.start(new Intent(app, HomeActivity.class));
        host.waitUntil(() -> host.screen().contains("Paper Boats"));
        host.waitFor(500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog is left showing", dialog.isShowing());
        }
    }

    @Test
    public void settingsRefusedEmptyFeedAndNoNetwork() {
        // A language with one genre that the test server has no shows for, so the feed comes back
        // empty with no banner.
        Language english = new Language();
        english.id = 2;
        Genre thriller = new Genre();
        thriller.id = 12;
        english.genres.add(thriller);
        prefs.setSelectedLanguage(english);
        HomeActivity home = host.start(new Intent(app, HomeActivity.class));
        // Yes leaves the app for the system location settings; host.external collects the intents
        // for screens outside the app.
        host.click("Yes");
        Intent settings = host.external.get(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // A cancelled result is the user coming back without turning location on, so home falls
        // back to the default country.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        host.waitUntil(() -> feed().getAdapter() != null);
        assertEquals("India", prefs.getString("COUNTRY"));
        assertFalse(host.screen().contains("enable location"));
        assertEquals("no shows in English thrillers, no banner", 0, feed().getAdapter().getItemCount());

        // An empty Language clears the selection, so this refresh loads the full feed again.
        prefs.setSelectedLanguage(new Language());
        home.onRefresh();
        host.waitUntil(() -> host.screen().contains("Paper Boats"));

        // No network: the user is told and the feed stays.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a refresh must show the message, keep the old rows and stop the
        // refresh spinner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.onRefresh();
        host.settle();
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.check_internet)));
        assertTrue(host.screen().contains("Paper Boats"));
        assertFalse(((SwipeRefreshLayout) host.view("srlHomeScreen")).isRefreshing());
    }

    @Test
    public void pullToRefreshReloadsTheFeed() {
        HomeActivity home = openHome();
        Language hindi = new Language();
        hindi.id = 1;
        prefs.setSelectedLanguage(hindi);
        // execute runs AsyncTasks one at a time on the shared serial executor, so this latch keeps
        // the banner's call queued behind it. finally releases it even when an assert fails.
        final CountDownLatch otherCall = new CountDownLatch(1);
        try {
            home.onRefresh();
            // Another web call keeps the banner's call waiting: the old feed shows meanwhile.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothing) {
                    try {
                        otherCall.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            }.execute();
            host.waitFor(300);
            // requestLayout and settle make the RecyclerView rebind, so the screen dump shows what
            // the adapter holds while the banner waits.
            feed().requestLayout();
            host.settle();
            assertTrue(host.screen().contains("Paper Boats"));
        } finally {
            otherCall.countDown();
        }
        // Once released, the Hindi feed replaces the default one completely and the refresh
        // indicator stops.
        host.waitUntil(() -> host.screen().contains("Desert Crossing"));
        assertFalse(host.screen().contains("Paper Boats"));
        assertFalse(((SwipeRefreshLayout) host.view("srlHomeScreen")).isRefreshing());
    }

    @Test
    public void reachingTheLastRowLoadsTheNextPage() {
        openHome();
        final RecyclerView feed = feed();
        // Five items: the banner and the first page's four rows.
        host.waitUntil(() -> feed.getAdapter().getItemCount() == 5);
        final List<Integer> inserted = new ArrayList<>();
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        // The observer records where each insertion starts. Scrolling to the last of the five
        // items must insert the loader at position 5, and the next page's Rent row then ends up in
        // its place.
        feed.scrollToPosition(4);
        host.waitUntil(() -> rows().equals(Arrays.asList("banner", "Trending", "Play My Movie", "Premium", "Series", "Rent")));
        assertEquals("the page loader row is announced where it is", Collections.singletonList(5), inserted);
    }

    @Test
    public void feedOfOnePageAsksForNoOther() {
        // English with genre 20 has a single page of two rows under the banner; the half-second
        // wait gives any wrongly requested page time to show up as an insertion.
        Language english = new Language();
        english.id = 2;
        Genre drama = new Genre();
        drama.id = 20;
        english.genres.add(drama);
        prefs.setSelectedLanguage(english);
        host.start(new Intent(app, HomeActivity.class));
        host.click("No");
        host.waitUntil(() -> feed().getAdapter() != null);
        final List<Integer> inserted = new ArrayList<>();
        feed().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        host.waitFor(500);
        assertEquals(Arrays.asList("banner", "Play My Movie", "Series"), rows());
        assertEquals("no page loader", Collections.emptyList(), inserted);
    }

    @Test
    public void bannerFailingAfterARefreshLeavesTheFeedScrollingAndPaging() {
        HomeActivity home = openHome();
        // Waits for the first page and a little longer, so the refresh starts from a settled feed.
        host.waitUntil(() -> feed().getAdapter().getItemCount() == 5);
        host.waitFor(300);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored at the end.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        home.onRefresh();
        // The shows' call is on its way; the network is gone before the banner's.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The refresh ends with the offline message, but the layout manager must still allow
        // vertical scrolling, and once the network is back, scrolling must still reach the next
        // page's Rent row.
        host.waitUntil(() -> !((SwipeRefreshLayout) host.view("srlHomeScreen")).isRefreshing());
        assertTrue(host.screen(), host.screen().contains(app.getString(R.string.check_internet)));
        assertTrue("the feed scrolls", feed().getLayoutManager().canScrollVertically());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.waitUntil(() -> rows().contains("Rent"));
    }

    @Test
    public void tileBannerAndViewAllOpenTheirScreens() {
        // The parent of the view with that title is the clickable banner item; the second
        // placeholder opens Morning Raga, and the second View all link opens the list holding
        // Paper Boats.
        openHome();
        ((View) host.view("The River").getParent()).performClick();
        host.settle();
        host.waitUntil(() -> host.current() instanceof PlayerActivity && host.text("imgEpicLogo").equals("The River"));
        host.back();
        host.click("ivPlaceHolder", 1);
        host.waitUntil(() -> host.current() instanceof PlayerActivity && host.text("imgEpicLogo").equals("Morning Raga"));
        host.back();
        host.click("txtViewAll", 1);
        assertTrue(host.current() instanceof Trailers_ViewAll_Fav_Recently_Epicgram_Activity);
        assertTrue(host.screen().contains("Paper Boats"));
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        HomeActivity home = openHome();
        // Back on home asks first: No keeps the same activity, while Yes finishes it, and the last
        // intent recorded leaving the app carries the home category.
        host.back();
        assertTrue(host.screen().contains("Are you sure you want exit?"));
        host.click("No");
        assertSame(home, host.current());
        host.back();
        host.click("Yes");
        assertTrue(home.isFinishing());
        assertTrue(host.external.get(host.external.size() - 1).hasCategory(Intent.CATEGORY_HOME));
    }

    /** Lets the menu's slide run. */
    private void slide() {
        // 300 ms of main-looper time covers the menu's slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the menu, clicks an entry and says which screen (or page) it opened. */
    private String open(HomeActivity home, String entry) {
        host.click("imgMenu");
        slide();
        // A translationX of 0 means the menu is fully open; a negative value means it has slid off
        // to the left.
        assertEquals(0f, home.slidingLayer.getTranslationX(), 0f);
        host.view(entry).performClick();
        // getNextStartedActivityForResult takes the intent off the queue, so each call sees only
        // what this entry started.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        if (opened.getComponent() == null) {
            // A page outside the app: the menu stays open until the user closes it.
            host.click("imgMenu");
            slide();
        }
        assertTrue("menu closed", home.slidingLayer.getTranslationX() < 0);
        // A screen in the app is named by its simple class name and a page outside it by its URL;
        // a missing ACTIVITY_TYPE shows as "null" in the joined string.
        String screen = opened.getComponent() != null ? opened.getComponent().getClassName().replaceAll(".*\\.", "") : opened.getDataString();
        return entry + " " + screen + " " + opened.getStringExtra("ACTIVITY_TYPE");
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        HomeActivity home = openHome();
        host.click("imgMenu");
        slide();
        assertEquals(0f, home.slidingLayer.getTranslationX(), 0f);
        host.click("imgMenu");
        slide();
        assertTrue(home.slidingLayer.getTranslationX() < 0);
        // Favourites and view later are hidden for a guest, so they are opened only after USER_ID
        // is set to 1.
        assertFalse("a guest has no lists", home.findViewById(R.id.txtFav).isShown() || home.findViewById(R.id.txtViewLater).isShown());

        List<String> opened = new ArrayList<>();
        for (String entry : new String[]{"txtRecentlyViewed", "imgEpicgram1", "txtGenreLanguage", "txtFeedback", "txtAboutUs",
                "txtTermsNCondition", "fbShow", "twitterShow", "txtMyPofile"}) {
            opened.add(open(home, entry));
        }
        // One of the entries above leaves KEY_IS_FROM_MENU set.
        assertTrue(prefs.getBoolean("KEY_IS_FROM_MENU"));
        prefs.storeData("USER_ID", "1");
        // Search opens SearchActivity; finishing it returns to home before the signed-in entries
        // are opened.
        host.click("imgSearch");
        assertTrue(host.current() instanceof SearchActivity);
        host.current().finish();
        host.settle();
        for (String entry : new String[]{"txtFav", "txtViewLater", "txtOfflineMovies"}) {
            opened.add(open(home, entry));
        }
        // Each line reads entry, then screen or URL, then ACTIVITY_TYPE: txtAboutUs and
        // txtTermsNCondition open the same AboutUsActivity, and only the type tells them apart.
        assertEquals(Arrays.asList(
                "txtRecentlyViewed Trailers_ViewAll_Fav_Recently_Epicgram_Activity RECENTLY_VIEW",
                "imgEpicgram1 Trailers_ViewAll_Fav_Recently_Epicgram_Activity Play My Movie Activity",
                "txtGenreLanguage LanguageGenreScreen null",
                "txtFeedback FeedbackCommentActivity null",
                "txtAboutUs AboutUsActivity null",
                "txtTermsNCondition AboutUsActivity TERMS_N_CONDITION",
                "fbShow https://www.facebook.com/samplefilmapp null",
                "twitterShow https://twitter.com/SampleFilmApp null",
                "txtMyPofile ProfileActivity null",
                "txtFav Trailers_ViewAll_Fav_Recently_Epicgram_Activity FAV",
                "txtViewLater Trailers_ViewAll_Fav_Recently_Epicgram_Activity View_Later",
                "txtOfflineMovies DownloadListActivity OFFLINE_MOVIES"), opened);
    }
}
