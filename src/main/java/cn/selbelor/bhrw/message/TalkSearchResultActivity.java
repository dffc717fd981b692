/*
 * Lists the stored messages between the current user and fromUid whose content contains the
 * keyword, oldest first, using a greenDAO query on IMinfoDao run during onCreate. Each row is
 * tagged with its IMinfo, and tapping a row opens TalkhistoryActitivity at that message's creation
 * time. The keyword and the other user's id, avatar and name arrive as extras from
 * TalkSearchActivity.
 */
package cn.selbelor.bhrw.message;

import android.content.Context;
import android.os.Bundle;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.TimeFormatter;
import cn.selbelor.bhrw.dao.greendao.IMinfo;
import cn.selbelor.bhrw.dao.greendao.IMinfoDao;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.ImageViewWithCache;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TalkSearchResultActivity extends BaseActivity {
	private String keyword;
	private QueryBuilder queryBuilder;

	private IMinfoDao messageDao = null;

	private ListView resultList;

	private ListViewAdapter resultAdapter;

	private List messages;
	MyProgressDialog progressDialog;
	private List viewList = new ArrayList();

	Context context;
	String fromUid;
	String userImg;
	String userName;

	private cn.selbelor.bhrw.city.UserListAdapter cityLoader = null;

	private List resultViews = new ArrayList();

	/**
	 * Its only effect is to dismiss the progress dialog, whatever message it receives.
	 */
	private Handler handler = new ResultHandler(this);

	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_search_result);
		context=this;
		fromUid = getIntent().getExtras().getString("from_uid");

		userImg = getIntent().getExtras().getString("user_img");
		userName = getIntent().getExtras().getString("user_name");

		messageDao = MyApplication.getDaoSession(this).getIMinfoDao();

		keyword = getIntent().getExtras().getString("keyword");

		QueryBuilder.LOG_SQL = true;
		QueryBuilder.LOG_VALUES = true;

		// messages exchanged with fromUid whose content contains the keyword, oldest first
		queryBuilder = messageDao.queryBuilder();
		// Builds WHERE ((from me AND to them) OR (from them AND to me)) AND content LIKE
		// '%keyword%'; keyword "ab" becomes "%ab%", and any % or _ in the keyword act as
		// wildcards.
		queryBuilder

				.where(queryBuilder.or(queryBuilder.and(IMinfoDao.Properties.From_siteuid.eq(ApiClient.getInstance().getUid()), IMinfoDao.Properties.To_siteuid.eq(fromUid)), queryBuilder.and(IMinfoDao.Properties.From_siteuid.eq(fromUid),IMinfoDao.Properties.To_siteuid.eq(ApiClient.getInstance().getUid())), new WhereCondition[0]),
						new WhereCondition[] { new WhereCondition.PropertyCondition(IMinfoDao.Properties.Content, " LIKE ?", "%" + keyword + "%") })

				.orderAsc(IMinfoDao.Properties.CreateDate);

		resultList = (ListView) findViewById(R.id.search_result_list);
		// The query runs at once, on the main thread, before any row is built.
		messages = queryBuilder.list();
		resultAdapter = new ListViewAdapter(viewList);
		resultList.setAdapter(resultAdapter);

		populateResults();

	}

	private void populateResults() {
		setCenterTitle("聊天记录搜索结果");
		setLeftIcon(R.drawable.title_bar_close);
		setLeftBtnClickedListener(new ResultBackListener(this));
		IMinfo info;
		for (int i = 0; i < messages.size(); i++) {
			info = (IMinfo) messages.get(i);
			View item = LayoutInflater.from(context).inflate(R.layout.talk_list_item, null);
			TextView userNameT = (TextView) item.findViewById(R.id.tv_username);
			// INVISIBLE rather than GONE, so the hidden user name still takes up its space.
			userNameT.setVisibility(View.INVISIBLE);
			TextView time = (TextView) item.findViewById(R.id.tv_time);
			// TimeFormatter receives the stored creation time in milliseconds.
			time.setText(TimeFormatter.format(info.getCreateDate().getTime()));
			TextView userN = (TextView) item.findViewById(R.id.tv_usernick);
			TextView content = (TextView) item.findViewById(R.id.tv_content);
			content.setText(info.getContent());

			// ResultItemClickListener reads this tag back to find the message's time.
			item.setTag(info);

			ImageViewWithCache cache = (ImageViewWithCache) item
					.findViewById(R.id.iv_avatar_search);
			try {
				// A message not sent by fromUid is shown as the current user's, with their avatar
				// and name.
				if (info.getFrom_siteuid().equals(fromUid)) {
					userN.setText(userName);

					cache.setImageUrl(new URL(userImg));
				} else {
					cache.setImageUrl(new URL(ApiClient.getInstance().getAvatarUrl()));
					
					userN.setText(ApiClient.getInstance().getUserName());
				}
			} catch (MalformedURLException e) {

				e.printStackTrace();
			}

			viewList.add(item);
		}
		resultList.setOnItemClickListener(new ResultItemClickListener(this));
		resultAdapter.notifyDataSetChanged();
		// An empty result still shows the empty list, together with a toast.
		if (messages.size() == 0)
			Toast.makeText(this, R.string.social_no_result, Toast.LENGTH_SHORT).show();


	}

	static class ResultHandler extends Handler {
		final TalkSearchResultActivity activity;

		ResultHandler(TalkSearchResultActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dismissProgress();
		}
	}

	static class ResultBackListener implements View.OnClickListener {
		final TalkSearchResultActivity activity;

		ResultBackListener(TalkSearchResultActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Opens the history with this user up to the tapped message. */
	static class ResultItemClickListener implements AdapterView.OnItemClickListener {
		final TalkSearchResultActivity activity;

		ResultItemClickListener(TalkSearchResultActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IMinfo info = (IMinfo) view.getTag();
			Intent intent = new Intent(activity, TalkhistoryActitivity.class);
			// The other user's id goes under "fuid", not "from_uid", and the message time is
			// passed in milliseconds as "createDate".
			intent.putExtra("fuid", activity.fromUid);
			intent.putExtra("user_img", activity.userImg);
			intent.putExtra("user_name", activity.userName);
			intent.putExtra("createDate", info.getCreateDate().getTime());
			activity.startActivity(intent);
		}
	}
}
