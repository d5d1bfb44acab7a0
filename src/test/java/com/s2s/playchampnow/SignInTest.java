/*
 * Covers completing a social sign-in on Login, registering on ActivitySignup and signing in on
 * ActivitySignin, all against the QuizServer. After a success, the "user" preferences are compared
 * with the server's caret-separated record, key by key in KEYS order. After a refusal, the tests
 * check the field error or toast and that no screen was started. Social results reach MainActivity
 * through its activity-result path, and offline cases are made by clearing Robolectric's active
 * network.
 */
package com.s2s.playchampnow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quizserver.QuizServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login completing a social sign-in, ActivitySignup and ActivitySignin. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Order matters: KEYS[i] is compared with field i + 1 of the server's caret-separated user
     * record.
     */
    static final String[] KEYS = {"name", "fullname", "email", "phone", "image", "reg", "wallet"};

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void loginCompletesFacebookSignIn() throws Exception {
        String email = TestSupport.newEmail();
        Login login = social(R.id.fb_login, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "42")
                .putExtra(LoginManager.EXTRA_NAME, "Fb User").putExtra(LoginManager.EXTRA_EMAIL, email));
        // An ampersand in the username checks that the name reaches the server intact. It is read
        // back as field 1 of the record.
        type(login, R.id.edit_first_name, "fb&user");
        type(login, R.id.edit_mobile, "9123456789");
        TestSupport.click(login, R.id.btn_submit);
        TestSupport.waitForToast("Login Successfull");
        TestSupport.next(login, Dashboard.class);
        String[] rec = TestSupport.server("checkFBRegister.php?email=" + email).split("\\^");
        assertEquals("fb&user", rec[1]);
        // The reg value is taken from the server's own record. The wallet must read 100 after this
        // sign-in.
        String[] want = {"fb&user", "Fb User", email, "9123456789", "https://graph.facebook.com/42/picture?type=large",
                rec[6], "100"};
        for (int i = 0; i < KEYS.length; i++) assertEquals(want[i], prefs().getString(KEYS[i], null));
    }

    @Test
    public void loginChecksNameAndMobileAndNeedsInternet() {
        Login login = TestSupport.start(Login.class);
        type(login, R.id.edit_mobile, "9123456789");
        // The mobile is valid here, so the only error is the empty user name.
        submit(login, R.id.btn_submit, R.id.edit_first_name, "User name should not be empty");
        type(login, R.id.edit_first_name, "guser");
        // A number starting with 5 and a number with only 9 digits must both be refused.
        for (String bad : new String[] {"5123456789", "912345678"}) {
            type(login, R.id.edit_mobile, bad);
            submit(login, R.id.btn_submit, R.id.edit_mobile, "Invalid Mobile Number");
        }
        type(login, R.id.edit_mobile, "9123456789");
        // All fields are valid, so the missing network is the only thing that stops the submit.
        offline();
        TestSupport.click(login, R.id.btn_submit);
        TestSupport.waitForToast("No Internet Connection");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginBackSignsOutOfGoogleAndFacebook() {
        Login login = social(R.id.google_login, new Intent().putExtra(GoogleSignInAccount.EXTRA_NAME, "G User")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, TestSupport.newEmail()));
        // The account is kept so it can be put back before Login is started for the next pass.
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        // Pass 0 leaves with the system back and pass 1 with the on-screen back button. Each pass
        // must sign out of both services and return to MainActivity.
        for (int i = 0; i < 2; i++) {
            // A Facebook token is set on every pass so that its clearing is checked each time.
            AccessToken.setCurrentAccessToken(new AccessToken("7", "Fb User", "fb@mail.com"));
            if (i == 0) login.onBackPressed();
            else TestSupport.click(login, R.id.btn_back);
            assertNull(GoogleSignIn.signedIn);
            assertNull(AccessToken.getCurrentAccessToken());
            assertTrue(login.isFinishing());
            TestSupport.next(login, MainActivity.class);
            GoogleSignIn.signedIn = account;
            login = TestSupport.start(Login.class);
        }
    }

    @Test
    public void signupRegistersThenRefusesTheSameEmail() throws Exception {
        // Mixed case, a hyphen and a two-part suffix in the domain check that the email validation
        // accepts such addresses.
        String email = TestSupport.newEmail().replace("@mail.com", "@Mail-2.co.in");
        ActivitySignup signup = TestSupport.start(ActivitySignup.class);
        fill(signup, "ravi", "Ravi Kumar", email, "9876543210", "Hidden123");
        TestSupport.click(signup, R.id.signup);
        TestSupport.waitForToast("Signup Successfull");
        ActivitySignin signin = TestSupport.next(signup, ActivitySignin.class);
        type(signin, R.id.edit_email, email);
        type(signin, R.id.edit_pswd, "Hidden123");
        TestSupport.click(signin, R.id.signin);
        TestSupport.waitUntil(signin::isFinishing);
        TestSupport.next(signin, Dashboard.class);
        assertEquals("Ravi Kumar", prefs().getString("fullname", null));
        // Both calls must be POSTs, and the password must not appear anywhere in the logged
        // requests.
        String log = QuizServer.requestLog.toString();
        assertTrue(log.contains("POST /register.php") && log.contains("POST /login.php"));
        assertFalse(log, log.contains("Hidden123"));

        signup = TestSupport.start(ActivitySignup.class);
        // The same email with another password must be refused as already registered, and the
        // screen must stay put.
        fill(signup, "ravi", "Ravi Kumar", email, "9876543210", "Secret123");
        TestSupport.click(signup, R.id.signup);
        TestSupport.waitForToast("User already registered with this email");
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void signupShowsEachFieldErrorAndNeedsInternet() {
        ActivitySignup s = TestSupport.start(ActivitySignup.class);
        // Each fill keeps four valid values and breaks one, so exactly that field's error is
        // expected.
        String n = "ravi", f = "Ravi K", e = "r@mail.com", m = "9876543210", p = "Secret123";
        fill(s, "", f, e, m, p);
        submit(s, R.id.signup, R.id.edit_first_name, "User name should not be empty");
        fill(s, n, "", e, m, p);
        submit(s, R.id.signup, R.id.edit_last_name, "Full name should not be empty");
        fill(s, n, f, "r@mail", m, p);
        submit(s, R.id.signup, R.id.edit_email, "Invalid Email");
        fill(s, n, f, e, "1234567890", p);
        submit(s, R.id.signup, R.id.edit_mobile, "Invalid Mobile Number");
        // Seven characters fail the length check. The eight-character password below, with no
        // capital, fails the character mix check.
        fill(s, n, f, e, m, "Secre12");
        submit(s, R.id.signup, R.id.edit_pswd, "Password should be atleast 8 characters");
        fill(s, n, f, e, m, "secret123");
        submit(s, R.id.signup, R.id.edit_pswd,
                "Password must contain atleast one Capital,one small letter and one number");
        fill(s, n, f, e, m, p);
        offline();
        TestSupport.click(s, R.id.signup);
        // Offline signup shows a dialog instead of a toast, and no screen is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void signinFillsUserPrefsAndOpensDashboard() throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.signIn(email);
        String[] rec = TestSupport.server("login.php?email=" + email + "&password=Secret123").split("\\^");
        // Field i + 1 of the login reply must equal preference KEYS[i], and field 0 is not
        // compared.
        for (int i = 0; i < KEYS.length; i++) assertEquals(rec[i + 1], prefs().getString(KEYS[i], null));
    }

    @Test
    public void signinRefusesWrongPasswordAndBadFields() throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.server("register.php?username=ravi&fullname=Ravi&email=" + email
                + "&password=Secret123&mobilenumber=9876543210&country_code=91");
        ActivitySignin s = TestSupport.start(ActivitySignin.class);
        type(s, R.id.edit_email, email);
        // This password differs from the registered one only in its last character.
        type(s, R.id.edit_pswd, "Secret124");
        TestSupport.click(s, R.id.signin);
        TestSupport.waitForToast("Invalid user details please try again later");
        assertNull(shadowOf(s).getNextStartedActivity());
        // A refused sign-in must leave no email in the preferences.
        assertNull(prefs().getString("email", null));

        type(s, R.id.edit_email, "ravi@mail");
        submit(s, R.id.signin, R.id.edit_email, "Enter Valid Email");
        type(s, R.id.edit_email, email);
        type(s, R.id.edit_pswd, "Sec1");
        submit(s, R.id.signin, R.id.edit_pswd, "Password should be atleast 8 characters");
    }

    @Test
    public void serverDownEndsSignupSigninAndLoginWithAMessage() {
        // Login is reached through a Google result first, so only its submit meets the down
        // server.
        Login login = social(R.id.google_login, new Intent().putExtra(GoogleSignInAccount.EXTRA_NAME, "G User")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, TestSupport.newEmail()));
        TestSupport.serverDown();
        type(login, R.id.edit_first_name, "guser");
        type(login, R.id.edit_mobile, "9123456789");
        TestSupport.click(login, R.id.btn_submit);
        TestSupport.failsWith("Server busy please try again later");

        ActivitySignup signup = TestSupport.start(ActivitySignup.class);
        fill(signup, "ravi", "Ravi K", "r@mail.com", "9876543210", "Secret123");
        TestSupport.click(signup, R.id.signup);
        TestSupport.failsWith("Server busy please try again later");

        ActivitySignin signin = TestSupport.start(ActivitySignin.class);
        type(signin, R.id.edit_email, "r@mail.com");
        type(signin, R.id.edit_pswd, "Secret123");
        TestSupport.click(signin, R.id.signin);
        TestSupport.failsWith("Server busy please try again later");
        TestSupport.oneRequestQueue();
    }

    /**
     * Clicks a social button on a fresh MainActivity and answers its sign-in request with OK and
     * the given data. It returns the Login screen that is opened once MainActivity finishes.
     */
    private static Login social(int button, Intent data) {
        MainActivity main = TestSupport.start(MainActivity.class);
        TestSupport.click(main, button);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        TestSupport.waitUntil(main::isFinishing);
        return TestSupport.next(main, Login.class);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Activity.MODE_PRIVATE);
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Clearing the error after setting the text means a later submit sees only the error raised by
     * that click.
     */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        field.setError(null);
    }

    /**
     * Fills the five signup fields in the order of ids, so the values must follow the same order.
     */
    private static void fill(Activity a, String name, String full, String email, String mobile, String password) {
        int[] ids = {R.id.edit_first_name, R.id.edit_last_name, R.id.edit_email, R.id.edit_mobile, R.id.edit_pswd};
        String[] values = {name, full, email, mobile, password};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
    }

    /** Clicks the button; the field shows the error and no screen is started. */
    private static void submit(Activity a, int button, int field, String error) {
        TestSupport.click(a, button);
        // String.valueOf turns a missing error into "null", so the comparison fails cleanly
        // instead of throwing.
        assertEquals(error, String.valueOf(((EditText) a.findViewById(field)).getError()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
