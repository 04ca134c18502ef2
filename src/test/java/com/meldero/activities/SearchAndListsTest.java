/*
 * Exercises the search screen, the shared list activity and the language and genre filter through
 * the Host helper against the backend replacement. Each test starts as a guest, and tests that
 * need an account call signIn, which registers at the backend and stores id 1. Lists are seeded
 * with direct backend calls before the screen is opened. One list activity class serves several
 * lists, chosen by its ACTIVITY_TYPE extra: favourites, view later, recently viewed, one show
 * type, the trailers of a show or a row passed in. Assertions read view texts, toasts, stored
 * preferences and the backend's own lists.
 */
package com.meldero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldero.Host;
import com.meldero.dao.ReturnObject;
import com.meldero.dao.VideoSeekDetails;
import com.meldero.database.DatabaseHelper;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.model.Genre;
import com.meldero.model.Language;
import com.meldero.utils.EPICPreferences;
import com.meldero.ws.EPICWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Search, the show lists, the tile actions and the language and genre filter (jobs 9-17, 20). */
@RunWith(RobolectricTestRunner.class)
public class SearchAndListsTest {
    private final Host host = new Host();
    private final EPICPreferences prefs = new EPICPreferences(RuntimeEnvironment.getApplication());

    /**
     * JUnit makes a new instance for every test, so each test starts signed out.
     */
    public SearchAndListsTest() {
        prefs.storeData("USER_ID", "0");
    }

    /** Signs up user 1 at the backend and stores its id as a successful sign-in does. */
    private void signIn() throws Exception {
        // The backend gives the first registered user id 1, which is the id the later paths such
        // as UserWatchList/1/ use.
        post("RegisterUser", "{\"UserEmail\":\"ana@example.com\",\"Password\":\"p\",\"Name\":\"Ana\",\"DeviceCode\":\"d1\"}");
        prefs.storeData("USER_ID", "1");
    }

    /**
     * Calls the backend as another client would, bypassing the app's screens. op carries the whole
     * path, parameters included.
     */
    private String post(String op, String body) throws Exception {
        return new EPICWS().callPostWebService("http://api.example/PMMWebAPI/" + op, "POST", body);
    }

    private String get(String op) throws Exception {
        return new EPICWS().callWebService("http://api.example/PMMWebAPI/" + op, "GET");
    }

    /**
     * ACTIVITY_TYPE picks which list the shared list activity shows.
     */
    private Activity start(Class<? extends Activity> type, String activityType) {
        return host.start(new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ACTIVITY_TYPE", activityType));
    }

    /** Waits until the screen shows the text. */
    private void see(String text) {
        // The text is wrapped in quotes, so it must appear as a whole quoted entry in the screen
        // text; a longer text that merely contains it does not count.
        host.waitUntil(() -> host.screen().contains("\"" + text + "\""));
    }

    private void waitForHome() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Home opens with a prompt that is answered No before the Trending row is awaited.
        host.click("No");
        see("Trending");
    }

    @Test
    public void titleSearchOpensAResultAndKeepsItsTitle() {
        Activity search = host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        host.type("searchViewSpinner", "river");
        host.click("btnSearch");
        see("The River");
        host.click("llVideoView");
        // The result for "river" is show 101, which is handed to the details screen as SHOW_ID.
        assertTrue(host.current() instanceof PlayerActivity);
        assertEquals(101, host.current().getIntent().getIntExtra("SHOW_ID", 0));
        // Opening a result stores its title as a JSON array in PREFERENCES, the search history
        // that the next test seeds by hand.
        assertEquals("[\"The River\"]", prefs.getString("PREFERENCES"));
        host.back();
        // Back returns to the same search instance, which still holds the result and shows the
        // title in the suggestion row.
        assertEquals(search, host.current());
        see("The River");
        assertEquals("The River", host.text("tv_adapter_spinner_name"));
    }

