// Stand-in for the small JSON library com.jsonlib.core (not served): parses text into a JsonObject,
// handing on to org.json.
package com.jsonlib.core;

public class JsonParser {
    public static JsonObject parse(String text) {
        try {
            return new JsonObject(new org.json.JSONObject(text));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
