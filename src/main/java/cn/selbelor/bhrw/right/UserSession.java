package cn.selbelor.bhrw.right;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The current user's data, kept in SharedPreferences. Values that nothing has written yet come
 * back as safe defaults (numeric where callers parse them).
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private final SharedPreferences sp;

    public UserSession(Context context) {
        sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    /** The owner id of the local records: the uid, "0" for a guest. */
    public String getUserId() {
        return sp.getString("userId", "0");
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public String getKeyPrefix() {
        return getUserId();
    }

    public String getUid() {
        return sp.getString("uid", null);
    }

    public String getUid(int kind) {
        return getUid();
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    public void setLoggedIn(Boolean loggedIn) {
        sp.edit().putBoolean("loggedIn", loggedIn).commit();
    }

    public void setGuestMode(Boolean guest) {
        sp.edit().putBoolean("guest", guest).commit();
    }

    public void setToken(String token) {
        put("token", token);
    }

    public void setStatus(String status) {
        put("status", status);
    }

    public void setSection(String section) {
        put("section", section);
    }

    public String getUserType() {
        return sp.getString("userType", "0");
    }

    public String getDiseaseType() {
        return sp.getString("diseaseType", "15");
    }

    /** Kind 1: the home category (the user's board), null while unknown. */
    public String getValue(int kind) {
        return sp.getString("value" + kind, null);
    }

    /** Kind 0: another account id, null while there is none. */
    public String getString(int kind) {
        return sp.getString("string" + kind, null);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getPreference(String key) {
        return getString(key);
    }

    public void saveSetting(String key, String value) {
        put(key, value);
    }

    public String getNickname() {
        return sp.getString("nickname", "");
    }

    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public String getName() {
        return getNickname();
    }

    public String getUserName() {
        return getNickname();
    }

    public String getDetail() {
        return sp.getString("detail", "");
    }

    public String getAvatarUrl() {
        return sp.getString("avatar", "");
    }

    public void setAvatar(String url) {
        put("avatar", url);
    }

    public void saveAvatar(String url) {
        setAvatar(url);
    }

    public String getWeibaId() {
        return sp.getString("weibaId", "");
    }

    public void setWeibaId(String weibaId) {
        put("weibaId", weibaId);
    }

    public void saveWeibaId(String weibaId, int kind) {
        setWeibaId(weibaId);
    }

    public String getWeibaName() {
        return sp.getString("weibaName", "");
    }

    public void setWeibaName(String weibaName) {
        put("weibaName", weibaName);
    }

    public void saveWeibaName(String weibaName) {
        setWeibaName(weibaName);
    }

    public String getDiseaseId() {
        return sp.getString("diseaseId", "");
    }

    public String getDiseaseName() {
        return sp.getString("diseaseName", "");
    }

    public String getCityName() {
        return sp.getString("cityName", "厦门市");
    }

    /** Keeps the user of a login, register or profile reply's data. */
    public void saveUser(JSONObject data) {
        SharedPreferences.Editor e = sp.edit();
        String uid = data.optString("uid");
        if (uid.length() > 0)
            e.putString("userId", uid).putString("uid", uid).putBoolean("loggedIn", true);
        String[][] keys = { { "uname", "nickname" }, { "avatar", "avatar" },
                { "token", "token" }, { "weiba_id", "weibaId" }, { "weiba_name", "weibaName" },
                { "weiba_id", "value1" }, { "weiba_id", "diseaseId" },
                { "weiba_name", "diseaseName" }, { "disease_type", "diseaseType" },
                { "city_name", "cityName" }, { "intro", "detail" } };
        for (String[] k : keys)
            if (data.optString(k[0]).length() > 0)
                e.putString(k[1], data.optString(k[0]));
        e.commit();
    }

    /** Forgets the user; the free settings stay. */
    public void clear() {
        SharedPreferences.Editor e = sp.edit();
        for (String key : new String[] { "userId", "uid", "loggedIn", "token", "nickname",
                "avatar", "weibaId", "weibaName", "value1", "diseaseId", "diseaseName",
                "diseaseType", "cityName", "detail" })
            e.remove(key);
        e.commit();
    }
}
