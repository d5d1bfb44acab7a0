// Stand-in for the Google sign-in service: entry point; keeps the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads plain extras and fails on a missing or empty email; the library decodes Google's
     * sign-in result.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return new Task<GoogleSignInAccount>(null, new ApiException("no account in the sign-in result"));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra(GoogleSignInAccount.EXTRA_NAME), email,
                data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO));
        return new Task<GoogleSignInAccount>(signedIn, null);
    }
}
