// The server stand-in's endpoints for me and registration: SMS codes and registering (ApiPublic),
// hospitals by city, the profile and its fields, the avatar, family members, disease records with
// hospital, doctor and medicines, and the user's favourites.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Accounts and family members are users of the server (a member has an "owner"); disease records
 * start from the seed (social_sicks, self_sicks) and change with the requests.
 */
public class Self {
    /** The SMS codes sent, by phone: this stand-in texts nobody, it prints them. */
    static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

    private final StubServer s;
    /** Disease records by user. */
    private final Map<Integer, JSONArray> sicks = new ConcurrentHashMap<Integer, JSONArray>();
    private final Random random = new Random();

    private Self(StubServer s) {
        this.s = s;
    }

    /** The last SMS code sent to the phone, or null. */
    public static String smsCode(String phone) {
        return CODES.get(phone);
    }

    /** The server's user (or family member), as the server keeps it. */
    public static JSONObject user(StubServer s, String uid) {
        return s.users.get(Integer.valueOf(uid));
    }

    /** The board follows the server keeps (uid, weiba_id). */
    public static JSONArray boardFollows(StubServer s) {
        return s.seed.getJSONArray("weiba_follows");
    }

    static void register(StubServer s) {
        Self self = new Self(s);
        for (String key : new String[] { "social_sicks", "self_sicks" }) {
            JSONObject seeded = s.seed.getJSONObject(key);
            for (String uid : seeded == null ? new ArrayList<String>() : seeded.keySet())
                self.sicksOf(Integer.parseInt(uid)).addAll(seeded.getJSONArray(uid));
        }
        s.on("ApiPublic", "sendCode", self::sendCode);
        s.on("ApiPublic", "register", self::register);
        s.on("ApiPublic", "hospital", req -> {
            JSONArray out = new JSONArray();
            for (Object o : s.seed.getJSONArray("hospitals")) {
                JSONObject h = (JSONObject) o;
                if (req.get("city_id").isEmpty() || req.get("city_id").equals(h.getString("city_id")))
                    out.add(self.hospital(h));
            }
            return out;
        });
        s.on("ApiUser", "profile", req -> self.onTarget(req, req.get("fuid"), self::profile));
        s.on("ApiUser", "home", self::home);
        s.on("ApiUser", "update", req -> self.onTarget(req, req.get("fuid"), u -> self.update(u, req)));
        s.on("ApiUser", "avatar", req -> self.onTarget(req, req.get("fuid"), u -> {
            String url = s.store(req, "avatar");
            if (url.isEmpty())
                return new StubServer.Reply(0, "请选择头像", null);
            u.put("avatar", url);
            JSONObject data = new JSONObject();
            data.put("avatar", url);
            return data;
        }));
        s.on("ApiUser", "saveRegInfo", req -> self.onTarget(req, req.get("fuid"), u -> self.saveRegInfo(u, req)));
        s.on("ApiUser", "addFamily", self::addFamily);
        s.on("ApiUser", "deleteFamily", req -> self.onTarget(req, req.get("fuid"), u -> {
            if (!u.containsKey("owner"))
                return new StubServer.Reply(0, "只能删除家人", null);
            s.users.remove(u.getIntValue("uid"));
            return new JSONObject();
        }));
        s.on("ApiUser", "chooseWeiba", req -> self.onTarget(req, req.get("uid"), u -> {
            for (String key : new String[] { "weiba1", "weiba2", "weiba3" })
                if (self.board(req.get(key)) != null)
                    self.follow(u.getIntValue("uid"), Integer.parseInt(req.get(key)));
            return new JSONObject();
        }));
        s.on("ApiUser", "skipChoose", req -> self.onTarget(req, req.get("uid"), u -> new JSONObject()));
        s.on("ApiUser", "sickList", req -> self.onTarget(req, req.get("fuid"), u -> self.sicksOf(u.getIntValue("uid"))));
        s.on("ApiUser", "addSick", req -> self.onTarget(req, req.get("fuid"), u -> self.addSick(u, req)));
        s.on("ApiUser", "addCustomSick", req -> self.onTarget(req, req.get("fuid"), u -> {
            if (req.get("name").trim().isEmpty())
                return new StubServer.Reply(0, "请输入病症名称", null);
            JSONObject r = self.record("0", req.get("name").trim());
            r.put("oweiba_id", "1");
            self.sicksOf(u.getIntValue("uid")).add(r);
            return new JSONObject();
        }));
        s.on("ApiUser", "addSickDoctor", req -> self.onRecord(req, r -> {
            JSONObject d = self.find("doctors", req.get("doctor_id"));
            if (d == null)
                return new StubServer.Reply(0, "医生不存在", null);
            JSONObject doctor = new JSONObject();
            doctor.put("doctor_id", d.getString("keyid"));
            for (String key : new String[] { "doctor_name", "hospital_id", "hospital_name", "keshi_name" })
                doctor.put(key, d.getString(key));
            doctor.put("ctime", Community.now());
            r.put("doctor", doctor);
            return new JSONObject();
        }));
        s.on("ApiUser", "addSickMedicine", req -> self.onRecord(req, r -> {
            JSONObject m = self.find("medicines", req.get("medicine_id"));
            if (m == null)
                return new StubServer.Reply(0, "药品不存在", null);
            JSONArray list = r.getJSONArray("medicine");
            list.removeIf(o -> m.getString("keyid").equals(((JSONObject) o).getString("medicine_id")));
            JSONObject medicine = new JSONObject();
            medicine.put("medicine_id", m.getString("keyid"));
            medicine.put("medicine_name", m.getString("medicine_name"));
            list.add(medicine);
            return new JSONObject();
        }));
        // The request names no member: the user's own record goes, else a member's.
        s.on("ApiUser", "deleteSick", req -> {
            if (req.uid == 0)
                return new StubServer.Reply(0, "请先登录", null);
            Predicate<Object> same = o -> req.get("weiba_id").equals(((JSONObject) o).getString("weiba_id"));
            if (!self.sicksOf(req.uid).removeIf(same))
                for (JSONObject u : self.family(req.uid))
                    if (self.sicksOf(u.getIntValue("uid")).removeIf(same))
                        break;
            return new JSONObject();
        });
        s.on("ApiUser", "setWeiba", req -> self.onTarget(req, "", u -> {
            JSONObject w = self.board(req.get("weiba_id"));
            if (w == null)
                return new StubServer.Reply(0, "社区不存在", null);
            u.put("weiba_id", w.getString("weiba_id"));
            u.put("weiba_name", w.getString("weiba_name"));
            return new JSONObject();
        }));
        s.on("ApiWeiba", "favorites", req -> self.onTarget(req, "", u -> Community.page(self.threads(t -> {
            for (Object o : s.seed.getJSONArray("favorites"))
                if (((JSONObject) o).getIntValue("uid") == req.uid
                        && ((JSONObject) o).getIntValue("post_id") == t.getIntValue("post_id"))
                    return true;
            return false;
        }), Community.num(req.get("p")), Community.THREAD_PAGE)));
    }

