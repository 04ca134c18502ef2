/*
 * Drives the rent flow of a movie end to end through the Host helper. A signed-up user plays a
 * paid show, agrees to the rent prompt, picks a payment option in the chooser dialog and confirms.
 * The test then asks the backend for the show's details and checks the IsTVOD flag, which is true
 * before a successful payment and false after it. The payment SDKs are steered per attempt with
 * their ForTest hooks, so the order of calls matters: the hook is set after the option is chosen
 * and before btn_ok is pressed. Other tests cover the chooser's cancel and option set, the guest's
 * sign-in prompt and the rent history screen.
 */
package com.meldero.activities;

import static com.meldero.activities.SubscriptionTest.get;
import static com.meldero.activities.SubscriptionTest.openDetailsAndPlay;
import static com.meldero.activities.SubscriptionTest.post;
import static com.meldero.activities.SubscriptionTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldero.Host;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.fragments.PaymentChooserDialogFragment;
import com.meldero.utils.EPICPreferences;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mp.MpActivity;

/** Renting a movie (Paytm, Fortumo) and the rent history. */
@RunWith(RobolectricTestRunner.class)
public class RentalTest {
    final Host host = new Host();
    final EPICPreferences prefs = new EPICPreferences(RuntimeEnvironment.getApplication());

    /**
     * Fetches the raw details JSON of a show for a user. The tests match exact text such as
     * "\"IsTVOD\":true" instead of parsing it, so any change in the reply's spacing or quoting
     * breaks those checks.
     */
    String details(String user, int show) throws Exception {
        return get("GetMovieDetails_V4/" + user + "/" + show + "/1280x720/India");
    }

    /** Plays the movie, agrees to rent it and picks the payment option of this radio button id. */
    void choose(int show, String price, String option) {
        // A second attempt starts on the details screen left by the previous one, so there only
        // the play icon is tapped again. The details are opened anew only when another screen is
        // on top.
        if (!(host.current() instanceof PlayerActivity)) {
            openDetailsAndPlay(host, show);
        } else {
            host.click("ivPlayIcon");
        }
        // The price is part of the awaited prompt text, so a wrong price for the show makes this
        // wait fail. button1 is the alert dialog's positive button.
        host.waitUntil(() -> host.screen().contains("Rent this movie for " + price + "?"));
        host.click("button1");
        host.waitUntil(() -> host.screen().contains("#rb_paytm"));
        // Both options must be offered here; the dialog without rb_fortumo is covered by
        // chooserCancelsAndOffersCarrierBillingOnlyWhenConfigured.
        assertTrue(host.screen().contains("#rb_fortumo"));
        // This only selects the option. The caller presses btn_ok, after arming a payment hook
        // when the attempt should succeed.
        host.click(option);
    }

    void waitForDetails() {
        // Each payment attempt ends back on the details screen. The extra second of waiting comes
        // before the toast and backend checks that follow.
        host.waitUntil(() -> host.current() instanceof PlayerActivity);
        host.waitFor(1000);
    }

