package cn.selbelor.bhrw.util;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import android.os.Handler;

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

    /**
     * Asks the server for the latest version of the market channel: AppConfig takes its version
     * code, package address and name, then the handler gets message 1.
     */
    public static void fetchChannelData(final Handler handler, String channel) {
        ApiClient.getInstance().post("ApiPublic", "version", new ResponseCallback() {
            public void execute(int status, String body, List<Cookie> cookies) {
                JSONObject data = null;
                try {
                    data = new JSONObject(body).optJSONObject("data");
                } catch (Exception e) {
                    // no reply: AppConfig keeps what it had
                }
                if (status != ApiClient.STATUS_OK || data == null)
                    return;
                AppConfig.latestVersionCode = String.valueOf(data.optInt("version_code"));
                AppConfig.updateUrl = data.optString("url");
                AppConfig.apkName = data.optString("apk_name", AppConfig.apkName);
                handler.sendEmptyMessage(1);
            }
        }, "channel", channel);
    }
}
