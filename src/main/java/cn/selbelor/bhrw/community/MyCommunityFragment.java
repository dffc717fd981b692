/*
 * Shows one community board in a fragment. onCreate asks for the user's boards, and the first good
 * reply picks the board and builds a list header above a paged thread list. The header holds the
 * board name and counts, the follow icon, the class buttons, the tag rows and grid, and the top
 * threads. Replies arrive in static nested callbacks that write into the fragment's shared fields
 * (threadData, digestData, tagsCache, pageNumber, lastPostId) and then refresh the adapters. Every
 * filter clears the rows, sets pageNumber to 1 and asks again with loadThreads(pageNumber++).
 */
package cn.selbelor.bhrw.community;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.app.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.CacheManager;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.DpUtil;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.MyGridView;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class MyCommunityFragment extends Fragment implements OnClickListener,
		OnItemClickListener, XListViewListener {
	/**
	 * Static, so it is shared by every instance. It is -1 before any thread request, 0 while
	 * loadThreads has a request out, and 1 once ThreadListCallback has handled a reply, good or
	 * bad.
	 */
	static int loadState = -1;
	CacheManager pageCache;
	ListView threadList;
	HorizontalScrollView tagScroll;
	LinearLayout tagContainer;
	TextView titleView;
	RelativeLayout actionLayout;
	private MyProgressDialog progressDialog;
	/**
	 * Highest post_id seen in any page or refresh; loadMoreThreads asks for threads newer than it.
	 * It starts at 0.
	 */
	int lastPostId;
	private View rootView;
	/**
	 * Built by ForumInfoCallback with ACTION_CLASS_ARRAY and weiba_id before setupHeader runs;
	 * setupHeader and TagLoader add "class_array" and send it, so it must exist by then.
	 */
	Intent broadcastIntent;
	LinearLayout headerLayout;
	TextView headerTitle;
	ImageView headerImage;
	TagLoader tagLoader;
	private HandlerThread workerThread;
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	JSONArray threadsBuffer;
	LinearLayout tagsLayout;
	LinearLayout boardLayout;
	MyGridView gridView;
	TagGridAdapter gridAdapter;
	ForumListAdapter forumAdapter;
	int currentPage;
	JSONArray dataList;
	ListView messageList;
	ForumItem forum;
	String fuid = "";
	ImageView avatarView = null;
	TextView nameView = null;
	ImageView followIcon = null;
	LinearLayout masterLayout = null;
	LinearLayout digestLayout = null;
	LinearLayout topLayout = null;
	LinearLayout searchLayout = null;
	/**
	 * Copied from forum in setupHeader; every thread, tag and class request uses it, so it is 0
	 * until then.
	 */
	int weibaId = 0;
	/**
	 * The next page to request. Each request uses it and then advances it, and ThreadListCallback
	 * steps it back when a page fails.
	 */
	int pageNumber = 1;
	XListView pullListView;
	private Intent masterOrderIntent;
	TextView postCountText;
	TextView followCountText;

	/**
	 * The rows of the thread list, grown by each page and by refreshes; null until setupHeader
	 * replaces it.
	 */
	JSONArray threadData = null;
	/**
	 * Only the rows of page 1 with top == 1; ForumListAdapter shows them above the list.
	 */
	JSONArray digestData = null;
	/**
	 * Class names in server order, with classIdMap from name to class id; ClassButtonClickListener
	 * looks up the id by the button's text.
	 */
	ArrayList<String> classNames = null;
	HashMap<String, Integer> classIdMap = null;

	ThreadListAdapter threadAdapter = null;

	/**
	 * Holds the chosen class id and is passed as the third argument of getThreadList; it stays 0
	 * until a class button is tapped.
	 */
	int scrollState = 0;
	View headerView = null;
	/**
	 * While true, the next tap on new_sortlabel shows the tag area and sets this false; while
	 * false, the next tap hides it and sets this back to true.
	 */
	boolean tagsExpanded = true;

	/**
	 * The user's boards from ForumInfoCallback. They back messageList, and onItemClick passes one
	 * by position to CommunityThread.
	 */
	ArrayList<ForumItem> threadItems = new ArrayList<ForumItem>();

	ThreadCache threadCache = null;

	/**
	 * It is "" by default, "digest" after the digest icon and "tag" after a tag filter; it is
	 * passed to getThreadList.
	 */
	String sortKey = "";

	int scrollOffset;

	private FollowChangeReceiver followReceiver = null;
	
	Boolean refreshing = true;

	/**
	 * Every tag of every group in one flat array, so grid position i is tagsCache entry i.
	 * setupHeader resets it to empty.
	 */
	JSONArray tagsCache = null;
	/**
	 * The tag id of the last tag filter (from "tags_id"), sent with sortKey; it is null until a
	 * tag is chosen.
	 */
	String orderBy = null;

	/**
	 * Only param1 is kept, under "fuid". No "item" argument is set here, so ForumInfoCallback
	 * falls back to the user's first board.
	 */
	public static MyCommunityFragment newInstance(String param1, String param2) {
		MyCommunityFragment fragment = new MyCommunityFragment();
		Bundle args = new Bundle();
		args.putString("fuid", param1);
		args.putString("param2", null);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Measures each row with an unspecified size and sums the heights plus the dividers, so the
	 * list can take its full height inside the header. Example: three rows of 40 px with 1 px
	 * dividers give 120 + 2 = 122. With no rows the result is minus one divider height.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * The fuid given to ForumInfoCallback is not stored by it. The reply sets up the board the
	 * first time and only renews its follow state on later replies.
	 */
	void loadForumInfo(String fuid) {
		ApiClient.getInstance().getForumInfo(fuid, new ForumInfoCallback(this, fuid));
	}

	/**
	 * Creates the dialog lazily; dismissProgress drops it, so each show after a dismiss builds a
	 * new one.
	 */
	final void showProgress() {
		if (progressDialog == null)
			progressDialog = MyProgressDialog
					.createDialog(getActivity());
		progressDialog.show();
	}

	/**
	 * The callback keeps page so that a reply for page 1 can restart the list. The class id,
	 * sortKey and orderBy in effect at call time go with the request.
	 */
	final void loadThreads(int page) {
		loadState = 0;
		ApiClient.getInstance().getThreadList(weibaId, page, scrollState, sortKey,
				orderBy, new ThreadListCallback(this, page));
	}

	/**
	 * Clearing the field makes a second call harmless and lets showProgress create a fresh dialog.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
				progressDialog.dismiss();
		}
		progressDialog = null;
	}

	// 初始化列表头部：版块信息、标签、分类及帖子列表
	final void setupHeader() {
		// Pull-to-refresh starts off and load-more starts on; onLoadMore asks for the next page,
		// and ThreadListCallback turns load-more off at the last page.
		pullListView.setPullRefreshEnable(false);
		pullListView.setPullLoadEnable(true);
		pullListView.setXListViewListener(this);
		pullListView.setOnItemClickListener(this);
		// The header is inflated and added once and then kept, so later calls reuse it; false
		// makes it unselectable as a list row.
		if (headerView == null) {
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.community_board_header, null);
			pullListView.addHeaderView(headerView, null, false);
		}
		// The adapter gets threadData's value at this moment, which is null on the first call. The
		// array built further down reaches it through setData in ThreadListCallback.
		threadAdapter = new ThreadListAdapter(getActivity(), threadData, R.layout.community_thread_item);
		pullListView.setAdapter(threadAdapter);
		tagsLayout = (LinearLayout) headerView.findViewById(R.id.board_tags_layout);
		boardLayout = (LinearLayout) headerView.findViewById(R.id.board_layout);
		gridView = (MyGridView) headerView.findViewById(R.id.board_tag_grid);
		// The grid adapter reads tagsCache through the fragment, so TagsCallback only has to fill
		// this array and notify.
		tagsCache = new JSONArray();
		gridAdapter = new TagGridAdapter(this, (byte) 0);
		gridView.setAdapter(gridAdapter);
		avatarView = (ImageView) headerView.findViewById(R.id.board_avatar);
		nameView = (TextView) headerView.findViewById(R.id.board_name);
		postCountText = (TextView) headerView.findViewById(R.id.board_post_count);
		followCountText = (TextView) headerView.findViewById(R.id.board_follow_count);
		followIcon = (ImageView) headerView.findViewById(R.id.followicon);
		masterLayout = (LinearLayout) headerView.findViewById(R.id.mastericon);
		digestLayout = (LinearLayout) headerView.findViewById(R.id.digesticon);
		searchLayout = (LinearLayout) headerView.findViewById(R.id.searchicon);
		topLayout = (LinearLayout) headerView.findViewById(R.id.new_sortlabel);
		tagScroll = (HorizontalScrollView) headerView.findViewById(R.id.board_class_scroll);
		// The class buttons go into the first child of the horizontal scroll view, here and in
		// TagLoader.
		tagContainer = (LinearLayout) tagScroll.getChildAt(0);
		titleView = (TextView) headerView.findViewById(R.id.board_title);
		actionLayout = (RelativeLayout) headerView.findViewById(R.id.board_action_layout);
		// This must come before the class and thread requests below, which all send weibaId.
		weibaId = forum.weibaId;
		pageCache = CacheManager.get(getActivity());
		// The class names and the name-to-id map are cached under forum.id and forum.id + "map",
		// both written together by TagLoader. On a hit the broadcast goes out at once and no
		// request is made.
		if (pageCache.getAsObject(forum.id) != null) {
			classNames = (ArrayList<String>) pageCache.getAsObject(forum.id);
			classIdMap = (HashMap<String, Integer>) pageCache.getAsObject(forum.id + "map");
			broadcastIntent.putStringArrayListExtra("class_array", classNames);
			getActivity().sendBroadcast(broadcastIntent);
			for (int i = 0; i < classNames.size(); i++) {
				Button button = new Button(getActivity());
				button.setText(classNames.get(i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The margin is 5 raw pixels, not dp. These buttons get no click listener until
				// the sort label is tapped.
				params.setMargins(5, 0, 0, 0);
				button.setBackgroundResource(R.drawable.class_button_bg);
				tagContainer.addView(button, params);
			}
		} else {
			// tagLoader must be set before the thread starts, because LoadTagsTask passes it as
			// the callback. The request is started from a new plain Thread.
			tagLoader = new TagLoader(this);
			new Thread(loadTagsTask).start();
		}
		threadList = (ListView) headerView.findViewById(R.id.board_top_list);
		forumAdapter = new ForumListAdapter(this);
		threadList.setAdapter(forumAdapter);
		threadList.setOnItemClickListener(new ForumListItemClickListener(this, (byte) 0));
		nameView.setText(forum.getName());
		postCountText.setText("" + forum.getPostCount());
		followCountText.setText("" + forum.getFollowCount());
		// Only a logged-in user gets a visible, clickable follow icon; otherwise its visibility is
		// left as the layout has it.
		if (ApiClient.getInstance().isLoggedIn()) {
			followIcon.setVisibility(View.VISIBLE);
			if (forum.getFollowStatus() == 1) {
				followIcon.setBackgroundResource(R.drawable.follow_icon_on);
			} else {
				followIcon.setBackgroundResource(R.drawable.follow_icon_off);
			}
			followIcon.setOnClickListener(this);
		}
		imageLoader.displayImage(forum.getAvatarUrl(), avatarView, imageOptions);
		masterLayout.setOnClickListener(this);
		digestLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		// Fresh arrays, then page 1 is requested and pageNumber becomes 2. The progress dialog
		// from onCreate stays up until that reply.
		digestData = new JSONArray();
		threadData = new JSONArray();
		loadThreads(pageNumber++);
		// Asked in parallel with the first page; the two replies may come back in either order.
		ApiClient.getInstance().getBoardTags(weibaId, new TagsCallback(this));
	}

	/**
	 * Despite the name, asks for threads newer than lastPostId; RefreshCallback puts them on top.
	 * onRefresh uses it once threadData exists.
	 */
	public final void loadMoreThreads() {
		ApiClient.getInstance().refreshThreads(weibaId, (long) lastPostId,
				(ResponseCallback) new RefreshCallback(this));
	}

	/**
	 * Adds one row to tagsLayout: a label "type:" and a scrolling strip with one button per entry
	 * of "tags". Each button filters the list by its own tag when tapped.
	 */
	public final void addTagGroup(JSONObject tagGroup) {
		LinearLayout layout = new LinearLayout(getActivity()
				.getApplicationContext());
		HorizontalScrollView parent = new HorizontalScrollView(getActivity());
		LinearLayout scrollable = new LinearLayout(getActivity());

		layout.setBackgroundResource(R.drawable.tagsbackground);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		scrollable.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(DpUtil.dip2px(getActivity(), 5), DpUtil
				.dip2px(getActivity(), 5), 0, DpUtil.dip2px(
				getActivity(), 5));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		scrollable.setOrientation(LinearLayout.HORIZONTAL);

		parent.setHorizontalScrollBarEnabled(false);

		TextView typeName = new TextView(getActivity());
		typeName.setTextSize(16);
		// The group named "其他" gets spaces inside its label; other groups show their type as it
		// is.
		if ("其他".equals(tagGroup.getString("type"))) {
			typeName.setText("其    他:");
		} else {
			typeName.setText(tagGroup.getString("type") + ":");
		}
		typeName.setTextColor(getResources().getColor(R.color.btn_normal));

		parent.addView(scrollable);
		layout.addView(typeName);
		layout.addView(parent);
		// Keeps the row's children from taking focus.
		layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tagsLayout.addView(layout);

		// The scroll view is tagged with the group's type.
		parent.setTag(tagGroup.getString("type"));

		// A group without a "tags" array makes this null and the loop below throws.
		JSONArray tags = tagGroup.getJSONArray("tags");
		for (int i = 0; i < tags.size(); i++) {
			final Button tagButton = new Button(getActivity()
					.getApplicationContext());
			tagButton.setTextSize(16);
			tagButton.setPadding(DpUtil
					.dip2px(getActivity(), 10), DpUtil
					.dip2px(getActivity(), 5), DpUtil.dip2px(
					getActivity(), 10), DpUtil.dip2px(
					getActivity(), 5));
			tagButton.setTextColor(getResources().getColor(R.color.base_color));
			tagButton.setBackgroundResource(R.drawable.button_tag);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DpUtil.dip2px(getActivity(), 6), 0, 0, 0);
			tagButton.setLayoutParams(params);
			final JSONObject tagit = tags.getJSONObject(i);
			tagButton.setText(tagit.getString("tags_name"));
			scrollable.addView(tagButton);
			tagButton.setOnClickListener(new TagClickListener(this, tagit, tagButton));
		}
	}

	/**
	 * Handles taps on the header icons. digest and the tag filters restart at page 1 with cleared
	 * rows; new_sortlabel toggles the tag area.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.followicon:
			// Only unfollowing is handled; a tap while not following does nothing here.
			// CancelFollowCallback closes the dialog.
			if (forum.getFollowStatus() == 1) {
				showProgress();
				try {
					ApiClient.getInstance().unfollow(forum.getWeibaId(),
							new CancelFollowCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.mastericon:
			masterOrderIntent = new Intent(getActivity(),
					MasterOrderActivity.class);
			masterOrderIntent.putExtra("weiba_id", weibaId);
			startActivity(masterOrderIntent);
			break;
		case R.id.digesticon:
			// Only sortKey changes; the chosen class id and orderBy stay as they were.
			pageNumber = 1;
			threadData.clear();
			sortKey = "digest";
			loadThreads(pageNumber++);
			break;
		case R.id.searchicon:
			startActivity(new Intent(getActivity(),
					SearchThreadActivity.class));
			break;
		case R.id.new_sortlabel:
			// Each time the area is shown, every class button gets a fresh listener; requestLayout
			// makes the list re-measure the header.
			if (tagsExpanded) {

				tagsExpanded = false;
				expandTagsTask.run();
				headerView.requestLayout();
				for (int i = 0; i < tagContainer.getChildCount(); i++) {
					Button button = (Button) tagContainer.getChildAt(i);
					button.setOnClickListener(new ClassButtonClickListener(this, button));
				}
			} else {
				collapseTagsTask.run();
				headerView.requestLayout();
				tagsExpanded = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Forum info is requested before any view exists. Its reply uses messageList and headerLayout,
	 * which onCreateView sets, so the reply must come after the view is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageOptions = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();

		// A background thread named "els.community" is started here.
		workerThread = new HandlerThread("els.community");
		workerThread.start();

		showProgress();
		fuid = getArguments().getString("fuid");
		loadForumInfo(fuid);

		// Listens on the activity for FOLLOW_CHANGE, which CancelFollowCallback also sends;
		// onDestroyView removes it.
		followReceiver = new FollowChangeReceiver(this, (byte) 0);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.selbelor.bhrw.FOLLOW_CHANGE");
		getActivity().registerReceiver(followReceiver, intentFilter);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only finds the views. pullListView gets its listeners in setupHeader, once the board is
	 * known.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		fuid = args.getString("fuid");
		rootView = inflater.inflate(R.layout.my_community_fragment, container,
				false);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
		headerImage = (ImageView) rootView.findViewById(R.id.header_image);
		headerTitle = (TextView) rootView.findViewById(R.id.header_title);
		messageList = (ListView) rootView.findViewById(R.id.messages_list);
		pullListView = (XListView) rootView.findViewById(R.id.xListView);
		messageList.setOnItemClickListener(this);
		return rootView;
	}

	/**
	 * Closes the dialog, drops the fragment's runnables and messages 1 to 3 from handler, and
	 * removes the follow receiver. Requests still in flight can reply later: ThreadListCallback
	 * stops when headerView is null, and the other callbacks check getActivity().
	 */
	@Override
	public void onDestroyView() {
		dismissProgress();
		refreshing = false;
		handler.removeCallbacks(hideTagsTask);
		handler.removeCallbacks(loadTagsTask);
		handler.removeMessages(1);
		handler.removeMessages(3);
		handler.removeMessages(2);
		getActivity().unregisterReceiver(followReceiver);
		super.onDestroyView();
	}

	/**
	 * One listener serves both lists, told apart by the id of the list.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		switch (arg0.getId()) {
		case R.id.xListView:
			Intent intent = new Intent(getActivity(), ShowThreadPageActivity.class);
			try {
				// The code treats the first two list positions as rows ahead of the threads, so
				// position 2 is thread 0. A lower position gives a negative index, and
				// getThreadJson's ArrayIndexOutOfBoundsException is caught, so the tap does
				// nothing.
				intent.putExtra("thread_id", threadAdapter.getThreadJson(index - 2).getIntValue("post_id"));
				intent.putExtra("weiba_id", threadAdapter.getThreadJson(index - 2).getIntValue("weiba_id"));
				intent.putExtra("top", threadAdapter.getThreadJson(index - 2).getIntValue("top"));
				intent.putExtra("digest", threadAdapter.getThreadJson(index - 2).getIntValue("digest"));
				intent.putExtra("reply_count", threadAdapter.getThreadJson(index - 2).getIntValue("reply_count"));
				startActivity(intent);
			} catch (ArrayIndexOutOfBoundsException e) {
				break;
			}
			break;
		case R.id.messages_list:
			// Opens the chosen board of the user in CommunityThread; a position past threadItems
			// shows an error toast instead.
			intent = new Intent(getActivity(), CommunityThread.class);
			Bundle b = new Bundle();
			b.putString("fuid", fuid);
			try {
				b.putSerializable("item",
						threadItems.get(index));
			} catch (IndexOutOfBoundsException e) {
				Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
				break;
			}
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the main looper by CommunityHandler; onDestroyView clears its callbacks and
	 * messages.
	 */
	Handler handler = new CommunityHandler(this);

	/**
	 * pageNumber moves forward before the reply; ThreadListCallback steps it back if that page
	 * fails.
	 */
	@Override
	public void onLoadMore() {
		loadThreads(pageNumber++);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCommunityFragment");
	}

	/**
	 * threadData is null only before setupHeader. After that, a refresh fetches only the threads
	 * newer than lastPostId and does not reload page 1.
	 */
	@Override
	public void onRefresh() {
		showProgress();
		if(threadData == null){
			pageNumber = 1;
			loadThreads(pageNumber++);
		}else{
			loadMoreThreads();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCommunityFragment");
	}

	/**
	 * The four tasks hold this fragment. Expand and collapse are run directly from onClick on the
	 * calling thread, not posted.
	 */
	Runnable hideTagsTask = new HideTagsTask(this);

	Runnable loadTagsTask = new LoadTagsTask(this);

	Runnable expandTagsTask = new ExpandTagsTask(this);

	Runnable collapseTagsTask = new CollapseTagsTask(this);


	/** Sent with the board's thread classes, for the screen that posts into the board. */
	public static final String ACTION_CLASS_ARRAY = "cn.selbelor.bhrw.CLASS_ARRAY";

	/**
	 * The user's boards. The first time, the board to show (the "item" argument, else the user's
	 * own board) is set up; later (after a follow change) only its follow state is renewed.
	 */
	static class ForumInfoCallback implements ResponseCallback {
		private final MyCommunityFragment fragment;

		ForumInfoCallback(MyCommunityFragment fragment, String fuid) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A non-OK status, a code other than 1, or a detached fragment ends here; the toast is
			// shown only while an activity is still attached.
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1 || fragment.getActivity() == null) {
				fragment.dismissProgress();
				if (fragment.getActivity() != null) {
					Toast.makeText(fragment.getActivity(), "社区信息加载失败", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// The user's boards are rebuilt from each reply.
			fragment.threadItems.clear();
			JSONArray boards = json.getJSONArray("data");
			for (int i = 0; i < boards.size(); i++) {
				fragment.threadItems.add(ForumItem.of(boards.getJSONObject(i)));
			}
			// Board choice: an existing forum wins, then the "item" argument, then the user's
			// first board. Example: no forum, no item, boards [A, B] picks A; no boards gives the
			// failure toast.
			ForumItem item = (ForumItem) fragment.getArguments().getSerializable("item");
			ForumItem board = fragment.forum != null ? fragment.forum : item != null ? item
					: fragment.threadItems.isEmpty() ? null : fragment.threadItems.get(0);
			if (board == null) {
				fragment.dismissProgress();
				Toast.makeText(fragment.getActivity(), "社区信息加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			int followStatus = 0;
			// The follow status comes from the user's own list. A board not in it gets 0, and if
			// several entries match, the last one wins.
			for (ForumItem mine : fragment.threadItems) {
				if (mine.weibaId == board.weibaId) {
					followStatus = mine.getFollowStatus();
				}
			}
			board.setFollowStatus(followStatus);
			// First reply: set the board, show the user's board list and header only when no
			// "item" was passed, then build the header. Later replies refresh the list and the
			// icon and close the dialog.
			if (fragment.forum == null) {
				fragment.forum = board;
				fragment.broadcastIntent = new Intent(ACTION_CLASS_ARRAY).putExtra("weiba_id", board.weibaId);
				fragment.messageList.setAdapter(new WeibaListAdapter(fragment.getActivity(), fragment.threadItems, fragment.fuid, 0));
				fragment.messageList.setVisibility(item == null ? View.VISIBLE : View.GONE);
				fragment.headerLayout.setVisibility(item == null ? View.VISIBLE : View.GONE);
				fragment.setupHeader();
			} else {
				((BaseAdapter) fragment.messageList.getAdapter()).notifyDataSetChanged();
				// The icon is redrawn only while it is shown, which setupHeader allows only for a
				// logged-in user.
				if (fragment.followIcon.getVisibility() == View.VISIBLE) {
					fragment.followIcon.setBackgroundResource(followStatus == 1 ? R.drawable.follow_icon_on : R.drawable.follow_icon_off);
				}
				fragment.dismissProgress();
			}
		}
	}

	/** A page of threads: page 1 starts the list again (and the top threads above it). */
	static class ThreadListCallback implements ResponseCallback {
		private final MyCommunityFragment fragment;
		private final int page;

		ThreadListCallback(MyCommunityFragment fragment, int page) {
			this.fragment = fragment;
			this.page = page;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// headerView is null before setupHeader; a reply then is ignored without touching
			// loadState or the dialog.
			if (fragment.headerView == null) {
				return;
			}
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1) {
				JSONArray rows = json.getJSONArray("data");
				// A page 1 reply restarts both lists, so a filter or a reset always starts from
				// empty.
				if (page == 1) {
					fragment.threadData.clear();
					fragment.digestData.clear();
				}
				for (int i = 0; i < rows.size(); i++) {
					JSONObject row = rows.getJSONObject(i);
					// lastPostId keeps the highest post_id, whatever order the rows arrive in.
					fragment.lastPostId = Math.max(fragment.lastPostId, row.getIntValue("post_id"));
					// Top rows from page 1 are copied to digestData and also stay in threadData
					// through the addAll below.
					if (page == 1 && row.getIntValue("top") == 1) {
						fragment.digestData.add(row);
					}
				}
				fragment.threadData.addAll(rows);
				fragment.threadAdapter.setData(fragment.threadData);
				fragment.forumAdapter.notifyDataSetChanged();
				// digestData may have changed, so the top list is measured again to show all of
				// its rows.
				setListViewHeightBasedOnChildren(fragment.threadList);
				// Load-more stays on while pages remain. Example: page 2 of pagenum 3 leaves it
				// on, and page 3 turns it off.
				fragment.pullListView.setPullLoadEnable(page < json.getIntValue("pagenum"));
			} else {
				// Steps back only if no later request moved pageNumber on. Example: page 3 failed
				// with pageNumber at 4, so it becomes 3; after a filter reset to 2 it is left
				// alone.
				if (fragment.pageNumber == page + 1) {
					fragment.pageNumber = page;
				}
				Toast.makeText(fragment.getActivity(), "帖子加载失败", Toast.LENGTH_SHORT).show();
			}
			// Runs after a good or a failed reply, so the spinner and the dialog always stop.
			loadState = 1;
			fragment.pullListView.stopLoadMore();
			fragment.dismissProgress();
		}
	}

	/** The threads posted since the newest one shown go on top. */
	static class RefreshCallback implements ResponseCallback {
		private final MyCommunityFragment fragment;

		RefreshCallback(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1) {
				JSONArray rows = json.getJSONArray("data");
				for (int i = 0; i < rows.size(); i++) {
					fragment.lastPostId = Math.max(fragment.lastPostId, rows.getJSONObject(i).getIntValue("post_id"));
				}
				// The newer threads go in front of the rows already shown. A failed reply changes
				// nothing but still stops the refresh spinner.
				fragment.threadData.addAll(0, rows);
				fragment.threadAdapter.setData(fragment.threadData);
			}
			fragment.pullListView.stopRefresh();
			fragment.dismissProgress();
		}
	}

	/** The board's tag groups: a row each, and all the tags in the grid. */
	static class TagsCallback implements ResponseCallback {
		private final MyCommunityFragment fragment;

		TagsCallback(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1 || fragment.getActivity() == null) {
				return;
			}
			JSONArray groups = json.getJSONArray("data");
			// Each group gets its own row, and its tags are appended to tagsCache in the same
			// order, which the grid and GridItemClickListener rely on.
			for (int i = 0; i < groups.size(); i++) {
				fragment.addTagGroup(groups.getJSONObject(i));
				fragment.tagsCache.addAll(groups.getJSONObject(i).getJSONArray("tags"));
			}
			fragment.gridAdapter.notifyDataSetChanged();
		}
	}

	/** The follow of the board is cancelled: everyone listening is told. */
	static class CancelFollowCallback implements ResponseCallback {
		private final MyCommunityFragment fragment;

		CancelFollowCallback(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// The dialog is closed before the detach check, so it never stays open.
			fragment.dismissProgress();
			if (fragment.getActivity() == null) {
				return;
			}
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				Toast.makeText(fragment.getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
				return;
			}
			fragment.forum.setFollowStatus(0);
			fragment.followIcon.setBackgroundResource(R.drawable.follow_icon_off);
			// The fragment's own FollowChangeReceiver is registered for this action, so it is told
			// too.
			fragment.getActivity().sendBroadcast(new Intent("cn.selbelor.bhrw.FOLLOW_CHANGE"));
			Toast.makeText(fragment.getActivity(), "已取消关注", Toast.LENGTH_SHORT).show();
		}
	}

	/** Bound to the main thread, for the fragment's own timed work. */
	static class CommunityHandler extends Handler {
		/**
		 * The fragment is not kept; only the main looper is used.
		 */
		CommunityHandler(MyCommunityFragment fragment) {
			super(Looper.getMainLooper());
		}
	}

	/** Asks for the board's thread classes; tagLoader gets them. */
	static class LoadTagsTask implements Runnable {
		private final MyCommunityFragment fragment;

		LoadTagsTask(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Started from a plain Thread in setupHeader; the reply goes to tagLoader, which must
		 * already be set.
		 */
		public void run() {
			ApiClient.getInstance().getThreadClasses(fragment.weibaId, fragment.tagLoader);
		}
	}

	/** The board's thread classes: cached, sent as "class_array", and a button each. */
	static class TagLoader implements ResponseCallback {
		private final MyCommunityFragment fragment;

		TagLoader(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1 || fragment.getActivity() == null) {
				return;
			}
			// Each good reply replaces the list and the map. A repeated name appears twice in the
			// list, but the map keeps the last id for it.
			fragment.classNames = new ArrayList<String>();
			fragment.classIdMap = new HashMap<String, Integer>();
			JSONArray classes = json.getJSONArray("data");
			for (int i = 0; i < classes.size(); i++) {
				String name = classes.getJSONObject(i).getString("name");
				fragment.classNames.add(name);
				fragment.classIdMap.put(name, classes.getJSONObject(i).getIntValue("id"));
				Button button = new Button(fragment.getActivity());
				button.setText(name);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 0, 0, 0);
				button.setBackgroundResource(R.drawable.class_button_bg);
				fragment.tagContainer.addView(button, params);
			}
			// These keys match the reads in setupHeader, so the next setup of this board skips the
			// request.
			fragment.pageCache.put(fragment.forum.id, fragment.classNames);
			fragment.pageCache.put(fragment.forum.id + "map", fragment.classIdMap);
			// The extra replaces any earlier "class_array" on the shared intent before it is sent.
			fragment.broadcastIntent.putStringArrayListExtra("class_array", fragment.classNames);
			fragment.getActivity().sendBroadcast(fragment.broadcastIntent);
		}
	}

	/** Shows the tags and the class buttons. */
	static class ExpandTagsTask implements Runnable {
		final MyCommunityFragment fragment;

		ExpandTagsTask(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		public void run() {
			show(View.VISIBLE);
		}

		/**
		 * The tag rows, the tag grid area and the class strip always change together.
		 */
		final void show(int visibility) {
			fragment.tagsLayout.setVisibility(visibility);
			fragment.boardLayout.setVisibility(visibility);
			fragment.tagScroll.setVisibility(visibility);
		}
	}

	/** Hides the tags and the class buttons. */
	static class CollapseTagsTask extends ExpandTagsTask {
		CollapseTagsTask(MyCommunityFragment fragment) {
			super(fragment);
		}

		@Override
		public void run() {
			show(View.GONE);
		}
	}

	/**
	 * Inherits CollapseTagsTask's run, so it hides the same three views.
	 */
	static class HideTagsTask extends CollapseTagsTask {
		HideTagsTask(MyCommunityFragment fragment) {
			super(fragment);
		}
	}

	/** Only the threads of one class. */
	static class ClassButtonClickListener implements View.OnClickListener {
		private final MyCommunityFragment fragment;
		private final Button button;

		ClassButtonClickListener(MyCommunityFragment fragment, Button button) {
			this.fragment = fragment;
			this.button = button;
		}

		public void onClick(View v) {
			// Only the tapped button ends up selected.
			for (int i = 0; i < fragment.tagContainer.getChildCount(); i++) {
				fragment.tagContainer.getChildAt(i).setSelected(fragment.tagContainer.getChildAt(i) == button);
			}
			// The button text must be a key of classIdMap; an unknown name yields null, and
			// unboxing it throws NullPointerException.
			fragment.scrollState = fragment.classIdMap.get(button.getText().toString());
			fragment.titleView.setText(button.getText());
			fragment.pageNumber = 1;
			fragment.threadData.clear();
			fragment.loadThreads(fragment.pageNumber++);
		}
	}

	/** Only the threads of one tag. */
	static class TagClickListener implements View.OnClickListener {
		private final MyCommunityFragment fragment;
		private final JSONObject tag;

		/**
		 * The button is not kept; only the tag's JSON is needed to filter.
		 */
		TagClickListener(MyCommunityFragment fragment, JSONObject tag, Button button) {
			this.fragment = fragment;
			this.tag = tag;
		}

		public void onClick(View v) {
			filter(fragment, tag);
		}

		/**
		 * Shared by the tag buttons and the grid. The class id already chosen is still sent with
		 * the tag filter.
		 */
		static void filter(MyCommunityFragment fragment, JSONObject tag) {
			fragment.sortKey = "tag";
			fragment.orderBy = tag.getString("tags_id");
			fragment.titleView.setText(tag.getString("tags_name"));
			fragment.pageNumber = 1;
			fragment.threadData.clear();
			fragment.loadThreads(fragment.pageNumber++);
		}
	}

	/** A tag of the grid filters like its button. */
	static class GridItemClickListener implements OnItemClickListener {
		private final MyCommunityFragment fragment;

		GridItemClickListener(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * The position indexes tagsCache directly, since the grid shows it in order.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TagClickListener.filter(fragment, fragment.tagsCache.getJSONObject(position));
		}
	}

	/** The grid of all the board's tags. */
	static class TagGridAdapter extends BaseAdapter {
		private final MyCommunityFragment fragment;

		TagGridAdapter(MyCommunityFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		public int getCount() {
			return fragment.tagsCache.size();
		}

		public Object getItem(int position) {
			return fragment.tagsCache.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new TextView is made on each call and convertView is not reused; the padding is in raw
		 * pixels.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = new TextView(fragment.getActivity());
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 10, 0, 10);
			cell.setText(fragment.tagsCache.getJSONObject(position).getString("tags_name"));
			return cell;
		}
	}

	/** The top threads, above the list. */
	static class ForumListAdapter extends BaseAdapter {
		private final MyCommunityFragment fragment;

		ForumListAdapter(MyCommunityFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Null-safe, so the top list can be measured before digestData exists.
		 */
		public int getCount() {
			return fragment.digestData == null ? 0 : fragment.digestData.size();
		}

		public Object getItem(int position) {
			return fragment.digestData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = new TextView(fragment.getActivity());
			row.setPadding(10, 10, 10, 10);
			// Each top thread shows as "[置顶] " plus its title.
			row.setText("[置顶] " + fragment.digestData.getJSONObject(position).getString("title"));
			return row;
		}
	}

	static class ForumListItemClickListener implements OnItemClickListener {
		private final MyCommunityFragment fragment;

		ForumListItemClickListener(MyCommunityFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		/**
		 * Sends the same extras as a tap in the main thread list.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JSONObject thread = fragment.digestData.getJSONObject(position);
			fragment.startActivity(new Intent(fragment.getActivity(), ShowThreadPageActivity.class)
					.putExtra("thread_id", thread.getIntValue("post_id"))
					.putExtra("weiba_id", thread.getIntValue("weiba_id"))
					.putExtra("top", thread.getIntValue("top"))
					.putExtra("digest", thread.getIntValue("digest"))
					.putExtra("reply_count", thread.getIntValue("reply_count")));
		}
	}

	/** The board's threads: title with its marks, author, time and reply count. */
	static class ThreadListAdapter extends BaseAdapter {
		private final Context context;
		private final int rowLayout;
		private JSONArray threads;

		ThreadListAdapter(Context context, JSONArray threads, int rowLayout) {
			this.context = context;
			this.threads = threads;
			this.rowLayout = rowLayout;
		}

		/**
		 * Replaces the array reference and redraws; callers pass the fragment's threadData each
		 * time.
		 */
		void setData(JSONArray threads) {
			this.threads = threads;
			notifyDataSetChanged();
		}

		/** The thread of a row; a position outside the threads throws ArrayIndexOutOfBoundsException. */
		JSONObject getThreadJson(int position) {
			// A position outside 0..size-1, or no data at all, throws
			// ArrayIndexOutOfBoundsException, which onItemClick catches.
			if (threads == null || position < 0 || position >= threads.size()) {
				throw new ArrayIndexOutOfBoundsException(position);
			}
			return threads.getJSONObject(position);
		}

		public int getCount() {
			return threads == null ? 0 : threads.size();
		}

		public Object getItem(int position) {
			return getThreadJson(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row is inflated anew. Marks go before the title: top=1 and digest=1 with title "X"
		 * gives "[置顶][精华]X". post_time is in seconds and is scaled by 1000 to milliseconds.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
			JSONObject thread = getThreadJson(position);
			((TextView) row.findViewById(R.id.thread_title)).setText((thread.getIntValue("top") == 1 ? "[置顶]" : "")
					+ (thread.getIntValue("digest") == 1 ? "[精华]" : "") + thread.getString("title"));
			((TextView) row.findViewById(R.id.thread_user)).setText(thread.getString("uname"));
			((TextView) row.findViewById(R.id.thread_time)).setText(TimeFormatter.format(thread.getLongValue("post_time") * 1000L));
			((TextView) row.findViewById(R.id.thread_reply_count)).setText("回复 " + thread.getIntValue("reply_count"));
			return row;
		}
	}

	static class ThreadCache {
	}

	/** The board's most active members, by their number of threads. */
	public static class MasterOrderActivity extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final ListView list = new ListView(this);
			setContentView(list);
			setCenterTitle(R.string.master_order_title);
			enableBackButton();
			// A missing weiba_id extra sends 0.
			ApiClient.getInstance().getMasters(getIntent().getIntExtra("weiba_id", 0), new ResponseCallback() {
				public void execute(int status, String body, List<Cookie> cookies) {
					JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
					ArrayList<String> rows = new ArrayList<String>();
					if (json != null && json.getIntValue("code") == 1) {
						JSONArray masters = json.getJSONArray("data");
						// A row per member in server order, such as "1. name  发帖 12"; a failed
						// reply leaves the list empty.
						for (int i = 0; i < masters.size(); i++) {
							rows.add((i + 1) + ". " + masters.getJSONObject(i).getString("uname") + "  发帖 "
									+ masters.getJSONObject(i).getIntValue("count"));
						}
					}
					list.setAdapter(new ArrayAdapter<String>(MasterOrderActivity.this,
							android.R.layout.simple_list_item_1, rows));
				}
			});
		}
	}
}
