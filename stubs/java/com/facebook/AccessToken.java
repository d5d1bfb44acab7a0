// Stand-in for the Facebook SDK: the access token of the logged-in user.
package com.facebook;

public class AccessToken {
    static AccessToken current;
    final String userId, name, email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * Always false here; the SDK's token reports expired once its expiry time has passed.
     */
    public boolean isExpired() {
        return false;
    }
}
