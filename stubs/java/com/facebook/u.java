// Stand-in for the Facebook SDK: the response of a graph request.
package com.facebook;

import org.json.JSONObject;

public class u {
    final JSONObject object;

    u(JSONObject object) {
        this.object = object;
    }
}
