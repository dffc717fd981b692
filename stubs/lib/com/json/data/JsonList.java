package com.json.data;

import com.jsonlib.core.JsonArray;
import com.jsonlib.core.JsonObject;

/** Stand-in for com.json.data.JsonList (not served): a list of JSON objects, read by index. */
public class JsonList extends JsonArray {
    public JsonObject getObject(int index) {
        return getJsonObject(index);
    }
}
