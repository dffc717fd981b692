package cn.selbelor.bhrw.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.HomeTab.NewMainActivity;
import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.TestServer;
import cn.selbelor.bhrw.app.SplashActivity;
import cn.selbelor.bhrw.community.EmojiPopup;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.SessionHelper;
import stubserver.StubServer;

/** Chat between the app's user (张三, 1) and 李四 (2), who is on another phone: a socket here. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StubServer server;
    private ServiceController<TalknotifyService> service;
    private WebSocketClient other;
    private final List<String> otherGot = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        SessionHelper.release();
        server = TestServer.start();
        ApiClient.getInstance().login("13800000001", "123456", (s, b, c) -> { });
        TestServer.waitFor(() -> ApiClient.getInstance().isLoggedIn());
        service = Robolectric.buildService(TalknotifyService.class).create().startCommand(0, 1);
        SessionHelper.getClient();
        TestServer.waitFor(() -> SessionHelper.getClient().isOpen());
        HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/index.php?app=w3g&mod=ApiPublic&act=login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("login=13800000002&password=654321".getBytes("UTF-8"));
        login.getResponseCode();
        other = new WebSocketClient(new URI("ws://127.0.0.1:" + (server.getPort() + 1) + "/"),
                Map.of("Cookie", login.getHeaderField("Set-Cookie").split(";")[0])) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String text) {
                otherGot.add(text);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        other.connectBlocking();
    }

    @After
    public void tearDown() throws Exception {
        other.closeBlocking();
        service.destroy();
        TestServer.stop(server);
        ApiClient.getInstance().logout();
    }

    private TalkActitivity openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActitivity.class);
        intent.putExtra("from_uid", "2").putExtra("user_name", "李四").putExtra("user_img", "");
        return Robolectric.buildActivity(TalkActitivity.class, intent).setup().get();
    }

    private String rowText(ListView list, int position, int textId) {
        return ((TextView) ((View) list.getAdapter().getItem(position)).findViewById(textId)).getText().toString();
    }

    @Test
    public void messageGoesBothWaysWithNotificationUnreadCountAndHistories() throws Exception {
        // 李四 writes; the app stores it, counts it and shows a notification.
        other.send("{\"type\":\"say\",\"to_siteuid\":\"1\",\"content\":\"你好，张三\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("李四", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        // The message centre lists the conversation with one unread message; a tap opens it.
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView chats = (ListView) centre.findViewById(R.id.web_share_list);
        TestServer.waitFor(() -> chats.getAdapter().getCount() == 1);
        assertEquals("李四", rowText(chats, 0, R.id.user_name));
        assertEquals("1", rowText(chats, 0, R.id.unread_num));
        shadowOf(chats).performItemClick(0);
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals("2", opened.getStringExtra("from_uid"));

        // The chat shows it; the answer reaches 李四.
        TalkActitivity chat = Robolectric.buildActivity(TalkActitivity.class, opened).setup().get();
        ListView rows = (ListView) chat.findViewById(R.id.message_list);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("你好，张三", rowText(rows, 0, R.id.tv_chatcontent));
        EditText input = (EditText) chat.findViewById(R.id.input);
        input.setText("收到");
        input.setSelection(2);
        EmojiPopup.insert(input, EmojiPopup.emojiSpan(chat, "1f44d"));
        chat.findViewById(R.id.chatting_send_btn).performClick();
        TestServer.waitFor(() -> otherGot.stream().anyMatch(f -> f.contains("收到[e]1f44d[/e]")));
        assertEquals(2, rows.getAdapter().getCount());

        // Both messages are in the local history, newest last, and a search finds one.
        Intent history = new Intent(chat, TalkhistoryActitivity.class).putExtra("fuid", "2")
                .putExtra("user_name", "李四").putExtra("user_img", "");
        ListView past = (ListView) Robolectric.buildActivity(TalkhistoryActitivity.class, history)
                .setup().get().findViewById(R.id.talk_list_view);
        assertEquals(2, past.getAdapter().getCount());
        assertEquals("你好，张三", rowText(past, 0, R.id.talk_receive_message));
        assertTrue(rowText(past, 1, R.id.talk_send_message).startsWith("收到"));
        Intent search = new Intent(chat, TalkSearchResultActivity.class).putExtra("keyword", "张三")
                .putExtra("from_uid", "2").putExtra("user_name", "李四").putExtra("user_img", "");
        ListView found = (ListView) Robolectric.buildActivity(TalkSearchResultActivity.class, search)
                .setup().get().findViewById(R.id.search_result_list);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("李四", rowText(found, 0, R.id.tv_usernick));
    }

    @Test
    public void aConversationShowsItsMessagesInTheOrderTheyWereSent() throws Exception {
        // 张三 is away while 李四 writes twice, and back for the third message.
        WebSocketClient away = SessionHelper.getClient();
        SessionHelper.release();
        TestServer.waitFor(away::isClosed);
        other.send("{\"type\":\"say\",\"to_siteuid\":\"1\",\"content\":\"一\"}");
        other.send("{\"type\":\"say\",\"to_siteuid\":\"1\",\"content\":\"二\"}");
        TestServer.waitFor(() -> SessionHelper.getClient().isOpen());
        other.send("{\"type\":\"say\",\"to_siteuid\":\"1\",\"content\":\"三\"}");
        TestServer.waitFor(() -> service.get().unreadCount == 3);

        ListView rows = (ListView) openChat().findViewById(R.id.message_list);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == 3);
        assertEquals("一", rowText(rows, 0, R.id.tv_chatcontent));
        assertEquals("二", rowText(rows, 1, R.id.tv_chatcontent));
        assertEquals("三", rowText(rows, 2, R.id.tv_chatcontent));
    }

    @Test
    public void aCameraResultWithoutItsPictureSendsNothing() throws Exception {
        TalkActitivity chat = openChat();
        int rows = chat.viewList.size();
        TalkActitivity.cameraUri = null;
        chat.onActivityResult(chat.requestCamera, Activity.RESULT_OK, null);
        assertEquals(rows, chat.viewList.size());
    }

    @Test
    public void textTypedBeforeAPictureGoesOutWithIt() throws Exception {
        TalkActitivity chat = openChat();
        ((EditText) chat.findViewById(R.id.input)).setText("看这张");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        TalkActitivity.cameraUri = Uri.fromFile(photo);
        chat.onActivityResult(chat.requestCamera, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> otherGot.stream().anyMatch(f -> f.contains("看这张<img src=")));
    }

    @Test
    public void aMessageVibratesAPhoneInVibrateMode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        service.get().nightMode = false;
        other.send("{\"type\":\"say\",\"to_siteuid\":\"1\",\"content\":\"在吗\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> shadowOf(nm).size() == 1);
        assertTrue(shadowOf(nm).getAllNotifications().get(0).vibrate != null);
    }

    @Test
    public void textWrittenBeforeTheLoginGoesOutAfterIt() throws Exception {
        ApiClient.getInstance().logout();
        SessionHelper.getClient().send("{\"type\":\"say\",\"to_siteuid\":\"2\",\"content\":\"稍后\"}");
        ApiClient.getInstance().login("13800000001", "123456", (s, b, c) -> { });
        TestServer.waitFor(() -> ApiClient.getInstance().isLoggedIn() && SessionHelper.getClient().isOpen());
        TestServer.waitFor(() -> otherGot.stream().anyMatch(f -> f.contains("稍后")));
    }

    /** The launcher, as a user starts it again (the guide was seen): it leads to a new main screen. */
    private ActivityController<NewMainActivity> mainFromTheStart() {
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", 0).edit()
                .putBoolean("isFirstUse", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        return Robolectric.buildActivity(NewMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    @Test
    public void aMainScreenMadeAgainWhileTheServiceRunsShowsTheUnreadCounts() throws Exception {
        // The badge: 李四's message and the two unread notices.
        ActivityController<NewMainActivity> first = mainFromTheStart();
        other.send("{\"type\":\"say\",\"to_siteuid\":\"1\",\"content\":\"你好\"}");
        TextView badge = (TextView) first.get().findViewById(R.id.numTextView);
        TestServer.waitFor(() -> "3".equals(badge.getText().toString()));

        // The screen closes, the service goes on; the next start's screen shows the same counts.
        first.pause().stop().destroy();
        TextView again = (TextView) mainFromTheStart().get().findViewById(R.id.numTextView);
        TestServer.waitFor(() -> "3".equals(again.getText().toString()));
    }
}
