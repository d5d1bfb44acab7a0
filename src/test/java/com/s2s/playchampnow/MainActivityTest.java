/*
 * Exercises the welcome screen against the test server, feeding fake Google and Facebook sign-in
 * results through the activity-result path. A Google user already registered on the server goes
 * straight to Dashboard, with the email stored in the "user" preferences. An unknown user is sent
 * on to Login. Null data, a missing email, a cancel and a down server each end in a toast instead.
 * A fresh MainActivity is started after every step that moves on, because the previous one has
 * left or is finishing.
 */
package com.s2s.playchampnow;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen, Google sign-in and Facebook sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        main = TestSupport.start(MainActivity.class);
    }

    @Test
    public void welcomeOpensSignupAndSigninAndBackTwiceExits() {
        TestSupport.click(main, R.id.get);
        TestSupport.next(main, ActivitySignup.class);
        main = TestSupport.start(MainActivity.class);
        TestSupport.click(main, R.id.signin);
        TestSupport.next(main, ActivitySignin.class);

        main = TestSupport.start(MainActivity.class);
        // The first back press only warns with a toast, and the activity keeps running. A second
        // press right after it finishes the activity.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void googleSignInOfRegisteredUserWelcomesBack() throws Exception {
        String email = TestSupport.newEmail();
        // Registering the email first is what makes the later Google sign-in count as a returning
        // user.
        TestSupport.server("register.php?username=ravi&fullname=Ravi%20K&email=" + email
                + "&password=Secret123&mobilenumber=9876543210&country_code=91");
        googleResult(new Intent().putExtra(GoogleSignInAccount.EXTRA_NAME, "Ravi K")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email));
        // The welcome toast names the registered username, not the display name passed in the
        // Google result.
        TestSupport.waitForToast("Welcome back ravi");
        TestSupport.next(main, Dashboard.class);
        assertEquals(email, main.getSharedPreferences("user", Activity.MODE_PRIVATE).getString("email", null));
    }

    @Test
    public void googleSignInOfNewUserOpensLoginAndNoAccountFails() {
        googleResult(new Intent().putExtra(GoogleSignInAccount.EXTRA_NAME, "New One")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, TestSupport.newEmail()));
        // The server lookup answers asynchronously, so the test waits for the activity to finish
        // before checking which screen it opened.
        TestSupport.waitUntil(main::isFinishing);
        TestSupport.next(main, Login.class);

        main = TestSupport.start(MainActivity.class);
        // Null result data is treated as a failed Google sign-in, even though the result code is
        // OK.
        googleResult(null);
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());

        main = TestSupport.start(MainActivity.class);
        // With the server down, a new user's Google sign-in ends in the busy message and Login is
        // not reached.
        TestSupport.serverDown();
        googleResult(new Intent().putExtra(GoogleSignInAccount.EXTRA_NAME, "New One")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, TestSupport.newEmail()));
        TestSupport.failsWith("Server busy please try again later");
    }

    @Test
    public void facebookSignInReadsTheUserAndCancelFails() {
        String email = TestSupport.newEmail();
        facebookResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "77")
                .putExtra(LoginManager.EXTRA_NAME, "Fb User").putExtra(LoginManager.EXTRA_EMAIL, email));
        TestSupport.waitUntil(main::isFinishing);
        TestSupport.next(main, Login.class);
        // The picture address is built from the Facebook user id carried in the result, here 77.
        assertEquals(email, MainActivity.userEmail);
        assertEquals("https://graph.facebook.com/77/picture?type=large", MainActivity.userImage);

        main = TestSupport.start(MainActivity.class);
        // A Facebook result without an email counts as a login failure, even with RESULT_OK.
        facebookResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "78")
                .putExtra(LoginManager.EXTRA_NAME, "No Email"));
        TestSupport.failsWith("Login Failure");

        main = TestSupport.start(MainActivity.class);
        facebookResult(Activity.RESULT_CANCELED, null);
        assertEquals("Login Failure", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the Google button and checks that the sign-in intent was started with request code 7.
     * It then answers that intent with RESULT_OK and the given data, so the activity handles the
     * result as if the sign-in screen had returned.
     */
    private void googleResult(Intent data) {
        TestSupport.click(main, R.id.google_login);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /**
     * Works like googleResult, but the caller picks the result code, which is needed to cover a
     * cancel. The request code is not checked here.
     */
    private void facebookResult(int resultCode, Intent data) {
        TestSupport.click(main, R.id.fb_login);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, resultCode, data);
    }
}
