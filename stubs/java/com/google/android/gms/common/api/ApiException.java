// Stand-in for the Google services API: the failure of a sign-in call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
