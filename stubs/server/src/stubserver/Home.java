// The server stand-in's endpoints for the start and the home tabs (device reports, password).
package stubserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSONObject;

public class Home {
    /** The device reports received, oldest first. */
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();

    static void register(StubServer s) {
        s.on("ApiPublic", "report", req -> {
            reports.add(new JSONObject(new java.util.HashMap<String, Object>(req.form)));
            return new JSONObject();
        });
        s.on("ApiUser", "password", req -> {
            JSONObject user = s.users.get(req.uid);
            if (user == null)
                return new StubServer.Reply(0, "请先登录", null);
            if (!req.get("old_password").equals(user.getString("password")))
                return new StubServer.Reply(0, "原密码错误", null);
            user.put("password", req.get("new_password"));
            return new JSONObject();
        });
    }
}
