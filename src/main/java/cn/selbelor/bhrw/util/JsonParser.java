package cn.selbelor.bhrw.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alibaba.fastjson.JSON;

/**
 * Maps the server's JSON onto beans whose fields are named after the keys.
 */
public class JsonParser {
    public static Object parseObject(JSONObject json, Class<?> cls) {
        return JSON.parseObject(json.toString(), cls);
    }

    public static List<?> parseList(JSONArray array, Class<?> cls) {
        return JSON.parseArray(array.toString(), cls);
    }

    /** The list under the reply's "data" key. */
    public static List<?> parseList(JSONObject json, Class<?> cls) {
        return parseList(json.optJSONArray("data") == null ? new JSONArray()
                : json.optJSONArray("data"), cls);
    }
}
