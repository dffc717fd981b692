package cn.selbelor.bhrw.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.selbelor.bhrw.R;

/**
 * The client of the server's API: requests go as DOMAIN/index.php?app=w3g&mod=X&act=Y with form
 * fields, on a background thread; replies come back on the main thread. It also keeps the session
 * of the logged-in user.
 */
public class ApiClient {
    public static final int STATUS_OK = 1;
    public static final int STATUS_HTTP_ERROR = 2;
    public static final int STATUS_NO_REPLY = 3;

    /** The one setting of the server address: preferences "server", key "domain". */
    public static final String SERVER_PREFS = "server";
    public static final String SERVER_KEY = "domain";

    private static final String SESSION_PREFS = "api_session";
    private static ApiClient instance;

    private Context context;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mainHandler;
    private final Map<String, String> cookies = new LinkedHashMap<String, String>();
    private int uid;
    private String userName = "";
    private String avatarUrl = "";
    private String token = "";
    private String city = "";
    private String weibaId = "";
    private ResponseCallback receiverCallback;
    private ResponseCallback apiCallback;

    public static synchronized ApiClient getInstance() {
        if (instance == null)
            instance = new ApiClient();
        return instance;
    }

    /** Keeps the application context and restores the saved session at once. */
    public void init(Context app) {
        context = app.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        SharedPreferences sp = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        uid = sp.getInt("uid", 0);
        userName = sp.getString("uname", "");
        avatarUrl = sp.getString("avatar", "");
        token = sp.getString("token", "");
        city = sp.getString("city", "");
        weibaId = sp.getString("weiba_id", "");
        synchronized (cookies) {
            cookies.clear();
            for (String pair : sp.getString("cookie", "").split("; ")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    cookies.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    /** The server address, read here only: the setting, else the default of this machine. */
    public static String getDomain(Context context) {
        String domain = context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE)
                .getString(SERVER_KEY, null);
        if (domain == null || domain.length() == 0)
            domain = context.getString(R.string.server_url);
        return domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
    }

    public String getDomain() {
        return getDomain(context);
    }

    // ---- session ----

    public boolean isLoggedIn() {
        return uid > 0 && getSession().getCookie().length() > 0;
    }

    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public String getWeibaId() {
        return weibaId;
    }

    public Session getSession() {
        return new Session();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setReceiverCallback(ResponseCallback callback) {
        receiverCallback = callback;
    }

    public void setApiCallback(ResponseCallback callback) {
        apiCallback = callback;
    }

    /** The session cookie as the value of a Cookie header, or "". */
    public class Session {
        public String getCookie() {
            StringBuilder sb = new StringBuilder();
            synchronized (cookies) {
                for (Map.Entry<String, String> e : cookies.entrySet()) {
                    if (sb.length() > 0)
                        sb.append("; ");
                    sb.append(e.getKey()).append('=').append(e.getValue());
                }
            }
            return sb.toString();
        }
    }

    // ---- account ----

    /** Logs in; on code 1 the session (user and cookie) is kept before the callback runs. */
    public void login(String account, String password, final ResponseCallback callback) {
        post("ApiPublic", "login", new ResponseCallback() {
            public void execute(int status, String body, List<Cookie> list) {
                if (status == STATUS_OK)
                    saveUser(body);
                callback.execute(status, body, list);
            }
        }, "login", account, "password", password);
    }

    /** Clears the session and the cookies, tells the server and ends the user's chat socket. */
    public void logout() {
        if (isLoggedIn())
            post("ApiPublic", "logout", null);
        SessionHelper.release();
        uid = 0;
        userName = avatarUrl = token = city = weibaId = "";
        synchronized (cookies) {
            cookies.clear();
        }
        context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Takes the user of a login or register reply ({code:1,data:{uid,...}}) into the session. */
    void saveUser(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("code") != 1)
                return;
            JSONObject data = json.getJSONObject("data");
            uid = data.optInt("uid");
            userName = data.optString("uname");
            avatarUrl = data.optString("avatar");
            token = data.optString("token");
            city = data.optString("city_name");
            weibaId = data.optString("weiba_id");
            context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).edit()
                    .putInt("uid", uid).putString("uname", userName)
                    .putString("avatar", avatarUrl).putString("token", token)
                    .putString("city", city).putString("weiba_id", weibaId)
                    .putString("cookie", getSession().getCookie()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- records and sync ----

    /** The id the server gave this device for the sync (DataSyncService keeps it), or "". */
    public String getDeviceId() {
        return context.getSharedPreferences("devicefile", Context.MODE_PRIVATE)
                .getString("deviceId", "");
    }

    /** True when a record saved now stays on this device for a while: logged out or offline. */
    public boolean shouldShowSaveNotice() {
        return !isLoggedIn() || !isOnline();
    }

    // ---- community ----

    /** The boards of a user (fuid, "" for the logged-in one): the own board first, then those followed. */
    public void getForumInfo(String fuid, ResponseCallback callback) {
        post("ApiWeiba", "my", callback, "fuid", fuid);
    }

    /** Every board, with the follow flag of the logged-in user. */
    public void getWeibaList(String uid, ResponseCallback callback) {
        post("ApiWeiba", "list", callback, "kind", "all", "uid", uid);
    }

    public void follow(int weibaId, ResponseCallback callback) {
        post("ApiWeiba", "follow", callback, "weiba_id", weibaId);
    }

    public void unfollow(int weibaId, ResponseCallback callback) {
        post("ApiWeiba", "unfollow", callback, "weiba_id", weibaId);
    }

    /** The tag groups of a board: [{type, tags:[{tags_id, tags_name}]}]. */
    public void getBoardTags(int weibaId, ResponseCallback callback) {
        post("ApiWeiba", "tags", callback, "weiba_id", weibaId);
    }

    /** The thread classes of a board: [{id, name}]. */
    public void getThreadClasses(int weibaId, ResponseCallback callback) {
        post("ApiWeiba", "classes", callback, "weiba_id", weibaId);
    }

    /** A page (from 1) of a board's threads of class type (0 all); sort "" or "digest", or "tag" with the tag id as order. */
    public void getThreadList(int weibaId, int page, int type, String sort, String order,
            ResponseCallback callback) {
        post("ApiWeiba", "threads", callback, "weiba_id", weibaId, "p", page, "type", type,
                "sort", sort, "order", order);
    }

    /** The board's threads newer than lastPostId. */
    public void refreshThreads(int weibaId, long lastPostId, ResponseCallback callback) {
        post("ApiWeiba", "newThreads", callback, "weiba_id", weibaId, "last_id", lastPostId);
    }

    public static void searchThreads(String keyword, int page, ResponseCallback callback) {
        getInstance().post("ApiWeiba", "search", callback, "key", keyword, "p", page);
    }

    /** A thread with its content and the user's favourite flag. */
    public void getThreadDetail(int postId, ResponseCallback callback) {
        post("ApiWeiba", "detail", callback, "post_id", postId);
    }

    /** A page (from 0) of a thread's replies, oldest first; with lastReplyId, all replies after it. */
    public void getThreadPosts(int weibaId, int postId, int page, int lastReplyId,
            ResponseCallback callback) {
        post("ApiWeiba", "replies", callback, "weiba_id", weibaId, "post_id", postId, "p", page,
                "last_id", lastReplyId);
    }

    public void replyThread(int postId, String content, int toReplyId, ResponseCallback callback) {
        post("ApiWeiba", "reply", callback, "post_id", postId, "content", content, "to_reply_id",
                toReplyId);
    }

    public void postThread(int weibaId, String content, String title, int typeId,
            ResponseCallback callback) {
        post("ApiWeiba", "post", callback, "weiba_id", weibaId, "title", title, "content",
                content, "type_id", typeId);
    }

    /** type 2 turns the favourite (follow) of the thread on or off, type 1 reports it. */
    public void operateThread(int postId, int type, ResponseCallback callback) {
        post("ApiWeiba", "operate", callback, "post_id", postId, "type", type);
    }

    /** The board's most active members: [{uid, uname, avatar, count}]. */
    public void getMasters(int weibaId, ResponseCallback callback) {
        post("ApiWeiba", "masters", callback, "weiba_id", weibaId);
    }

    /** Uploads a picture; the reply's data holds its url. */
    public void uploadImage(File file, ResponseCallback callback) {
        upload("ApiPublic", "upload", "file", file, callback, "kind", "image");
    }

    /** The web address of a thread, to share or copy. */
    public String getThreadUrl(int threadId) {
        return getDomain() + "/index.php?app=w3g&mod=Weiba&act=postDetail&post_id=" + threadId;
    }

    // ---- messages and people ----

    /** The chat messages with otherUid after lastId ("0": all), oldest first. */
    public void loadMessages(String otherUid, String lastId, ResponseCallback callback) {
        post("ApiMessage", "history", callback, "uid", otherUid, "last_id", lastId);
    }

    /** Uploads a chat picture; the reply's data.url is where it is served. */
    public void uploadFile(File file, ResponseCallback callback) {
        upload("ApiPublic", "upload", "file", file, callback, "kind", "chat");
    }

    public void requestNotifications(ResponseCallback callback) {
        post("ApiMessage", "notice", callback);
    }

    /** Hands a frame that the chat server pushed to the receiver callback, if one is set. */
    public void receive(String frame) {
        if (receiverCallback != null)
            receiverCallback.execute(STATUS_OK, frame, new ArrayList<Cookie>());
    }

    /** Users by board, name, age and distance ("low,high", 0 open), sex ("1", "2") and city. */
    public void loadUsers(String weibaId, int page, String key, String age, String distance,
            String sex, String city, ResponseCallback callback) {
        post("ApiUser", "users", callback, "weiba_id", weibaId, "p", page, "key", key, "age", age,
                "distance", distance, "sex", sex, "city", city);
    }

    /** Type "1": the users I follow; "0" or "2": my fans. */
    public void loadRelationList(int page, String type, ResponseCallback callback) {
        post("ApiUser", "relation", callback, "p", page, "type", type);
    }

    public void loadRecommendList(int page, String city, ResponseCallback callback) {
        post("ApiUser", "recommend", callback, "p", page, "city", city);
    }

    /** A user's card: person, fans and follows, posts, disease records, follow_state. */
    public void requestUserInfo(String uid, ResponseCallback callback) {
        post("ApiUser", "home", callback, "uid", uid);
    }

    public void follow(String uid, ResponseCallback callback) {
        post("ApiUser", "follow", callback, "fuid", uid);
    }

    public void unfollow(String uid, ResponseCallback callback) {
        post("ApiUser", "unfollow", callback, "fuid", uid);
    }

    /** The threads a user (fuid; "" the logged-in one) posted, newest first. */
    public void getUserPosts(String fuid, int page, ResponseCallback callback) {
        post("ApiWeiba", "userPosts", callback, "fuid", fuid, "p", page);
    }

    /** The threads a user replied to, each with the reply ("reply"), newest first. */
    public void getUserReplies(String fuid, int page, ResponseCallback callback) {
        post("ApiWeiba", "userReplies", callback, "fuid", fuid, "p", page);
    }

    // ---- medical and doctors ----

    /** A page of doctors, hospitals or medicines (type), by board, city and keyword. */
    public void requestList(String type, String act, String weibaId, String areaId, String key,
            int page, ResponseCallback callback) {
        post("ApiMedical", act, callback, "type", type, "weiba_id", weibaId, "area_id", areaId,
                "key", key, "p", page);
    }

    public void requestDetail(String type, String act, String id, ResponseCallback callback) {
        post("ApiMedical", act, callback, "type", type, "id", id);
    }

    /** A page of the evaluations of a doctor or a medicine. */
    public void getDiscussList(String type, String act, String id, int page,
            ResponseCallback callback) {
        post("ApiMedical", act, callback, "type", type, "id", id, "p", page);
    }

    public void evaluateDoctor(String doctorId, String score, String comment,
            ResponseCallback callback) {
        post("ApiMedical", "evaluate", callback, "type", "doctor", "id", doctorId, "score", score,
                "content", comment);
    }

    public void evaluateMedical(String id, String effect, String sideEffect, String price,
            String comment, ResponseCallback callback) {
        post("ApiMedical", "evaluate", callback, "type", "medicine", "id", id, "effect", effect,
                "side_effect", sideEffect, "price", price, "content", comment);
    }

    /** The disease boards. */
    public static void getDiseaseList(ResponseCallback callback) {
        getInstance().post("ApiWeiba", "list", callback, "kind", "disease");
    }

    /** The address of the medical resources page. */
    public void requestResources(ResponseCallback callback) {
        post("ApiMedical", "resources", callback);
    }

    /** Provinces (parentId "0") or the cities of a province. */
    public void getAreaList(ResponseCallback callback, String parentId) {
        post("ApiPublic", "area", callback, "pid", parentId);
    }

    public void updateUserInfo(ResponseCallback callback, String field, String value, String fuid) {
        post("ApiUser", "update", callback, "field", field, "value", value, "fuid", fuid);
    }

    /** A page of the doctors of a board that questions can be asked of. */
    public void loadDoctorQuestions(String weibaId, int page, ResponseCallback callback) {
        post("ApiDoctor", "doctors", callback, "weiba_id", weibaId, "p", page);
    }

    public void loadTopics(String weibaId, String doctorId, ResponseCallback callback) {
        post("ApiDoctor", "topics", callback, "weiba_id", weibaId, "doctor_id", doctorId);
    }

    /** Asks a doctor; images is a comma list of uploaded picture addresses. */
    public void submitProblem(String weibaId, String doctorId, String title, String content,
            String topicId, String images, ResponseCallback callback) {
        post("ApiDoctor", "ask", callback, "weiba_id", weibaId, "doctor_id", doctorId, "title",
                title, "content", content, "topic_id", topicId, "images", images);
    }

    /** A page of a doctor's questions; status "1" unsolved, "2" solved, "self" my own. */
    public void loadMyProblems(String weibaId, String doctorId, String status, String topicId,
            int page, ResponseCallback callback) {
        post("ApiDoctor", "questions", callback, "weiba_id", weibaId, "doctor_id", doctorId,
                "status", status, "topic_id", topicId, "p", page);
    }

    /** A page of the questions asked of the logged-in doctor. */
    public void loadProblems(String weibaId, String topicId, String status, int page,
            ResponseCallback callback) {
        post("ApiDoctor", "questions", callback, "weiba_id", weibaId, "to_me", "1", "status",
                status, "topic_id", topicId, "p", page);
    }

    /** Answers a question with a text or the address of an uploaded voice clip. */
    public void postAnswer(String parentId, String content, String voice,
            ResponseCallback callback) {
        post("ApiDoctor", "answer", callback, "parent_id", parentId, "content", content, "voice",
                voice);
    }

    public void postReply(String parentId, String content, String voice,
            ResponseCallback callback) {
        post("ApiDoctor", "reply", callback, "parent_id", parentId, "content", content, "voice",
                voice);
    }

    public void uploadVoiceFile(File file, ResponseCallback callback) {
        upload("ApiPublic", "upload", "file", file, callback, "kind", "voice");
    }

    // ---- me and registration ----

    /** Sends an SMS code to the phone. */
    public void sendVerifyCode(String phone, ResponseCallback callback) {
        post("ApiPublic", "sendCode", callback, "phone", phone);
    }

    /** Registers by phone and SMS code; uid is a guest uid or null. */
    public void registerByPhone(String phone, String code, String password, String repassword,
            String uid, ResponseCallback callback) {
        post("ApiPublic", "register", keepingUser(callback), "phone", phone, "code", code,
                "password", password, "repassword", repassword, "uid", uid);
    }

    public void registerByEmail(String email, String password, String repassword, String uid,
            ResponseCallback callback) {
        post("ApiPublic", "register", keepingUser(callback), "email", email, "password", password,
                "repassword", repassword, "uid", uid);
    }

    /** Registers by phone, SMS code and nickname. */
    public void register(String phone, String uname, String code, String password, String invite,
            ResponseCallback callback) {
        post("ApiPublic", "register", keepingUser(callback), "phone", phone, "uname", uname,
                "code", code, "password", password, "repassword", password, "invite", invite);
    }

    /** Hands the reply on after a registered account's session is kept, as login does. */
    private ResponseCallback keepingUser(final ResponseCallback callback) {
        return new ResponseCallback() {
            public void execute(int status, String body, List<Cookie> list) {
                if (status == STATUS_OK)
                    saveUser(body);
                callback.execute(status, body, list);
            }
        };
    }

    /** The profile of a new account (fuid "") or of a family member (sex 1 male, 2 female). */
    public void submitRegisterInfo(String fuid, int sex, String uname, String city, String birthday,
            String hospitalId, ResponseCallback callback) {
        post("ApiUser", "saveRegInfo", callback, "fuid", fuid, "sex", sex, "uname", uname, "city",
                city, "birthday", birthday, "hospital_id", hospitalId);
    }

    /** Makes a family member of the user, who registers through the user's account. */
    public void addFamily(String relation, String status, ResponseCallback callback) {
        post("ApiUser", "addFamily", callback, "relation", relation, "status", status);
    }

    public void fetchCommunities(ResponseCallback callback) {
        post("ApiWeiba", "list", callback, "kind", "community");
    }

    /** Follows up to three communities for the account or member uid. */
    public void submitChoice(String uid, String first, String second, String third,
            ResponseCallback callback) {
        post("ApiUser", "chooseWeiba", callback, "uid", uid, "weiba1", first, "weiba2", second,
                "weiba3", third);
    }

    public void skipChoice(String uid, ResponseCallback callback) {
        post("ApiUser", "skipChoose", callback, "uid", uid);
    }

    public void getHospitals(String cityId, ResponseCallback callback) {
        post("ApiPublic", "hospital", callback, "city_id", cityId);
    }

    /** The avatar of the user (fuid "") or of a family member. */
    public void uploadAvatar(File file, String fuid, ResponseCallback callback) {
        upload("ApiUser", "avatar", "avatar", file, callback, "fuid", fuid);
    }

    /** The user's profile, counts and disease records. */
    public void getUserInfo(ResponseCallback callback) {
        post("ApiUser", "profile", callback);
    }

    public void getFriendInfo(String fuid, ResponseCallback callback) {
        post("ApiUser", "profile", callback, "fuid", fuid);
    }

    public void deleteFriend(String fuid, ResponseCallback callback) {
        post("ApiUser", "deleteFamily", callback, "fuid", fuid);
    }

    public void getSickList(String fuid, ResponseCallback callback) {
        post("ApiUser", "sickList", callback, "fuid", fuid);
    }

    /** A disease record: the disease board, the date of the visit and the hospital. */
    public void addSick(String weibaId, String checkTime, String hospitalId, String fuid,
            ResponseCallback callback) {
        post("ApiUser", "addSick", callback, "weiba_id", weibaId, "check_time", checkTime,
                "hospital_id", hospitalId, "fuid", fuid);
    }

    public void addCustomSick(String name, ResponseCallback callback, String fuid) {
        post("ApiUser", "addCustomSick", callback, "name", name, "fuid", fuid);
    }

    public void addDoctor(String fuid, String weibaId, String doctorId, ResponseCallback callback) {
        post("ApiUser", "addSickDoctor", callback, "fuid", fuid, "weiba_id", weibaId, "doctor_id",
                doctorId);
    }

    public void addMedical(String fuid, String weibaId, String medicineId,
            ResponseCallback callback) {
        post("ApiUser", "addSickMedicine", callback, "fuid", fuid, "weiba_id", weibaId,
                "medicine_id", medicineId);
    }

    public void deleteSick(int weibaId, ResponseCallback callback) {
        post("ApiUser", "deleteSick", callback, "weiba_id", weibaId);
    }

    /** Makes the board the user's current disease board. */
    public void requestWeiba(String weibaId, ResponseCallback callback) {
        post("ApiUser", "setWeiba", callback, "weiba_id", weibaId);
    }

    /** The user's favourite threads. */
    public void getCollectList(int page, ResponseCallback callback) {
        post("ApiWeiba", "favorites", callback, "p", page);
    }

    // ---- home ----

    /** A page (from 1) of a board's threads; no board means the user's own. */
    public void getThreadPage(int page, String categoryId, ResponseCallback callback) {
        post("ApiWeiba", "threads", callback, "weiba_id",
                categoryId == null || categoryId.length() == 0 ? weibaId : categoryId, "p", page);
    }

    /** The board's threads posted from the server time lastSyncTime on (seconds, "" for all). */
    public void getNewThreads(String lastSyncTime, String categoryId, ResponseCallback callback) {
        post("ApiWeiba", "newThreads", callback, "weiba_id",
                categoryId == null || categoryId.length() == 0 ? weibaId : categoryId, "time",
                lastSyncTime);
    }

    /** Tells the server about this device and where it is. */
    public void reportClientInfo(String timestamp, String model, String serial, String phone,
            String date, String lng, String lat, String system, String version, String uid,
            ResponseCallback callback) {
        post("ApiPublic", "report", callback, "timestamp", timestamp, "model", model, "serial",
                serial, "phone", phone, "date", date, "lng", lng, "lat", lat, "system", system,
                "version", version, "uid", uid);
    }

    /** Changes the logged-in user's password; code 0 when the old one is wrong. */
    public void changePassword(String oldPassword, String newPassword, ResponseCallback callback) {
        post("ApiUser", "password", callback, "old_password", oldPassword, "new_password",
                newPassword);
    }

    // ---- diary, coins, interest, daily ----

    /** A page (from 0) of the logged-in user's diaries, newest first. */
    public void getMyDiaries(int page, ResponseCallback callback) {
        post("ApiBlog", "my", callback, "p", page);
    }

    /** A page (from 0) of everyone's shared diaries (type 1), newest first. */
    public void getLatestDiaries(int page, int type, ResponseCallback callback) {
        post("ApiBlog", "latest", callback, "p", page, "type", type);
    }

    /** The user's five coin tasks with their progress. */
    public void getCoinTasks(String uid, ResponseCallback callback) {
        post("ApiCoin", "tasks", callback, "uid", uid);
    }

    /** A page (from 1) of the user's coin records, newest first. */
    public void getCoinDetail(String uid, int page, ResponseCallback callback) {
        post("ApiCoin", "detail", callback, "uid", uid, "p", page);
    }

    /** The interest groups, each with whether the user has joined it. */
    public void getInterestGroups(String uid, ResponseCallback callback) {
        post("ApiWeiba", "groups", callback, "uid", uid);
    }

    /** A page (from 1) of the encyclopedia's articles on a disease (its board, 12-22). */
    public void getArticleList(int diseaseType, int page, ResponseCallback callback) {
        post("ApiWeiba", "articles", callback, "type", diseaseType, "p", page);
    }

    /** The daily article of a day (yyyy-MM-dd); none for a day still to come. */
    public void requestMessages(int uid, String date, ResponseCallback callback) {
        post("ApiMessage", "daily", callback, "uid", uid, "date", date);
    }

    // ---- transport ----

    /** POSTs the form fields (name, value, name, value...) to mod/act; nulls go as "". */
    public void post(String mod, String act, ResponseCallback callback, Object... fields) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(String.valueOf(fields[i]), "UTF-8")).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? ""
                                : String.valueOf(fields[i + 1]), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        request(getDomain() + "/index.php?app=w3g&mod=" + mod + "&act=" + act,
                "application/x-www-form-urlencoded",
                form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), callback);
    }

    /** POSTs the file as multipart part filePart, with the form fields beside it. */
    public void upload(String mod, String act, String filePart, File file,
            ResponseCallback callback, Object... fields) {
        String boundary = "----bhrw" + System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + fields[i] + "\"\r\n\r\n"
                        + (fields[i + 1] == null ? "" : fields[i + 1]) + "\r\n")
                        .getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + filePart + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(file);
            out.write(readBytes(in));
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            deliver(callback, STATUS_NO_REPLY, "");
            return;
        }
        request(getDomain() + "/index.php?app=w3g&mod=" + mod + "&act=" + act,
                "multipart/form-data; boundary=" + boundary, out.toByteArray(), callback);
    }

    private void request(final String url, final String contentType, final byte[] data,
            final ResponseCallback callback) {
        executor.execute(new Runnable() {
            public void run() {
                int status;
                String body = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    String cookie = getSession().getCookie();
                    if (cookie.length() > 0)
                        conn.setRequestProperty("Cookie", cookie);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    int code = conn.getResponseCode();
                    for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                        if (!"Set-Cookie".equalsIgnoreCase(h.getKey()))
                            continue;
                        synchronized (cookies) {
                            for (String c : h.getValue()) {
                                String pair = c.split(";")[0];
                                int eq = pair.indexOf('=');
                                if (eq > 0)
                                    cookies.put(pair.substring(0, eq).trim(),
                                            pair.substring(eq + 1).trim());
                            }
                        }
                    }
                    if (code == 200) {
                        body = read(conn.getInputStream());
                        status = STATUS_OK;
                    } else {
                        status = STATUS_HTTP_ERROR;
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    status = STATUS_NO_REPLY;
                    body = "";
                }
                deliver(callback, status, body);
            }
        });
    }

    private void deliver(final ResponseCallback callback, final int status, final String body) {
        final List<Cookie> list = new ArrayList<Cookie>();
        synchronized (cookies) {
            for (Map.Entry<String, String> e : cookies.entrySet())
                list.add(new BasicClientCookie(e.getKey(), e.getValue()));
        }
        mainHandler.post(new Runnable() {
            public void run() {
                if (callback != null)
                    callback.execute(status, body, list);
                if (apiCallback != null)
                    apiCallback.execute(status, body, list);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
