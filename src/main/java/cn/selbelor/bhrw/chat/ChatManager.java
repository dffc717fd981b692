package cn.selbelor.bhrw.chat;

import android.content.Context;

/** The process-wide chat state, made at the application's start. */
public class ChatManager {
	private static ChatManager instance;

	private final Session session = new Session();

	public static synchronized ChatManager getInstance(Context context) {
		if (instance == null)
			instance = new ChatManager();
		return instance;
	}

	public Session getSession() {
		return session;
	}

	/** The chat session; its mode is the view to show on return, 1 the home view. */
	public static class Session {
		private int mode = 1;

		public int getMode() {
			return mode;
		}
	}
}
