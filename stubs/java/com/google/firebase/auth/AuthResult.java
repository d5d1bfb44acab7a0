// Stand-in for Firebase auth: the result of a sign-in.
package com.google.firebase.auth;

public class AuthResult {
    final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
