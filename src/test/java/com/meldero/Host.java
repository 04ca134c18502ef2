package com.meldero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldero.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the Android system's part for the app under Robolectric: starts the backend replacement,
 * gives the device an id, runs the activities the app starts (and gives back their results),
 * resumes the one below when the top one finishes, and lets the main looper and the clock run.
 */
public final class Host {
    /**
     * Top of the stack is the foreground activity; requests holds each one's starting request in
     * the same order, and both are always pushed and popped together.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<IntentForResult> requests = new ArrayDeque<>();
    /** Intents the app started that leave it (browser, share, settings). */
    public final List<Intent> external = new ArrayList<>();

    public Host() {
        backend.Backend.start();
        backend.Backend.reset();
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives EPICUtils.getUniqueId the same device id on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
        // Installing the app grants its manifest's INTERNET permission (the Facebook SDK checks it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Done before any activity starts, so the first DatabaseHelper built opens a new database.
        forgetDatabase();
        // The device has been up for a while (uptime checks such as click debouncing see it).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
    }

    /** The app keeps one DatabaseHelper for the process: each test starts with a fresh database. */
    private static void forgetDatabase() {
        try {
            // Looked up by name, so renaming DatabaseHelper's field "instance" makes every Host
            // fail with AssertionError.
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The old helper is closed before it is dropped so its connection does not stay open.
            if (instance.get(null) != null) {
                ((DatabaseHelper) instance.get(null)).close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity of the intent, as the launcher or another app would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        // Request code -1 marks a start not for a result: no result goes back and no calling
        // activity is set.
        push(new IntentForResult(intent, -1));
        settle();
        return (T) current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper and the activities the app starts until nothing more happens. */
    public void settle() {
        // At most 50 rounds, so an app that keeps starting or finishing activities cannot hang the
        // run; after that it returns quietly.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Taking the next started activity removes it from Robolectric's queue, so each start
            // is handled once.
            IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (next != null) {
                // A new start comes before popping a finishing activity; push destroys the
                // finishing one below.
                push(next);
            } else if (current() != null && current().isFinishing()) {
                pop();
            } else {
                return;
            }
        }
    }

    /** Lets time pass, for the clock of the main looper and for real threads and servers. */
    public void waitFor(long millis) {
        // Real time passes too, so background threads and local servers get their time, while the
        // looper's clock moves 50 ms each round.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Advances Robolectric's clock and runs the tasks due by then, such as delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
            sleep(50);
        }
    }

    /** Lets time pass until the condition holds; fails after 10 s. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Same rhythm as waitFor, but it stops as soon as the condition holds.
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; screen:\n" + screen());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
            sleep(20);
        }
    }

    /** The condition, where a view it looks for is not shown yet counting as false. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * The n-th shown view with this id name (or, for a name that is no id, with this text: a dialog's
     * "Yes"), in the top dialog if one shows, else the activity.
     */
    public View view(String idName, int n) {
        // The focus is synced first, so code run by the click sees the current focus.
        syncFocus(current());
        // A name that is an id is matched only by id, never by text.
        int id = hasId(idName) ? id(idName) : View.NO_ID;
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialog views are collected first, so #0 finds the dialog's view before one in the
        // activity behind it.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), id, idName, found);
        }
        collect(current().getWindow().getDecorView(), id, idName, found);
        if (found.size() <= n) {
            throw new AssertionError("no view " + idName + "#" + n + "; screen:\n" + screen());
        }
        return found.get(n);
    }

    public View view(String idName) {
        return view(idName, 0);
    }

    public void click(String idName) {
        click(idName, 0);
    }

    public void click(String idName, int n) {
        view(idName, n).performClick();
        settle();
    }

