/*
 * Reaches MyProfile through a real sign-in and the Dashboard profile button. It then checks the
 * shown fields, the mobile edit and its validation, the picture picker and upload, and logout.
 * Field initialisers run once per test, so each test gets its own email. The server serves as the
 * app's backend and is also queried afterwards to confirm what was stored.
 */
package com.s2s.playchampnow;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyProfile, its mobile edit, ImageUploadSheet and logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
    /**
     * A new email for each test keeps the server's accounts from colliding between tests.
     */
    String email = TestSupport.newEmail();
    MyProfile profile;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // signIn leaves the app on Dashboard with the "user" preferences filled, and MyProfile
        // shows values from them.
        Dashboard d = TestSupport.signIn(email);
        TestSupport.click(d, R.id.btn_profile);
        profile = TestSupport.next(d, MyProfile.class);
    }

    @Test
    public void showsTheUserAndSavesOnlyAValidMobile() throws Exception {
        // The expected name and mobile must match what TestSupport.signIn registers. The reg value
        // is whatever the server assigned, read back from the preferences.
        assertEquals("tester", TestSupport.text(profile, R.id.text_name));
        assertEquals(user.getString("reg", null), TestSupport.text(profile, R.id.text_reg));
        assertEquals("9876543210", TestSupport.text(profile, R.id.text_mobile));
        assertEquals(email, TestSupport.text(profile, R.id.text_email));

        TestSupport.click(profile, R.id.edit_btn);
        EditText mobile = profile.findViewById(R.id.edit_mobile);
        assertEquals(View.VISIBLE, mobile.getVisibility());
        // A number starting with 5 is refused with a toast. The number starting with 8 below is
        // accepted and saved.
        mobile.setText("5123456789");
        TestSupport.click(profile, R.id.btn_save);
        assertEquals("Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        mobile.setText("8123456789");
        TestSupport.click(profile, R.id.btn_save);
        // Saving is asynchronous, and the mobile text view becoming visible again marks the end of
        // the edit.
        TestSupport.waitUntil(() -> profile.findViewById(R.id.text_mobile).getVisibility() == View.VISIBLE);
        assertEquals("8123456789", TestSupport.text(profile, R.id.text_mobile));
        assertEquals("8123456789", user.getString("phone", null));
        // The login reply is caret-separated, so the new number appearing between carets proves
        // the server stored it.
        assertTrue(TestSupport.server("login.php?email=" + email + "&password=Secret123").contains("^8123456789^"));

        // With the server down, the next save ends in the busy message instead of updating the
        // mobile.
        TestSupport.serverDown();
        TestSupport.click(profile, R.id.edit_btn);
        mobile.setText("7123456789");
        TestSupport.click(profile, R.id.btn_save);
        TestSupport.failsWith("Server busy please try again later");
    }

    @Test
    public void pickedPictureIsShownUploadedAndServed() throws Exception {
        // The picker is expected to open straight from the sheet's button, so both storage
        // permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.click(profile, R.id.profile_image);
        // Fragment transactions run on the main looper, so the looper is drained before the sheet
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ImageUploadSheet sheet = (ImageUploadSheet) profile.getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.btn_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A real 3 by 3 PNG is written to the cache directory, so both the shown bitmap's width
        // and the uploaded bytes can be compared with it.
        File file = new File(app.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The stored image address ending in .jpg marks that the upload has finished.
        TestSupport.waitUntil(() -> user.getString("image", "").endsWith(".jpg"));
        ImageView shown = profile.findViewById(R.id.profile_image);
        assertEquals(3, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // Fetching the stored address must return exactly the file's bytes, so the upload keeps
        // the PNG content unchanged despite the .jpg name.
        try (InputStream in = new URL(user.getString("image", null)).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void logoutClearsPrefsAndSignsOut() {
        // A Google account, a Facebook token and a saved start time are set up first, so logout
        // has something of each kind to clear.
        GoogleSignIn.signedIn = new GoogleSignInAccount("T", email, null);
        AccessToken.setCurrentAccessToken(new AccessToken("1", "T", email));
        SharedPreferences time = app.getSharedPreferences("time", Context.MODE_PRIVATE);
        time.edit().putString("start_time", "1/1/2030 10:00:00 AM").apply();
        TestSupport.click(profile, R.id.text_logout);
        // Logout must empty both the "user" and the "time" preferences.
        assertTrue(user.getAll().isEmpty() && time.getAll().isEmpty());
        assertNull(GoogleSignIn.signedIn);
        assertNull(AccessToken.getCurrentAccessToken());
        TestSupport.next(profile, MainActivity.class);
    }
}
