// The server stand-in's endpoints for medical resources and doctor questions (ApiMedical,
// ApiDoctor), and the areas of the city picker.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Doctors, hospitals, medicines, topics and areas come from seed/medical.json; evaluations and
 * questions are kept in memory.
 */
class Medical {
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        JSONObject seed = s.seed;
        for (Object u : seed.getJSONArray("doctor_users"))
            s.users.put(((JSONObject) u).getIntValue("uid"), (JSONObject) u);
        JSONArray questions = copy(seed.getJSONArray("doctor_questions"));
        AtomicInteger ids = new AtomicInteger(1000);
        s.uploads.put("medical_resources.html", ("<html><body><h1>医疗资源</h1><ul>"
                + names(seed.getJSONArray("hospitals"), "hospital_name") + "</ul></body></html>")
                .getBytes(StandardCharsets.UTF_8));

        s.on("ApiPublic", "area", req -> filter(seed.getJSONArray("areas"), "pid", req.get("pid")));

        s.on("ApiMedical", "getlist", req -> {
            JSONArray list = new JSONArray();
            for (Object o : items(seed, req.get("type"))) {
                JSONObject item = (JSONObject) o;
                if (has(item.getString("weiba_ids"), req.get("weiba_id"))
                        && (req.get("area_id").isEmpty() || req.get("area_id").equals(item.getString("city_id")))
                        && item.getString("name").contains(req.get("key")))
                    list.add(item);
            }
            return page(list, req.get("p"));
        });
        s.on("ApiMedical", "getDetail", req -> {
            JSONObject item = (JSONObject) find(items(seed, req.get("type")), "keyid", req.get("id")).clone();
            JSONArray mine = s.users.containsKey(req.uid) ? s.users.get(req.uid).getJSONArray("medicine_ids") : null;
            item.put("isatt", mine != null && mine.contains(req.get("id")) ? 1 : 0);
            return item;
        });
        s.on("ApiMedical", "getdiscuz", req -> {
            JSONArray list = find(items(seed, req.get("type")), "keyid", req.get("id")).getJSONArray("discuss");
            return page(list == null ? new JSONArray() : list, req.get("p"));
        });
        // An evaluation needs a login, a score and a text; it updates the item's averages.
        s.on("ApiMedical", "evaluate", req -> {
            if (req.uid == 0)
                return new StubServer.Reply(0, "请先登录", null);
            String[] keys = "doctor".equals(req.get("type")) ? new String[] { "score" }
                    : new String[] { "effect", "side_effect", "price" };
            JSONObject item = find(items(seed, req.get("type")), "keyid", req.get("id"));
            JSONObject row = new JSONObject();
            for (String k : keys) {
                float v = req.get(k).isEmpty() ? 0 : Float.parseFloat(req.get(k));
                if (v <= 0)
                    return new StubServer.Reply(0, "请先评分", null);
                row.put(k, v);
            }
            if (req.get("content").trim().isEmpty())
                return new StubServer.Reply(0, "请填写评价内容", null);
            JSONArray discuss = item.getJSONArray("discuss");
            if (discuss == null)
                item.put("discuss", discuss = new JSONArray());
            for (String k : keys)
                item.put(k, (item.getFloatValue(k) * discuss.size() + row.getFloatValue(k)) / (discuss.size() + 1));
            if (keys.length > 1)
                item.put("score", (item.getFloatValue("effect") + item.getFloatValue("side_effect") + item.getFloatValue("price")) / 3);
            JSONObject user = s.users.get(req.uid);
            row.put("uid", req.uid);
            row.put("uname", user.getString("uname"));
            row.put("avatar", user.getString("avatar"));
            row.put("content", req.get("content"));
            row.put("ctime", System.currentTimeMillis() / 1000);
            discuss.add(0, row);
            return new JSONObject();
        });
        s.on("ApiMedical", "resources", req -> {
            JSONObject data = new JSONObject();
            data.put("url", s.base() + "/data/upload/medical_resources.html");
            return data;
        });

