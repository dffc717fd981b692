// Stand-in for com.jsonlib.core's JSON object (not served), over a fastjson object. The get methods
// throw when the key is absent, the opt methods give 0; nothing throws a checked exception.
package com.jsonlib.core;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class JsonObject {
    private final JSONObject json;

    public JsonObject(JSONObject json) {
        this.json = json;
    }

    private Object require(String key) {
        if (!json.containsKey(key))
            throw new IllegalArgumentException("no value for " + key);
        return json.get(key);
    }

    public int getInt(String key) {
        require(key);
        return json.getIntValue(key);
    }

    public int optInt(String key) {
        return json.getIntValue(key);
    }

    public long getLong(String key) {
        require(key);
        return json.getLongValue(key);
    }

    public String getString(String key) {
        return String.valueOf(require(key));
    }

    /** The array under the key, or null when there is none. */
    public JsonArray getJsonArray(String key) {
        JSONArray array = json.getJSONArray(key);
        if (array == null)
            return null;
        JsonArray result = new JsonArray();
        result.addAll(array);
        return result;
    }

    @Override
    public String toString() {
        return json.toJSONString();
    }
}
