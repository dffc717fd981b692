package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.b.g_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one thread's posts with a reply input, an emoji panel, an image attachment and share and
 * more menus. It also serves as the XListView load and refresh listener.
 */
public class ShowThreadPageActivity extends Activity implements View.OnClickListener, XListViewListener {

	
	private static final String TAG = ShowThreadPageActivity.class.getSimpleName();

	/**
	 * 回复ID
	 */
	public static int replyId = 0;
	/**
	 * 进度条
	 */
	private MyProgressDialog progressDialog = null;
	/**
	 * 上下文
	 */
	Context activityContext;
	/**
	 * 标题控件
	 */
	private TextView titleView;
	/**
	 * 返回键
	 */
	private ImageView backButton;
	/**
	 * 分享键
	 */
	private ImageView shareButton;
	/**
	 * 更多
	 */
	ImageView moreButton;
	/**
	 * 弹出的menu窗口
	 */
	PopupWindow menuPopup;
	/**
	 * 视图
	 */
	private View menuView;

	/**
	 * menu列表
	 */
	private ListView menuList;
	/**
	 * menu适配器
	 */
	PopupMenuAdapter menuAdapter;
	/**
	 * 输入框
	 */
	EditText replyInput;
	/**
	 * 底部面板
	 */
	View bottomPanel;
	/**
	 * 表情选择面板
	 */
	private EmojiPopup panelHelper;
	/**
	 * 图片按钮
	 */
	ImageButton attachButton;
	/**
	 * 表情面板是否显示
	 */
	boolean panelVisible;

	/**
	 * 关注按钮
	 */
	Button followButton;
	/**
	 * 回复按钮
	 */
	private Button replyButton;
	/**
	 * 回复数量
	 */
	private int replyCount;
	/**
	 * 帖子列表
	 */
	XListView threadListView;
	/**
	 * 数据处理
	 */
	com.a.a.b_2 replyParser = new com.a.a.b_2();

	int pageCounter;

	private int loadingFlag = 0;
	/**
	 * 帖子数据
	 */
	com.a.a.b_2 dataList = null;
	/**
	 * 适配器
	 */
	ThreadAdapter threadAdapter;
	/**
	 * 缓存地址
	 */
	Uri imageUri = null;
	/**
	 * 微吧id
	 */
	int weibaId;
	/**
	 * 帖子id
	 */
	int threadId;
	/**
	 * 回复布局
	 */
	private LinearLayout toolbarLayout, inputLayout;
	/**
	 * 分页
	 */
	int pageNumber;
	/**
	 * 收藏
	 */
	int favoriteState;

	/**
	 * 项
	 */
	ArrayList<PopupMenuItem> menuItems = null;
	/**
	 * 图片文件
	 */
	File imageFile;
	/**
	 * 保存中间内容
	 */
	private String replyContent;
	/**
	 * 最新回复
	 */
	int lastReplyId;

	int loadState = 0;//标示是翻页请求，还是下拉刷新请求。默认为翻页请求：0,下拉刷新：1；

	/**
	 * 设置回复ID
	 * 
	 * @param replyId
	 */
	public static void setReplyId(int replyId) {
		// replyId is static, so the value set here is seen by every instance of this page. The
		// reply button resets it to 0, and sendReply sends whatever value it holds at that moment.
		ShowThreadPageActivity.replyId = replyId;
	}

	/**
	 * 加载帖子
	 * 
	 * @param weibaId
	 * @param threadId
	 * @param pageNumber
	 * @param lastReplyId
	 */
	final void loadPosts(int weibaId, int threadId, int pageNumber, int lastReplyId) {
		// LoadPostsCallback holds this activity and handles the result.
		ApiClient.getInstance().getThreadPosts(weibaId, threadId, pageNumber, lastReplyId, new LoadPostsCallback(this));
	}

	/**
	 * 从第0页重新加载帖子，忽略传入的页码
	 */
	static void reloadPosts(ShowThreadPageActivity activity, int weibaId, int threadId, int pageNumber,
			int lastReplyId) {
		activity.loadPosts(weibaId, threadId, 0, lastReplyId);
	}

	/**
	 * 清除附件图片
	 */
	static void clearImageFile(ShowThreadPageActivity activity, File file) {
		// The file argument is ignored and imageFile is always cleared. With imageFile null,
		// submitReply sends the reply without an upload.
		activity.imageFile = null;
	}

	/**
	 * 标记表情面板为隐藏
	 */
	static void resetPanelVisible(ShowThreadPageActivity activity, boolean visible) {
		// The argument is ignored and the flag always becomes false. bottomPanel's visibility is
		// not changed here.
		activity.panelVisible = false;
	}

