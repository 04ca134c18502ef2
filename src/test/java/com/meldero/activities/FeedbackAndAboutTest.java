/*
 * Drives the feedback, about-us and terms screens through Host the way a user taps and types, then
 * checks heading texts, toasts, the page the WebView loaded and the request the backend logged.
 * signedIn writes a user id and a JSON user into preferences before a screen is started, and the
 * feedback form's prefilled fields are checked against those values. Each test starts an activity,
 * clicks and types by view name, and waits on Host wherever a web call finishes later. page waits
 * for either kind of WebView load and returns its markup, and assertToast compares the latest
 * toast with a string resource.
 */
package com.meldero.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.meldero.Host;
import com.meldero.R;
import com.meldero.dao.User;
import com.meldero.utils.EPICPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** Feedback (job 50), about us and terms (job 51). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAboutTest {
    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Bound to the same application context the activities run in; tests store sign-in state here
     * before they start a screen.
     */
    private final EPICPreferences preferences = new EPICPreferences(app);

    /** Signed in as sign-in and the profile leave it. */
    private void signedIn(String city) {
        User user = new User();
        user.setId(4);
        user.setName("Asha Rao");
        user.setContactNumber("9800000000");
        user.setCity(city);
        user.setGender("female");
        // Both values are stored as strings, the user as Gson JSON, so the name, phone, city and
        // gender that the form is later expected to show come from the setters above.
        preferences.storeData("USER_ID", "4");
        preferences.storeData("CURRENT_USER", new Gson().toJson(user));
    }

    private void assertToast(int message) {
        // getTextOfLatestToast only sees the most recent toast, so each call must come right after
        // the click that should have raised it.
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** What the WebView shows: loadData reads its data as a URL's, which ends at a '#'. */
    private String page() {
        ShadowWebView web = shadowOf((WebView) host.view("webview"));
        // The page text can arrive from a web call after the screen starts, so this waits until
        // either load method has been used.
        host.waitUntil(() -> web.getLastLoadData() != null || web.getLastLoadDataWithBaseURL() != null);
        // Only loadData's data is cut at the first '#', as a URL would be: "<p>a#b</p>" gives
        // "<p>a". Data from loadDataWithBaseURL is returned whole, so markup holding a '#', such
        // as a color, survives only on that path.
        return web.getLastLoadData() != null ? web.getLastLoadData().data.split("#")[0] : web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void feedbackFromTheMenuIsSentWithTheFormAndBothScreensClose() {
        signedIn("Pune");
        host.start(new Intent(app, HomeActivity.class));
        host.click("imgMenu");
        host.click("txtFeedback");
        assertEquals(app.getString(R.string.feedback), host.text("txtHeading"));
        host.type("edtComment", "Subtitles are great");
        host.click("btnNext");

        // btnNext carries the typed comment to the form screen, while the name, phone, city and
        // gender are expected to match the stored user.
        assertTrue(host.current() instanceof FeedbackActivity);
        assertEquals("Subtitles are great", host.text("edtComment"));
        assertEquals("Asha Rao", host.text("edtName"));
        assertEquals("9800000000", host.text("edtPhone"));
        assertEquals("Pune", host.text("edtCity"));
        assertTrue(((RadioButton) host.view("radioFemale")).isChecked());
        host.type("edtsubject", "Subtitles");
        host.click("btnSubmit");

        // A submit that passes closes both the form and the comment screen, so home becomes the
        // current activity again.
        host.waitUntil(() -> host.current() instanceof HomeActivity);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The first log entry holds the request body under "feedback"; casting to Number accepts
        // whatever numeric type the log parsed the id into.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) backend.Backend.log().get(0)).get("feedback");
        assertEquals(4, ((Number) sent.get("UserID")).intValue());
        // Joining the six fields with '|' checks them all in one assert and shows every value at
        // once when one differs.
        assertEquals("Subtitles are great|Asha Rao|9800000000|Pune|Subtitles|female", sent.get("Comment") + "|" + sent.get("Name")
                + "|" + sent.get("PhoneNumber") + "|" + sent.get("City") + "|" + sent.get("Subject") + "|" + sent.get("Gender"));
    }

    @Test
    public void feedbackChecksComeInTheCodesOrderAndAGuestIsSentToSignIn() {
        // An empty stored city leaves the form's city field empty, so the city check can be
        // reached.
        signedIn("");
        host.start(new Intent(app, FeedbackCommentActivity.class));
        // An empty comment is stopped on the first screen, before the form opens.
        host.click("btnNext");
        assertToast(R.string.enter_comment);
        host.type("edtComment", "Too many ads");
        host.click("btnNext");

        // With the carried comment and the name cleared, each submit fixes one field, so the
        // toasts show the form's checks in their order: comment, name, city, subject.
        host.type("edtComment", "");
        host.type("edtName", "");
        host.click("btnSubmit");
        assertToast(R.string.enter_comment);
        host.type("edtComment", "Too many ads");
        host.click("btnSubmit");
        assertToast(R.string.enter_name);
        host.type("edtName", "Asha");
        host.click("btnSubmit");
        assertToast(R.string.enter_city);
        host.type("edtCity", "Pune");
        host.click("btnSubmit");
        assertToast(R.string.enter_subject);
        // Back returns to the comment screen, and the log is still empty because no submit passed
        // every check.
        host.back();
        assertTrue(host.current() instanceof FeedbackCommentActivity);
        assertTrue(backend.Backend.log().isEmpty());
        host.back();

        // With USER_ID "0" the comment screen hands over to the sign-in chooser, and backing out
        // of that leaves no activity.
        preferences.storeData("USER_ID", "0");
        host.start(new Intent(app, FeedbackCommentActivity.class));
        assertTrue(host.current() instanceof FBGoogleLoginActivity);
        host.back();
        assertNull(host.current());
    }

    @Test
    public void aboutUsFromTheMenuShowsTheServersText() {
        host.start(new Intent(app, HomeActivity.class));
        host.click("imgMenu");
        host.click("txtAboutUs");
        assertEquals(app.getString(R.string.about_us), host.text("txtHeading"));
        // The second page() call returns at once because the load has already happened.
        assertTrue(page().startsWith("<h3>About us</h3>"));
        assertTrue(page().endsWith("<p style=\"color:#9e9e9e\">Made in Pune.</p>"));
    }

    @Test
    public void termsShowFromTheMenuAndFromSignUp() {
        host.start(new Intent(app, HomeActivity.class));
        host.click("txtTermsNCondition");
        assertEquals(app.getString(R.string.terms_condition), host.text("txtHeading"));
        assertTrue(page().startsWith("<h3>Terms and conditions</h3>"));
        host.back();

        // Terms must also open from sign-up, with the same heading and markup as from home.
        host.start(new Intent(app, SignUpActivity.class));
        host.click("txtTermNCondition");
        assertEquals(app.getString(R.string.terms_condition), host.text("txtHeading"));
        assertTrue(page().startsWith("<h3>Terms and conditions</h3>"));
    }
}
