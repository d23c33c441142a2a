/* Stand-in for Facebook SDK 3.x: GraphObject, around a JSON object. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    Object getProperty(String name);
    JSONObject getInnerJSONObject();

    /**
     * The SDK creates these through GraphObject.Factory; here wrap returns a read-only GraphUser
     * backed directly by the JSON object.
     */
    static GraphUser wrap(JSONObject json) {
        return new GraphUser() {
            public Object getProperty(String name) { return json.opt(name); }
            public JSONObject getInnerJSONObject() { return json; }
            public String getId() { return json.optString("id"); }
            public String getName() { return json.optString("name"); }
            public String toString() { return json.toString(); }
        };
    }
}
