/*
 * Helpers shared by the app's Robolectric tests. startServer must run first: it restores the base
 * URL that serverDown and serverUp swap, starts QuizServer on port 18080 and gives the package a
 * signature. Requests are awaited by idling the main looper until a condition holds. signIn chains
 * the other helpers: it registers by a direct GET, fills in and clicks ActivitySignin, waits for
 * that screen to finish, and opens the Dashboard it started.
 */
package com.s2s.playchampnow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting for Volley's replies, screens started as the app starts them. */
final class TestSupport {
    /**
     * Counts the addresses newEmail has made in this JVM, so two calls in the same millisecond
     * still differ.
     */
    private static int users;
    /**
     * Captured when the class loads, before serverDown can overwrite AppUtils.baseUrl, so serverUp
     * can put the original back.
     */
    private static final String BASE_URL = AppUtils.baseUrl;

    static void startServer() {
        serverUp(); // an earlier test may have left the server "down"
        QuizServer.start(18080);
        // an installed app is signed; Robolectric's package has no signature until one is given
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("00")};
    }

    /** Runs the main looper, where Volley delivers, until done holds; fails after 60 s. */
    static void waitUntil(BooleanSupplier done) {
        // Deadline 60 s ahead on nanoTime, which wall-clock changes do not affect.
        long end = System.nanoTime() + 60_000_000_000L;
        while (true) {
            // Idling runs every task queued on the main looper, including replies Volley posted
            // since the last pass, so done is checked only after they are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out");
            try {
                // The pause gives Volley's network threads time to finish a request between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with this text no longer counts
        // once another toast has shown.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Points the app at a port where no server listens. */
    static void serverDown() {
        // Nothing listens there, so requests fail at connect instead of reaching QuizServer.
        AppUtils.baseUrl = "http://localhost:1/";
    }

    static void serverUp() {
        AppUtils.baseUrl = BASE_URL;
    }

    /** A request that failed ends with its message and without its progress dialog. */
    static void failsWith(String text) {
        waitForToast(text);
        // If no dialog was ever shown, getLatestDialog gives null and this line throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the toasts keeps this message from satisfying a later waitForToast.
        ShadowToast.reset();
    }

    /** A GET to the stand-in server, for setting up what the screen under test doesn't make. */
    static String server(String path) throws Exception {
        try (InputStream in = new URL(AppUtils.baseUrl + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Every request went through one queue: its four network threads are all there are. */
    static void oneRequestQueue() {
        // Counts the live NetworkDispatcher threads in the JVM. Volley's default pool is four per
        // queue, so a fifth thread means a second queue was started.
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= 4);
    }

    static String newEmail() {
        return "user" + (++users) + "t" + System.currentTimeMillis() % 100000 + "@mail.com";
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup() drives create, start, postCreate, resume and visible, as a launched screen would
        // go through them.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Starts the screen that from started, as the system would; fails unless it is of the class expected. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the Intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no screen started from " + from.getClass().getSimpleName());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A user registered with the server and signed in through ActivitySignin; returns the Dashboard it opens. */
    static Dashboard signIn(String email) throws Exception {
        // Registers the account directly with the server so that sign-in has an account to find;
        // the reply body is ignored.
        server("register.php?username=tester&fullname=Test%20User&email=" + email
                + "&password=Secret123&mobilenumber=9876543210&country_code=91");
        ActivitySignin signin = start(ActivitySignin.class);
        ((TextView) signin.findViewById(R.id.edit_email)).setText(email);
        ((TextView) signin.findViewById(R.id.edit_pswd)).setText("Secret123");
        signin.findViewById(R.id.signin).performClick();
        // Relies on ActivitySignin finishing itself after a sign-in; if it never does, waitUntil
        // fails after 60 s.
        waitUntil(signin::isFinishing);
        return next(signin, Dashboard.class);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // findViewById gives null for an id that is not on this screen, and then this line throws
        // NullPointerException.
        view.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
