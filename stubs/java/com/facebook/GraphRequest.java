// Stand-in for the Facebook SDK: the "me" graph request, answered from the token's user.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    final AccessToken token;
    final GraphJSONObjectCallback callback;
    Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Calls back at once from the token and ignores parameters; the SDK queries the Graph API
     * asynchronously.
     */
    public void executeAsync() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", token.userId);
            object.put("name", token.name);
            object.put("email", token.email);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        callback.onCompleted(object, new GraphResponse(object));
    }
}
