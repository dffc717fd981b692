package cn.selbelor.bhrw.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.selbelor.bhrw.dao.BaseEntity;

/** Builds the messages DataSyncService sends to the server's ApiData. */
public class SyncMessageFactory {

	/**
	 * A change of one row: operate is add, alter or delete, table the table's name; value holds
	 * the row as the text of a one-element JSON array.
	 */
	public static JSONObject createMessage(String operate, String table, BaseEntity entity) {
		JSONObject message = new JSONObject();
		try {
			message.put("type", "entity");
			message.put("operate", operate);
			message.put("table_name", table);
			message.put("value", "[" + entity.parseToJson().toJSONString() + "]");
			message.put("uid", ApiClient.getInstance().getUid());
			message.put("deviceId", ApiClient.getInstance().getDeviceId());
			message.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return message;
	}

	/**
	 * A change of a diary (table DIARY). Its body is the text HTML-encoded, with each <<<name>>> of
	 * its media as <img src="name"/>, so readers show it through Html.fromHtml. A new diary (id below
	 * 0) takes the second it is written as its id.
	 */
	public static JSONObject createDiaryMessage(String operate, int diaryId, String content, boolean isShare) {
		JSONObject message = new JSONObject();
		try {
			JSONObject value = new JSONObject();
			value.put("id", diaryId < 0 ? (int) (System.currentTimeMillis() / 1000) : diaryId);
			value.put("content", TextUtils.htmlEncode(content).replace("\n", "<br/>")
					.replaceAll("&lt;&lt;&lt;(.+?)&gt;&gt;&gt;", "<img src=\"$1\"/>"));
			value.put("isShare", isShare);
			value.put("userId", String.valueOf(ApiClient.getInstance().getUid()));
			value.put("updateDate", System.currentTimeMillis());
			message.put("type", "entity");
			message.put("operate", operate);
			message.put("table_name", "DIARY");
			message.put("value", "[" + value + "]");
			message.put("uid", ApiClient.getInstance().getUid());
			message.put("deviceId", ApiClient.getInstance().getDeviceId());
			message.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return message;
	}

	/** The check_update request: all asks for every row of the user, else what is new. */
	public static JSONObject buildRequest(String operate, String type, String deviceId, boolean all) {
		JSONObject request = new JSONObject();
		try {
			request.put("operate", operate);
			request.put("type", type);
			request.put("deviceId", deviceId);
			request.put("all", all);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return request;
	}
}
