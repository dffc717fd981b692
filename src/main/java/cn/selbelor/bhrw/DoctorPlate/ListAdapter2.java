package cn.selbelor.bhrw.DoctorPlate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;

/**
 * The questions of the doctor's tabs. Tapping one opens AnswerActivity for request 123: an unsolved
 * question is answered, a solved one gets a reply.
 */
public class ListAdapter2 extends BaseAdapter {
	private final Context context;
	private final JSONArray questions;

	public ListAdapter2(Context context, JSONArray questions) {
		this.context = context;
		this.questions = questions;
	}

	/** Fills a question row: the topic and title, then the text and what was answered. */
	static View bind(Context context, View row, ViewGroup parent, JSONObject q) {
		if (row == null)
			row = LayoutInflater.from(context).inflate(R.layout.medical_list_item, parent, false);
		((TextView) row.findViewById(R.id.item_title)).setText("[" + q.getString("topic_name") + "] "
				+ q.getString("title"));
		StringBuilder detail = new StringBuilder(q.getString("uname") + "：" + q.getString("content"));
		for (Object o : q.getJSONArray("answers")) {
			JSONObject a = (JSONObject) o;
			detail.append("\n").append(a.getString("uname")).append("：")
					.append(a.getString("content").length() > 0 ? a.getString("content") : "[语音]");
		}
		((TextView) row.findViewById(R.id.item_detail)).setText(detail);
		return row;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject q = questions.getJSONObject(position);
		View row = bind(context, convertView, parent, q);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AnswerActivity.class)
						.putExtra("parent_id", q.getString("id"))
						.putExtra("question", q.getString("content"))
						.putExtra("activity", "1".equals(q.getString("status")) ? "UnSolveFragment" : "SolveFragment");
				((Activity) context).startActivityForResult(intent, 123);
			}
		});
		return row;
	}
}
