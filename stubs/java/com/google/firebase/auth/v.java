// Stand-in for Firebase auth: the Google credential provider.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class v {
    public static c a(String idToken, String accessToken) {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        if (account == null || !account.b().equals(idToken)) {
            return new c(null);
        }
        return new c(account);
    }
}