    /** Types into the field, which gets the focus as when the user taps it. */
    public void type(String idName, String text) {
        TextView field = (TextView) view(idName);
        // requestFocus moves the window's focus; setCurrentFocus makes getCurrentFocus() return it
        // too, as hideSoftKeyboard needs.
        field.requestFocus();
        shadowOf(current()).setCurrentFocus(field);
        field.setText(text);
        settle();
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public void back() {
        // When the activity finishes, settle pops it and resumes the one below.
        current().onBackPressed();
        settle();
    }

    /** Starts a service with the intent, as the system would. */
    public <S extends Service> S startService(Class<S> service, Intent intent) {
        // Created and started only once, with flags 0 and start id 1; the service is never
        // destroyed.
        S started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        settle();
        return started;
    }

    private static boolean hasId(String idName) {
        try {
            id(idName);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** An id of the app, else of Android (button1/button2: a dialog's positive/negative button). */
    public static int id(String idName) {
        // The app's ids are tried first, so an app id shadows an Android id of the same name.
        for (Class<?> ids : new Class<?>[] {R.id.class, android.R.id.class}) {
            try {
                return ids.getField(idName).getInt(null);
            } catch (ReflectiveOperationException e) {
                // try the next
            }
        }
        throw new AssertionError("no id " + idName);
    }

    /** The top activity's name, its shown views with their text, the dialog and the last toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (current() != null) {
            out.append(current().getClass().getSimpleName()).append('\n');
            // Only the content view, the part the app's layout fills, is dumped.
            dump(current().getWindow().getDecorView().findViewById(android.R.id.content), "  ", out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog\n");
            dump(dialog.getWindow().getDecorView(), "  ", out);
        }
        // The last toast shown so far, whether or not it would still be on screen.
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return out.toString();
    }

    private void push(IntentForResult request) {
        Intent intent = request.intent;
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved through the package manager; with no match it counts as
        // leaving the app.
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = activityClass(component);
        if (type == null) {
            external.add(intent);
            return;
        }
        // Activities above the target are destroyed without results, and the target gets the
        // intent through onNewIntent instead of a new instance.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && running(type)) {
            // Ends because running() found the type in the stack.
            while (stack.peek().get().getClass() != type) {
                requests.pop();
                stack.pop().pause().stop().destroy();
            }
            // The activity is paused around newIntent, so onNewIntent arrives between onPause and
            // onResume.
            stack.peek().pause().newIntent(intent).resume();
            return;
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            // If the activity below finished while starting this one, it is destroyed now rather
            // than left stopped.
            below.pause().stop();
            if (below.get().isFinishing()) {
                requests.pop();
                stack.pop().destroy();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // Only a start for a result gets a calling activity; any other leaves getCallingActivity()
        // null.
        if (request.requestCode >= 0 && !stack.isEmpty()) {
            shadowOf(controller.get()).setCallingActivity(stack.peek().get().getComponentName());
        }
        // setup() takes the new activity through create, start, resume and makes it visible.
        stack.push(controller.setup());
        requests.push(request);
    }

    private boolean running(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getClass() == type) {
                return true;
            }
        }
        return false;
    }

    private void pop() {
        ActivityController<? extends Activity> top = stack.pop();
        IntentForResult request = requests.pop();
        top.pause().stop().destroy();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            // Synced before the restart so the focus seen is the activity's own and not that of
            // the one popped.
            syncFocus(below.get());
            below.restart().start();
            // As Android does: the result arrives after onStart, just before onResume.
            if (request.requestCode >= 0) {
                // Code and data are what the finished activity set with setResult.
                shadowOf(below.get()).receiveResult(request.intent,
                        shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            }
            below.resume();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        if (component == null) {
            return null;
        }
        try {
            // Any class on the test classpath runs here, library activities included; a class not
            // found counts as outside the app.
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Robolectric's getCurrentFocus() only answers what was set: give it the window's focus. */
    private static void syncFocus(Activity activity) {
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
    }

    private static void collect(View v, int id, String text, List<View> found) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // With an id, only the id counts; without one, only TextViews whose text equals the name
        // character by character.
        if (id != View.NO_ID ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), id, text, found);
            }
        }
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        // Only ids of the app's own resources, whose top byte is 0x7f, get a name; framework and
        // runtime-made ids have no entry of the app to look up.
        if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
            name = " #" + v.getResources().getResourceEntryName(v.getId());
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // A WebView's text is the data last given to loadDataWithBaseURL.
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            text = " \"" + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data + "\"";
        }
        // Views without a name or text are not printed, but their children still are, one level
        // deeper.
        if (!name.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(v.getClass().getSimpleName()).append(name).append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
