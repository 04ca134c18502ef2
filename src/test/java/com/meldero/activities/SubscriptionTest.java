/*
 * Tests use a live server under media-api.example. signUp() registers a user and stores its id as
 * the signed-in user, and subscribe() records a store receipt for that user. Each test then drives
 * SubscriptionActivity, the player's gate dialog, UserSubscriptionHelper or the history screen,
 * and checks the screen, toasts, preferences and the server's records. The fake owned purchases
 * held by IabHelper are cleared both when each test instance is built and after it runs, so one
 * test's purchases cannot reach the next.
 */
package com.meldero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Purchase;
import com.meldero.Host;
import com.meldero.exoplayer.PlayerActivity;
import com.meldero.helper.UserSubscriptionHelper;
import com.meldero.listeners.WebserviceCallListener;
import com.meldero.utils.EPICPreferences;
import com.meldero.ws.EPICWS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Subscriptions: the paid-video gate, the plans screen, the subscription check, recovery, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SubscriptionTest {
    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();
    final EPICPreferences prefs = new EPICPreferences(app);

    public SubscriptionTest() {
        // A call with no arguments sets the owned-subscription list to empty.
        IabHelper.setOwnedSubscriptionsForTest();
    }

    @After
    public void forgetOwnedSubscriptions() {
        IabHelper.setOwnedSubscriptionsForTest();
    }

    /** Registers a user on the server, as sign-up does, and signs this device in as that user. */
    static String signUp(EPICPreferences prefs, String email) throws Exception {
        String reply = post("RegisterUser", "{\"UserEmail\":\"" + email + "\",\"Password\":\"pw\",\"Name\":\"Asha\",\"DeviceCode\":\"d1\"}");
        // The greedy (?s).* matches across newlines and keeps the last RecordID. For a reply
        // containing "RecordID":42, the result is "42"; if nothing matches, replaceAll returns the
        // reply unchanged.
        String id = reply.replaceAll("(?s).*\"RecordID\":(\\d+).*", "$1");
        prefs.storeData("USER_ID", id);
        prefs.storeData("COUNTRY", "India");
        return id;
    }

    static String get(String path) throws Exception {
        return new EPICWS().callWebService("http://media-api.example/PMMWebAPI/" + path, "GET");
    }

    static String post(String path, String body) throws Exception {
        return new EPICWS().callPostWebService("http://media-api.example/PMMWebAPI/" + path, "POST", body);
    }

    /** A Google Play receipt the server records (the test's own payment). */
    static void subscribe(String user, int plan, String token) throws Exception {
        // In these tests, plan 1 is stored as "Monthly autorenewable" with 30 days left, and plan
        // 2 as "Yearly autorenewable".
        post("NewAddUpdateUserSubscription", "{\"UserID\":" + user + ",\"SubscriptionID\":" + plan + ",\"Receipt\":\"" + token + "\"}");
    }

    static void openDetailsAndPlay(Host host, int show) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("SHOW_ID", show));
        // The play icon is clicked only once it is visible.
        host.waitUntil(() -> host.view("ivPlayIcon").getVisibility() == View.VISIBLE);
        host.click("ivPlayIcon");
    }

    void waitForPlans() {
        host.waitUntil(() -> host.current() instanceof SubscriptionActivity
                && host.screen().contains("Yearly autorenewable"));
    }

    @Test
    public void paidMovieSendsUserToPlansAndPlaysOnceSubscribed() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        openDetailsAndPlay(host, 104);
        // A user with no subscription gets the gate dialog rather than playback.
        host.waitUntil(() -> host.screen().contains("Subscribe to watch this movie. Do you want to continue?"));
        assertTrue(host.current() instanceof ValidateVideoSubscriptionDialog);
        // button1 is the dialog's positive button.
        host.click("button1");
        waitForPlans();
        // When the plans screen is opened from a video, its back control is visible and it has no
        // skip link.
        assertEquals(View.VISIBLE, ((SubscriptionActivity) host.current()).back.getVisibility());
        assertFalse(host.screen().contains("#txtSkip"));
        host.back();
        assertTrue(host.current() instanceof PlayerActivity);

        // With a receipt recorded for plan 1, pressing play again reaches the full-screen player
        // instead of the gate.
        subscribe(user, 1, "gp-1");
        host.click("ivPlayIcon");
        host.waitUntil(() -> host.current() instanceof FullscreenPlayerActivity);
    }

    @Test
    public void guestIsOfferedSignInForPaidMovie() {
        // USER_ID "0" stands for a guest, which is the value the splash test expects after
        // sign-out.
        prefs.storeData("USER_ID", "0");
        openDetailsAndPlay(host, 104);
        host.waitUntil(() -> host.screen().contains("Sign In/ Sign Up"));
        host.click("button1");
        assertTrue(host.current() instanceof FBGoogleLoginActivity);
    }

    @Test
    public void planBoughtOnGooglePlayIsRecorded() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        // Opened directly without the skip_remove extra, the screen shows skip and hides back, and
        // a back press leaves it in place.
        SubscriptionActivity screen = host.start(new Intent(app, SubscriptionActivity.class));
        waitForPlans();
        String shown = host.screen();
        // The regex fixes the order: store section, monthly plan with its INR price, yearly plan,
        // then the Paytm section and its plan.
        assertTrue(shown, shown.matches("(?s).*\"autorenewable\".*\"Monthly autorenewable\".*\"INR 99.00\".*\"Yearly autorenewable\""
                + ".*\"paytm\".*\"Monthly Paytm\".*"));
        assertFalse(shown.contains("Telco"));
        assertTrue(shown.contains("#txtSkip") && screen.back.getVisibility() == View.GONE);
        host.back();
        assertTrue(host.current() == screen);

        // With no purchase prepared, the first button leaves the screen open and the server
        // records nothing.
        host.click("btnSubscribe", 0);
        // The fixed pause gives any purchase flow time to act before the negative checks.
        host.waitFor(500);
        assertTrue(host.current() == screen);
        assertTrue(get("UserSubscription/" + user).contains("\"ReturnObject\":[]"));

        // Once a purchase token is prepared, the same button finishes the screen, shows the toast,
        // sets the flag and records 30 days on the server.
        IabHelper.setNextPurchaseForTest("gp-token-1", "GPA.1");
        host.click("btnSubscribe", 0);
        host.waitUntil(() -> host.current() == null);
        assertEquals("Subscription activated", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("IS_USER_SUBSCRIBE"));
        String subs = get("UserSubscription/" + user);
        assertTrue(subs, subs.contains("\"SubscriptionLevel\":\"Monthly autorenewable\"") && subs.contains("\"RemainingDays\":30"));
        // The store billing connection must be unbound when the screen finishes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(screen.mServiceConn));
    }

    @Test
    public void planPaidWithPaytmIsRecordedOnlyWhenPaid() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        host.start(new Intent(app, SubscriptionActivity.class).putExtra("skip_remove", true));
        waitForPlans();
        // Index 2 is the Paytm plan. The first attempt fails and must leave no Paytm entry in the
        // history.
        host.click("btnSubscribe", 2);
        host.waitUntil(() -> "Transaction failed: Paytm is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof SubscriptionActivity);
        assertFalse(get("SubscriptionHistory/" + user).contains("Paytm"));

        // Only the next Paytm transaction is made to succeed, so the retry is recorded with
        // PaymentMode Paytm.
        com.paytm.pgsdk.PaytmPGService.succeedNextTransactionForTest("TXN-1");
        host.click("btnSubscribe", 2);
        host.waitUntil(() -> host.current() == null);
        String subs = get("UserSubscription/" + user);
        assertTrue(subs, subs.contains("\"SubscriptionLevel\":\"Monthly Paytm\"") && subs.contains("\"PaymentMode\":\"Paytm\""));
    }

    @Test
    public void subscriberIsOfferedCancellingInsteadOfABuy() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        subscribe(user, 2, "gp-2");
        host.start(new Intent(app, SubscriptionActivity.class));
        waitForPlans();
        // Buying the Paytm plan while already subscribed only shows a toast. The first plan
        // instead offers a dialog leading to the cancel screen.
        host.click("btnSubscribe", 2);
        host.waitUntil(() -> "You have already made subscribtion.".equals(ShadowToast.getTextOfLatestToast()));
        host.click("btnSubscribe", 0);
        host.waitUntil(() -> host.screen().contains("You are already a subscribed user."));
        host.click("button1");
        assertTrue(host.current() instanceof CancelSubscriptionActivity);
        assertEquals("Cancel Subscription", host.text("txtHeading"));
        assertTrue(host.text("txtData").startsWith("Subscriptions are billed by the store you subscribed through."));
        host.back();
        // The flag is static and outlives earlier steps and tests, so it is reset here to prove
        // that skip is what sets it.
        ValidateVideoSubscriptionDialog.isSubscribeBackPress = false;
        host.click("txtSkip");
        assertTrue(host.current() == null && ValidateVideoSubscriptionDialog.isSubscribeBackPress);
    }

    @Test
    public void subscriptionCheckTakesTheLongestRemainingPlan() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        // The one-slot array lets the anonymous listener store its reply. While the slot is null,
        // no reply has arrived yet.
        final Boolean[] answer = new Boolean[1];
        WebserviceCallListener listener = new WebserviceCallListener() {
            @Override
            public void onSuccess(Object object) {
                answer[0] = (Boolean) object;
            }

            @Override
            public void onFailure(Object object) {
            }
        };
        new UserSubscriptionHelper(app, null).checkAlreadySubscribe(listener);
        host.waitUntil(() -> answer[0] != null);
        // A user with no subscription gets false, and the stored subscribe flag stays false.
        assertFalse(answer[0] || prefs.getBoolean("IS_USER_SUBSCRIBE"));

        // The yearly plan is recorded first and the monthly plan second. The check must pick
        // yearly by days remaining, not the latest receipt.
        subscribe(user, 2, "gp-yearly");
        subscribe(user, 1, "gp-monthly");
        answer[0] = null;
        new UserSubscriptionHelper(app, null).checkAlreadySubscribe(listener);
        host.waitUntil(() -> answer[0] != null);
        assertTrue(answer[0] && prefs.getBoolean("IS_USER_SUBSCRIBE"));
        assertEquals("Yearly autorenewable", prefs.getString("SUBSCRIPTION_LEVEL"));
    }

    @Test
    public void homeRecoversOwnedSubscriptionReceipts() throws Exception {
        String user = signUp(prefs, "asha@example.com");
        // The purchase payload joins 2, the plan that is yearly in these tests, with the user's
        // id, and Home is expected to post it as that user's subscription.
        IabHelper.setOwnedSubscriptionsForTest(new Purchase("subs", "yearly_autorenewable", "gp-owned", "GPA.9", "2:" + user));
        host.start(new Intent(app, HomeActivity.class));
        host.waitUntil(() -> {
            try {
                // The lambda cannot throw a checked exception, so a failed GET fails the test
                // through AssertionError.
                return get("UserSubscription/" + user).contains("\"SubscriptionLevel\":\"Yearly autorenewable\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void historyShowsDaysLeftOrTheEmptyText() throws Exception {
        // The first user has no subscriptions, so only the empty text shows and no subscription
        // row is rendered.
        signUp(prefs, "ben@example.com");
        host.start(new Intent(app, MySubscriptionHistoryActivity.class));
        host.waitUntil(() -> host.screen().contains("You have no subscriptions yet."));
        assertFalse(host.screen().contains("#llSubscription"));

        // Signing up again replaces USER_ID, so the second screen shows this user's history.
        String user = signUp(prefs, "asha@example.com");
        subscribe(user, 1, "gp-1");
        host.start(new Intent(app, MySubscriptionHistoryActivity.class));
        host.waitUntil(() -> host.screen().contains("Your subscription is active for 30 more days."));
        assertTrue(host.screen().contains("\"Monthly autorenewable\""));
    }
}
