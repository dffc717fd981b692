package cn.selbelor.bhrw.community;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.CacheManager;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.DpUtil;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.MyGridView;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.umeng.b.g_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one board: a list header with the board's info, tag groups and class buttons, above a
 * paged thread list in pullListView. A second list (messageList) opens items from threadItems.
 */
public class MyCommunityFragment extends Fragment implements OnClickListener,
		OnItemClickListener, XListViewListener {
	/**
	 * Static, so it is shared by every instance of this fragment. loadThreads sets it to 0 each
	 * time a thread request goes out.
	 */
	static int loadState = -1;
	CacheManager pageCache;
	ListView threadList;
	HorizontalScrollView tagScroll;
	LinearLayout tagContainer;
	TextView titleView;
	RelativeLayout actionLayout;
	private MyProgressDialog progressDialog;
	int lastPostId;
	private View rootView;
	Intent broadcastIntent;
	LinearLayout headerLayout;
	TextView headerTitle;
	ImageView headerImage;
	TagLoader tagLoader;
	private HandlerThread workerThread;
	f_2 imageLoader;
	d_2 imageOptions;
	com.a.a.b_2 threadsBuffer;
	LinearLayout tagsLayout;
	LinearLayout boardLayout;
	MyGridView gridView;
	TagGridAdapter gridAdapter;
	ForumListAdapter forumAdapter;
	int currentPage;
	com.a.a.b_2 dataList;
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
	int weibaId = 0;
	int pageNumber = 1;
	XListView pullListView;
	private Intent masterOrderIntent;
	TextView postCountText;
	TextView followCountText;

	com.a.a.b_2 threadData = null;
	com.a.a.b_2 digestData = null;
	ArrayList<String> classNames = null;
	HashMap<String, Integer> classIdMap = null;

	ThreadListAdapter threadAdapter = null;

	int scrollState = 0;
	View headerView = null;
	boolean tagsExpanded = true;

	ArrayList<ForumItem> threadItems = new ArrayList<ForumItem>();

	ThreadCache threadCache = null;

	String sortKey = "";

	int scrollOffset;

	private FollowChangeReceiver followReceiver = null;
	
	Boolean refreshing = true;

	com.a.a.b_2 tagsCache = null;
	String orderBy = null;

	public static MyCommunityFragment newInstance(String param1, String param2) {
		MyCommunityFragment fragment = new MyCommunityFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", null);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets the list's height to fit all rows, so a list placed inside a scrolling parent shows
	 * every row. For example, 3 rows of 100px with a 2px divider give 300 + 2 * 2 = 304px. With no
	 * adapter the list is left untouched.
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
			// A measure spec of 0 means UNSPECIFIED with size 0, so each row reports its natural
			// size and is not clipped to the list.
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

	private void loadForumInfo(String fuid) {
		ApiClient.getInstance().getForumInfo(fuid, new ForumInfoCallback(this, fuid));
	}

	/**
	 * The dialog is created lazily and reused while it is showing. dismissProgress drops it, so
	 * the next call builds a new one on the current activity.
	 */
	final void showProgress() {
		if (progressDialog == null)
			progressDialog = MyProgressDialog
					.createDialog(getActivity());
		progressDialog.show();
	}

	/**
	 * Callers pass pageNumber++, which requests the current page and leaves the counter on the
	 * next one. sortKey and orderBy go with every page, so a chosen filter stays in place while
	 * paging.
	 */
	final void loadThreads(int page) {
		loadState = 0;
		ApiClient.getInstance().getThreadList(weibaId, page, scrollState, sortKey,
				orderBy, new ThreadListCallback(this, page));
	}

	/**
	 * Can be called when no dialog exists. Clearing the reference forces showProgress to create a
	 * fresh dialog.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
				progressDialog.dismiss();
		}
		progressDialog = null;
	}

	// 初始化列表头部：版块信息、标签、分类及帖子列表
	final void setupHeader() {
		pullListView.setPullRefreshEnable(false);
		pullListView.setPullLoadEnable(true);
		pullListView.setXListViewListener(this);
		pullListView.setOnItemClickListener(this);
		// The header is inflated and added only once, so running this again does not stack
		// headers. Because of this extra header row, onItemClick subtracts 2 from the row index.
		if (headerView == null) {
			headerView = LayoutInflater.from(getActivity()).inflate(2130903179, null);
			pullListView.addHeaderView(headerView, null, false);
		}
		threadAdapter = new ThreadListAdapter(getActivity(), threadData, 2130903303);
		pullListView.setAdapter(threadAdapter);
		tagsLayout = (LinearLayout) headerView.findViewById(2131100196);
		boardLayout = (LinearLayout) headerView.findViewById(2131100205);
		gridView = (MyGridView) headerView.findViewById(2131100206);
		tagsCache = new com.a.a.b_2();
		gridAdapter = new TagGridAdapter(this, (byte) 0);
		gridView.setAdapter(gridAdapter);
		avatarView = (ImageView) headerView.findViewById(2131099999);
		nameView = (TextView) headerView.findViewById(2131100000);
		postCountText = (TextView) headerView.findViewById(2131100001);
		followCountText = (TextView) headerView.findViewById(2131100002);
		followIcon = (ImageView) headerView.findViewById(R.id.followicon);
		masterLayout = (LinearLayout) headerView.findViewById(R.id.mastericon);
		digestLayout = (LinearLayout) headerView.findViewById(R.id.digesticon);
		searchLayout = (LinearLayout) headerView.findViewById(R.id.searchicon);
		topLayout = (LinearLayout) headerView.findViewById(R.id.new_sortlabel);
		tagScroll = (HorizontalScrollView) headerView.findViewById(2131100203);
		tagContainer = (LinearLayout) tagScroll.getChildAt(0);
		titleView = (TextView) headerView.findViewById(2131100201);
		actionLayout = (RelativeLayout) headerView.findViewById(2131100202);
		// weibaId has to be set before any load below, since every request and click handler reads
		// it.
		weibaId = forum.weibaId;
		pageCache = CacheManager.get(getActivity());
		// Class names are cached per forum id, and the id map is cached under id + "map". On a
		// cache hit, the buttons are built at once and the names are broadcast as "class_array".
		// On a miss, loadTagsTask fetches them on a separate thread.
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
				// These margins are raw pixels, not dp.
				params.setMargins(5, 0, 0, 0);
				button.setBackgroundResource(2130837635);
				tagContainer.addView(button, params);
			}
		} else {
			tagLoader = new TagLoader(this);
			new Thread(loadTagsTask).start();
		}
		threadList = (ListView) headerView.findViewById(2131100207);
		forumAdapter = new ForumListAdapter(this);
		threadList.setAdapter(forumAdapter);
		threadList.setOnItemClickListener(new ForumListItemClickListener(this, (byte) 0));
		nameView.setText(forum.getName());
		postCountText.setText("" + forum.getPostCount());
		followCountText.setText("" + forum.getFollowCount());
		// The follow icon is only shown and clickable for a logged-in user. A follow status of 1
		// picks one drawable; any other value picks the other.
		if (ApiClient.getInstance().isLogin()) {
			followIcon.setVisibility(View.VISIBLE);
			if (forum.getFollowStatus() == 1) {
				followIcon.setBackgroundResource(2130837706);
			} else {
				followIcon.setBackgroundResource(2130837705);
			}
			followIcon.setOnClickListener(this);
		}
		imageLoader.a(forum.getAvatarUrl(), avatarView, imageOptions);
		masterLayout.setOnClickListener(this);
		digestLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		gridView.setOnItemClickListener(new GridItemClickListener(this));
		digestData = new com.a.a.b_2();
		threadData = new com.a.a.b_2();
		// With pageNumber at its initial 1, this requests page 1 and leaves 2 for onLoadMore.
		loadThreads(pageNumber++);
		ApiClient.getInstance().getBoardTags(weibaId, new TagsCallback(this));
	}

	/**
	 * Asks refreshThreads for posts relative to lastPostId, instead of a page number. onRefresh
	 * uses it once threadData exists.
	 */
	public final void loadMoreThreads() {
		ApiClient.getInstance().refreshThreads(weibaId, (long) lastPostId,
				(ResponseCallback) new RefreshCallback(this));
	}

	/**
	 * Adds one row per tag group: a "type:" label, then a horizontally scrolling strip with one
	 * button per entry in the group's "tags" array.
	 */
	public final void addTagGroup(com.a.a.e tagGroup) {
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
		// The "其他" group gets a spaced-out label. Every other type is shown as it is, with a colon
		// added.
		if ("其他".equals(tagGroup.i("type"))) {
			typeName.setText("其    他:");
		} else {
			typeName.setText(tagGroup.i("type") + ":");
		}
		typeName.setTextColor(getResources().getColor(R.color.btn_normal));

		parent.addView(scrollable);
		layout.addView(typeName);
		layout.addView(parent);
		// The row's children cannot take focus, so the buttons do not pull focus away from the
		// list that holds this header.
		layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tagsLayout.addView(layout);

		// The scroll view carries the group's type as its tag.
		parent.setTag(tagGroup.i("type"));

		com.a.a.b_2 tags = tagGroup.d("tags");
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
			final com.a.a.e tagit = tags.a(i);
			tagButton.setText(tagit.i("tags_name"));
			scrollable.addView(tagButton);
			tagButton.setOnClickListener(new TagClickListener(this, tagit, tagButton));
		}
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// A click only does something when the status is 1, and then it cancels the follow.
		// Exceptions from starting the request are only printed.
		case R.id.followicon:
			if (forum.getFollowStatus() == 1) {
				showProgress();
				try {
					ApiClient.getInstance().cancelFollow(forum.getWeibaId(),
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
			// Starts over at page 1 with the old rows cleared. The "digest" sortKey is then sent
			// with every later page until it changes.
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
			// When tagsExpanded is true, a click runs expandTagsTask and clears the flag. The next
			// click runs collapseTagsTask and sets it back. Class button listeners are only
			// attached, and replaced, on the expandTagsTask path.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		imageOptions = ConfigHolder.getDisplayOptions();
		imageLoader = f_2.a();

		workerThread = new HandlerThread("els.community");
		workerThread.start();

		showProgress();
		loadForumInfo(fuid);

		// Registered on the activity here. The matching unregister is in onDestroyView.
		followReceiver = new FollowChangeReceiver(this, (byte) 0);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.selbelor.bhrw.FOLLOW_CHANGE");
		getActivity().registerReceiver(followReceiver, intentFilter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// fuid is read from the "fuid" argument.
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

	@Override
	public void onDestroyView() {
		// Pending runnables and messages 1, 2 and 3 are removed so nothing queued runs against
		// views that are being torn down. refreshing is cleared for the same reason.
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

	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		switch (arg0.getId()) {
		// The tapped position counts two header rows ahead of the first thread, hence index - 2.
		// An out-of-range index (a header or footer row) is ignored.
		case R.id.xListView:
			Intent intent = new Intent(getActivity(), ShowThreadPageActivity.class);
			try {
				intent.putExtra("thread_id", threadAdapter.getThreadJson(index - 2).f("post_id"));
				intent.putExtra("weiba_id", threadAdapter.getThreadJson(index - 2).f("weiba_id"));
				intent.putExtra("top", threadAdapter.getThreadJson(index - 2).f("top"));
				intent.putExtra("digest", threadAdapter.getThreadJson(index - 2).f("digest"));
				intent.putExtra("reply_count", threadAdapter.getThreadJson(index - 2).f("reply_count"));
				startActivity(intent);
			} catch (ArrayIndexOutOfBoundsException e) {
				break;
			}
			break;
		// This list indexes threadItems directly. An out-of-range position shows a toast and opens
		// nothing.
		case R.id.messages_list:
			intent = new Intent(getActivity(), CommunityThread.class);
			Bundle b = new Bundle();
			b.putString("fuid", fuid);
			try {
				b.putSerializable("item",
						threadItems.get(index));
			} catch (IndexOutOfBoundsException e) {
				Toast.makeText(getActivity(), "未知错误", 0).show();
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
	 * Created with the instance and bound to it. onDestroyView drops messages 1 to 3 from it.
	 */
	Handler handler = new CommunityHandler(this);

	@Override
	public void onLoadMore() {
		// Requests the current page and advances the counter for the next call.
		loadThreads(pageNumber++);
	}

	@Override
	public void onPause() {
		super.onPause();
		g_2.b("MyCommunityFragment");
	}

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
		g_2.a("MyCommunityFragment");
	}

	/**
	 * Each task is a field so that removeCallbacks in onDestroyView gets the same instance that
	 * was posted.
	 */
	Runnable hideTagsTask = new HideTagsTask(this);

	Runnable loadTagsTask = new LoadTagsTask(this);

	Runnable expandTagsTask = new ExpandTagsTask(this);

	Runnable collapseTagsTask = new CollapseTagsTask(this);

}
