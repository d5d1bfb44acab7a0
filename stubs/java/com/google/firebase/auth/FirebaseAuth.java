// Stand-in for Firebase auth: signs a Google credential in and keeps the user.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.e.g;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static q currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public g<d> a(c credential) {
        GoogleSignInAccount account = credential.account;
        if (account == null) {
            return new g<d>(null, new Exception("credential holds no signed-in account"));
        }
        currentUser = new q(account.getName(), account.a(), account.getPhoto());
        return new g<d>(new d(currentUser), null);
    }

    public q a() {
        return currentUser;
    }
}
