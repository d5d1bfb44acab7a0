// Stand-in for the Facebook SDK: a login error.
package com.facebook;

public class k extends RuntimeException {
    public k(String message) {
        super(message);
    }
}
