// Stand-in for Firebase auth: a sign-in credential carrying the Google account.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class AuthCredential {
    final GoogleSignInAccount account;

    AuthCredential(GoogleSignInAccount account) {
        this.account = account;
    }
}
