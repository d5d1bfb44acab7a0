// Stand-in for Firebase auth: the signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public class q {
    final String name, email, photo;

    q(String name, String email, String photo) {
        this.name = name;
        this.email = email;
        this.photo = photo;
    }

    public String g() {
        return name;
    }

    public String i() {
        return email;
    }

    public Uri h() {
        return photo == null || photo.isEmpty() ? null : Uri.parse(photo);
    }
}
