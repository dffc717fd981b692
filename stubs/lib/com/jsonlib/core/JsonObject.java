// Stand-in for com.jsonlib.core's object (not served): org.json's JSONObject without checked
// exceptions.
package com.jsonlib.core;

public class JsonObject {
    private final org.json.JSONObject json;

    JsonObject(org.json.JSONObject json) {
        this.json = json;
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public int optInt(String key) {
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public String getString(String key) {
        return json.optString(key);
    }

    public JsonArray getJsonArray(String key) {
        JsonArray array = new JsonArray();
        org.json.JSONArray items = json.optJSONArray(key);
        for (int i = 0; items != null && i < items.length(); i++)
            array.add(new JsonObject(items.optJSONObject(i)));
        return array;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
