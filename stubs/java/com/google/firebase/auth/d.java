// Stand-in for Firebase auth: the result of a sign-in.
package com.google.firebase.auth;

public class d {
    final q user;

    d(q user) {
        this.user = user;
    }
}
