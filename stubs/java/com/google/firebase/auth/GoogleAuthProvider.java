// Stand-in for Firebase auth: the Google credential provider.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthProvider {
    /**
     * Checks idToken against signedIn and ignores accessToken; the library just wraps the tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        GoogleSignInAccount account = GoogleSignIn.signedIn;
        if (account == null || !account.getIdToken().equals(idToken)) {
            return new AuthCredential(null);
        }
        return new AuthCredential(account);
    }
}
