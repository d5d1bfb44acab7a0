// Stand-in for Firebase auth: signs a Google credential in and keeps the user.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Finishes at once with no server call; the library verifies the credential remotely.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = credential.account;
        if (account == null) {
            return new Task<AuthResult>(null, new Exception("credential holds no signed-in account"));
        }
        currentUser = new FirebaseUser(account.getName(), account.getEmail(), account.getPhoto());
        return new Task<AuthResult>(new AuthResult(currentUser), null);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
