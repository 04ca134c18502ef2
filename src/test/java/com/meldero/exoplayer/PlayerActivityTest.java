/*
 * Drives PlayerActivity, the movie details screen, through Host and checks both the screen and
 * what the server recorded. Each test begins as a guest with USER_ID "0"; signIn registers user 1
 * on the server and then stores USER_ID "1", so the app sees a signed-in user without going
 * through its login screens. Movies are addressed by id and recognised by title, and after opening
 * a movie or clicking a recommendation the test waits until the title in imgEpicLogo matches.
 * Icons are compared by the drawable resource they were created from, and server returns a user
 * list as text so a title can be searched in it.
 */
package com.meldero.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.meldero.Host;
import com.meldero.R;
import com.meldero.activities.FBGoogleLoginActivity;
import com.meldero.activities.FullscreenPlayerActivity;
import com.meldero.activities.ValidateTVODDialog;
import com.meldero.activities.ValidateVideoSubscriptionDialog;
import com.meldero.activities.YouTubePlayerActivity;
import com.meldero.exception.EPICException;
import com.meldero.utils.EPICPreferences;
import com.meldero.ws.EPICWS;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Share links end with the show id, so movie 101 is shared as LINK + "101".
     */
    private static final String LINK = "http://movies-api.example/open?showid=";
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final EPICPreferences prefs = new EPICPreferences(app);

    @Before
    public void asTheSplashScreenLeavesIt() {
        // The guest toasts and the guest sign-up path in the tests below follow from USER_ID "0".
        prefs.storeData("USER_ID", "0");
        prefs.storeData("COUNTRY", "India");
    }

    private void open(int showId, String title) {
        host.start(new Intent(app, PlayerActivity.class).putExtra("SHOW_ID", showId).putExtra("SUBTITLE", ""));
        shows(title);
    }

    private void shows(String title) {
        // Requiring PlayerActivity on top as well as the title matters because recommendations and
        // reloads change the title within the same screen type, and after a back press another
        // activity may be current.
        host.waitUntil(() -> host.current() instanceof PlayerActivity && title.equals(host.text("imgEpicLogo")));
    }

    private int icon(String id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * n chooses among views sharing one id, such as the two group headers or the two recommended
     * titles.
     */
    private String text(String id, int n) {
        return ((TextView) host.view(id, n)).getText().toString();
    }

    private Fragment synopsis() {
        // The fragment is compared by identity in the sign-up test to tell a rebuilt screen from
        // the old one resumed.
        return host.current().getFragmentManager().findFragmentByTag(PlayerActivity.FRAGMENT_TAG);
    }

    private static AlertDialog alert() {
        // This is the latest dialog shown anywhere in the process, so after a press it may already
        // be a dialog from the next screen.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) {
        alert().getButton(button).performClick();
        // Settling lets the click's effect, such as a new activity or a reload, happen before the
        // next assertion.
        host.settle();
    }

    /** A user registered on the server and signed in on this device (user ids start at 1). */
    private void signIn() throws EPICException {
        new EPICWS().callPostWebService("http://api.example/PMMWebAPI/RegisterUser", "POST",
                "{\"UserEmail\":\"ann@mail.example\",\"Password\":\"pw\",\"Name\":\"Ann\",\"DeviceCode\":\"robolectric0001\"}");
        // Only the stored id tells the app who is signed in; the server already knows user 1 from
        // the registration.
        prefs.storeData("USER_ID", "1");
    }

    private static String server(String operation) throws EPICException {
        // server("UserWatchList") requests .../PMMWebAPI/UserWatchList/1/r for user 1 and returns
        // the body as plain text to be searched for a title.
        return new EPICWS().callWebService("http://api.videohub.example/PMMWebAPI/" + operation + "/1/r", "GET");
    }

    private void waitForToast(String text) {
        // Toasts follow background server calls, so the text is polled for rather than read at
        // once.
        host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsShowTheMovieAndReloadTheShownOneAfterSignIn() {
        open(101, "The River");
        // Movie 101 is free: its badge is the free patch, and favourite and download show their
        // unselected icons.
        assertTrue(host.text("expandableTextVIew").startsWith("A boatman ferries"));
        assertEquals(R.drawable.free_patch, icon("imgFree"));
        assertEquals(R.drawable.favorite_ic, icon("imgFav"));
        assertEquals(R.drawable.download_ic, icon("imgDownload"));
        assertEquals("Cast & Crew", text("list_item_genre_name", 0));
        assertEquals("Information", text("list_item_genre_name", 1));
        // Expanding the first group, Cast & Crew, turns its toggle into Show Less and puts the
        // cast names on screen.
        host.click("flGroupTitleHolder", 0);
        assertEquals("Show Less", text("list_item_show_more_less", 0));
        assertTrue(host.screen(), host.screen().contains("Meera Nair"));
        assertEquals("Desert Crossing", text("txtTitle", 0));
        assertEquals("Night Market", text("txtTitle", 1));

        // a guest renting the recommended movie signs up from the rent dialog; the screen reloads that movie
        host.click("llVideoView", 1);
        // The recommendation opens in the same screen; as a paid movie its badge is now the rent
        // icon.
        shows("Night Market");
        // Kept to prove that the screen is rebuilt after sign-up rather than the old fragment
        // resumed.
        Fragment before = synopsis();
        assertEquals(R.drawable.ic_rent, icon("imgFree"));
        host.click("ivPlayIcon");
        // The rent offer states the price with two decimals.
        assertEquals("Rent this movie for 49.00?", shadowOf(alert()).getMessage().toString());
        // For a guest, accepting the rent offer leads to the login screen instead of payment.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.current() instanceof FBGoogleLoginActivity);
        host.click("btnSignUp");
        host.type("edttxtEmailId", "ann@mail.example");
        host.type("edttxtPassword", "secret1");
        host.type("edttxtRePassword", "secret1");
        host.type("edttxtName", "Ann");
        host.click("checkTermsNCondition");
        shadowOf(host.current()).setCurrentFocus(host.view("edttxtName"));
        host.click("btnSignIn");
        // The wait needs a new synopsis fragment that has its view; then the stored id must be 1
        // and the reload must show Night Market, the movie being rented, not the one first opened.
        host.waitUntil(() -> host.current() instanceof PlayerActivity && synopsis() != before && synopsis().getView() != null);
        assertEquals("1", prefs.getString("USER_ID"));
        assertEquals("Night Market", host.text("imgEpicLogo"));
    }

    @Test
    public void recommendedMovieOpensInPlaceAndBackWalksBack() {
        open(101, "The River");
        host.click("llVideoView", 1);
        shows("Night Market");
        // Back from a recommendation returns to the movie it was opened from.
        host.back();
        shows("The River");
        host.click("llVideoView", 1);
        shows("Night Market");
        // A recommendation of a recommendation adds a third level; imgBack and the system back
        // each step down one level.
        host.click("llVideoView", 1);
        shows("Desert Crossing");
        host.click("imgBack");
        shows("Night Market");
        host.back();
        shows("The River");
        Activity details = host.current();
        host.back();
        // Back from the first movie finishes the details screen itself.
        assertTrue(details.isFinishing());
    }

    @Test
    public void favouriteAndViewLaterToggleOnTheServer() throws EPICException {
        open(101, "The River");
        host.click("imgFav");
        // A guest gets a separate sign-in toast for favourite and for view later.
        assertEquals(app.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
        host.click("imgViewLater");
        assertEquals(app.getString(R.string.not_login_view_later), ShadowToast.getTextOfLatestToast());

        signIn();
        host.click("imgFav");
        // Signed in, each click toggles on the server: the toast comes first, then the icon
        // switches, and the server's watch list then holds the movie.
        waitForToast("Added to watch list");
        host.waitUntil(() -> icon("imgFav") == R.drawable.favorite_ic_sel);
        assertTrue(server("UserWatchList").contains("The River"));
        host.click("imgViewLater");
        waitForToast("Added to view later list");
        host.waitUntil(() -> icon("imgViewLater") == R.drawable.view_later_selected);
        host.click("imgFav");
        waitForToast("Removed from watch list");
        host.waitUntil(() -> icon("imgFav") == R.drawable.favorite_ic);
        // The second favourite click removes the movie from the server's watch list.
        assertFalse(server("UserWatchList").contains("The River"));

        open(101, "The River");
        // Reopening reads the state back from the server: favourite off after the removal, view
        // later still on.
        assertEquals(R.drawable.favorite_ic, icon("imgFav"));
        assertEquals(R.drawable.view_later_selected, icon("imgViewLater"));
    }

    @Test
    public void favouriteAndViewLaterStayAsTheyWereWhenTheCallFails() throws EPICException {
        signIn();
        open(101, "The River");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network makes the screen treat the device as offline.
        network.setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        host.click("imgFav");
        host.click("imgViewLater");
        // Each click must give one toast, so the wait is for two more than before; settle then
        // lets any late change land before the icons are checked.
        host.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        host.settle();
        assertEquals(app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorite_ic, icon("imgFav"));
        // Both icons keep their unselected state because neither call went through.
        assertEquals(R.drawable.view_later, icon("imgViewLater"));

        // With the saved network restored, the same clicks reach the server.
        network.setActiveNetworkInfo(online);
        host.click("imgFav");
        waitForToast("Added to watch list");
        host.click("imgViewLater");
        waitForToast("Added to view later list");
    }

    @Test
    public void shareLeavesWithTheMovieLinkAndFacebookAnswersTheScreen() {
        open(101, "The River");
        // host.external collects the intents that leave the app in click order, so index 0 is the
        // first share.
        host.click("imgTwitter");
        // The link travels in the url query parameter of the intent's data.
        assertEquals(LINK + "101", host.external.get(0).getData().getQueryParameter("url"));
        host.click("imgWhatsapp");
        // The second share targets a fixed package and ends its text with the link.
        assertEquals("com.whatsapp", host.external.get(1).getPackage());
        assertTrue(host.external.get(1).getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK + "101"));
        host.click("imgEmail");
        // The mail share is wrapped: the mail intent itself sits in EXTRA_INTENT, with the movie
        // title as subject.
        Intent mail = host.external.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The River", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK + "101"));

        host.click("imgFB");
        // The Facebook dialog opens an activity that is finished by hand here; a result without an
        // error yields the success alert, and one carrying an exception shows that exception's
        // message.
        finishFacebook(Activity.RESULT_OK, null);
        assertEquals("Movie shared on Facebook successfully", shadowOf(alert()).getMessage().toString());
        host.click("imgFB");
        finishFacebook(Activity.RESULT_OK, new FacebookException("The share failed"));
        assertEquals("The share failed", shadowOf(alert()).getMessage().toString());
    }

    /** The Facebook dialog ends as its own activity would end it. */
    private void finishFacebook(int resultCode, FacebookException error) {
        Activity facebook = host.current();
        assertTrue(facebook instanceof FacebookActivity);
        // createProtocolResultIntent builds the result from the dialog's own request intent and
        // the error, or null, as the SDK reads it back.
        facebook.setResult(resultCode, NativeProtocol.createProtocolResultIntent(facebook.getIntent(), new Bundle(), error));
        facebook.finish();
        host.settle();
    }

    @Test
    public void playGoesByTheKindOfMovie() throws EPICException {
        open(101, "The River");
        // Free movie 101 goes straight to the fullscreen player.
        host.click("ivPlayIcon");
        assertTrue(host.current() instanceof FullscreenPlayerActivity);
        host.back();
        open(102, "Morning Raga");
        host.click("ivPlayIcon");
        // Movie 102 plays in a web view that loads its watch URL.
        assertTrue(host.current() instanceof YouTubePlayerActivity);
        assertEquals("https://www.youtube.com/watch?v=mOrNiNgRaGa", shadowOf((WebView) host.view("webViewYouTube")).getLastLoadedUrl());
        open(107, "Night Market");
        host.click("ivPlayIcon");
        // A guest on rental 107 gets the rental check dialog; declining returns to the same
        // details.
        assertTrue(host.current() instanceof ValidateTVODDialog);
        press(DialogInterface.BUTTON_NEGATIVE);
        shows("Night Market");
        open(104, "City of Glass");
        host.click("ivPlayIcon");
        // Subscription movie 104 shows the subscribe message, and declining also returns to its
        // details.
        assertTrue(host.current() instanceof ValidateVideoSubscriptionDialog);
        assertEquals(app.getString(R.string.subscribe_dialog), shadowOf(alert()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        shows("City of Glass");

        signIn();
        open(101, "The River");
        host.click("ivPlayIcon");
        assertTrue(host.current() instanceof FullscreenPlayerActivity);
        // Playing while signed in adds the movie to the server's recently viewed list, polled
        // because the call runs in the background; the lambda cannot throw the checked
        // EPICException, so it is wrapped.
        host.waitUntil(() -> {
            try {
                return server("UserRecentlyViewed").contains("The River");
            } catch (EPICException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void subscriberPlaysPaidMovieFromTheSameScreen() throws EPICException {
        signIn();
        // A monthly subscription for user 1 is added on the server before the screen opens, so 104
        // plays without the subscription dialog.
        new EPICWS().callPostWebService("http://media-api.example/WebAPI/NewAddUpdateUserSubscription", "POST",
                "{\"UserID\":1,\"SubscriptionID\":1,\"Receipt\":\"token-1\"}");
        open(104, "City of Glass");
        host.click("ivPlayIcon");
        host.waitUntil(() -> host.current() instanceof FullscreenPlayerActivity);
        host.back();
        shows("City of Glass");
        Activity details = host.current();
        host.back();
        assertTrue(details.isFinishing());
        // Back from the player returned to the details, and back from the details leaves no
        // activity at all.
        assertEquals(null, host.current());
    }

    @Test
    public void rentalReloadsTheMovieOnScreen() throws EPICException {
        signIn();
        open(101, "The River");
        host.click("llVideoView", 1);
        shows("Night Market");
        host.click("ivPlayIcon");
        // Signed in, accepting the rent offer leads on to choosing a payment method.
        press(DialogInterface.BUTTON_POSITIVE);
        host.waitUntil(() -> host.screen().contains("#rb_paytm"));
        host.click("rb_paytm");
        // Makes the next payment succeed with transaction id TXN-1; it must come before OK starts
        // the payment.
        PaytmPGService.succeedNextTransactionForTest("TXN-1");
        host.click("btn_ok");
        // Visibility 0 is View.VISIBLE; a visible free patch means the rental went through and the
        // same movie was reloaded.
        host.waitUntil(() -> host.current() instanceof PlayerActivity && host.view("imgFree").getVisibility() == 0
                && icon("imgFree") == R.drawable.free_patch);
        assertEquals("Night Market", host.text("imgEpicLogo"));
        // The server records the transaction for the rented title, and play then opens the player
        // directly.
        assertTrue(server("GetUserTransactionDetails").contains("Night Market"));
        host.click("ivPlayIcon");
        assertTrue(host.current() instanceof FullscreenPlayerActivity);
    }
}
