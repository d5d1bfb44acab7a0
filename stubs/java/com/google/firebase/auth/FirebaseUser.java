// Stand-in for Firebase auth: the signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Concrete here; Firebase's own FirebaseUser is abstract.
 */
public class FirebaseUser {
    final String name, email, photo;

    FirebaseUser(String name, String email, String photo) {
        this.name = name;
        this.email = email;
        this.photo = photo;
    }

    public String getDisplayName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photo == null || photo.isEmpty() ? null : Uri.parse(photo);
    }
}
