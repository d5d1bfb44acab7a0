// Stand-in for the Facebook SDK: the access token of the logged-in user.
package com.facebook;

public class a_2 {
    static a_2 current;
    final String userId, name, email;

    public a_2(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static a_2 a() {
        return current;
    }

    public static void setCurrent(a_2 token) {
        current = token;
    }

    public boolean l() {
        return false;
    }
}
