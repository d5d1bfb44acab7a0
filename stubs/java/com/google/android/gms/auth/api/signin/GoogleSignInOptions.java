// Stand-in for the Google sign-in service: sign-in options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions f = new GoogleSignInOptions();
    String clientId;
    boolean email;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.clientId = base.clientId;
            options.email = base.email;
        }

        public Builder a(String clientId) {
            options.clientId = clientId;
            return this;
        }

        public Builder b() {
            options.email = true;
            return this;
        }

        public GoogleSignInOptions d() {
            return options;
        }
    }
}
