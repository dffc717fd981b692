/*
 * Shows the signed-in user's profile screen. onCreate wires the header, edit, fans, follows and
 * post-list buttons, then asks ApiClient for the current uid's user info. The response callback
 * parses the reply into the shared fields user, dataJsonObject, peopleJsonObject, postList and
 * sickList, then sends message 1 to mHandler. The handler fills the header text, up to three post
 * previews and one row per weiba entry, then closes the progress dialog. onResume repeats the
 * request and also saves the avatar in UserSession and broadcasts a picture-change action.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.CommunityThread;
import cn.selbelor.bhrw.community.ForumItem;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.city.FansActivity;
import cn.selbelor.bhrw.city.MyConcernActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.bean.Hospital;
import cn.selbelor.bhrw.self.bean.PostBean;
import cn.selbelor.bhrw.self.bean.User;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfActivity extends BaseActivity {
	LinearLayout sicklist_layout;
	/**
	 * 我的帖子总布局
	 */
	LinearLayout firstLayout, secondLayout, threeLayout;
	/**
	 * 本人信息，包括，粉丝，关注用户
	 */
	JSONObject dataJsonObject, peopleJsonObject;
	/**
	 * 用户信息
	 */
	User user;
	/**
	 * postList holds PostBean items and sickList holds Hospital items. Each successful response
	 * callback replaces both with newly parsed lists, so the clear() calls only empty the previous
	 * lists before a reload.
	 */
	List postList = new ArrayList();
	List sickList = new ArrayList();

	/**
	 * Set near the end of onCreate. Click handlers and the progress dialog read it, and
	 * startMyprogressDialog is called only after it is assigned.
	 */
	Context mContext;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread for an activity, so view updates in handleMessage run there. Only what == 1 does any
	 * work.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				TextView post_count = (TextView) findViewById(R.id.wodetiezismall);
				TextView post_fan_count = (TextView) findViewById(R.id.fansmall);
				TextView post_gun_count = (TextView) findViewById(R.id.guansmall);
				TextView top_sex = (TextView) findViewById(R.id.name_topsex);
				TextView top_age = (TextView) findViewById(R.id.name_topage);
				TextView top_name = (TextView) findViewById(R.id.name_top);
				TextView top_address = (TextView) findViewById(R.id.name_topsite);

				// The birthday value is shown as-is with the age suffix appended; no date
				// arithmetic is done here.
				top_age.setText(user.getBirthday() + "岁");

				RoundImageView headerImgView = (RoundImageView) findViewById(R.id.self_header);

				// imageLoader and options are assigned in onCreate before any request is made, so
				// they are set by the time message 1 arrives.
				imageLoader.displayImage(user.getAvatar(),
						headerImgView, options);
				try {
					top_name.setText(user.getUname());
					top_address.setText(user.getLocation());
					// Only the string "1" maps to the male label; every other value, including an
					// empty string, shows the female label.
					if (user.getSex().equals("1")) {
						top_sex.setText("男");
					} else {
						top_sex.setText("女");
					}

					// If any of these keys is missing, the JSONException skips the remaining
					// counts, but the post and weiba sections below still run.
					post_count.setText(dataJsonObject.getString("count"));
					post_fan_count.setText(peopleJsonObject.getString("fans"));
					post_gun_count.setText(peopleJsonObject.getString("follow"));

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Only the first three posts are shown. Indexes 0, 1 and 2 map to the fixed title1
				// to title3 views and their layouts, and later items are looped over but ignored.
				// For example, with two posts the third slot keeps whatever text and click
				// listener it already had.
				if (postList.size() > 0) {
					for (int i = 0; i < postList.size(); i++) {

						// Declared final so that each click listener captures its own post.
						final PostBean bean = (PostBean) postList.get(i);

						if (i == 0) {
							TextView first_title = (TextView) SelfActivity.this
									.findViewById(R.id.title1);

							TextView first_content = (TextView) SelfActivity.this
									.findViewById(R.id.title1_content);
							first_title.setText(bean.getTitle());
							first_content.setText(bean.getContent());
							firstLayout
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {

											// Each post field is converted with Integer.valueOf
											// only when the row is tapped, so a non-numeric value
											// throws NumberFormatException at click time. post_id
											// is sent under the key thread_id.
											Intent intent = new Intent();
											intent.setClass(mContext,
													ShowThreadPageActivity.class);
											intent.putExtra("weiba_id", Integer
													.valueOf(bean.getWeiba_id()));
											intent.putExtra("top", Integer
													.valueOf(bean.getTop()));
											intent.putExtra("digest",
													Integer.valueOf(bean
															.getDigest()));
											intent.putExtra("reply_count",
													Integer.valueOf(bean
															.getReply_count()));
											intent.putExtra("thread_id", Integer
													.valueOf(bean.getPost_id()));

											startActivity(intent);
										}
									});
						} else if (i == 1) {

							TextView secodn_title = (TextView) SelfActivity.this
									.findViewById(R.id.title2);

							TextView secodn_content = (TextView) SelfActivity.this
									.findViewById(R.id.title2_content);
							secodn_title.setText(bean.getTitle());
							secodn_content.setText(bean.getContent());
							secondLayout
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {

											Intent intent = new Intent();
											intent.setClass(mContext,
													ShowThreadPageActivity.class);
											intent.putExtra("weiba_id", Integer
													.valueOf(bean.getWeiba_id()));
											intent.putExtra("top", Integer
													.valueOf(bean.getTop()));
											intent.putExtra("digest",
													Integer.valueOf(bean
															.getDigest()));
											intent.putExtra("reply_count",
													Integer.valueOf(bean
															.getReply_count()));
											intent.putExtra("thread_id", Integer
													.valueOf(bean.getPost_id()));
											startActivity(intent);
										}
									});
						} else if (i == 2) {
							TextView three_title = (TextView) SelfActivity.this
									.findViewById(R.id.title3);

							TextView three_content = (TextView) SelfActivity.this
									.findViewById(R.id.title3_content);
							three_title.setText(bean.getTitle());
							three_content.setText(bean.getContent());
							threeLayout
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {

											Intent intent = new Intent();
											intent.setClass(mContext,
													ShowThreadPageActivity.class);
											intent.putExtra("weiba_id", Integer
													.valueOf(bean.getWeiba_id()));
											intent.putExtra("top", Integer
													.valueOf(bean.getTop()));
											intent.putExtra("digest",
													Integer.valueOf(bean
															.getDigest()));
											intent.putExtra("reply_count",
													Integer.valueOf(bean
															.getReply_count()));
											intent.putExtra("thread_id", Integer
													.valueOf(bean.getPost_id()));
											startActivity(intent);
										}
									});

						}

					}
				}

				// Old rows are removed first, so a repeated message 1, for example one sent after
				// onResume, does not duplicate the weiba list.
				sicklist_layout.removeAllViews();

				if (sickList.size() > 0) {
					for (int j = 0; j < sickList.size(); j++) {

						final Hospital hospital = (Hospital) sickList.get(j);

						// Each entry gets a freshly inflated row with no parent. The local
						// variable named options is the row's image view, so the shared display
						// options have to be reached through SelfActivity.this.options.
						View view_data = LayoutInflater.from(mContext).inflate(
								R.layout.self_selflistitem, null);
						RoundImageView options = (RoundImageView) view_data
								.findViewById(R.id.self_mylogo);

						imageLoader.displayImage(hospital.getLogo(),
								options, SelfActivity.this.options);

						TextView textview_select = (TextView) view_data
								.findViewById(R.id.self_mytitle);
						textview_select.setText(hospital.getWeiba_name());
						view_data.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();

								intent.setClass(SelfActivity.this,
										CommunityThread.class);
								Bundle bundle = new Bundle();
								// The uid is passed as a String under "fuid", as the post list
								// button does.
								bundle.putString("fuid",
										String.valueOf(ApiClient.getInstance().getUid()));

								try {
									// The ForumItem is built from the name, the id, the follower
									// and thread counts parsed from strings, the logo and a final
									// 1. Only IndexOutOfBoundsException is caught here; in that
									// case a toast is shown and the thread screen is not opened.
									ForumItem item = new ForumItem(
											hospital.getWeiba_name(), Integer
													.valueOf(hospital
															.getWeiba_id())
													.intValue(), Integer.valueOf(
													hospital.getFollower_count()).intValue(),
											Integer.valueOf(hospital
													.getThread_count()).intValue(),
											hospital.getLogo(), 1);
									bundle.putSerializable("item", item);

								} catch (IndexOutOfBoundsException e) {
									Toast.makeText(mContext, "未知错误",
											Toast.LENGTH_SHORT).show();
									return;
								}
								intent.putExtras(bundle);
								startActivity(intent);

							}
						});

						sicklist_layout.addView(view_data);

					}
				}

				// Runs after both sections are drawn. When m_pd is already null, for example after
				// an earlier message 1 closed it, this call does nothing.
				stopMyprogressDialog();
				break;
			default:
				break;

			}
		}
	};

	private MyProgressDialog m_pd;
	private LinearLayout postLayout;
	UserSession currentUser;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Reuses the existing dialog if there is one; otherwise it creates one with mContext, which
	 * must already be set.
	 */
	private void startMyprogressDialog() {
		if (m_pd == null) {
			m_pd = MyProgressDialog.createDialog(mContext);
		}

		m_pd.show();
	}

	/**
	 * Dismisses the dialog and drops the reference, so the next start creates a new one. Calling
	 * it a second time does nothing.
	 */
	final void stopMyprogressDialog() {
		if (m_pd != null) {
			m_pd.dismiss();
			m_pd = null;
		}
	}

	/**
	 * Views and listeners are wired before mContext is assigned. This works because the listeners
	 * read mContext only when clicked.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_activity);
		setLeftIcon(R.drawable.ic_back);
		setRightText("编辑");
		sicklist_layout = (LinearLayout) findViewById(R.id.sicklistitem);

		firstLayout = (LinearLayout) findViewById(R.id.title1_layout);
		secondLayout = (LinearLayout) findViewById(R.id.title2_layout);
		threeLayout = (LinearLayout) findViewById(R.id.title3_layout);

		postLayout = (LinearLayout) findViewById(R.id.postlist_bottom);
		postLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(mContext, PostCountActivity.class);
				intent.putExtra("fuid", String.valueOf(ApiClient.getInstance().getUid()));
				startActivity(intent);
			}
		});
		currentUser = new UserSession(this);
		setRightBtnClickedListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SelfeditActivity.class);

				String uid = String.valueOf(ApiClient.getInstance().getUid());
				intent.putExtra("fuid", "");

				startActivity(intent);

			}
		});
		LinearLayout layoutFans = (LinearLayout) findViewById(R.id.fanstotal_layout);
		layoutFans.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, FansActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout layoutPerson = (LinearLayout) findViewById(R.id.guantotal_layout);
		layoutPerson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyConcernActivity.class);
				startActivity(intent);

			}
		});
		// The same loader and display options serve both the header avatar and every weiba logo.
		options =ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();
		setLeftBtnClickedListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mContext = this;

		// The lists are emptied before the request starts; the callback then replaces them with
		// the parsed results.
		postList.clear();

		sickList.clear();
		startMyprogressDialog();

		// The request is keyed by the current uid from ApiClient. The callback only stores the
		// parsed data, and all view work goes through mHandler.
		ApiClient.getInstance().requestUserInfo(
				String.valueOf(ApiClient.getInstance().getUid()),
				new ResponseCallback() {

					@Override
					public void execute(int statusCode, String response,
							List<Cookie> cookies) {
						// A response with any status other than 1 only closes the progress dialog.
						if (statusCode == 1) {

							try {
								JSONObject jsonObject = new JSONObject(response);
								dataJsonObject = jsonObject
										.getJSONObject("data");
								peopleJsonObject = dataJsonObject
										.getJSONObject("people");
								JSONArray postJsonArray = dataJsonObject
										.getJSONArray("post");
								user = (User) JsonParser.parseObject(
										dataJsonObject.getJSONObject("person"),
										User.class);
								postList = (List) JsonParser.parseList(postJsonArray, PostBean.class);
								sickList = (List) JsonParser.parseList(
										dataJsonObject.getJSONArray("weiba"),
										Hospital.class);
								// Message 1 is sent only when the post list parsed to a non-null
								// list. A JSON error on any required key (data, people, post,
								// person, weiba) skips the message, no view is updated and the
								// progress dialog is closed below.
								if (postList != null) {
									mHandler.sendEmptyMessage(1);
									// Returning here leaves the dialog open, for handleMessage to
									// close once drawing is done.
									return;
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						stopMyprogressDialog();

					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd pairs with the onPageStart call in onResume under the same page name.
		MobclickAgent.onPageEnd("SelfActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Android calls onResume after onCreate on first start as well, so at launch two user-info
	 * requests are in flight and message 1 may be handled twice. The row clearing in handleMessage
	 * keeps the weiba list from doubling.
	 */
	public void onResume() {
		super.onResume();

		postList.clear();

		sickList.clear();

		ApiClient.getInstance().requestUserInfo(
				String.valueOf(ApiClient.getInstance().getUid()),
				new ResponseCallback() {

					@Override
					public void execute(int statusCode, String response,
							List<Cookie> cookies) {
						if (statusCode == 1) {

							try {
								JSONObject jsonObject = new JSONObject(response);
								dataJsonObject = jsonObject
										.getJSONObject("data");
								peopleJsonObject = dataJsonObject
										.getJSONObject("people");

								JSONArray postJsonArray = dataJsonObject
										.getJSONArray("post");
								user = (User) JsonParser.parseObject(
										dataJsonObject.getJSONObject("person"),
										User.class);
								// currentUser is set in onCreate, so this check passes whenever
								// onCreate has run. The avatar URL is saved and the PICCHANGE
								// action is broadcast on every successful load, whether or not the
								// avatar changed.
								if (currentUser != null) {
									currentUser.saveAvatar(user.getAvatar());
									Intent intent = new Intent();
									intent.setAction("cn.selbelor.bhrw.app.PICCHANGE");
									sendBroadcast(intent);
								}
								postList = (List) JsonParser.parseList(postJsonArray, PostBean.class);
								sickList = (List) JsonParser.parseList(
										dataJsonObject.getJSONArray("weiba"),
										Hospital.class);
								// Unlike onCreate, this path never touches the progress dialog, so
								// on failure nothing is left open and nothing needs closing.
								if (postList != null) {
									mHandler.sendEmptyMessage(1);
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}

					}
				});

		MobclickAgent.onPageStart("SelfActivity");
		MobclickAgent.onResume(this);
	}
}
