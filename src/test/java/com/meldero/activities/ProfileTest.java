/*
 * Tests the profile screen and the screens it opens against a test server, using SignInTest's
 * helpers. register returns the new account's id, signInFrom signs in under another device name,
 * server calls an endpoint path directly and returns its JSON, and subscribe is applied to the id.
 * signedIn leaves preferences holding the id, the encrypted password and remember-me, but no
 * CURRENT_USER, so each screen must fetch the profile itself. Tests act through Host and then
 * check preferences, toasts and the server's state, often by signing in again. The Google account
 * is cleared after each test.
 */
package com.meldero.activities;

import static com.meldero.activities.SignInTest.register;
import static com.meldero.activities.SignInTest.registration;
import static com.meldero.activities.SignInTest.server;
import static com.meldero.activities.SignInTest.signInFrom;
import static com.meldero.activities.SignInTest.subscribe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.facebook.AccessToken;
import com.google.android.gms.plus.Plus;
import com.meldero.Host;
import com.meldero.R;
import com.meldero.lib.DonutProgress;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.ws.EPICWS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The signed-in user's profile and what it opens: change password, delete account, logout, other
 * details, devices and notification settings, with the push registration that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    final Context app = RuntimeEnvironment.getApplication();
    final Host host = new Host();
    final EPICPreferences prefs = new EPICPreferences(app);
    /**
     * The server's id for the account registered in signedIn; it is stored as USER_ID and used in
     * server paths.
     */
    String id;

    /** Signed in with email on this device, as LoginActivity leaves it (the profile not fetched yet). */
    @Before
    public void signedIn() throws Exception {
        // The device code is this device's unique id, so the server lists this device among the
        // account's devices.
        id = register("asha@example.com", "secret1", EPICUtils.getUniqueId(app));
        prefs.storeData("USER_ID", id);
        prefs.storeData("ENCRYPT_PASS", EPICUtils.encryptData("secret1", app));
        prefs.storeData("REMEMBER_USER", true);
    }

    @After
    public void forgetGoogleAccount() {
        // Clears the account that the logout test signs in, so it does not carry into the next
        // test.
        Plus.AccountApi.clearDefaultAccount(null);
    }

    ProfileActivity openProfile() {
        ProfileActivity profile = host.start(new Intent(app, ProfileActivity.class));
        // The email shows only once the profile call has returned, so this wait means the screen
        // has loaded.
        host.waitUntil(() -> host.text("txtEmail").equals("asha@example.com"));
        return profile;
    }

    @Test
    public void profileShowsTheUserAndTheRemainingDaysAndOpensEachEntry() throws Exception {
        subscribe(id);
        ProfileActivity profile = openProfile();
        assertEquals("Asha", host.text("edtName"));
        // CURRENT_USER is filled by the profile fetch, so it now carries the server id.
        assertTrue(prefs.getString("CURRENT_USER").contains("\"Id\":" + id));
        host.waitUntil(() -> ((DonutProgress) host.view("donut_progress")).getProgress() == 100);
        assertEquals("30", host.text("txtNumberDays"));
        assertEquals("0 Days  / ", host.text("txtRemainingDays"));
        assertEquals("30 Days", host.text("txtTotalDays"));
        assertEquals("Monthly autorenewable", prefs.getString("SUBSCRIPTION_LEVEL"));

        int[] entries = {R.id.txtSubscriptionHistory, R.id.txtAvailableSubscription, R.id.txtTransactionHistory,
                R.id.txtMyDevices, R.id.txtBasicDetails, R.id.txtNotificationSetting, R.id.txtCancelSubscription};
        Class<?>[] screens = {MySubscriptionHistoryActivity.class, SubscriptionActivity.class, TransactionHistory.class,
                MyDevicesActivity.class, ProfileOtherDetailActivity.class, NotificationSettingActivity.class,
                CancelSubscriptionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // getNextStartedActivity takes each intent off the queue, so every click is checked
            // only against the screen it started.
            profile.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changedPasswordIsTheOneTheNextSignInTakes() throws Exception {
        openProfile();
        host.click("txtChangePassword");
        host.type("edtAlertInput", "newpass1");
        host.click("Change password");
        host.waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // After the change the profile screen closes and ENCRYPT_PASS holds the new password
        // encrypted the same way; the server then accepts only the new password.
        assertFalse(host.current() instanceof ProfileActivity);
        assertEquals(EPICUtils.encryptData("newpass1", app), prefs.getString("ENCRYPT_PASS"));
        assertTrue(signInFrom("tablet", "asha@example.com", "newpass1").getBoolean("IsSuccess"));
        assertEquals("Invalid email or password", signInFrom("tablet", "asha@example.com", "secret1").getString("Message"));
    }

    @Test
    public void deletedAccountIsSignedOutAndCannotSignIn() throws Exception {
        openProfile();
        host.click("txtDeleteAccounts");
        // Deletion takes two Yes answers; the second alert asks about the account itself.
        host.click("Yes");
        assertEquals("Are you sure you want to delete this account?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        host.click("Yes");
        host.waitUntil(() -> host.current() instanceof FBGoogleLoginActivity);
        assertTrue(ShadowToast.showedToast("Your account has been deleted"));
        // Deletion signs out locally, leaving USER_ID "0", and the server refuses the old
        // credentials.
        assertEquals("0", prefs.getString("USER_ID"));
        assertEquals("Invalid email or password", signInFrom("tablet", "asha@example.com", "secret1").getString("Message"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheChooser() {
        // A Google account is signed in so the test can check that logout clears it too.
        Plus.signInForTest(null, "asha@example.com");
        prefs.storeData("IS_USER_SUBSCRIBE", true);
        openProfile();
        host.click("txtLogout");
        assertEquals(app.getString(R.string.logout_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        host.click("Yes");
        assertTrue(host.current() instanceof FBGoogleLoginActivity);
        // The chooser is opened with a logout extra, and back from it goes to home rather than out
        // of the app.
        assertTrue(host.current().getIntent().hasExtra("logout"));
        assertEquals("0", prefs.getString("USER_ID"));
        assertEquals("", prefs.getString("CURRENT_USER"));
        assertEquals("", prefs.getString("ENCRYPT_PASS"));
        assertFalse(prefs.getBoolean("IS_USER_SUBSCRIBE"));
        assertNull(Plus.AccountApi.getAccountName(null));
        assertNull(AccessToken.getCurrentAccessToken());
        host.back();
        assertTrue(host.current() instanceof HomeActivity);
    }

    @Test
    public void otherDetailsAreSavedOnTheServer() throws Exception {
        host.start(new Intent(app, ProfileOtherDetailActivity.class));
        host.waitUntil(() -> host.text("edtName").equals("Asha"));
        host.type("edtCity", "Pune");
        host.type("edtPhone", "9800000001");
        host.click("radioFemale");
        host.click("btnSubmit");
        host.waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the profile straight from the server to see what was saved; the radio choice is
        // stored as "Female".
        JSONObject profile = server("GetProfile/" + id, null);
        assertEquals("Pune", profile.getString("City"));
        assertEquals("9800000001", profile.getString("MobileNo"));
        assertEquals("Female", profile.getString("Gender"));
        assertTrue(signInFrom("tablet", "asha@example.com", "secret1").getBoolean("IsSuccess")); // password kept

        // Reopening loads the saved profile, so the female choice must come back checked.
        host.start(new Intent(app, ProfileOtherDetailActivity.class));
        host.waitUntil(() -> ((RadioButton) host.view("radioFemale")).isChecked());
    }

    @Test
    public void otherDetailsSubmitSendsNothingWhenTheProfileDidNotLoad() throws Exception {
        server("DeleteUser/" + id, null); // the account deleted from another device
        host.start(new Intent(app, ProfileOtherDetailActivity.class));
        // The profile fetch fails with this toast; a submit afterwards sends nothing, the screen
        // stays and CURRENT_USER stays empty.
        host.waitUntil(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        host.click("btnSubmit");
        assertTrue(host.current() instanceof ProfileOtherDetailActivity);
        assertEquals("", prefs.getString("CURRENT_USER"));
    }

    @Test
    public void deviceRowReusedForAnotherDeviceShowsThatDevicesOwnChoice() throws Exception {
        // Signing in from a tablet gives the account a second device, so the list has two rows.
        signInFrom("tablet", "asha@example.com", "secret1");
        host.start(new Intent(app, MyDevicesActivity.class));
        ListView list = host.current().findViewById(R.id.listDevice);
        host.waitUntil(() -> list.getChildCount() == 2);
        host.click("chkbxDevice", 0); // this device
        View row = list.getChildAt(0);
        list.getAdapter().getView(1, row, list); // the row reused for the tablet, as a scrolled list does
        // Binding the tablet into the row whose box was ticked must untick it, and binding row 0
        // back must tick it again, so the ticked state follows the device and not the reused view.
        assertFalse(((CheckBox) row.findViewById(R.id.chkbxDevice)).isChecked());
        list.getAdapter().getView(0, row, list);
        assertTrue(((CheckBox) row.findViewById(R.id.chkbxDevice)).isChecked());
    }

    @Test
    public void devicesListedAndAnotherRemovedButNotThisOne() throws Exception {
        signInFrom("tablet", "asha@example.com", "secret1");
        host.start(new Intent(app, MyDevicesActivity.class));
        host.waitUntil(() -> ((ListView) host.view("listDevice")).getChildCount() == 2);
        host.click("chkbxDevice", 0); // this device, signed in first
        host.click("btnDelete");
        // The current device cannot be removed; after it is unticked and the tablet ticked, one
        // device is removed and the screen closes.
        assertEquals("You cannot delete current device", ShadowToast.getTextOfLatestToast());
        host.click("chkbxDevice", 0);
        host.click("chkbxDevice", 1);
        host.click("btnDelete");
        host.waitUntil(() -> "1 device(s) removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.current() instanceof MyDevicesActivity);
        // The device the server still lists is this one.
        assertEquals(EPICUtils.getUniqueId(app), server("UserDeviceList/" + id, null).getString("DeviceCode"));
    }

    @Test
    public void notificationSettingsSavedAndPushRegistered() throws Exception {
        host.start(new Intent(app, NotificationSettingActivity.class));
        // Three notification types load: the first allowed and the second not.
        host.waitUntil(() -> ((ListView) host.view("listNotificationSetting")).getChildCount() == 3);
        assertTrue(((CheckBox) host.view("chkbxDevice", 0)).isChecked());
        assertFalse(((CheckBox) host.view("chkbxDevice", 1)).isChecked());
        host.click("chkbxDevice", 0);
        host.click("btnSubmit");
        host.waitUntil(() -> "Notification settings saved".equals(ShadowToast.getTextOfLatestToast()));
        // Unticking the first type and saving leaves false, false, true on the server, as read
        // back by allowed.
        assertEquals("[false, false, true]", allowed());
        // Saving also registers for push notifications; registration is polled because it
        // completes later, and it must carry the user id and the stored DEVICE_TOKEN.
        host.waitUntil(() -> registration() != null);
        assertEquals(id, registration().get("UserID"));
        assertEquals(prefs.getString("DEVICE_TOKEN"), registration().get("DeviceToken"));
    }

    /**
     * Fetches the settings straight from the server and formats each row's Allow flag with
     * Arrays.toString, for example "[false, false, true]", in the server's row order.
     */
    String allowed() throws Exception {
        JSONArray rows = new JSONObject(new EPICWS().callWebService(
                "http://movies-api.example/PMMWebAPI/NotificationSetting/" + id, "GET")).getJSONArray("ReturnObject");
        boolean[] allow = new boolean[rows.length()];
        for (int i = 0; i < allow.length; i++) {
            allow[i] = rows.getJSONObject(i).getBoolean("Allow");
        }
        return Arrays.toString(allow);
    }
}
