// Stand-in for com.json.data.JsonList (not served): a list of JSON objects, read by index.
package com.json.data;

import com.jsonlib.core.JsonArray;
import com.jsonlib.core.JsonObject;

public class JsonList extends JsonArray {
    public JsonObject getObject(int index) {
        return getJsonObject(index);
    }
}