    @Test
    public void searchHistoryFiltersFillsTheFieldAndClears() {
        // Seeds the history in the same JSON array form that a search stores.
        prefs.storeData("PREFERENCES", "[\"The River\",\"City of Glass\"]");
        Activity search = host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        see("City of Glass");
        // Filtering ignores case: "RIV" keeps The River and drops City of Glass.
        host.type("searchViewSpinner", "RIV");
        host.waitUntil(() -> !host.screen().contains("City of Glass"));
        see("The River");
        ((View) host.view("tv_adapter_spinner_name").getParent()).performClick();
        assertEquals("The River", host.text("searchViewSpinner"));
        host.type("searchViewSpinner", "");
        host.waitUntil(() -> host.view("tvNoData").isShown());
        // the keyboard's search action; nothing matches
        host.type("searchViewSpinner", "zzz");
        ((TextView) host.view("searchViewSpinner")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyboard search for "zzz" finds nothing, so the toast appears and the empty view
        // holder is shown.
        host.waitUntil(() -> "No Records found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.view("rlEmptyViewHolder").isShown());
        shadowOf(search).clickMenuItem(Host.id("menu_clear_search"));
        // Clearing the history leaves PREFERENCES empty, so typing a title that was in it now
        // shows no data.
        assertEquals("", prefs.getString("PREFERENCES"));
        host.type("searchViewSpinner", "River");
        host.waitUntil(() -> host.view("tvNoData").isShown());
    }

    @Test
    public void languageAndGenreFilterReloadsHomeAndViewAllShowsTheRow() {
        waitForHome();
        host.click("imgMenu");
        host.click("txtGenreLanguage");
        see("English");
        // Index 1 of the language buttons and index 1 of the genre boxes end up stored as language
        // id 2 with genre 21, as the checks after Done show.
        host.click("rbLanguage", 1);
        see("Documentary");
        host.click("cbGenre", 1);
        host.click("btnDone");
        Language chosen = prefs.getSelectedLanguage();
        assertEquals(2, chosen.id);
        assertEquals("[21]", chosen.genres.toString());
        assertTrue(host.current() instanceof HomeActivity);
        // Done brings Home back with the filter applied, so the Trending row goes away and the
        // rows for the chosen language appear.
        host.waitUntil(() -> !host.screen().contains("Trending"));
        see("The Wedding Band");
        // job 10: the row's View All lists its shows
        host.click("txtViewAll");
        assertTrue(host.current() instanceof Trailers_ViewAll_Fav_Recently_Epicgram_Activity);
        // View All opens the list activity headed by the row's name, here Rent, with the row's
        // show first.
        assertEquals("Rent", host.text("txtHeading"));
        assertEquals("The Wedding Band", host.text("txtTitle"));
    }

    @Test
    public void languageScreenKeepsTheChoiceClearsGenresOnSwitchAndClear() {
        // Seeds a saved filter of language 1 with genre 11. Under it Home lacks Paper Boats, which
        // comes back once the filter is cleared.
        Language saved = new Language();
        saved.id = 1;
        Genre comedy = new Genre();
        comedy.id = 11;
        saved.genres.add(comedy);
        prefs.setSelectedLanguage(saved);
        waitForHome();
        host.click("imgMenu");
        host.click("txtGenreLanguage");
        see("Comedy");
        assertFalse(host.screen().contains("Paper Boats"));
        // The screen reflects the saved choice: the first language and the second genre are
        // checked.
        assertTrue(((CompoundButton) host.view("rbLanguage", 0)).isChecked());
        assertTrue(((CompoundButton) host.view("cbGenre", 1)).isChecked());
        // Switching to another language and back unchecks the genres, including the saved one.
        host.click("rbLanguage", 1);
        host.click("rbLanguage", 0);
        assertFalse(((CompoundButton) host.view("cbGenre", 1)).isChecked());
        assertFalse(((CompoundButton) host.view("rbLanguage", 1)).isChecked());
        // Leaving with back does not save, so the stored filter still holds genre 11.
        host.back();
        assertEquals(11, prefs.getSelectedLanguage().genres.get(0).id);
        host.click("imgMenu");
        host.click("txtGenreLanguage");
        see("Hindi");
        // Clear resets the stored language to id 0 with no genres, and Home shows the unfiltered
        // list again.
        host.click("btnClear");
        assertEquals(0, prefs.getSelectedLanguage().id);
        assertTrue(prefs.getSelectedLanguage().genres.isEmpty());
        see("Paper Boats");
    }

    @Test
    public void viewAllShowsNoFreeBadgeOnAPaidShow() {
        // A paid Premium show passed in as a one-item row; the list must not show the free badge
        // for it.
        ReturnObject show = new ReturnObject();
        show.setShowID(104);
        show.setName("City of Glass");
        show.setShowType("Premium");
        show.setIsPaid(true);
        Bundle row = new Bundle();
        // The row goes in as a serializable list under SHOW_LIST inside the BUNDLE extra, which is
        // how VIEWALL receives it here.
        row.putSerializable("SHOW_LIST", new ArrayList<>(Collections.singletonList(show)));
        host.start(new Intent(RuntimeEnvironment.getApplication(), Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class)
                .putExtra("ACTIVITY_TYPE", "VIEWALL").putExtra("BUNDLE", row));
        see("City of Glass");
        assertFalse(host.screen().contains("#imgFree"));
    }

    @Test
    public void favouritesListRemovesAShow() throws Exception {
        signIn();
        // Seeds the watch list at the backend with shows 101 and 104 before the screen loads.
        post("AddUpdateUserWatchList/1/101/false", "");
        post("AddUpdateUserWatchList/1/104/false", "");
        start(Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class, "FAV");
        see("The River");
        assertEquals("Watch List", host.text("txtHeading"));
        // txtTitle reads the first row, City of Glass, which is the row the remove button at index
        // 0 then removes.
        assertEquals("City of Glass", host.text("txtTitle"));
        host.click("imgRemoveVideo", 0);
        host.click("Yes");
        host.waitUntil(() -> "Removed from watch list".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.screen().contains("City of Glass"));
        // The removal is checked at the backend too, and only City of Glass leaves the list.
        assertFalse(get("UserWatchList/1/").contains("City of Glass"));
        assertTrue(get("UserWatchList/1/").contains("The River"));
    }

    @Test
    public void viewLaterSendsAGuestToSignInFirst() throws Exception {
        // A guest who opens the view-later list is sent to the sign-in chooser first.
        start(Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class, "View_Later");
        assertTrue(host.current() instanceof FBGoogleLoginActivity);
        // Signs in behind the chooser instead of through it, so going back shows the list of user
        // 1 with show 106 just added.
        signIn();
        post("AddUpdateUserViewLaterList/1/106/false", "");
        host.back();
        assertTrue(host.current() instanceof Trailers_ViewAll_Fav_Recently_Epicgram_Activity);
        // Pilot was added after the list screen was first opened, so seeing it shows the list
        // loads again on return.
        see("Pilot");
        host.click("imgRemoveVideo");
        host.click("Yes");
        host.waitUntil(() -> !host.screen().contains("Pilot"));
        assertFalse(get("UserViewLaterList/1/").contains("Pilot"));
        // an empty list says so
        start(Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class, "View_Later");
        // With its only entry removed, a freshly opened list shows the empty message.
        see("No media available.");
    }

    @Test
    public void recentlyViewedShowsHowFarTheUserWatched() throws Exception {
        signIn();
        post("AddUpdateRecentlyViewed/1/101/false", "");
        // The seek record for show 101 is built with 30000 and 120000. The list is expected to
        // show this as 25, the share in percent (30000 / 120000 = 0.25).
        VideoSeekDetails seek = new VideoSeekDetails(101, 1, 30000, 0, 120000);
        seek.insertOrUpdate(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()), seek);
        start(Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class, "RECENTLY_VIEW");
        see("The River");
        assertEquals(25, ((ProgressBar) host.view("progressbar")).getSecondaryProgress());
        host.click("imgRemoveVideo");
        host.click("Yes");
        host.waitUntil(() -> !host.screen().contains("The River"));
        assertFalse(get("UserRecentlyViewed/1/").contains("The River"));
    }

    @Test
    public void playMyMovieListKeepsOnlyThatShowType() {
        // Only shows of this type are listed: Paper Boats (show 103) appears, The River does not,
        // and the tile carries the imgEpicgram mark.
        start(Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class, "Play My Movie Activity");
        see("Paper Boats");
        assertFalse(host.screen().contains("The River"));
        assertTrue(host.view("imgEpicgram").isShown());
        host.click("llVideoView");
        assertEquals(103, host.current().getIntent().getIntExtra("SHOW_ID", 0));
    }

    @Test
    public void specialVideosOpenWithTheirSubtitles() {
        ReturnObject show = new ReturnObject();
        show.setShowID(101);
        show.setName("The River");
        // TRAILER lists the special videos of the show passed as SHOW_DETAILS, under a heading
        // with its name.
        host.start(new Intent(RuntimeEnvironment.getApplication(), Trailers_ViewAll_Fav_Recently_Epicgram_Activity.class)
                .putExtra("ACTIVITY_TYPE", "TRAILER").putExtra("SHOW_DETAILS", show));
        see("The River - Making of");
        assertEquals("The River", host.text("txtHeading"));
        host.click("llVideoView", 0);
        host.waitUntil(() -> host.current() instanceof PlayerActivity);
        assertEquals(101, host.current().getIntent().getIntExtra("SHOW_ID", 0));
        // The subtitle text reaches the player in the SUBTITLE extra.
        assertTrue(host.current().getIntent().getStringExtra("SUBTITLE").contains("One river."));
    }

    @Test
    public void tilePlayOpensTheShowForASubscriberAndAsksOthersToSubscribe() throws Exception {
        signIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        host.type("searchViewSpinner", "glass");
        host.click("btnSearch");
        see("City of Glass");
        // Without a subscription, the tile's play button asks first, and answering No keeps the
        // search screen.
        host.click("imgPlayVideo");
        see("Subscribe to watch this movie. Do you want to continue?");
        host.click("No");
        assertTrue(host.current() instanceof SearchActivity);
        // Records a subscription for user 1 at the backend, so the next tap plays without asking.
        post("NewAddUpdateUserSubscription", "{\"UserID\":1,\"SubscriptionID\":1,\"Receipt\":\"r1\"}");
        host.click("imgPlayVideo");
        host.waitUntil(() -> host.current() instanceof PlayerActivity);
        assertEquals(104, host.current().getIntent().getIntExtra("SHOW_ID", 0));
        assertTrue(host.current().getIntent().getStringExtra("SUBTITLE").contains("Every floor has a key."));
    }

    @Test
    public void castNameSearchReturnsItsShowToTheDetails() {
        // Starts the details screen of show 101 and keeps the instance to check later that it is
        // reused.
        PlayerActivity details = host.start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("SHOW_ID", 101));
        see("Cast & Crew");
        host.click("flGroupTitleHolder", 0);
        see("Asha Rao");
        // Tapping the first cast member opens a search of that person's shows, titled with role
        // and name.
        host.click("list_item_favorite_artist_name", 0);
        assertTrue(host.current() instanceof SynopsisSearchActivity);
        assertEquals("Director - Asha Rao", host.text("tvToolbarTitle"));
        see("Desert Crossing");
        // Picking a result returns to the same details instance, now reloaded with that show.
        host.click("llVideoView", 1);
        assertEquals(details, host.current());
        see("Desert Crossing");
        // a result without a show leaves the details as they are (the reloaded details' group is opened)
        host.waitUntil(() -> {
            // The click is repeated on each poll until the reloaded group shows the cast name.
            host.click("flGroupTitleHolder", 0);
            return host.screen().contains("Asha Rao");
        });
        host.click("list_item_favorite_artist_name", 0);
        ((SynopsisSearchActivity) host.current()).onItemClicked(null, 0, null);
        host.settle();
        assertEquals(details, host.current());
        assertEquals("Desert Crossing", host.text("imgEpicLogo"));
    }
}
