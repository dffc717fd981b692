// The server stand-in's endpoints for the community forum (ApiWeiba: boards, threads, replies,
// tags, follows, favourites).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Boards, tags and thread classes come from seed/community.json; the threads, replies, board
 * follows and favourites start from it and change with the requests, kept in the server's seed
 * object under the same keys.
 */
class Community {
    static final int THREAD_PAGE = 10;
    static final int REPLY_PAGE = 10;

    private final StubServer s;

    private Community(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        Community c = new Community(s);
        s.on("ApiWeiba", "list", req -> c.boards(req.uid, w -> req.get("kind").isEmpty()
                || "all".equals(req.get("kind")) || req.get("kind").equals(w.getString("kind"))));
        s.on("ApiWeiba", "my", req -> c.myBoards(num(req.get("fuid")) > 0 ? num(req.get("fuid")) : req.uid));
        s.on("ApiWeiba", "follow", req -> c.follow(req, true));
        s.on("ApiWeiba", "unfollow", req -> c.follow(req, false));
        s.on("ApiWeiba", "tags", req -> s.seed.getJSONArray("weiba_tags"));
        s.on("ApiWeiba", "classes", req -> c.classes());
        s.on("ApiWeiba", "threads", c::threads);
        s.on("ApiWeiba", "newThreads", req -> {
            int weibaId = num(req.get("weiba_id"));
            int lastId = num(req.get("last_id"));
            int time = num(req.get("time"));
            return page(c.threadsWhere(t -> t.getIntValue("weiba_id") == weibaId
                    && t.getIntValue("post_id") > lastId && t.getIntValue("post_time") >= time),
                    1, Integer.MAX_VALUE);
        });
        s.on("ApiWeiba", "search", req -> {
            String key = req.get("key");
            // The forum's threads only: the encyclopedia's articles have no board.
            return page(c.threadsWhere(t -> !key.isEmpty() && t.getIntValue("weiba_id") > 0
                    && (t.getString("title").contains(key)
                    || t.getString("content").contains(key))), num(req.get("p")), THREAD_PAGE);
        });
        s.on("ApiWeiba", "detail", req -> {
            JSONObject t = c.thread(num(req.get("post_id")));
            if (t == null)
                return new StubServer.Reply(0, "帖子不存在", null);
            t.put("read_count", t.getIntValue("read_count") + 1);
            JSONObject out = c.show(t);
            out.put("favorite", c.isFavorite(req.uid, t.getIntValue("post_id")) ? 1 : 0);
            return out;
        });
        // The thread's address to share or copy (ApiClient.getThreadUrl).
        s.on("Weiba", "postDetail", req -> c.thread(num(req.get("post_id"))) == null
                ? new StubServer.Reply(0, "帖子不存在", null) : c.show(c.thread(num(req.get("post_id")))));
        s.on("ApiWeiba", "replies", c::replies);
        s.on("ApiWeiba", "reply", c::reply);
        s.on("ApiWeiba", "post", c::post);
        s.on("ApiWeiba", "operate", c::operate);
        s.on("ApiWeiba", "masters", req -> c.masters(num(req.get("weiba_id"))));
        s.on("ApiWeiba", "userPosts", req -> {
            int fuid = num(req.get("fuid")) > 0 ? num(req.get("fuid")) : req.uid;
            return page(c.threadsWhere(t -> t.getIntValue("post_uid") == fuid), num(req.get("p")), THREAD_PAGE);
        });
        s.on("ApiWeiba", "userReplies", req -> {
            int fuid = num(req.get("fuid")) > 0 ? num(req.get("fuid")) : req.uid;
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : c.list("replies")) {
                JSONObject r = (JSONObject) o;
                JSONObject t = r.getIntValue("uid") == fuid ? c.thread(r.getIntValue("post_id")) : null;
                if (t != null) {
                    JSONObject row = c.show(t);
                    row.put("reply", r.getString("content"));
                    rows.add(0, row);
                }
            }
            return page(rows, num(req.get("p")), REPLY_PAGE);
        });
    }

    static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JSONArray list(String key) {
        return s.seed.getJSONArray(key);
    }

    /** The rows of one page (p from 1; 0 counts as 1), with pagenum, count and time. */
    static StubServer.Reply page(List<JSONObject> rows, int p, int size) {
        int from = Math.max(p, 1) - 1;
        JSONArray data = new JSONArray();
        for (int i = from * size; i < rows.size() && i < (from + 1L) * size; i++)
            data.add(rows.get(i));
        StubServer.Reply reply = new StubServer.Reply(1, "ok", data);
        reply.put("pagenum", (rows.size() + size - 1) / size);
        reply.put("count", rows.size());
        reply.put("time", now());
        return reply;
    }

    // ---- boards ----

    boolean follows(int uid, int weibaId) {
        for (Object o : list("weiba_follows")) {
            JSONObject f = (JSONObject) o;
            if (f.getIntValue("uid") == uid && f.getIntValue("weiba_id") == weibaId)
                return true;
        }
        return false;
    }

    /** A board as the lists give it: its counts and whether uid follows it. */
    JSONObject board(JSONObject w, int uid) {
        JSONObject out = (JSONObject) w.clone();
        int id = w.getIntValue("weiba_id");
        int followers = 0;
        for (Object o : list("weiba_follows"))
            if (((JSONObject) o).getIntValue("weiba_id") == id)
                followers++;
        out.put("follower_count", followers);
        out.put("thread_count", threadsWhere(t -> t.getIntValue("weiba_id") == id).size());
        out.put("follow", follows(uid, id) ? 1 : 0);
        return out;
    }

    JSONArray boards(int uid, Predicate<JSONObject> which) {
        JSONArray out = new JSONArray();
        for (Object o : list("weibas"))
            if (which.test((JSONObject) o))
                out.add(board((JSONObject) o, uid));
        return out;
    }

    /** The user's own board first (the default board for a guest), then the boards followed. */
    JSONArray myBoards(int uid) {
        JSONObject user = s.users.get(uid);
        int own = user == null ? 15 : num(user.getString("weiba_id"));
        JSONArray out = boards(uid, w -> w.getIntValue("weiba_id") == own);
        out.addAll(boards(uid, w -> w.getIntValue("weiba_id") != own
                && follows(uid, w.getIntValue("weiba_id"))));
        return out;
    }

    Object follow(StubServer.Req req, boolean on) {
        if (req.uid == 0)
            return new StubServer.Reply(0, "请先登录", null);
        int weibaId = num(req.get("weiba_id"));
        list("weiba_follows").removeIf(o -> ((JSONObject) o).getIntValue("uid") == req.uid
                && ((JSONObject) o).getIntValue("weiba_id") == weibaId);
        if (on) {
            JSONObject f = new JSONObject();
            f.put("uid", req.uid);
            f.put("weiba_id", weibaId);
            list("weiba_follows").add(f);
        }
        return new JSONObject();
    }

    /** The thread classes, ids from 1 in their order. */
    JSONArray classes() {
        JSONArray out = new JSONArray();
        JSONArray names = list("weiba_classes");
        for (int i = 0; i < names.size(); i++) {
            JSONObject c = new JSONObject();
            c.put("id", i + 1);
            c.put("name", names.getString(i));
            out.add(c);
        }
        return out;
    }

    Object masters(int weibaId) {
        JSONArray out = new JSONArray();
        for (JSONObject user : s.users.values()) {
            int uid = user.getIntValue("uid");
            int count = threadsWhere(t -> t.getIntValue("weiba_id") == weibaId
                    && t.getIntValue("post_uid") == uid).size();
            if (count == 0)
                continue;
            JSONObject m = new JSONObject();
            m.put("uid", uid);
            m.put("uname", user.getString("uname"));
            m.put("avatar", user.getString("avatar"));
            m.put("count", count);
            out.add(m);
        }
        out.sort((a, b) -> ((JSONObject) b).getIntValue("count") - ((JSONObject) a).getIntValue("count"));
        return out;
    }

    // ---- threads ----

    JSONObject thread(int postId) {
        for (Object o : list("threads"))
            if (((JSONObject) o).getIntValue("post_id") == postId)
                return (JSONObject) o;
        return null;
    }

    /** A thread as the lists give it: with its author, board name and reply count. */
    JSONObject show(JSONObject t) {
        JSONObject out = (JSONObject) t.clone();
        JSONObject user = s.users.get(t.getIntValue("post_uid"));
        out.put("uname", user == null ? "" : user.getString("uname"));
        out.put("avatar", user == null ? "" : user.getString("avatar"));
        out.put("sex", user == null ? "1" : user.getString("sex"));
        for (Object o : list("weibas"))
            if (((JSONObject) o).getIntValue("weiba_id") == t.getIntValue("weiba_id"))
                out.put("weiba_name", ((JSONObject) o).getString("weiba_name"));
        out.put("reply_count", repliesOf(t.getIntValue("post_id")).size());
        return out;
    }

    /** The threads that match, newest first, top threads before the rest. */
    List<JSONObject> threadsWhere(Predicate<JSONObject> which) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : list("threads"))
            if (which.test((JSONObject) o))
                out.add(show((JSONObject) o));
        out.sort((a, b) -> a.getIntValue("top") != b.getIntValue("top")
                ? b.getIntValue("top") - a.getIntValue("top")
                : b.getIntValue("post_id") - a.getIntValue("post_id"));
        return out;
    }

    /** One board's threads: all, or one class (type), the digest ones, or those of a tag (sort "tag", order = tag id). */
    Object threads(StubServer.Req req) {
        int weibaId = num(req.get("weiba_id"));
        int type = num(req.get("type"));
        String sort = req.get("sort");
        int tag = num(req.get("order"));
        StubServer.Reply reply = page(threadsWhere(t -> t.getIntValue("weiba_id") == weibaId
                && (type == 0 || t.getIntValue("type_id") == type)
                && (!"digest".equals(sort) || t.getIntValue("digest") == 1)
                && (!"tag".equals(sort) || t.getJSONArray("tags").contains(tag))),
                num(req.get("p")), THREAD_PAGE);
        reply.put("class", classes());
        return reply;
    }

    Object post(StubServer.Req req) {
        if (req.uid == 0)
            return new StubServer.Reply(0, "请先登录", null);
        if (req.get("title").trim().isEmpty() || req.get("content").trim().isEmpty())
            return new StubServer.Reply(0, "标题和内容不能为空", null);
        JSONObject t = new JSONObject();
        int id = 1;
        for (Object o : list("threads"))
            id = Math.max(id, ((JSONObject) o).getIntValue("post_id") + 1);
        t.put("post_id", id);
        t.put("weiba_id", num(req.get("weiba_id")));
        t.put("title", req.get("title"));
        t.put("content", req.get("content"));
        t.put("post_uid", req.uid);
        t.put("post_time", now());
        t.put("type_id", num(req.get("type_id")));
        t.put("top", 0);
        t.put("digest", 0);
        t.put("read_count", 0);
        t.put("tags", new JSONArray());
        list("threads").add(t);
        JSONObject data = new JSONObject();
        data.put("post_id", id);
        return data;
    }

    boolean isFavorite(int uid, int postId) {
        for (Object o : list("favorites"))
            if (((JSONObject) o).getIntValue("uid") == uid && ((JSONObject) o).getIntValue("post_id") == postId)
                return true;
        return false;
    }

    /** type 2 turns the user's favourite (follow) of the thread on or off; type 1 reports it. */
    Object operate(StubServer.Req req) {
        if (req.uid == 0)
            return new StubServer.Reply(0, "请先登录", null);
        int postId = num(req.get("post_id"));
        JSONObject t = thread(postId);
        if (t == null)
            return new StubServer.Reply(0, "帖子不存在", null);
        JSONObject data = new JSONObject();
        if (num(req.get("type")) == 1) {
            t.put("reports", t.getIntValue("reports") + 1);
            return data;
        }
        boolean on = !isFavorite(req.uid, postId);
        list("favorites").removeIf(o -> ((JSONObject) o).getIntValue("uid") == req.uid
                && ((JSONObject) o).getIntValue("post_id") == postId);
        if (on) {
            JSONObject f = new JSONObject();
            f.put("uid", req.uid);
            f.put("post_id", postId);
            list("favorites").add(f);
        }
        data.put("state", on ? 1 : 0);
        return data;
    }

    // ---- replies ----

    List<JSONObject> repliesOf(int postId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : list("replies"))
            if (((JSONObject) o).getIntValue("post_id") == postId)
                out.add((JSONObject) o);
        return out;
    }

    /** Oldest first, p from 0; with last_id, every reply after that one. */
    Object replies(StubServer.Req req) {
        int lastId = num(req.get("last_id"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        List<JSONObject> all = repliesOf(num(req.get("post_id")));
        for (int i = 0; i < all.size(); i++) {
            JSONObject r = all.get(i);
            if (r.getIntValue("reply_id") <= lastId)
                continue;
            JSONObject out = (JSONObject) r.clone();
            JSONObject user = s.users.get(r.getIntValue("uid"));
            out.put("uname", user == null ? "" : user.getString("uname"));
            out.put("avatar", user == null ? "" : user.getString("avatar"));
            out.put("storey", i + 1);
            rows.add(out);
        }
        return lastId > 0 ? page(rows, 1, Integer.MAX_VALUE)
                : page(rows, num(req.get("p")) + 1, REPLY_PAGE);
    }

    Object reply(StubServer.Req req) {
        if (req.uid == 0)
            return new StubServer.Reply(0, "请先登录", null);
        if (req.get("content").trim().isEmpty())
            return new StubServer.Reply(0, "回帖内容不能为空", null);
        if (thread(num(req.get("post_id"))) == null)
            return new StubServer.Reply(0, "帖子不存在", null);
        int id = 1;
        for (Object o : list("replies"))
            id = Math.max(id, ((JSONObject) o).getIntValue("reply_id") + 1);
        JSONObject r = new JSONObject();
        r.put("reply_id", id);
        r.put("post_id", num(req.get("post_id")));
        r.put("uid", req.uid);
        r.put("content", req.get("content"));
        r.put("ctime", now());
        r.put("to_reply_id", num(req.get("to_reply_id")));
        list("replies").add(r);
        JSONObject data = new JSONObject();
        data.put("reply_id", id);
        return data;
    }
}