    interface UserAction {
        Object handle(JSONObject user) throws Exception;
    }

    /**
     * Runs the action on the session's user (uid "" or "0", or the user's own uid) or on one of
     * the user's family members.
     */
    Object onTarget(StubServer.Req req, String uid, UserAction action) throws Exception {
        if (req.uid == 0)
            return new StubServer.Reply(0, "请先登录", null);
        int target = Community.num(uid) == 0 ? req.uid : Community.num(uid);
        JSONObject u = s.users.get(target);
        if (u == null || (target != req.uid && u.getIntValue("owner") != req.uid))
            return new StubServer.Reply(0, "用户不存在", null);
        return action.handle(u);
    }

    interface RecordAction {
        Object handle(JSONObject record) throws Exception;
    }

    /**
     * Runs the action on the disease record (weiba_id) of the user or member (fuid); a board's
     * record is made if the doctor or medicine comes before it.
     */
    Object onRecord(StubServer.Req req, RecordAction action) throws Exception {
        return onTarget(req, req.get("fuid"), u -> {
            for (Object o : sicksOf(u.getIntValue("uid")))
                if (req.get("weiba_id").equals(((JSONObject) o).getString("weiba_id")))
                    return action.handle((JSONObject) o);
            JSONObject w = board(req.get("weiba_id"));
            if (w == null)
                return new StubServer.Reply(0, "病症不存在", null);
            JSONObject r = record(w.getString("weiba_id"), w.getString("weiba_name"));
            sicksOf(u.getIntValue("uid")).add(r);
            return action.handle(r);
        });
    }

