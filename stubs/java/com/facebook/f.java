// Stand-in for the Facebook SDK: the callback manager handing login results to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.n;

public class f {
    i<n> callback;

    public static class a_2 {
        public static f a() {
            return new f();
        }
    }

    public void register(i<n> callback) {
        this.callback = callback;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
        if (error != null) {
            callback.a(new k(error));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.a();
        } else if (resultCode == Activity.RESULT_OK && userId != null) {
            com.facebook.a_2 token = new com.facebook.a_2(userId, data.getStringExtra(LoginManager.EXTRA_NAME),
                    data.getStringExtra(LoginManager.EXTRA_EMAIL));
            com.facebook.a_2.setCurrent(token);
            callback.a(new n(token));
        } else {
            callback.a(new k("login result holds no user"));
        }
        return true;
    }
}
