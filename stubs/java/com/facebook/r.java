// Stand-in for the Facebook SDK: the "me" graph request, answered from the token's user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class r {
    final a_2 token;
    final c callback;
    Bundle parameters = new Bundle();

    public interface c {
        void a(JSONObject object, u response);
    }

    r(a_2 token, c callback) {
        this.token = token;
        this.callback = callback;
    }

    public static r a(a_2 token, c callback) {
        return new r(token, callback);
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    public u j() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", token.userId);
            object.put("name", token.name);
            object.put("email", token.email);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        u response = new u(object);
        callback.a(object, response);
        return response;
    }
}
