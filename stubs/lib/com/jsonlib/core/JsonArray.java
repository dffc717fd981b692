// Stand-in for com.jsonlib.core's JSON array (not served): a fastjson array of objects.
package com.jsonlib.core;

import com.alibaba.fastjson.JSONArray;

public class JsonArray extends JSONArray {
    public JsonObject getJsonObject(int index) {
        return new JsonObject(getJSONObject(index));
    }
}
