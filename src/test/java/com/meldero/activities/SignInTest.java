/*
 * Runs the sign-in, sign-up and forgot-password screens as a user would, through the Host helper.
 * Static helpers act on the backend replacement as a second client: they register a user from a
 * named device, subscribe them, sign in from another device and read the push registrations the
 * backend logged. Every test starts signed out, and the Plus default account is cleared after each
 * test. Tests set up server state first, then drive the screens, then check stored preferences,
 * toasts, dialogs and backend replies. Server state seeded early, such as device count or a
 * subscription, decides where a later sign-in lands.
 */
package com.meldero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.meldero.Host;
import com.meldero.R;
import com.meldero.dao.User;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.EPICUtils;
import com.meldero.ws.EPICWS;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sign-in chooser, Facebook and Google sign-in, email sign-in, sign-up and forgot password, run as
 * the user runs them against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    final Context app = RuntimeEnvironment.getApplication();
    final Host host = new Host();
    final EPICPreferences prefs = new EPICPreferences(app);

    @Before
    public void signedOut() {
        // @Before runs before every test, so no stored id carries over between tests.
        prefs.storeData("USER_ID", "0"); // as the splash screen leaves it
    }

    @After
    public void forgetGoogleAccount() {
        // Clears the account that Plus.signInForTest sets, so the next test starts with no
        // signed-in person.
        Plus.AccountApi.clearDefaultAccount(null);
    }

    /** A server call as another client makes it; returns ReturnObject[0] or the whole reply. */
    static JSONObject server(String path, String body) throws Exception {
        // Uses GET when body is null and POST otherwise, each to its own base address.
        EPICWS ws = new EPICWS();
        JSONObject reply = new JSONObject(body == null ? ws.callWebService("http://service.example/WebAPI/" + path, "GET")
                : ws.callPostWebService("https://media-api.example/WebAPI/" + path, "POST", body));
        // Returns the first element of ReturnObject when the array has one; for an empty array the
        // whole reply comes back, so callers may get either shape. A reply without a ReturnObject
        // array throws JSONException.
        return reply.getJSONArray("ReturnObject").length() > 0 ? reply.getJSONArray("ReturnObject").getJSONObject(0) : reply;
    }

    /** Registers a user from the given device, as a sign-up does; returns the user's id. */
    static String register(String email, String password, String device) throws Exception {
        // The password is encrypted with EPICUtils.encryptData before sending, as the app does, so
        // an account made here signs in through the app with the plain password. The id is read
        // from RecordID.
        return server("RegisterUser", new JSONObject().put("UserEmail", email).put("Name", "Asha")
                .put("Password", EPICUtils.encryptData(password, RuntimeEnvironment.getApplication())).put("DeviceCode", device)
                .put("DeviceName", "Phone " + device).put("DeviceType", "Android").toString()).getString("RecordID");
    }

    /** Gives the user a monthly subscription, as a purchase the server records. */
    static void subscribe(String id) throws Exception {
        // The receipt is "r" plus the id, so each user gets a distinct receipt.
        new EPICWS().callPostWebService("http://media-api.example/WebAPI/NewAddUpdateUserSubscription", "POST",
                new JSONObject().put("Receipt", "r" + id).put("UserID", id).put("SubscriptionID", 1).toString());
    }

    /** Signs in from the given device; returns the server's answer. */
    static JSONObject signInFrom(String device, String email, String password) throws Exception {
        // The device name is part of the path, so a sign-in from a new device counts toward the
        // user's devices, which the device-limit test relies on.
        return server("ValidateUser/" + email + "/" + EPICUtils.encryptData(password, RuntimeEnvironment.getApplication()) + "/Android/" + device + "/t/Phone", null);
    }

    /** The body of the last push registration the server got. */
    static Map<?, ?> registration() {
        // Walks the whole log and keeps the last match, so a later registration replaces an
        // earlier one. null means none has been logged yet, which is what the tests poll on. Each
        // log entry is cast to Map.
        Map<?, ?> last = null;
        for (Object call : Backend.log()) {
            if (((Map<?, ?>) call).containsKey("registration")) {
                last = (Map<?, ?>) ((Map<?, ?>) call).get("registration");
            }
        }
        return last;
    }

    void typeAndSignIn(String email, String password) {
        host.type("edttxtEmailId", email);
        host.type("edttxtPassword", password);
        host.click("btnSignIn");
    }

    @Test
    public void chooserSkipsToHomeAfterLogoutAndReturnsSignInToTheRental() throws Exception {
        // With the logout extra, Skip goes straight to Home while the user stays a guest.
        host.start(new Intent(app, FBGoogleLoginActivity.class).putExtra("logout", "logout"));
        host.click("llSkip");
        assertTrue(host.current() instanceof HomeActivity);
        assertEquals("0", prefs.getString("USER_ID"));

        // A subscribed user who signs in lands on Home, not the plans screen, and
        // IS_USER_SUBSCRIBE is stored.
        subscribe(register("ann@example.com", "secret1", "tablet"));
        host.start(new Intent(app, FBGoogleLoginActivity.class).putExtra("logout", "logout"));
        host.click("btnSignIn");
        typeAndSignIn("ann@example.com", "secret1");
        host.waitUntil(() -> host.current() instanceof HomeActivity); // subscribed: Home, not the plans
        assertTrue(prefs.getBoolean("IS_USER_SUBSCRIBE"));
        // Back to guest for the rental case, while the account stays on the server.
        prefs.storeData("USER_ID", "0");

        final List<String> broadcasts = new ArrayList<>();
        // The receiver is registered before the chooser starts so the login broadcast is caught.
        // The list collects each action received.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.meldero.com.custom.intent.action.login"));
        FBGoogleLoginActivity chooser = host.start(new Intent(app, FBGoogleLoginActivity.class)
                .putExtra(FBGoogleLoginActivity.KEY_IS_FROM_PAY_TM, ""));
        host.click("btnSignIn");
        typeAndSignIn("ann@example.com", "secret1");
        host.waitUntil(() -> !broadcasts.isEmpty());
        assertTrue(chooser.isFinishing());
        assertTrue(host.current() instanceof HomeActivity); // back to the caller, signed in, not remembered
        // This account is the first one registered in the test, so its id is 1. The remember
        // switch was never turned on, so REMEMBER_USER stays false.
        assertEquals("1", prefs.getString("USER_ID"));
        assertFalse(prefs.getBoolean("REMEMBER_USER"));
    }

    @Test
    public void facebookCancelOrErrorLeavesTheChooserUsable() {
        FBGoogleLoginActivity chooser = host.start(new Intent(app, FBGoogleLoginActivity.class));
        host.click("imgFbLogin"); // the SDK's login screen opens; the user leaves it: a cancel
        // The SDK's own screen is on top, recognised by its class name.
        assertEquals("com.facebook.FacebookActivity", host.current().getClass().getName());
        host.back();
        assertEquals(chooser, host.current());

        // The view is clicked directly so the started intent can be taken from the shadow and
        // answered.
        chooser.findViewById(R.id.imgFbLogin).performClick();
        IntentForResult login = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // The result reaches the login only under this request code, so the reply below goes to
        // the SDK's callback.
        assertEquals(64206, login.requestCode);
        shadowOf(chooser).receiveResult(login.intent, Activity.RESULT_OK, new Intent()); // a result without login: an error
        // The error is logged once under FACEBOOK_ERROR. The chooser stays open, the user stays a
        // guest, and its sign-in button still works.
        assertEquals(1, ShadowLog.getLogsForTag("FACEBOOK_ERROR").size());
        assertFalse(chooser.isFinishing());
        assertEquals("0", prefs.getString("USER_ID"));
        host.click("btnSignIn");
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void googleSignInNeedsPlayServicesThenRegistersThePerson() throws Exception {
        host.start(new Intent(app, FBGoogleLoginActivity.class));
        // No person is signed in through Plus yet, so the Play services dialog appears and no user
        // is stored.
        host.click("imgGoogleLogin");
        assertEquals("Google Play services are not available on this device (error 1).",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("0", prefs.getString("USER_ID"));

        // Supplies the person and account that Plus returns on the next Google sign-in; their
        // name, birthday and location end up in the server profile.
        Plus.signInForTest(new Person() {
            public String getDisplayName() {
                return "Ravi Kumar";
            }

            public boolean hasBirthday() {
                return true;
            }

            public String getBirthday() {
                return "1990-04-02";
            }

            public List<PlacesLived> getPlacesLived() {
                return Collections.emptyList();
            }

            public String getCurrentLocation() {
                return "Pune";
            }
        }, "ravi@example.com");
        host.click("imgGoogleLogin");
        // A new Google user has no subscription, so sign-in ends on the plans screen.
        host.waitUntil(() -> host.current() instanceof SubscriptionActivity);
        JSONObject profile = server("GetProfile/" + prefs.getString("USER_ID"), null);
        assertEquals("ravi@example.com", profile.getString("UserEmail"));
        assertEquals("Ravi Kumar", profile.getString("Name"));
        assertEquals("Pune", profile.getString("City"));
        // Age is the count of full years from the birthday to today, so the check holds on any run
        // date. A birthday still ahead in the current year counts one year less.
        assertEquals(Period.between(LocalDate.of(1990, 4, 2), LocalDate.now()).getYears(), profile.getInt("Age"));
        assertTrue(prefs.getBoolean("IS_SOCIAL_LOGIN"));
        assertTrue(prefs.getString("CURRENT_USER").contains("ravi@example.com"));
    }

    @Test
    public void emailSignInStoresTheUserRunsTheTailAndIsRemembered() throws Exception {
        String id = register("ann@example.com", "secret1", "tablet");
        host.start(new Intent(app, FBGoogleLoginActivity.class));
        host.click("btnSignIn");
        // Turning the switch on makes the sign-in remembered, which the splash check at the end
        // relies on.
        host.click("swtchRememberUser");
        typeAndSignIn("ann@example.com", "secret1");
        host.waitUntil(() -> host.current() instanceof SubscriptionActivity);
        assertEquals(id, prefs.getString("USER_ID"));
        // The stored password is the encrypted form, the same one encryptData gives.
        assertEquals(EPICUtils.encryptData("secret1", app), prefs.getString("ENCRYPT_PASS"));
        User user = new Gson().fromJson(prefs.getString("CURRENT_USER"), User.class);
        assertEquals("ann@example.com", user.getUserEmail());
        assertEquals("Asha", user.getName());
        assertEquals("", user.getGender()); // not stored at sign-in; FeedbackActivity reads it
        // The push registration is polled for, and it must carry the new user id and the stored
        // device token.
        host.waitUntil(() -> registration() != null);
        assertEquals(id, registration().get("UserID"));
        assertEquals(prefs.getString("DEVICE_TOKEN"), registration().get("DeviceToken"));

        // A restart through the splash screen skips sign-in for a remembered user. 3500 ms of host
        // time lets the splash move on.
        host.start(new Intent(app, SplashActivity.class));
        host.waitFor(3500);
        assertTrue(host.current() instanceof HomeActivity);
        assertEquals(id, prefs.getString("USER_ID"));
    }

    @Test
    public void emailSignInRefusesBadInputAndWrongPasswordAndFreesADeviceAtTheLimit() throws Exception {
        String id = register("ann@example.com", "secret1", "tablet");
        // Two devices, tablet and phone, are already signed in, so this device goes over the limit
        // the test expects.
        signInFrom("phone", "ann@example.com", "secret1");
        host.start(new Intent(app, LoginActivity.class));
        host.click("btnSignIn");
        // Checks run one at a time: an empty email sets a field error, a malformed email shows a
        // toast, and an empty password sets a field error.
        assertEquals("Please enter email ID ", ((EditText) host.view("edttxtEmailId")).getError().toString());
        host.type("edttxtEmailId", "ann");
        host.click("btnSignIn");
        assertEquals(app.getString(R.string.invalide_email), ShadowToast.getTextOfLatestToast());
        host.type("edttxtEmailId", "ann@example.com");
        host.click("btnSignIn");
        assertEquals("Please enter the password ", ((EditText) host.view("edttxtPassword")).getError().toString());
        typeAndSignIn("ann@example.com", "wrong");
        // A wrong password gets a toast and no device prompt.
        host.waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));

        typeAndSignIn("ann@example.com", "secret1");
        // With the right password the device-limit alert appears, and the wait checks that it is
        // showing with the delete_device_alert text.
        host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.delete_device_alert).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        host.click("Yes");
        // Yes opens the device list holding the two other devices.
        host.waitUntil(() -> host.current() instanceof MyDevicesActivity && ((ListView) host.view("listDevice")).getChildCount() == 2);
        // Removes the first one, the tablet. The last check shows a tablet sign-in refused,
        // because the phone and this device fill the places again.
        host.click("chkbxDevice", 0);
        host.click("btnDelete");
        host.waitUntil(() -> host.current() instanceof HomeActivity);
        assertEquals("1 device(s) removed, this device is now signed in", ShadowToast.getTextOfLatestToast());
        assertEquals(id, prefs.getString("USER_ID"));
        assertTrue(signInFrom("tablet", "ann@example.com", "secret1").toString().contains("Remove one"));
    }

    @Test
    public void signUpRegistersTheUser() throws Exception {
        host.start(new Intent(app, FBGoogleLoginActivity.class));
        // Fills every field with matching passwords and ticks the terms before submitting.
        host.click("btnSignUp");
        host.type("edttxtName", "Meera");
        host.type("edttxtEmailId", "meera@example.com");
        host.type("edttxtPassword", "pass123");
        host.type("edttxtRePassword", "pass123");
        host.click("checkTermsNCondition");
        host.click("btnSignIn");
        host.waitUntil(() -> host.current() instanceof SubscriptionActivity);
        assertTrue(ShadowToast.showedToast("Registered successfully"));
        // The first user on a fresh backend gets id 1, and sign-up is remembered without the
        // switch.
        assertEquals("1", prefs.getString("USER_ID"));
        assertTrue(prefs.getBoolean("REMEMBER_USER"));
        assertEquals("Meera", server("GetProfile/1", null).getString("Name"));
        // The new account signs in from another device with the chosen password.
        assertTrue(signInFrom("tablet", "meera@example.com", "pass123").getBoolean("IsSuccess"));
    }

    @Test
    public void signUpChecksInTheCodesOrderAndRefusesATakenEmail() throws Exception {
        register("ann@example.com", "secret1", "tablet");
        host.start(new Intent(app, SignUpActivity.class));
        // Each row holds the view to act on, the text to type and the string the toast must show.
        // An empty view name submits without changes, and checkTermsNCondition is ticked rather
        // than typed. Trace: with nothing filled the toast is check_terms_condition; after ticking
        // it is enter_email; with the email ann it is enter_password, and so on. Finally, with
        // matching passwords, the malformed ann gives invalide_email. The rows thus pin the order
        // in which the form checks.
        Object[][] steps = {{"", "", R.string.check_terms_condition}, {"checkTermsNCondition", "", R.string.enter_email},
                {"edttxtEmailId", "ann", R.string.enter_password}, {"edttxtPassword", "pw1", R.string.enter_confirm_password},
                {"edttxtRePassword", "pw2", R.string.enter_name}, {"edttxtName", "Ann", R.string.password_not_match},
                {"edttxtRePassword", "pw1", R.string.invalide_email}};
        for (Object[] step : steps) { // fill in one more field each time: the next check fails
            if (step[0].equals("checkTermsNCondition")) {
                host.click("checkTermsNCondition");
            } else if (!step[0].equals("")) {
                host.type((String) step[0], (String) step[1]);
            }
            host.click("btnSignIn");
            assertEquals(app.getString((Integer) step[2]), ShadowToast.getTextOfLatestToast());
        }
        // A well-formed but already registered email passes every local check and is refused by
        // the server, leaving the user signed out.
        host.type("edttxtEmailId", "ann@example.com");
        host.click("btnSignIn");
        host.waitUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", prefs.getString("USER_ID"));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServersAnswer() throws Exception {
        register("ann@example.com", "secret1", "tablet");
        host.start(new Intent(app, FBGoogleLoginActivity.class));
        host.click("txtForgotPassword");
        // An empty email sets a field error and a malformed one a toast; only after both checks
        // pass is the server asked.
        host.click("btnSubmit");
        assertEquals("Please enter Email ID", ((EditText) host.view("edttxtEmailId")).getError().toString());
        host.type("edttxtEmailId", "ann@");
        host.click("btnSubmit");
        assertEquals(app.getString(R.string.invalide_email), ShadowToast.getTextOfLatestToast());
        host.type("edttxtEmailId", "bob@example.com");
        host.click("btnSubmit");
        // The server answers with a toast for an unknown email and, for a registered one, names
        // the address the reset was sent to.
        host.waitUntil(() -> "This email is not registered".equals(ShadowToast.getTextOfLatestToast()));
        host.type("edttxtEmailId", "ann@example.com");
        host.click("btnSubmit");
        host.waitUntil(() -> "Password reset instructions have been sent to ann@example.com".equals(ShadowToast.getTextOfLatestToast()));
    }
}
