// Stand-in for the Google sign-in service: sign-in options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    String clientId;
    boolean email;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.clientId = base.clientId;
            options.email = base.email;
        }

        public Builder requestIdToken(String clientId) {
            options.clientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        /**
         * Hands out the builder's own object; the library's build makes a new one.
         */
        public GoogleSignInOptions build() {
            return options;
        }
    }
}
