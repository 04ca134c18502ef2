package com.meldero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldero.notifications.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app's launcher activity under Robolectric with the backend replacement, lets
 * the splash screen's timer pass and prints the screen that opens. Then it acts as the user, step
 * by step, printing the screen after each. Not a test (Surefire's *Test pattern skips it):
 *
 *   mvn -q test -Dtest=AppLauncher [-Dapp.data=URI] [-Dapp.steps="click:imgMenu;click:txtFav"]
 *
 * Steps, separated by ';': click:ID or click:ID#N (the N-th shown view with that id, or with that
 * text), text:ID=VALUE, scroll:ID=POSITION (a list scrolled to that row), ime:ID (the keyboard's
 * action on a field), menu:ID (an options-menu item), back, wait:MILLIS, push:MESSAGE|SHOWID (a push
 * message arrives), notification (the user taps the latest notification), open:CLASS (starts the
 * app's activity of that class name, as another app could).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws PendingIntent.CanceledException {
        Host host = new Host();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String data = System.getProperty("app.data");
        // A non-empty app.data replaces the launcher intent with a VIEW intent for this package,
        // as when a link opens the app.
        if (data != null && !data.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setPackage(app.getPackageName());
        }
        host.start(intent);
        print(host, "start " + intent);
        // Wall-clock time that also runs the main looper's clock; app.runMillis defaults to 4 s.
        host.waitFor(Long.getLong("app.runMillis", 4000L));
        print(host, "after the splash screen");
        String steps = System.getProperty("app.steps", "");
        // An empty app.steps splits into one empty step, which the trim check skips.
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                act(host, step.trim());
                // app.stepMillis, 1.5 s by default, lets each step's work finish before the screen
                // is printed.
                host.waitFor(Long.getLong("app.stepMillis", 1500L));
                print(host, step.trim());
            }
        }
    }

    private static void act(Host host, String step) throws PendingIntent.CanceledException {
        // A step without ':' (back, notification) is all verb, and its arg is "".
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        // Only the leading colon is removed, so a value may contain further colons, as in
        // text:ID=a:b.
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        switch (verb) {
            case "click":
                // The id part cannot contain '#'; the number after it counts from 0.
                String[] target = arg.split("#");
                host.click(target[0], target.length > 1 ? Integer.parseInt(target[1]) : 0);
                break;
            case "text":
                // Split at the first '=', so the typed value may contain '='.
                host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                break;
            // POSITION is a row index of a RecyclerView; another view type throws
            // ClassCastException.
            case "scroll":
                ((RecyclerView) host.view(arg.substring(0, arg.indexOf('=')))).scrollToPosition(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                break;
            // Always sends the search action, whatever action the field declares.
            case "ime":
                ((TextView) host.view(arg)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "menu":
                shadowOf(host.current()).clickMenuItem(Host.id(arg));
                break;
            case "back":
                host.back();
                break;
            case "wait":
                host.waitFor(Long.parseLong(arg));
                break;
            case "push":
                // '|' is escaped because split takes a regular expression; a missing SHOWID is
                // sent as "".
                String[] message = arg.split("\\|");
                host.startService(MyFirebaseMessagingService.class, new Intent()
                        .putExtra("payload", message[0]).putExtra("showID", message.length > 1 ? message[1] : ""));
                break;
            case "open":
                host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), arg));
                break;
            case "notification":
                List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                // The last notification in the list is the latest; with none shown this throws.
                shown.get(shown.size() - 1).contentIntent.send();
                // send() only queues the start, and settle runs the activity it opens.
                host.settle();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static void print(Host host, String title) {
        System.out.println("== " + title);
        System.out.print(host.screen());
        for (Intent intent : host.external) {
            System.out.println("left the app: " + intent);
        }
        // Cleared so each print lists only what left the app since the previous one.
        host.external.clear();
    }
}
