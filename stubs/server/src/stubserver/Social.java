// The server stand-in's endpoints for messages, chat history, notifications and people (ApiMessage,
// users, follows, city), and the chat socket: a WebSocket on the HTTP port plus one that knows its
// user by the session cookie and keeps the messages of each pair of users.
package stubserver;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Social {
    static final int PAGE = 10;

    final StubServer s;
    /** follower -> the users they follow. */
    final Map<Integer, Set<Integer>> follows = new ConcurrentHashMap<Integer, Set<Integer>>();
    /** Chat messages: id, from, to, content, time (s), delivered, read. */
    final List<JSONObject> messages = new ArrayList<JSONObject>();
    final Map<Integer, List<JSONObject>> notices = new ConcurrentHashMap<Integer, List<JSONObject>>();
    /** The latest chat socket of each user. */
    final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<Integer, WebSocket>();
    WebSocketServer chat;

    Social(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        Social social = new Social(s);
        s.social = social;
        JSONArray more = s.seed.getJSONArray("social_users");
        for (int i = 0; more != null && i < more.size(); i++)
            s.users.put(more.getJSONObject(i).getIntValue("uid"), more.getJSONObject(i));
        JSONArray pairs = s.seed.getJSONArray("social_follows");
        for (int i = 0; pairs != null && i < pairs.size(); i++)
            social.following(pairs.getJSONArray(i).getIntValue(0)).add(pairs.getJSONArray(i).getIntValue(1));
        JSONArray seeded = s.seed.getJSONArray("social_notices");
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            JSONObject n = seeded.getJSONObject(i);
            social.noticesOf(n.getIntValue("uid")).add(n);
        }
        s.on("ApiUser", "users", req -> social.page(req, social.users(req)));
        s.on("ApiUser", "relation", req -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject u : s.users.values()) {
                int uid = u.getIntValue("uid");
                if ("1".equals(req.get("type")) ? social.following(req.uid).contains(uid)
                        : social.following(uid).contains(req.uid))
                    list.add(social.item(req.uid, u));
            }
            return social.page(req, list);
        });
        s.on("ApiUser", "recommend", req -> {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject u : s.users.values()) {
                if (u.getIntValue("uid") != req.uid && !social.following(req.uid).contains(u.getIntValue("uid"))
                        && (req.get("city").isEmpty() || req.get("city").equals(u.getString("city_name"))))
                    list.add(social.item(req.uid, u));
            }
            return social.page(req, list);
        });
        s.on("ApiUser", "follow", req -> social.follow(req, true));
        s.on("ApiUser", "unfollow", req -> social.follow(req, false));
        s.on("ApiUser", "home", req -> social.home(req));
        s.on("ApiMessage", "history", req -> {
            JSONArray data = new JSONArray();
            int peer = Integer.parseInt("0" + req.get("uid").trim());
            long lastId = Long.parseLong("0" + req.get("last_id").trim());
            synchronized (social.messages) {
                for (JSONObject m : social.messages) {
                    boolean pair = m.getIntValue("from") == req.uid && m.getIntValue("to") == peer
                            || m.getIntValue("from") == peer && m.getIntValue("to") == req.uid;
                    // Messages not yet delivered to this user come through the socket (getmsg).
                    if (req.uid > 0 && pair && m.getLongValue("id") > lastId
                            && (m.getIntValue("to") != req.uid || m.getBooleanValue("delivered")))
                        data.add(social.frame(m));
                }
            }
            return data;
        });
        s.on("ApiMessage", "notice", req -> {
            JSONArray data = new JSONArray();
            List<JSONObject> list = social.noticesOf(req.uid);
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; i--)
                    data.add(list.get(i).clone());
                for (JSONObject n : list)
                    n.put("is_read", "1");
            }
            return data;
        });
    }

    Set<Integer> following(int uid) {
        return follows.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    List<JSONObject> noticesOf(int uid) {
        return notices.computeIfAbsent(uid, k -> new ArrayList<JSONObject>());
    }

    /** Users matching the filters of ApiUser&act=users; ranges are "low,high" with 0 open. */
    List<JSONObject> users(StubServer.Req req) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : s.users.values()) {
            JSONObject item = item(req.uid, u);
            if (u.getIntValue("uid") == req.uid || !u.getString("uname").contains(req.get("key"))
                    || !req.get("sex").isEmpty() && !req.get("sex").equals(u.getString("sex"))
                    || !req.get("city").isEmpty() && !req.get("city").equals(u.getString("city_name"))
                    || !req.get("weiba_id").isEmpty() && !req.get("weiba_id").equals(u.getString("weiba_id"))
                    || !inRange(item.getDoubleValue("age"), req.get("age"))
                    || !inRange(item.getDoubleValue("distance"), req.get("distance")))
                continue;
            list.add(item);
        }
        return list;
    }

    static boolean inRange(double value, String range) {
        String[] r = range.split(",");
        if (r.length != 2)
            return true;
        double low = Double.parseDouble(r[0].trim()), high = Double.parseDouble(r[1].trim());
        return value >= low && (high == 0 || value < high);
    }

    /** One user as the lists give it, seen by viewer. */
    JSONObject item(int viewer, JSONObject u) {
        JSONObject item = new JSONObject();
        for (String key : new String[] { "uid", "uname", "avatar", "sex", "city_name", "weiba_id",
                "weiba_name", "intro" })
            item.put(key, u.get(key));
        item.put("age", age(u.getString("birthday")));
        item.put("location", u.getString("city_name"));
        JSONObject me = s.users.get(viewer);
        item.put("distance", me == null ? 0 : distance(me, u));
        item.put("follow_state", following(viewer).contains(u.getIntValue("uid")) ? 1 : 0);
        return item;
    }

    static int age(String birthday) {
        try {
            Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Kilometres between two users' places (seed "social_places"), to one decimal. */
    double distance(JSONObject a, JSONObject b) {
        JSONObject places = s.seed.getJSONObject("social_places");
        JSONArray p = places == null ? null : places.getJSONArray(a.getString("uid"));
        JSONArray q = places == null ? null : places.getJSONArray(b.getString("uid"));
        if (p == null || q == null)
            return 0;
        double lat1 = Math.toRadians(p.getDoubleValue(0)), lat2 = Math.toRadians(q.getDoubleValue(0));
        double dLng = Math.toRadians(q.getDoubleValue(1) - p.getDoubleValue(1));
        double c = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return Math.round(6371 * Math.acos(Math.min(1, c)) * 10) / 10.0;
    }

    Object page(StubServer.Req req, List<JSONObject> list) {
        int p = Math.max(1, Integer.parseInt("0" + req.get("p").trim()));
        JSONArray data = new JSONArray();
        for (int i = (p - 1) * PAGE; i < list.size() && i < p * PAGE; i++)
            data.add(list.get(i));
        StubServer.Reply reply = new StubServer.Reply(1, "ok", data);
        reply.put("pagenum", (list.size() + PAGE - 1) / PAGE);
        reply.put("count", list.size());
        reply.put("time", System.currentTimeMillis() / 1000);
        return reply;
    }

    Object follow(StubServer.Req req, boolean on) {
        int fuid = Integer.parseInt("0" + req.get("fuid").trim());
        if (req.uid == 0)
            return new StubServer.Reply(0, "请先登录", null);
        if (fuid == req.uid || !s.users.containsKey(fuid))
            return new StubServer.Reply(0, "用户不存在", null);
        if (on)
            following(req.uid).add(fuid);
        else
            following(req.uid).remove(fuid);
        return new JSONObject();
    }

    /** A user's card: the person, fans and follows, posts, disease records, follow state. */
    Object home(StubServer.Req req) {
        int uid = Integer.parseInt("0" + req.get("uid").trim());
        if (uid == 0)
            uid = req.uid;
        JSONObject u = s.users.get(uid);
        if (u == null)
            return new StubServer.Reply(0, "用户不存在", null);
        JSONObject data = new JSONObject();
        JSONObject person = item(req.uid, u);
        person.put("birthday", person.get("age"));
        for (String key : new String[] { "level", "height", "weight", "city_id" })
            person.put(key, u.get(key));
        data.put("person", person);
        int fans = 0;
        for (int f : follows.keySet())
            fans += following(f).contains(uid) ? 1 : 0;
        JSONObject people = new JSONObject();
        people.put("fans", fans);
        people.put("follow", following(uid).size());
        data.put("people", people);
        int posts = 0, replies = 0;
        for (Object t : s.seed.getJSONArray("threads"))
            posts += ((JSONObject) t).getIntValue("post_uid") == uid ? 1 : 0;
        for (Object r : s.seed.getJSONArray("replies"))
            replies += ((JSONObject) r).getIntValue("uid") == uid ? 1 : 0;
        data.put("count", String.valueOf(posts));
        data.put("reply_count", String.valueOf(replies));
        data.put("post", new JSONArray());
        JSONObject sicks = s.seed.getJSONObject("social_sicks");
        JSONArray weiba = sicks == null ? null : sicks.getJSONArray(String.valueOf(uid));
        data.put("weiba", weiba == null ? new JSONArray() : weiba);
        data.put("follow_state", following(req.uid).contains(uid) ? 1 : 0);
        return data;
    }

    /** A message as the socket and the history give it, with its sender's name and avatar. */
    JSONObject frame(JSONObject m) {
        JSONObject f = new JSONObject();
        JSONObject from = s.users.get(m.getIntValue("from"));
        f.put("name", from.getString("uname"));
        f.put("avatar", from.getString("avatar"));
        f.put("type", "say");
        f.put("id", m.get("id"));
        f.put("from_siteuid", m.getString("from"));
        f.put("to_siteuid", m.getString("to"));
        f.put("content", m.get("content"));
        f.put("time", m.get("time"));
        return f;
    }

    // ---- the chat socket ----

    /** Starts the chat socket on port; false when the port cannot be had. */
    boolean startChat(int port) {
        final CountDownLatch started = new CountDownLatch(1);
        final boolean[] ok = { false };
        chat = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            public void onStart() {
                ok[0] = true;
                started.countDown();
            }

            public void onOpen(WebSocket conn, ClientHandshake hs) {
                Integer uid = null;
                String cookie = hs.getFieldValue("Cookie");
                for (String pair : cookie.split(";\\s*")) {
                    if (pair.startsWith("sid="))
                        uid = s.sessions.get(pair.substring(4));
                }
                if (uid == null) {
                    conn.close(4001, "not logged in");
                    return;
                }
                conn.setAttachment(uid);
                sockets.put(uid, conn);
                JSONObject hello = new JSONObject();
                hello.put("type", "loginsuccessful");
                hello.put("uid", uid);
                conn.send(hello.toJSONString());
                sendCount(uid);
                sendNotices(conn, uid);
            }

            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                Integer uid = conn.getAttachment();
                if (uid != null)
                    sockets.remove(uid, conn);
            }

            public void onMessage(WebSocket conn, String text) {
                Integer uid = conn.getAttachment();
                if (uid != null)
                    handle(uid, conn, JSON.parseObject(text));
            }

            public void onError(WebSocket conn, Exception ex) {
                if (conn == null)
                    started.countDown();
            }
        };
        chat.setReuseAddr(true);
        chat.start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ok[0];
    }

    void stopChat() {
        try {
            chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void handle(int uid, WebSocket conn, JSONObject in) {
        String type = in.getString("type");
        if ("say".equals(type)) {
            int to = in.getIntValue("to_siteuid");
            String content = in.getString("content");
            if (!s.users.containsKey(to) || content == null || content.trim().isEmpty())
                return;
            JSONObject m = new JSONObject();
            synchronized (messages) {
                m.put("id", messages.size() + 1);
                m.put("from", uid);
                m.put("to", to);
                m.put("content", content);
                m.put("time", System.currentTimeMillis() / 1000);
                m.put("delivered", false);
                m.put("read", false);
                messages.add(m);
            }
            WebSocket peer = sockets.get(to);
            if (peer != null && peer.isOpen()) {
                // The messages that waited for the peer go with this one, oldest first: it gets them in order.
                synchronized (messages) {
                    for (JSONObject w : messages) {
                        if (w.getIntValue("from") == uid && w.getIntValue("to") == to
                                && !w.getBooleanValue("delivered")) {
                            w.put("delivered", true);
                            peer.send(frame(w).toJSONString());
                        }
                    }
                }
                sendCount(to);
            }
        } else if ("getmsg".equals(type)) {
            int from = in.getIntValue("from_siteuid");
            synchronized (messages) {
                for (JSONObject m : messages) {
                    if (m.getIntValue("from") != from || m.getIntValue("to") != uid)
                        continue;
                    if (!m.getBooleanValue("delivered"))
                        conn.send(frame(m).toJSONString());
                    m.put("delivered", true);
                    m.put("read", true);
                }
            }
            sendCount(uid);
        } else if ("lastchat".equals(type)) {
            reply(conn, "chat_list", conversations(uid));
            // With the conversations, the unread notices: a screen made while the socket is open gets both counts.
            sendNotices(conn, uid);
        } else if ("userlist".equals(type)) {
            JSONArray data = new JSONArray();
            String name = in.getString("uname");
            for (JSONObject u : s.users.values()) {
                int other = u.getIntValue("uid");
                if (other != uid && (name != null ? u.getString("uname").contains(name)
                        : following(uid).contains(other)))
                    data.add(bean(u, u.getString("intro"), "", 0));
            }
            reply(conn, "user_list", data);
        }
    }

    /** The conversations of uid, newest first, with the last message and the unread count. */
    JSONArray conversations(int uid) {
        Map<Integer, JSONObject> last = new java.util.LinkedHashMap<Integer, JSONObject>();
        Map<Integer, Integer> unread = new java.util.HashMap<Integer, Integer>();
        synchronized (messages) {
            for (JSONObject m : messages) {
                int from = m.getIntValue("from"), to = m.getIntValue("to");
                if (from != uid && to != uid)
                    continue;
                int peer = from == uid ? to : from;
                last.remove(peer);
                last.put(peer, m);
                if (to == uid && !m.getBooleanValue("read"))
                    unread.merge(peer, 1, Integer::sum);
            }
        }
        List<Integer> peers = new ArrayList<Integer>(last.keySet());
        JSONArray data = new JSONArray();
        for (int i = peers.size() - 1; i >= 0; i--) {
            JSONObject m = last.get(peers.get(i));
            data.add(bean(s.users.get(peers.get(i)), m.getString("content"), new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm").format(new Date(m.getLongValue("time") * 1000)),
                    unread.getOrDefault(peers.get(i), 0)));
        }
        return data;
    }

    /** A user as the chat lists give it (the fields of the app's MessageBean). */
    JSONObject bean(JSONObject u, String msg, String time, int num) {
        JSONObject b = new JSONObject();
        b.put("uid", u.getString("uid"));
        b.put("siteuid", u.getString("uid"));
        b.put("name", u.getString("uname"));
        b.put("avatar", u.getString("avatar"));
        b.put("msg", msg);
        b.put("lasttimes", time);
        b.put("online", sockets.containsKey(u.getIntValue("uid")) ? "1" : "0");
        b.put("num", String.valueOf(num));
        return b;
    }

    void sendCount(int uid) {
        int num = 0;
        synchronized (messages) {
            for (JSONObject m : messages)
                num += m.getIntValue("to") == uid && !m.getBooleanValue("read") ? 1 : 0;
        }
        WebSocket conn = sockets.get(uid);
        if (conn != null && conn.isOpen()) {
            JSONObject f = new JSONObject();
            f.put("type", "chatmsg_num");
            f.put("num", num);
            conn.send(f.toJSONString());
        }
    }

    void sendNotices(WebSocket conn, int uid) {
        JSONObject notice = new JSONObject();
        notice.put("type", "notice_num");
        int unread = 0;
        for (JSONObject n : noticesOf(uid))
            unread += "1".equals(n.getString("is_read")) ? 0 : 1;
        notice.put("num", unread);
        conn.send(notice.toJSONString());
    }

    static void reply(WebSocket conn, String type, JSONArray data) {
        JSONObject f = new JSONObject();
        f.put("type", type);
        f.put("data", data);
        conn.send(f.toJSONString());
    }
}
