package cn.selbelor.bhrw.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Holds the chat connection: a WebSocket to the chat server, which listens on the server's port
 * plus one and knows the user by the session cookie. Text sent before the socket is open waits and
 * goes out when it opens. The socket's events go to the one listener that the chat service sets.
 */
public class SessionHelper {
    /** What the chat socket reports. */
    public interface Listener {
        void onOpen();

        void onMessage(String text);

        void onClose();
    }

    private static WebSocketClient client;
    private static WebSocketClient backup;
    private static boolean enabled = true;
    private static Listener listener;

    public static void setListener(Listener l) {
        listener = l;
    }

    /** The open or opening connection; a new one when it has closed or a user has logged in since. */
    public static synchronized WebSocketClient getClient() {
        if (client == null || enabled && (client.isClosing() || client.isClosed()
                || !((ChatClient) client).started && ApiClient.getInstance().isLoggedIn())) {
            WebSocketClient old = client;
            client = new ChatClient();
            if (old != null)
                synchronized (((ChatClient) old).queue) {
                    for (String text : ((ChatClient) old).queue)
                        client.send(text);
                    ((ChatClient) old).queue.clear();
                }
        }
        return client;
    }

    public static WebSocketClient getInstance() {
        return getClient();
    }

    public static synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    /** A fresh connection, to take the place of the current one at release(). */
    public static synchronized WebSocketClient getBackupClient() {
        backup = new ChatClient();
        return backup;
    }

    /** Closes the current connection; the backup, if any, becomes current. */
    public static synchronized void release() {
        if (client != null)
            client.close();
        for (int i = 0; client != null && backup != null && i < ((ChatClient) client).queue.size(); i++)
            backup.send(((ChatClient) client).queue.get(i));
        client = backup;
        backup = null;
        enabled = true;
    }

    static URI chatUri() {
        URI domain = URI.create(ApiClient.getInstance().getDomain());
        int port = domain.getPort() < 0 ? 80 : domain.getPort();
        return URI.create("ws://" + domain.getHost() + ":" + (port + 1) + "/");
    }

    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", ApiClient.getInstance().getSession().getCookie());
        return headers;
    }

    static class ChatClient extends WebSocketClient {
        final List<String> queue = new ArrayList<String>();
        boolean started;

        ChatClient() {
            super(chatUri(), headers());
            if (ApiClient.getInstance().isLoggedIn()) {
                started = true;
                connect();
            }
        }

        @Override
        public void send(String text) {
            synchronized (queue) {
                if (!isOpen()) {
                    queue.add(text);
                    return;
                }
            }
            super.send(text);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            synchronized (queue) {
                for (String text : queue)
                    super.send(text);
                queue.clear();
            }
            if (listener != null)
                listener.onOpen();
        }

        @Override
        public void onMessage(String text) {
            if (listener != null)
                listener.onMessage(text);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (listener != null && this == client)
                listener.onClose();
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
