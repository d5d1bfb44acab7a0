// Stand-in for the Facebook SDK: a successful login result.
package com.facebook.login;

import com.facebook.a_2;

public class n {
    final a_2 token;

    public n(a_2 token) {
        this.token = token;
    }

    public a_2 a() {
        return token;
    }
}
