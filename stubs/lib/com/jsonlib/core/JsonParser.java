// Stand-in for the small JSON library com.jsonlib.core (not served): parsing hands on to fastjson.
package com.jsonlib.core;

import com.alibaba.fastjson.JSON;

public class JsonParser {
    public static JsonObject parse(String text) {
        return new JsonObject(JSON.parseObject(text));
    }
}