    JSONArray sicksOf(int uid) {
        return sicks.computeIfAbsent(uid, k -> new JSONArray());
    }

    List<JSONObject> family(int owner) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject u : s.users.values())
            if (u.getIntValue("owner") == owner)
                out.add(u);
        return out;
    }

    JSONObject find(String seedKey, String keyid) {
        for (Object o : s.seed.getJSONArray(seedKey))
            if (((JSONObject) o).getString("keyid").equals(keyid))
                return (JSONObject) o;
        return null;
    }

    JSONObject board(String weibaId) {
        for (Object o : s.seed.getJSONArray("weibas"))
            if (((JSONObject) o).getString("weiba_id").equals(weibaId))
                return (JSONObject) o;
        return null;
    }

    JSONObject hospital(JSONObject h) {
        JSONObject out = new JSONObject();
        out.put("hospital_id", h.getString("keyid"));
        for (String key : new String[] { "hospital_name", "city_id", "address" })
            out.put(key, h.getString(key));
        return out;
    }

    void follow(int uid, int weibaId) {
        JSONArray follows = s.seed.getJSONArray("weiba_follows");
        follows.removeIf(o -> ((JSONObject) o).getIntValue("uid") == uid
                && ((JSONObject) o).getIntValue("weiba_id") == weibaId);
        JSONObject f = new JSONObject();
        f.put("uid", uid);
        f.put("weiba_id", weibaId);
        follows.add(f);
    }

    // ---- registering ----

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    JSONObject userWhere(String key, String value) {
        for (JSONObject u : s.users.values())
            if (value.equals(u.getString(key)))
                return u;
        return null;
    }

    Object sendCode(StubServer.Req req) {
        String phone = req.get("phone");
        if (!isPhone(phone))
            return new StubServer.Reply(0, "您输入的号码有误！", null);
        String code = String.format("%06d", random.nextInt(1000000));
        CODES.put(phone, code);
        System.out.println("短信验证码 " + phone + ": " + code);
        return new JSONObject();
    }

    /** By email, or by phone with its SMS code; the new account is logged in. */
    Object register(StubServer.Req req) {
        String phone = req.get("phone").trim();
        String email = req.get("email").trim();
        String uname = req.get("uname").trim();
        if (!email.isEmpty()) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return new StubServer.Reply(0, "邮箱格式不正确", null);
            if (userWhere("email", email) != null)
                return new StubServer.Reply(0, "该邮箱已注册", null);
        } else {
            if (!isPhone(phone))
                return new StubServer.Reply(0, "您输入的号码有误！", null);
            if (!req.get("code").equals(CODES.get(phone)))
                return new StubServer.Reply(0, "验证码错误", null);
            if (userWhere("phone", phone) != null)
                return new StubServer.Reply(0, "该手机号已注册", null);
        }
        if (req.get("password").isEmpty())
            return new StubServer.Reply(0, "请输入密码", null);
        if (!req.get("password").equals(req.get("repassword")))
            return new StubServer.Reply(0, "两次输入的密码不一致", null);
        if (!uname.isEmpty() && userWhere("uname", uname) != null)
            return new StubServer.Reply(0, "昵称已被占用", null);
        CODES.remove(phone);
        JSONObject u = newUser();
        u.put("phone", phone);
        u.put("email", email);
        u.put("password", req.get("password"));
        u.put("uname", uname.isEmpty() ? (email.isEmpty() ? phone : email.substring(0, email.indexOf('@'))) : uname);
        s.users.put(u.getIntValue("uid"), u);
        String sid = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(sid, u.getIntValue("uid"));
        req.setCookie = "sid=" + sid + "; Path=/";
        return s.account(u, sid);
    }

    JSONObject newUser() {
        int uid = 1;
        for (int id : s.users.keySet())
            uid = Math.max(uid, id + 1);
        JSONObject u = new JSONObject();
        u.put("uid", uid);
        for (String key : new String[] { "phone", "email", "uname", "sex", "birthday", "height", "weight",
                "city_id", "city_name", "weiba_id", "weiba_name", "disease_type", "intro", "avatar" })
            u.put(key, "");
        u.put("level", "1");
        u.put("points", "0");
        return u;
    }

    /** A family member of the user; one not yet filled in is offered again for the same relation. */
    Object addFamily(StubServer.Req req) {
        if (req.uid == 0)
            return new StubServer.Reply(0, "请先登录", null);
        JSONObject member = null;
        for (JSONObject u : family(req.uid))
            if (u.getString("uname").isEmpty() && req.get("relation").equals(u.getString("relation")))
                member = u;
        if (member == null) {
            member = newUser();
            member.put("owner", req.uid);
            member.put("relation", req.get("relation"));
            s.users.put(member.getIntValue("uid"), member);
        }
        member.put("status", req.get("status"));
        JSONObject data = new JSONObject();
        data.put("fuid", member.getString("uid"));
        return data;
    }

    Object saveRegInfo(JSONObject u, StubServer.Req req) {
        String uname = req.get("uname").trim();
        if (uname.isEmpty())
            return new StubServer.Reply(0, "请填写昵称", null);
        JSONObject other = userWhere("uname", uname);
        if (other != null && other != u)
            return new StubServer.Reply(0, "昵称已被占用", null);
        JSONObject h = find("hospitals", req.get("hospital_id"));
        if (h == null)
            return new StubServer.Reply(0, "请选择医院", null);
        u.put("uname", uname);
        u.put("sex", req.get("sex"));
        u.put("birthday", req.get("birthday"));
        u.put("hospital_id", h.getString("keyid"));
        u.put("hospital_name", h.getString("hospital_name"));
        JSONObject area = find("areas", h.getString("city_id"), "id");
        u.put("city_id", h.getString("city_id"));
        u.put("city_name", req.get("city").isEmpty() && area != null ? area.getString("name") : req.get("city"));
        return s.account(u, "");
    }

    JSONObject find(String seedKey, String value, String key) {
        for (Object o : s.seed.getJSONArray(seedKey))
            if (((JSONObject) o).getString(key).equals(value))
                return (JSONObject) o;
        return null;
    }

    // ---- the profile ----

    Object profile(JSONObject u) {
        JSONObject data = new JSONObject();
        for (String key : new String[] { "uid", "uname", "sex", "birthday", "height", "weight", "avatar",
                "weiba_id", "weiba_name", "relation" })
            data.put(key, u.getString(key));
        data.put("location", u.getString("city_name"));
        data.put("city", u.getString("city_id"));
        int uid = u.getIntValue("uid");
        JSONObject count = new JSONObject();
        count.put("wpost", String.valueOf(threads(t -> t.getIntValue("post_uid") == uid).size()));
        int replies = 0;
        for (Object o : s.seed.getJSONArray("replies"))
            replies += ((JSONObject) o).getIntValue("uid") == uid ? 1 : 0;
        count.put("wreply", String.valueOf(replies));
        int favorites = 0;
        for (Object o : s.seed.getJSONArray("favorites"))
            favorites += ((JSONObject) o).getIntValue("uid") == uid ? 1 : 0;
        count.put("wfavorite", String.valueOf(favorites));
        data.put("count", count);
        data.put("weiba", sicksOf(uid));
        return data;
    }

    /** The person's fields; "cityid" also sets the city's name; a nickname is the user's own. */
    Object update(JSONObject u, StubServer.Req req) {
        String field = req.get("field");
        String value = req.get("value").trim();
        if ("uname".equals(field)) {
            JSONObject other = userWhere("uname", value);
            if (value.isEmpty() || (other != null && other != u))
                return new StubServer.Reply(0, "昵称已被占用", null);
        } else if ("cityid".equals(field)) {
            JSONObject area = find("areas", value, "id");
            if (area == null)
                return new StubServer.Reply(0, "城市不存在", null);
            u.put("city_id", value);
            u.put("city_name", area.getString("name"));
            return new JSONObject();
        } else if (!java.util.Arrays.asList("sex", "birthday", "height", "weight").contains(field)) {
            return new StubServer.Reply(0, "不能修改" + field, null);
        }
        u.put(field, value);
        return new JSONObject();
    }

    /** A user's page as the people area gives it, with the posts, disease records and level. */
    Object home(StubServer.Req req) {
        Object reply = s.social.home(req);
        if (!(reply instanceof JSONObject) || reply instanceof StubServer.Reply)
            return reply;
        JSONObject data = (JSONObject) reply;
        int uid = Community.num(req.get("uid")) == 0 ? req.uid : Community.num(req.get("uid"));
        List<JSONObject> posts = threads(t -> t.getIntValue("post_uid") == uid);
        data.put("count", String.valueOf(posts.size()));
        data.put("post", new JSONArray(new ArrayList<Object>(posts.subList(0, Math.min(3, posts.size())))));
        data.put("weiba", sicksOf(uid));
        JSONArray levels = s.seed.getJSONArray("coin_levels");
        int points = Community.num(s.users.get(uid).getString("points"));
        int level = 1;
        while (level < levels.size() && levels.getIntValue(level) <= points)
            level++;
        JSONObject grow = new JSONObject();
        grow.put("point", String.valueOf(points));
        grow.put("now_level", "LV" + level);
        grow.put("next_level", "LV" + (level + 1));
        grow.put("now_needpoint", levels.getString(level - 1));
        grow.put("next_needpoint", level < levels.size() ? levels.getString(level)
                : String.valueOf(levels.getIntValue(level - 1) * 2));
        data.put("grow", grow);
        data.getJSONObject("person").put("level", "LV" + level);
        data.getJSONObject("person").put("num", String.valueOf(level));
        return data;
    }

    // ---- disease records ----

    JSONObject record(String weibaId, String name) {
        JSONObject r = new JSONObject();
        JSONObject w = board(weibaId);
        r.put("weiba_id", weibaId);
        r.put("weiba_name", name);
        r.put("wid", weibaId);
        r.put("wname", name);
        r.put("oweiba_id", "0");
        r.put("logo", w == null ? "" : w.getString("logo"));
        int followers = 0;
        for (Object o : s.seed.getJSONArray("weiba_follows"))
            followers += weibaId.equals(((JSONObject) o).getString("weiba_id")) ? 1 : 0;
        r.put("follower_count", String.valueOf(followers));
        r.put("thread_count", String.valueOf(threads(t -> weibaId.equals(t.getString("weiba_id"))).size()));
        r.put("doctor", new JSONObject());
        r.put("medicine", new JSONArray());
        return r;
    }

    /** A record of a disease board, with the date of the visit and the hospital; a board's record is kept once. */
    Object addSick(JSONObject u, StubServer.Req req) {
        JSONObject w = board(req.get("weiba_id"));
        if (w == null)
            return new StubServer.Reply(0, "请先添加病症", null);
        JSONArray list = sicksOf(u.getIntValue("uid"));
        JSONObject r = null;
        for (Object o : list)
            if (w.getString("weiba_id").equals(((JSONObject) o).getString("weiba_id")))
                r = (JSONObject) o;
        if (r == null) {
            r = record(w.getString("weiba_id"), w.getString("weiba_name"));
            list.add(r);
        }
        JSONObject h = find("hospitals", req.get("hospital_id"));
        r.put("hospital_id", h == null ? "" : h.getString("keyid"));
        r.put("hospital_name", h == null ? "" : h.getString("hospital_name"));
        r.put("city_id", h == null ? "" : h.getString("city_id"));
        r.put("check_time", req.get("check_time"));
        return new JSONObject();
    }

    // ---- threads ----

    /** The threads that match, newest first, each with its board's name, author and reply count. */
    List<JSONObject> threads(Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s.seed.getJSONArray("threads")) {
            JSONObject t = (JSONObject) o;
            if (!which.test(t))
                continue;
            JSONObject row = (JSONObject) t.clone();
            JSONObject w = board(t.getString("weiba_id"));
            row.put("weiba_name", w == null ? "" : w.getString("weiba_name"));
            JSONObject author = s.users.get(t.getIntValue("post_uid"));
            row.put("uname", author == null ? "" : author.getString("uname"));
            row.put("sex", author == null ? "1" : author.getString("sex"));
            int replies = 0;
            for (Object r : s.seed.getJSONArray("replies"))
                replies += ((JSONObject) r).getIntValue("post_id") == t.getIntValue("post_id") ? 1 : 0;
            row.put("reply_count", replies);
            out.add(row);
        }
        out.sort((a, b) -> b.getIntValue("post_id") - a.getIntValue("post_id"));
        return out;
    }
}
