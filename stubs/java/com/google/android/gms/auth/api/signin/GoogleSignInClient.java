// Stand-in for the Google sign-in service: the sign-in client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public void signOut() {
        GoogleSignIn.signedIn = null;
    }

    /**
     * Same as signOut; the library also revokes the granted scopes.
     */
    public void revokeAccess() {
        GoogleSignIn.signedIn = null;
    }
}
