// Stand-in for the Facebook SDK: the response of a graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }
}
