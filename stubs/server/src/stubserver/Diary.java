// The server stand-in's endpoints for diaries, the disease encyclopedia, health coins, interest
// groups and daily health, and the coin and level pages the app's WebViews load.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Diaries are the DIARY rows the app syncs through ApiData (kept by the Records area), joined with
 * the seeded ones (seed/diary.json "diaries"). Interest groups are boards of their own
 * ("interest_weibas") whose posts and joining go through the community's endpoints. The
 * encyclopedia's articles are threads of no board (article 1, type = the disease's board), added to
 * the community's threads so that reading and commenting on them go through its endpoints too.
 * Coin records are the seeded ones and those the user's posts, replies and diaries earn.
 */
class Diary {
    static final int DIARY_PAGE = 10;
    static final int COIN_PAGE = 10;
    static final int ARTICLE_PAGE = 10;
    static final String PAGES = "/addons/theme/stv1/";

    private final StubServer s;

    private Diary(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        Diary d = new Diary(s);
        list(s, "threads").addAll(s.seed.getJSONArray("pedia_articles"));
        s.on("ApiBlog", "my", req -> req.uid == 0 ? new StubServer.Reply(0, "未登录", null)
                : page(d.diaries(row -> row.getIntValue("uid") == req.uid), num(req.get("p")), DIARY_PAGE));
        s.on("ApiBlog", "latest", req -> page(d.diaries(row -> row.getIntValue("is_share") == 1),
                num(req.get("p")), DIARY_PAGE));
        s.on("ApiCoin", "tasks", req -> d.tasks(d.uid(req)));
        s.on("ApiCoin", "detail", req -> page(d.coinRecords(d.uid(req)), num(req.get("p")) - 1, COIN_PAGE));
        s.on("ApiWeiba", "groups", d::groups);
        s.on("ApiWeiba", "articles", req -> {
            int type = num(req.get("type"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : list(s, "threads")) {
                JSONObject t = (JSONObject) o;
                if (t.getIntValue("article") == 1 && t.getIntValue("type") == type)
                    rows.add(t);
            }
            rows.sort((a, b) -> b.getIntValue("post_id") - a.getIntValue("post_id"));
            return page(rows, num(req.get("p")) - 1, ARTICLE_PAGE);
        });
        s.on("ApiMessage", "daily", d::daily);
        d.pages();
    }

    static JSONArray list(StubServer s, String key) {
        if (s.seed.getJSONArray(key) == null)
            s.seed.put(key, new JSONArray());
        return s.seed.getJSONArray(key);
    }

    static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The rows of page p (from 0), with pagenum and count. */
    static StubServer.Reply page(List<JSONObject> rows, int p, int size) {
        JSONArray data = new JSONArray();
        for (int i = Math.max(p, 0) * size; i < rows.size() && i < (Math.max(p, 0) + 1L) * size; i++)
            data.add(rows.get(i));
        StubServer.Reply reply = new StubServer.Reply(1, "ok", data);
        reply.put("pagenum", (rows.size() + size - 1) / size);
        reply.put("count", rows.size());
        reply.put("time", System.currentTimeMillis() / 1000);
        return reply;
    }

    /** The uid the request names, else the session's. */
    int uid(StubServer.Req req) {
        return num(req.get("uid")) > 0 ? num(req.get("uid")) : req.uid;
    }

    // ---- diaries ----

    /**
     * The live diaries that match, newest first: {id, uid, content, is_share, ctime (ms; a diary's
     * id is the second it was written), user:{uname, avatar}}.
     */
    List<JSONObject> diaries(java.util.function.Predicate<JSONObject> which) {
        Map<String, JSONObject> byKey = new java.util.LinkedHashMap<String, JSONObject>();
        for (Object o : list(s, "diaries")) {
            JSONObject seed = (JSONObject) o;
            byKey.put(seed.getIntValue("uid") + "/" + seed.getIntValue("id"), diary(seed.getIntValue("uid"), seed, 0));
        }
        for (Map.Entry<Integer, Map<String, Records.Row>> user : s.records.rows.entrySet()) {
            synchronized (user.getValue()) {
                for (Map.Entry<String, Records.Row> e : user.getValue().entrySet()) {
                    if (e.getKey().startsWith("DIARY/"))
                        byKey.put(user.getKey() + "/" + e.getValue().value.getIntValue("id"),
                                diary(user.getKey(), e.getValue().value, e.getValue().isDel));
                }
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : byKey.values())
            if (row.getIntValue("is_del") == 0 && which.test(row))
                out.add(row);
        out.sort((a, b) -> Long.compare(b.getLongValue("ctime"), a.getLongValue("ctime")));
        return out;
    }

    JSONObject diary(int uid, JSONObject value, int isDel) {
        JSONObject row = new JSONObject();
        row.put("id", value.getIntValue("id"));
        row.put("uid", uid);
        row.put("content", value.getString("content"));
        row.put("is_share", value.getBooleanValue("isShare") ? 1 : 0);
        row.put("ctime", value.getIntValue("id") * 1000L);
        row.put("is_del", isDel);
        JSONObject user = new JSONObject();
        JSONObject account = s.users.get(uid);
        user.put("uname", account == null ? "" : account.getString("uname"));
        user.put("avatar", account == null ? "" : account.getString("avatar"));
        row.put("user", user);
        return row;
    }

    // ---- health coins ----

    static JSONObject record(int type, String caozuo, int point, long seconds) {
        JSONObject r = new JSONObject();
        r.put("type", type);
        r.put("caozuo", caozuo);
        r.put("point", String.valueOf(point));
        r.put("time", seconds);
        r.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000)));
        return r;
    }

    /** The seeded records of the user and those earned by posts and replies (3) and diaries (4), newest first. */
    List<JSONObject> coinRecords(int uid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : list(s, "coin_records")) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("uid") == uid)
                out.add(record(r.getIntValue("type"), r.getString("caozuo"), r.getIntValue("point"), r.getLongValue("time")));
        }
        JSONObject earn = s.seed.getJSONObject("coin_earn");
        for (Object o : list(s, "threads")) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("post_uid") == uid && t.getIntValue("article") == 0)
                out.add(record(3, "发表帖子：" + t.getString("title"), earn.getIntValue("post"), t.getLongValue("post_time")));
        }
        for (Object o : list(s, "replies")) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("uid") == uid)
                out.add(record(3, "回复帖子", earn.getIntValue("reply"), r.getLongValue("ctime")));
        }
        for (JSONObject diary : diaries(row -> row.getIntValue("uid") == uid))
            out.add(record(4, "写健康日记", earn.getIntValue("diary"), diary.getLongValue("ctime") / 1000));
        out.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
        return out;
    }

    /** Each task: type, title, count (its records, at most allcount), allcount and total (their coins). */
    JSONArray tasks(int uid) {
        List<JSONObject> records = coinRecords(uid);
        JSONArray out = new JSONArray();
        for (Object o : list(s, "coin_tasks")) {
            JSONObject task = (JSONObject) o;
            int count = 0;
            int total = 0;
            for (JSONObject r : records) {
                if (r.getIntValue("type") == task.getIntValue("type")) {
                    count++;
                    total += r.getIntValue("point");
                }
            }
            JSONObject t = new JSONObject();
            t.put("type", task.getIntValue("type"));
            t.put("title", task.getString("title"));
            t.put("count", String.valueOf(Math.min(count, task.getIntValue("allcount"))));
            t.put("allcount", task.getString("allcount"));
            t.put("total", String.valueOf(total));
            out.add(t);
        }
        return out;
    }

    /** The coin pages: one per task, the rules (tasks and levels) and the levels. */
    void pages() {
        StringBuilder rules = new StringBuilder("<h3>健康币规则</h3><ul>");
        for (Object o : list(s, "coin_tasks")) {
            JSONObject task = (JSONObject) o;
            String line = task.getString("title") + "：" + task.getString("desc");
            rules.append("<li>").append(line).append("</li>");
            page(task.getString("page"), "<h3>" + task.getString("title") + "</h3><p>" + task.getString("desc") + "</p>");
        }
        StringBuilder levels = new StringBuilder("<h3>等级</h3><table>");
        JSONArray thresholds = list(s, "coin_levels");
        for (int i = 0; i < thresholds.size(); i++)
            levels.append("<tr><td>LV").append(i + 1).append("</td><td>").append(thresholds.getIntValue(i))
                    .append(" 健康币</td></tr>");
        levels.append("</table>");
        page("coin_rule.html", rules.append("</ul>").append(levels).toString());
        page("coin_level.html", levels.toString());
    }

    void page(String name, String body) {
        s.pages.put(PAGES + name, ("<html><head><meta charset=\"utf-8\"/></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- interest groups ----

    Object groups(StubServer.Req req) {
        int uid = uid(req);
        JSONArray out = new JSONArray();
        for (Object o : list(s, "interest_weibas")) {
            JSONObject w = (JSONObject) o;
            boolean in = false;
            for (Object f : list(s, "weiba_follows"))
                in |= ((JSONObject) f).getIntValue("uid") == uid
                        && ((JSONObject) f).getIntValue("weiba_id") == w.getIntValue("weiba_id");
            int threads = 0;
            for (Object t : list(s, "threads"))
                threads += ((JSONObject) t).getIntValue("weiba_id") == w.getIntValue("weiba_id") ? 1 : 0;
            JSONObject g = new JSONObject();
            g.put("group_id", String.valueOf(w.getIntValue("weiba_id")));
            g.put("group_name", w.getString("weiba_name"));
            g.put("group_logo_big", w.getString("logo"));
            g.put("group_logo_small", w.getString("logo"));
            g.put("is_in_status", in ? "1" : "0");
            g.put("thread_count", threads);
            out.add(g);
        }
        return out;
    }

    // ---- daily health ----

    /**
     * The article of a day (date yyyy-MM-dd): the seeded articles take the days in turn; a day still
     * to come has none. send_time is 8 o'clock of that day, in seconds; correlation gives the
     * related threads that exist.
     */
    Object daily(StubServer.Req req) {
        LocalDate day;
        try {
            day = LocalDate.parse(req.get("date"));
        } catch (DateTimeParseException e) {
            return new StubServer.Reply(0, "日期不对", null);
        }
        JSONArray out = new JSONArray();
        JSONArray articles = list(s, "daily_articles");
        if (day.isAfter(LocalDate.now()) || articles.isEmpty())
            return out;
        JSONObject seed = articles.getJSONObject((int) Math.floorMod(day.toEpochDay(), (long) articles.size()));
        JSONObject article = new JSONObject();
        article.put("send_time", day.atTime(LocalTime.of(8, 0)).atZone(ZoneId.systemDefault()).toEpochSecond());
        article.put("arts_title", seed.getString("arts_title"));
        article.put("arts_cons", seed.getString("arts_cons"));
        article.put("tags", seed.getJSONArray("tags"));
        JSONArray related = new JSONArray();
        for (Object id : seed.getJSONArray("correlation")) {
            for (Object o : list(s, "threads")) {
                JSONObject t = (JSONObject) o;
                if (t.getIntValue("post_id") != (Integer) id)
                    continue;
                JSONObject r = new JSONObject();
                for (String key : new String[] { "post_id", "weiba_id", "post_uid", "top", "digest", "title" })
                    r.put(key, t.get(key));
                int replies = 0;
                for (Object reply : list(s, "replies"))
                    replies += ((JSONObject) reply).getIntValue("post_id") == t.getIntValue("post_id") ? 1 : 0;
                r.put("reply_count", replies);
                related.add(r);
            }
        }
        article.put("correlation", related);
        out.add(article);
        return out;
    }
}
