package cn.selbelor.bhrw.community;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A board (weiba) as the lists and the board screen show it, or a thread's summary (its board
 * and its top and digest marks). It travels as the extra "item".
 */
public class ForumItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** The board id as text, the key of the board's cached classes. */
	String id;
	int weibaId;
	int threadId;
	int top;
	int digest;
	private String name;
	private int followCount;
	private int postCount;
	private String avatarUrl;
	private int followStatus;

	public ForumItem(int threadId, int weibaId, int top, int digest) {
		this.threadId = threadId;
		this.weibaId = weibaId;
		this.top = top;
		this.digest = digest;
		this.id = String.valueOf(weibaId);
	}

	public ForumItem(String name, int weibaId, int followCount, int postCount, String avatarUrl,
			int followStatus) {
		this(0, weibaId, 0, 0);
		this.name = name;
		this.followCount = followCount;
		this.postCount = postCount;
		this.avatarUrl = avatarUrl;
		this.followStatus = followStatus;
	}

	/** A board as the server gives it. */
	static ForumItem of(JSONObject board) {
		return new ForumItem(board.getString("weiba_name"), board.getIntValue("weiba_id"),
				board.getIntValue("follower_count"), board.getIntValue("thread_count"),
				board.getString("logo"), board.getIntValue("follow"));
	}

	public String getName() {
		return name;
	}

	public int getWeibaId() {
		return weibaId;
	}

	public int getPostCount() {
		return postCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/** 1 when the user follows the board. */
	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}
}
