// Stand-in for the Google services API: the failure of a sign-in call.
package com.google.android.gms.common.api;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