        // Doctors of a board, with the number of questions each was asked.
        s.on("ApiDoctor", "doctors", req -> {
            JSONArray list = new JSONArray();
            for (Object o : seed.getJSONArray("doctors")) {
                JSONObject d = (JSONObject) o;
                if (!has(d.getString("weiba_ids"), req.get("weiba_id")))
                    continue;
                JSONObject row = (JSONObject) d.clone();
                row.put("doctor_id", d.getString("keyid"));
                row.put("question_count", filter(questions, "doctor_id", d.getString("keyid")).size());
                list.add(row);
            }
            return page(list, req.get("p"));
        });
        s.on("ApiDoctor", "topics", req -> seed.getJSONArray("doctor_topics"));
        s.on("ApiDoctor", "ask", req -> {
            if (req.uid == 0)
                return new StubServer.Reply(0, "请先登录", null);
            if (req.get("title").trim().isEmpty() || req.get("content").trim().isEmpty())
                return new StubServer.Reply(0, "标题和内容不能为空", null);
            JSONObject doctor = find(seed.getJSONArray("doctors"), "keyid", req.get("doctor_id"));
            JSONObject topic = find(seed.getJSONArray("doctor_topics"), "Id", req.get("topic_id"));
            JSONObject q = new JSONObject();
            q.put("id", String.valueOf(ids.incrementAndGet()));
            q.put("uid", req.uid);
            q.put("uname", s.users.get(req.uid).getString("uname"));
            for (String k : new String[] { "weiba_id", "doctor_id", "title", "content", "topic_id" })
                q.put(k, req.get(k));
            q.put("doctor_name", doctor == null ? "" : doctor.getString("doctor_name"));
            q.put("topic_name", topic == null ? "其他" : topic.getString("topic_name"));
            q.put("images", req.get("images").isEmpty() ? new JSONArray()
                    : new JSONArray(new ArrayList<Object>(Arrays.asList(req.get("images").split(",")))));
            q.put("status", "1");
            q.put("ctime", System.currentTimeMillis() / 1000);
            q.put("answers", new JSONArray());
            questions.add(0, q);
            JSONObject data = new JSONObject();
            data.put("id", q.get("id"));
            return data;
        });
        // status "1" unsolved, "2" solved, "self" the asker's own; to_me=1 the session doctor's.
        s.on("ApiDoctor", "questions", req -> {
            String doctorId = req.get("doctor_id");
            if ("1".equals(req.get("to_me"))) {
                JSONObject doctor = find(seed.getJSONArray("doctors"), "user_id", String.valueOf(req.uid));
                doctorId = doctor == null ? "-" : doctor.getString("keyid");
            }
            JSONArray list = new JSONArray();
            for (Object o : questions) {
                JSONObject q = (JSONObject) o;
                String status = req.get("status");
                if ((req.get("weiba_id").isEmpty() || req.get("weiba_id").equals(q.getString("weiba_id")))
                        && (doctorId.isEmpty() || doctorId.equals(q.getString("doctor_id")))
                        && (req.get("topic_id").isEmpty() || req.get("topic_id").equals(q.getString("topic_id")))
                        && (status.isEmpty() || status.equals(q.getString("status"))
                                || "self".equals(status) && q.getIntValue("uid") == req.uid))
                    list.add(q);
            }
            StubServer.Reply reply = page(list, req.get("p"));
            JSONObject data = new JSONObject();
            data.put("topics", seed.getJSONArray("doctor_topics"));
            data.put("list", reply.get("data"));
            reply.put("data", data);
            return reply;
        });
        // An answer solves the question; a reply adds to it and leaves its status.
        for (String act : new String[] { "answer", "reply" }) {
            s.on("ApiDoctor", act, req -> {
                if (req.uid == 0)
                    return new StubServer.Reply(0, "请先登录", null);
                if (req.get("content").trim().isEmpty() && req.get("voice").isEmpty())
                    return new StubServer.Reply(0, "回答内容不能为空", null);
                JSONObject q = find(questions, "id", req.get("parent_id"));
                if (q == null)
                    return new StubServer.Reply(0, "问题不存在", null);
                JSONObject a = new JSONObject();
                a.put("id", String.valueOf(ids.incrementAndGet()));
                a.put("kind", act);
                a.put("uname", s.users.get(req.uid).getString("uname"));
                a.put("content", req.get("content"));
                a.put("voice", req.get("voice"));
                a.put("ctime", System.currentTimeMillis() / 1000);
                q.getJSONArray("answers").add(a);
                if (act.equals("answer"))
                    q.put("status", "2");
                return new JSONObject();
            });
        }
    }

    static JSONArray items(JSONObject seed, String type) {
        JSONArray list = seed.getJSONArray(type.equals("doctor") ? "doctors"
                : type.equals("hospital") ? "hospitals" : "medicines");
        for (Object o : list) {
            JSONObject item = (JSONObject) o;
            item.put("name", item.getString(type + "_name"));
        }
        return list;
    }

    /** True when the comma list holds the id, or no id is asked for. */
    static boolean has(String list, String id) {
        return id.isEmpty() || Arrays.asList(list.split(",")).contains(id);
    }

    static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key)))
                return (JSONObject) o;
        }
        return null;
    }

    static JSONArray filter(JSONArray list, String key, String value) {
        JSONArray out = new JSONArray();
        for (Object o : list) {
            if (value.equals(((JSONObject) o).getString(key)))
                out.add(o);
        }
        return out;
    }

    static JSONArray copy(JSONArray list) {
        return (JSONArray) com.alibaba.fastjson.JSON.parse(list.toJSONString());
    }

    static String names(JSONArray list, String key) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list)
            sb.append("<li>").append(((JSONObject) o).getString(key)).append("</li>");
        return sb.toString();
    }

    /** Page p (from 1) of the list, with pagenum and count. */
    static StubServer.Reply page(List<Object> list, String p) {
        int page = p.isEmpty() ? 1 : Math.max(1, Integer.parseInt(p));
        JSONArray rows = new JSONArray(new ArrayList<Object>(list.subList(
                Math.min(list.size(), (page - 1) * PAGE_SIZE), Math.min(list.size(), page * PAGE_SIZE))));
        StubServer.Reply reply = new StubServer.Reply(1, "ok", rows);
        reply.put("pagenum", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.put("count", list.size());
        return reply;
    }
}
