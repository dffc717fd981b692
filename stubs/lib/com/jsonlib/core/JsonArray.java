// Stand-in for com.jsonlib.core's array (not served): a list of JsonObjects.
package com.jsonlib.core;

import java.util.ArrayList;

public class JsonArray extends ArrayList<JsonObject> {
    public JsonObject getJsonObject(int index) {
        return get(index);
    }
}
