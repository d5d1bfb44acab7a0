// Stand-in for the Google sign-in service: a signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    // extras of the account picker's result Intent
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO = "photo";

    final String name, email, photo;

    public GoogleSignInAccount(String name, String email, String photo) {
        this.name = name;
        this.email = email;
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Never null here; the library returns null unless an ID token was requested.
     */
    public String getIdToken() {
        return "google-id-token:" + email;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