    @Test
    public void movieRentedWithPaytmOnlyWhenPaid() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        openDetailsAndPlay(host, 108);
        host.waitUntil(() -> host.screen().contains("Rent this movie for 29.00?"));
        host.click("button1");
        host.waitUntil(() -> host.screen().contains("#btn_ok"));
        host.click("btn_ok");
        // Pressing OK with no option selected only shows a toast and keeps the dialog open, which
        // is why rb_paytm can be clicked next.
        assertEquals("Please select one option", ShadowToast.getTextOfLatestToast());
        host.click("rb_paytm");
        host.click("btn_ok");
        // No success was armed for the SDK, so this attempt fails and the show must stay unrented.
        waitForDetails();
        assertEquals("Transaction failed: Paytm is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(details(user, 108).contains("\"IsTVOD\":true"));

        choose(108, "29.00", "rb_paytm");
        // This arms only the next transaction, so it is set after the option is chosen and right
        // before btn_ok.
        PaytmPGService.succeedNextTransactionForTest("TXN-1");
        host.click("btn_ok");
        waitForDetails();
        assertEquals("Transaction Successful", ShadowToast.getTextOfLatestToast());
        String rented = details(user, 108);
        // The expiry is only required to begin with "20", not to hold a particular value. The
        // message argument prints the whole reply if the check fails.
        assertTrue(rented, rented.contains("\"IsTVOD\":false") && rented.contains("\"TransactionExpiryDate\":\"20"));
        host.click("ivPlayIcon");
        // Once the show is rented, the play icon opens the full-screen player instead of the rent
        // prompt.
        host.waitUntil(() -> host.current() instanceof FullscreenPlayerActivity);
    }

    @Test
    public void movieRentedWithCarrierBillingAtItsPriceOnly() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        choose(107, "49.00", "rb_fortumo");
        host.click("btn_ok");
        waitForDetails();
        // Without a billing hook, the carrier attempt reports no status and rents nothing.
        assertEquals("Status Not Sent", ShadowToast.getTextOfLatestToast());

        choose(107, "49.00", "rb_fortumo");
        // Billing 1.00 for a 49.00 movie must not rent it, which is why the next check expects
        // IsTVOD to be still true.
        MpActivity.billNextPaymentForTest("1.00");
        host.click("btn_ok");
        waitForDetails();
        assertTrue(details(user, 107).contains("\"IsTVOD\":true"));

        choose(107, "49.00", "rb_fortumo");
        // Only a payment of exactly the shown price rents the movie.
        MpActivity.billNextPaymentForTest("49.00");
        host.click("btn_ok");
        waitForDetails();
        assertTrue(details(user, 107).contains("\"IsTVOD\":false"));
    }

    @Test
    public void chooserCancelsAndOffersCarrierBillingOnlyWhenConfigured() throws Exception {
        signUp(prefs, "asha@example.com");
        openDetailsAndPlay(host, 107);
        host.waitUntil(() -> host.screen().contains("Rent this movie"));
        host.click("button1");
        host.waitUntil(() -> host.screen().contains("#btn_cancel"));
        host.click("btn_cancel");
        // Cancel closes the chooser and leaves the details screen in place without any payment.
        assertTrue(host.current() instanceof PlayerActivity);

        host.click("ivPlayIcon");
        host.waitUntil(() -> host.screen().contains("Rent this movie"));
        // The dialog is shown directly with KEY_FORTUMO false, so the test sets that flag itself
        // rather than the app. settle runs the pending fragment transaction before the screen is
        // read.
        Bundle args = new Bundle();
        args.putBoolean(PaymentChooserDialogFragment.KEY_FORTUMO, false);
        PaymentChooserDialogFragment.newInstance(args).show(((AppCompatActivity) host.current()).getSupportFragmentManager(), "");
        host.settle();
        assertTrue(host.screen().contains("#rb_paytm"));
        assertFalse(host.screen().contains("#rb_fortumo"));
    }

    @Test
    public void guestIsOfferedSignInToRent() {
        // USER_ID "0" is the signed-out state, so the rent prompt turns into a sign-in prompt.
        prefs.storeData("USER_ID", "0");
        openDetailsAndPlay(host, 107);
        host.waitUntil(() -> host.screen().contains("Sign In/ Sign Up"));
        host.click("button1");
        assertTrue(host.current() instanceof FBGoogleLoginActivity);
        // The KEY_IS_FROM_PAY_TM extra is what SignInTest relies on to see the chooser finish and
        // return to the caller after sign-in.
        assertTrue(host.current().getIntent().hasExtra(FBGoogleLoginActivity.KEY_IS_FROM_PAY_TM));
    }

    @Test
    public void rentHistoryListsRentalsAndOpensTheMovie() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        // The regex pulls out the OrderID value. For example, a reply holding "OrderID":"A1"
        // becomes A1. (?s) lets the dots span line breaks, and the greedy .* takes the last
        // OrderID if there are several. A reply without the key is returned unchanged.
        String order = post("GenrateCheckSum_Live", "{\"CUST_ID\":\"" + user + "\",\"SHOWID\":\"107\",\"TXN_AMOUNT\":\"49.00\"}")
                .replaceAll("(?s).*\"OrderID\":\"([^\"]+)\".*", "$1");
        // Records a successful receipt for that order directly at the backend, so the history
        // holds one rental without going through a payment screen.
        post("SaveOnlineReceipt_Live", "{\"ORDERID\":\"" + order + "\",\"STATUS\":\"TXN_SUCCESS\",\"TXNAMOUNT\":\"49.00\"}");
        host.start(new Intent(RuntimeEnvironment.getApplication(), TransactionHistory.class));
        // The amount is matched with quotes around it, so it must appear as a whole quoted text on
        // the screen.
        host.waitUntil(() -> host.screen().contains("\"Amount: 49.00\""));
        assertEquals("Rent History", host.text("txtHeading"));
        assertEquals("Night Market", host.text("txtTransactionShowName"));
        ((RecyclerView) host.view("rvTransactionHistory")).getChildAt(0).performClick();
        host.settle();
        host.waitUntil(() -> host.current() instanceof PlayerActivity && "Night Market".equals(host.text("imgEpicLogo")));
        assertEquals(View.VISIBLE, host.view("ivPlayIcon").getVisibility());
    }
}