	com.a.a.b_2 pendingData = new com.a.a.b_2();

	/**
	 * 拍照获取
	 */
	final void openCamera() {

		// The name has one-second resolution, so two captures in the same second write to the same
		// file.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String filename = AppDirectory.getImageDir() + f.format(new Date()) + ".png";
		// The URI is kept in a field because the camera writes to EXTRA_OUTPUT. onActivityResult
		// reads the path from this field, not from the returned intent.
		imageUri = Uri.fromFile(new File(filename));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 1);
	}

	/**
	 * 从相册获取
	 */
	final void pickImage() {
		// Request code 2 matches the gallery branch in onActivityResult, which reads the chosen
		// image from intent.getData().
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}

	/**
	 * 显示进度条
	 */
	final void showProgress() {
		// The dialog is created lazily. dismissProgress nulls it, so the next show builds a fresh
		// one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	final void dismissProgress() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 回复操作
	 * 
	 */
	public final void submitReply() {

		// If not logged in, the login screen opens and any progress dialog the caller showed is
		// dismissed, so nothing is sent.
		if(!ApiClient.getInstance().isLoggedIn()){
			startActivity(new Intent(ShowThreadPageActivity.this,LoginActivity.class));
			dismissProgress();
		}else{
			if (replyInput.length() == 0) {
				Toast.makeText(activityContext, "回帖内容不能为空", 0).show();
				replyInput.requestFocus();
				dismissProgress();
			}else{
				replyContent = replyInput.getText().toString();
			
				// Emoji conversion runs only when both brackets appear somewhere in the text;
				// their order and pairing are not checked.
				if (replyContent.contains("[") && replyContent.contains("]")) {
					replyContent = ParseEmojiMsgUtil.convertToMsg(replyInput.getText(), activityContext);
					replyContent = EmojiMessageConverter.getInstance(activityContext).convert(replyContent);
				}

				// sendReply reads replyContent, so it must be set before either sendReply or the
				// upload starts. Without an image the reply gets an empty suffix.
				if (imageFile == null) {
					sendReply("");
				}else{
					File image = imageFile;
					ApiClient.getInstance().uploadImage(image, new UploadImageCallback(this));
				}
			}
		}
		
	}

	/*
	 * 隐藏软键盘
	 */
	public final void hideInputMethod(Context context) {
		// getCurrentFocus() can be null and the cast can fail. Any exception is logged and the
		// keyboard is left as it is.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "hideInputManager Catch error,skip it!",e);
		}

	}

	/**
	 * 发送回复
	 * 
	 * @param url
	 */
	public final void sendReply(String url) {
		// The body is replyContent followed directly by url, with no separator.
		ApiClient.getInstance().replyThread(threadId, replyContent + url, replyId, new SendReplyCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled. A cancelled capture or pick leaves imageFile unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())) {
					Bitmap bitmap = ImageUtils.decodeBitmap(imageUri.getPath());
					attachButton.setImageBitmap(bitmap);
					imageFile = new File(imageUri.getPath());
					// The decoded bitmap is saved back over the captured file.
					ImageUtils.saveBitmap(bitmap, imageFile, 40);
				}
			} else if (requestCode == 2) {
				if (intent != null) {
					Uri selectedImage = intent.getData();
					if (selectedImage != null) {
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// The cursor comes from managedQuery, so the activity manages its
						// lifecycle.
						Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
						if (cursor != null) {
							int columnIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							imagePath = cursor.getString(columnIdx);
							Bitmap bitmap = ImageUtils.decodeBitmap(imagePath);
							attachButton.setImageBitmap(bitmap);

							SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
							// A gallery image is copied to a new timestamped file under external
							// storage, so the original is never written.
							imageFile = new File(Environment.getExternalStorageDirectory() + "/elscare/"
									+ f.format(new Date()) + ".png");
							try {
							ImageUtils.saveBitmap(bitmap, imageFile, 40);
							} catch (NullPointerException ex) {
								Toast.makeText(getApplicationContext(), "此图片无法调用，请检查图片", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes the emoji panel; only a second one finishes the activity.
		if (panelVisible) {
			panelVisible = false;
			bottomPanel.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_pic:
			pickImage();
			break;

		case R.id.btn_take_pic:
			openCamera();
			break;
		case R.id.toolbar_face_btn:
			// The emoji popup is created once and reused. The keyboard is hidden before the panel
			// is toggled, so both are never up together.
			if (panelHelper == null) {
				panelHelper = new EmojiPopup(activityContext, bottomPanel);
				panelHelper.setEmojiSelectListener(shareListener);
			}
			hideInputMethod(activityContext);
			if (panelVisible) {
				panelVisible = false;
				bottomPanel.setVisibility(View.GONE);
			} else {
				panelVisible = true;
				bottomPanel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.forum_item_back_btn:
			finish();
			break;
		case R.id.forum_item_share_btn: 
			// Sharing without login only shows a toast, whereas follow and reply open the login
			// screen.
			if (!ApiClient.getInstance().isLoggedIn()) {
					Toast.makeText(activityContext, "抱歉，您还未登录，请先登录！", Toast.LENGTH_SHORT).show();
			}else{
			ShareSDK.initSDK(this);
			 OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));    
			// 标题
			oks.setTitle(getString(R.string.share_title));  
			// 标题链接
			oks.setTitleUrl(ApiClient.getInstance().getThreadUrl(threadId));  
			// 分享文本
			oks.setText("标题："+threadTitle+"   链接: http://link.example/app");
			oks.setImageUrl("http://img.example/data/ad/2wm.png");
			// 链接
			oks.setUrl(ApiClient.getInstance().getThreadUrl(threadId));

			// 站点名称
			oks.setSite(getString(R.string.app_name));
			// 站点链接
			oks.setSiteUrl(ApiClient.getInstance().getThreadUrl(threadId));
					
			// 启动分享GUI
			oks.setDialogMode();
			oks.show(this);
			}
			break;
		case R.id.forum_item_more_btn:
			if (ApiClient.getInstance().isLoggedIn()) {
				hideInputMethod(this);
				final ImageView more_btn = moreButton;
				// The menu is built once, so its favorite label reflects favoriteState only at the
				// first open.
				if (menuPopup == null) {
					menuItems = new ArrayList<PopupMenuItem>();
					if (favoriteState == 1) {
						menuItems.add(new PopupMenuItem(this, R.drawable.favorite_btn_icon_active, "已收藏"));
					} else {
						menuItems.add(new PopupMenuItem(this, R.drawable.favorite_btn_icon, "收藏本帖"));

					}
					menuItems.add(new PopupMenuItem(this, R.drawable.only_author_btn, "只看楼主"));
					menuItems.add(new PopupMenuItem(this, R.drawable.report_btn_icon, "举报本帖"));
					menuItems.add(new PopupMenuItem(this, R.drawable.copy_content_btn, "复制地址"));

					menuView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.forum_item_menu_popup, null);
					menuList = (ListView) menuView.findViewById(R.id.forum_item_menu_list);
					menuAdapter = new PopupMenuAdapter(ShowThreadPageActivity.this, menuItems);
					menuList.setAdapter(menuAdapter);
					// The 300x300 size is replaced by WRAP_CONTENT on the next two lines.
					menuPopup = new PopupWindow(menuView, 300, 300);
					menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				menuPopup.setFocusable(true);
				menuPopup.setOutsideTouchable(true);
				// A background drawable is set so that outside touches and back can dismiss the
				// popup.
				menuPopup.setBackgroundDrawable(new BitmapDrawable());
				menuPopup.showAsDropDown(more_btn, 0, 0);
				// The item listener is set again on every open.
				menuList.setOnItemClickListener(new MenuItemClickListener(this));
			} else {
				Toast.makeText(this, "抱歉！您还未登陆，请先登陆！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forum_item_follow_btn:				
			if (!ApiClient.getInstance().isLoggedIn()) {
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				ApiClient.getInstance().operateThread(threadId, 2, new FollowCallback(this));
			}
			break;
			// 回复
		case R.id.forum_item_reply: {
			if(!ApiClient.getInstance().isLoggedIn()){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				// Resetting replyId here means the reply is not sent with an id left from earlier.
				// The toolbar is then swapped for the input and the keyboard is shown.
				replyId = 0;
				toolbarLayout.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
				replyInput.setFocusable(true);//使EditText触摸
				replyInput.setFocusableInTouchMode(true);//使EditText聚焦
				replyInput.requestFocus();
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(replyInput, 0);
				} catch (Exception e) {
					Log.e(TAG, "hideInputManager Catch error,skip it!",e);
				}
			}
			break;
		}

		case R.id.forum_item_attach_file_btn:
			hideInputMethod(activityContext);
			bottomPanel.setVisibility(View.GONE);
			// A new MenuWindow is created on every click, after the keyboard and emoji panel are
			// hidden.
			parent = new MenuWindow(ShowThreadPageActivity.this, itemsOnClick);

			// 显示窗口
			parent.showAtLocation(attachButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * 底部菜单点击回调
	 */
	private View.OnClickListener itemsOnClick = new AttachMenuClickListener(this);
	/**
	 * 表情选择回调
	 */
	EmojiSelectListener shareListener = new ReplyEmojiListener(this);

	/**
	 * UI界面更新回调
	 */
	Handler uiHandler = new ThreadPageHandler(this);

	/**
	 * topValue and digestValue come from the intent and are passed only into ForumItem.
	 */
	private int topValue;

	private int digestValue;

	/**
	 * 是否首次进入
	 */
	private boolean firstComeFlag;
	/**
	 * 底部菜单栏
	 */
	MenuWindow parent;
	/**
	 * 图片路径
	 */
	String imagePath = null;

	String threadTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_item_thread_list);

		activityContext = this;

		showProgress();
		// 初始化数据
		Intent intent = this.getIntent();
		// Missing extras default to 0.
		threadId = intent.getIntExtra("thread_id", 0);
		weibaId = intent.getIntExtra("weiba_id", 0);
		topValue = intent.getIntExtra("top", 0);
		digestValue = intent.getIntExtra("digest", 0);
		replyCount = intent.getIntExtra("reply_count", 0);

		backButton = (ImageView) this.findViewById(R.id.forum_item_back_btn);
		titleView = (TextView) this.findViewById(R.id.forum_item_title);
		shareButton = (ImageView) this.findViewById(R.id.forum_item_share_btn);
		moreButton = (ImageView) this.findViewById(R.id.forum_item_more_btn);
		threadListView = (XListView) this.findViewById(R.id.forum_item_list);
		// Pull loading ends up enabled and pull refresh stays disabled; onRefresh only stops the
		// spinner.
		threadListView.setPullLoadEnable(false);
		threadListView.setPullRefreshEnable(false);
		threadListView.setXListViewListener(this);
		threadListView.setPullLoadEnable(true);
		followButton = (Button) this.findViewById(R.id.forum_item_follow_btn);
		replyButton = (Button) this.findViewById(R.id.forum_item_reply);
		// The count is shown on the button only when it is positive.
		if (replyCount > 0) {
			replyButton.setText("回复（" + replyCount + "）");
		}
		menuButton = (ImageButton) this.findViewById(R.id.toolbar_face_btn);
		attachButton = (ImageButton) this.findViewById(R.id.forum_item_attach_file_btn);

		toolbarLayout = (LinearLayout) this.findViewById(R.id.toolbar_layout);
		inputLayout = (LinearLayout) this.findViewById(R.id.reply_layout);
		replyInput = (EditText) this.findViewById(R.id.forum_item_input);

		bottomPanel = this.findViewById(R.id.bottom_panel);

		backButton.setOnClickListener(this);

		shareButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		attachButton.setOnClickListener(this);

		replyHintView = (TextView) this.findViewById(R.id.forum_item_reply_hint);
		replyHintView.setOnClickListener(new ReplyHintClickListener(this));

		// dataList is still null when the adapter is built. The object assigned on the next line
		// is not the one passed in.
		threadAdapter = new ThreadAdapter(this, dataList, new ForumItem(threadId, weibaId, topValue, digestValue),
				toolbarLayout, inputLayout, replyInput);
		threadListView.setAdapter(threadAdapter);
		dataList = new com.a.a.b_2();
		int writerId = threadId;
		
		// Details are requested by threadId.
		ApiClient.getInstance().getThreadDetail(writerId, new ThreadDetailCallback(this));
		threadListView.setOnTouchListener(new ListTouchListener(this));

		replyInput.setOnTouchListener(new InputTouchListener(this));

		SharedPreferences sp = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
		firstComeFlag = sp.getBoolean("isFirstCome", true);
		// The flag is written before the guide is shown, so the guide appears once per
		// installation.
		if (firstComeFlag) {
			// 第一次进入，保存为false
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstCome", false);
			editor.commit();

			UserGuide.init(activityContext);
			UserGuide.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		g_2.b("ShowThreadPageActivity");
		g_2.a(this);
	}

	private TextView replyHintView;

	int replyHintId ;

	com.a.a.b_2 responseData;

	int threadIsLouzhu;

	/**
	 * 表情按钮
	 */
	private ImageButton menuButton;

	@Override
	public void onLoadMore() {
		// A page load (loadState 0) sends 0 as lastReplyId; a refresh sends the newest reply id.
		if (loadState == 0) {// 翻页加载
			loadPosts(weibaId, threadId, pageNumber, 0);
		} else {// 刷新
			loadPosts(weibaId, threadId, pageNumber, lastReplyId);
		}
	}

	@Override
	public void onRefresh() {
		threadListView.stopRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		g_2.a("ShowThreadPageActivity");
		g_2.b(this);
	}
}
