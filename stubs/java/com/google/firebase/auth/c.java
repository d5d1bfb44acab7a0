// Stand-in for Firebase auth: a sign-in credential carrying the Google account.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class c {
    final GoogleSignInAccount account;

    c(GoogleSignInAccount account) {
        this.account = account;
    }
}
