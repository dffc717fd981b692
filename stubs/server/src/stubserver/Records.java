// The server stand-in's endpoints for the health records' sync (ApiData, ApiBlog upfile/getfile,
// device codes) and for the app's update (version information and the package).
package stubserver;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Rows are kept per user, table and key (the row's id, else its createDate), with the device they
 * came from and a stamp of the change; check_update gives a device the rows changed by other
 * devices since its last check, or, with "all", every live row of the user.
 */
class Records {
    /** Tables whose rows the client reads an examDate key from ("0" when there is none). */
    static final List<String> EXAM_TABLES = Arrays.asList("BODY_TEMPERATURE", "CREATININE",
            "BLOODSEDIMENTATION", "COMPLEMENTC3", "COMPLEMENTC4", "DSDNA", "URINEPROTEIN", "ANA",
            "DROP_DEGREES");

    static class Row {
        JSONObject value;
        int isDel;
        long stamp;
        String origin;
    }

    /** uid -> (TABLE/key -> row), in the order of the first upload. */
    final Map<Integer, Map<String, Row>> rows = new ConcurrentHashMap<Integer, Map<String, Row>>();
    final Map<String, Long> lastSync = new ConcurrentHashMap<String, Long>();
    /** Files of the users, by uid + "/" + file name. */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    final AtomicLong clock = new AtomicLong();
    final AtomicLong devices = new AtomicLong();

    static void register(StubServer s) {
        Records r = new Records();
        s.records = r;
        s.on("ApiPublic", "getDeviceCode", req -> {
            JSONObject data = new JSONObject();
            data.put("code", "device" + r.devices.incrementAndGet());
            return data;
        });
        s.on("ApiData", "", req -> {
            JSONObject data = JSON.parseObject(req.get("data"));
            if ("check_update".equals(req.get("action")))
                return req.uid == 0 ? new StubServer.Reply(0, "未登录", null) : r.changes(req.uid, data);
            // Media messages come without the session: their uid names the user.
            int uid = req.uid != 0 ? req.uid
                    : "media".equals(data.getString("type")) ? data.getIntValue("uid") : 0;
            if (uid == 0)
                return new StubServer.Reply(0, "未登录", null);
            if ("media".equals(data.getString("type"))) {
                r.keepFile(uid, data.getString("value"), req);
            } else {
                r.save(uid, data);
                if ("MEDIA".equals(data.getString("table_name")))
                    r.keepFile(uid, JSON.parseArray(data.getString("value")).getJSONObject(0)
                            .getString("fileName"), req);
            }
            return new StubServer.Reply(1, "ok", null);
        });
        s.on("ApiBlog", "upfile", req -> {
            if (req.uid == 0)
                return new StubServer.Reply(0, "未登录", null);
            JSONObject data = JSON.parseObject(req.get("data"));
            String name = JSON.parseArray(data.getString("value")).getJSONObject(0).getString("fileName");
            return r.keepFile(req.uid, name, req) ? new StubServer.Reply(1, "ok", null)
                    : new StubServer.Reply(0, "没有文件", null);
        });
        s.on("ApiBlog", "getfile", req -> {
            byte[] file = r.files.get(req.get("uid") + "/" + req.get("filename"));
            if (file == null)
                throw new FileNotFoundException(req.get("filename"));
            return file;
        });
        s.on("ApiPublic", "version", req -> {
            JSONObject data = (JSONObject) s.seed.getJSONObject("version").clone();
            data.put("url", s.base() + "/index.php?app=w3g&mod=ApiPublic&act=download");
            return data;
        });
        // The update package: a stand-in file of the seeded size.
        s.on("ApiPublic", "download", req -> {
            byte[] apk = new byte[s.seed.getJSONObject("version").getIntValue("size")];
            for (int i = 0; i < apk.length; i++)
                apk[i] = (byte) i;
            return apk;
        });
    }

    /** Stores each row of an entity message; "delete" marks them deleted. */
    void save(int uid, JSONObject message) {
        String table = message.getString("table_name").toUpperCase();
        Map<String, Row> mine = rows.computeIfAbsent(uid,
                k -> Collections.synchronizedMap(new LinkedHashMap<String, Row>()));
        JSONArray values = JSON.parseArray(message.getString("value"));
        for (int i = 0; i < values.size(); i++) {
            JSONObject value = values.getJSONObject(i);
            Row row = new Row();
            row.value = value;
            row.isDel = "delete".equals(message.getString("operate")) ? 1 : 0;
            row.stamp = clock.incrementAndGet();
            row.origin = message.getString("deviceId");
            mine.put(table + "/" + (value.containsKey("id") ? value.get("id") : value.get("createDate")), row);
        }
    }

    /** The rows a device lacks, as {TABLE:[row,...]}; the device's check time moves on. */
    JSONObject changes(int uid, JSONObject request) {
        String device = request.getString("deviceId");
        boolean all = request.getBooleanValue("all");
        long since = all ? 0 : lastSync.getOrDefault(device, 0L);
        lastSync.put(device, clock.incrementAndGet());
        JSONObject tables = new JSONObject();
        Map<String, Row> mine = rows.getOrDefault(uid, new LinkedHashMap<String, Row>());
        synchronized (mine) {
        for (Map.Entry<String, Row> e : mine.entrySet()) {
            Row row = e.getValue();
            if (all ? row.isDel == 1 : row.stamp <= since || device.equals(row.origin))
                continue;
            String table = e.getKey().substring(0, e.getKey().indexOf('/'));
            JSONObject item = (JSONObject) row.value.clone();
            item.put("is_del", row.isDel);
            if (EXAM_TABLES.contains(table) && item.get("examDate") == null)
                item.put("examDate", "0");
            if (!tables.containsKey(table))
                tables.put(table, new JSONArray());
            tables.getJSONArray(table).add(item);
        }
        }
        return tables;
    }

    /** Keeps the request's mediaFile part under the user's file name. */
    boolean keepFile(int uid, String name, StubServer.Req req) {
        byte[] file = req.files.get("mediaFile");
        if (file != null)
            files.put(uid + "/" + name, file);
        return file != null;
    }
}
