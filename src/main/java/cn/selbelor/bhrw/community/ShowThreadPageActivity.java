/*
 * Shows one forum thread with its main post and paged replies, and lets a logged-in user reply
 * with text, emoji and one picture, favourite, report, share or copy the thread address. Loading
 * runs in a fixed order: onCreate asks for the thread detail, ThreadDetailCallback puts the main
 * post first in dataList and asks for replies, LoadPostsCallback appends the new ones, and
 * uiHandler hands the list to ThreadAdapter. A reply goes from submitReply either straight to
 * sendReply or through an image upload first, and SendReplyCallback resets the input and reloads.
 * The static replyId is set from a post's reply link and cleared after each send, and it decides
 * which post a reply answers. dataList, lastReplyId and pageNumber are shared by the loading
 * callbacks.
 */
package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.cookie.Cookie;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so that one switch in onClick serves every button, including
 * those of the picture menu, which AttachMenuClickListener forwards here. XListViewListener
 * supplies onLoadMore for paging.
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
	JSONArray replyParser = new JSONArray();

	int pageCounter;

	private int loadingFlag = 0;
	/**
	 * 帖子数据
	 */
	JSONArray dataList = null;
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
		// replyId is static, so every instance of this activity shares it. It holds 0 to answer
		// the thread itself, or a reply's reply_id, and sendReply passes it to the server.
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
		// The result always ends in LoadPostsCallback. lastReplyId only goes into the request,
		// because the callback filters by the activity's own lastReplyId field.
		ApiClient.getInstance().getThreadPosts(weibaId, threadId, pageNumber, lastReplyId, new LoadPostsCallback(this));
	}

	/**
	 * 从第0页重新加载帖子，忽略传入的页码
	 */
	static void reloadPosts(ShowThreadPageActivity activity, int weibaId, int threadId, int pageNumber,
			int lastReplyId) {
		// Replies already shown come back as well, and LoadPostsCallback drops them by their
		// reply_id.
		activity.loadPosts(weibaId, threadId, 0, lastReplyId);
	}

	/**
	 * 清除附件图片
	 */
	static void clearImageFile(ShowThreadPageActivity activity, File file) {
		// After this, submitReply sends text only until a new picture is chosen.
		activity.imageFile = null;
	}

	/**
	 * 标记表情面板为隐藏
	 */
	static void resetPanelVisible(ShowThreadPageActivity activity, boolean visible) {
		// Only the flag changes; callers hide bottomPanel themselves.
		activity.panelVisible = false;
	}

	JSONArray pendingData = new JSONArray();

	/**
	 * 拍照获取
	 */
	final void openCamera() {

		// The name is the time down to the second, so two shots taken within the same second write
		// to the same file.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String filename = AppDirectory.getImageDir() + f.format(new Date()) + ".png";
		// imageUri is kept in a field because the camera writes to it, and onActivityResult reads
		// the file back from it under request code 1.
		imageUri = Uri.fromFile(new File(filename));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// Request code 1 marks the camera result in onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * 从相册获取
	 */
	final void pickImage() {
		// Request code 2 marks the album result; the picked image's file path is looked up there.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}

	/**
	 * 显示进度条
	 */
	final void showProgress() {
		// The dialog is built lazily and reused until dismissProgress drops it, so a second call
		// shows the same dialog instead of a new one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	final void dismissProgress() {

		// Nulling the field lets a later showProgress build a fresh dialog; when no dialog exists
		// this does nothing.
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

		// Every early exit dismisses the dialog that the send button showed. On the network paths,
		// the callbacks dismiss it instead.
		if(!ApiClient.getInstance().isLoggedIn()){
			startActivity(new Intent(ShowThreadPageActivity.this,LoginActivity.class));
			dismissProgress();
		}else{
			if (replyInput.length() == 0) {
				Toast.makeText(activityContext, "回帖内容不能为空", Toast.LENGTH_SHORT).show();
				replyInput.requestFocus();
				dismissProgress();
			}else{
				replyContent = replyInput.getText().toString();
			
				// Text that has both brackets may hold emoji codes, so it is rebuilt from the
				// input's spans into message form. Other text goes out as typed.
				if (replyContent.contains("[") && replyContent.contains("]")) {
					replyContent = ParseEmojiMsgUtil.convertToMsg(replyInput.getText(), activityContext);
					replyContent = EmojiMessageConverter.getInstance(activityContext).convert(replyContent);
				}

				// Without a picture, the reply goes out at once. With one, UploadImageCallback
				// sends it after the upload and appends the image tag.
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
		// getCurrentFocus returns null when no view has focus. The resulting exception is caught
		// and only logged, so callers never see it.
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
		// url is appended after the text. It is empty for a plain reply, or an img tag built by
		// UploadImageCallback.
		ApiClient.getInstance().replyThread(threadId, replyContent + url, replyId, new SendReplyCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled picker returns another result code and changes nothing, so any picture
		// already attached stays.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// The camera writes straight into imageUri's file. It is decoded for the preview
				// and then saved back over the same file through ImageUtils.saveBitmap with 40.
				if (imageUri != null && !TextUtils.isEmpty(imageUri.getPath())) {
					Bitmap bitmap = ImageUtils.decodeBitmap(imageUri.getPath());
					attachButton.setImageBitmap(bitmap);
					imageFile = new File(imageUri.getPath());
					ImageUtils.saveBitmap(bitmap, imageFile, 40);
				}
			} else if (requestCode == 2) {
				if (intent != null) {
					Uri selectedImage = intent.getData();
					if (selectedImage != null) {
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// managedQuery maps the picked content URI to a file path through the DATA
						// column, and the activity manages the cursor's lifecycle.
						Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
						if (cursor != null) {
							int columnIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							imagePath = cursor.getString(columnIdx);
							Bitmap bitmap = ImageUtils.decodeBitmap(imagePath);
							attachButton.setImageBitmap(bitmap);

							SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
							// The picked picture is saved as a new timestamped file under
							// /elscare/ on external storage, and that copy is the one uploaded.
							imageFile = new File(Environment.getExternalStorageDirectory() + "/elscare/"
									+ f.format(new Date()) + ".png");
							try {
							ImageUtils.saveBitmap(bitmap, imageFile, 40);
							} catch (NullPointerException ex) {
								imageFile = null;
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
		// Back closes the emoji panel first, and only finishes the activity when the panel is
		// already hidden.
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
		// btn_add_pic and btn_take_pic belong to the MenuWindow picture menu; their clicks arrive
		// here through itemsOnClick.
		case R.id.btn_add_pic:
			pickImage();
			break;

		case R.id.btn_take_pic:
			openCamera();
			break;
		case R.id.toolbar_face_btn:
			// The emoji popup is created on first use and reused after that. The keyboard is
			// hidden before the panel is toggled.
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
			// Sharing needs a login but only shows a toast here, while follow and reply open
			// LoginActivity.
			if (!ApiClient.getInstance().isLoggedIn()) {
					Toast.makeText(activityContext, "抱歉，您还未登录，请先登录！", Toast.LENGTH_SHORT).show();
			}else{
			// The title link, the link and the site link of the share all point at the thread
			// address from ApiClient.getThreadUrl.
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
			oks.setImageUrl(ApiClient.getInstance().getDomain()+"/data/ad/2wm.png");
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
				// The popup and its items are built once. favoriteState picks the look of the
				// first item, and later changes reach it only through FollowCallback.showFavorite.
				// MenuItemClickListener switches on positions 0 to 3, so the order in which items
				// are added matters.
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
					// The 300 by 300 size is replaced at once by WRAP_CONTENT on the next two
					// lines.
					menuPopup = new PopupWindow(menuView, 300, 300);
					menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				menuPopup.setFocusable(true);
				menuPopup.setOutsideTouchable(true);
				// Being focusable and having a background drawable lets a touch outside the popup,
				// or the back key, dismiss it.
				menuPopup.setBackgroundDrawable(new BitmapDrawable());
				menuPopup.showAsDropDown(more_btn, 0, 0);
				// A new listener bound to this activity is set each time the popup shows.
				menuList.setOnItemClickListener(new MenuItemClickListener(this));
			} else {
				Toast.makeText(this, "抱歉！您还未登陆，请先登陆！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forum_item_follow_btn:				
			if (!ApiClient.getInstance().isLoggedIn()) {
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				// Operation 2 is the same favourite toggle that the menu's first item sends.
				// FollowCallback updates the button and the menu from the returned state.
				ApiClient.getInstance().operateThread(threadId, 2, new FollowCallback(this));
			}
			break;
			// 回复
		case R.id.forum_item_reply: {
			if(!ApiClient.getInstance().isLoggedIn()){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				// Replying from the toolbar answers the thread itself, so any replyId left by a
				// post's reply link is cleared.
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

		case R.id.forum_item_send_btn:
			// The dialog shown here stays up until submitReply or one of the reply callbacks
			// dismisses it.
			showProgress();
			submitReply();
			break;
		case R.id.forum_item_attach_file_btn:
			hideInputMethod(activityContext);
			bottomPanel.setVisibility(View.GONE);
			// A new MenuWindow is made on every click, and itemsOnClick routes its buttons back
			// into this switch.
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
	 * topValue and digestValue come from the intent. They only add the pinned and digest prefixes
	 * to the main post's title in ThreadAdapter, through the ForumItem built in onCreate.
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

	/**
	 * Set by ThreadDetailCallback and read by the share text and the clipboard label. It is null
	 * until the detail arrives.
	 */
	String threadTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_item_thread_list);

		activityContext = this;

		// The dialog stays until ThreadPageHandler shows the first page of replies, or until the
		// detail request fails.
		showProgress();
		// 初始化数据
		Intent intent = this.getIntent();
		// A missing thread_id or weiba_id reads as 0. weibaId is later replaced by the value the
		// detail returns.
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
		// Pull-to-refresh stays off, and pull-up loading is enabled for paging through onLoadMore.
		threadListView.setPullLoadEnable(false);
		threadListView.setPullRefreshEnable(false);
		threadListView.setXListViewListener(this);
		threadListView.setPullLoadEnable(true);
		followButton = (Button) this.findViewById(R.id.forum_item_follow_btn);
		replyButton = (Button) this.findViewById(R.id.forum_item_reply);
		// With a count of 0, the button keeps the text from its layout. SendReplyCallback raises
		// the count after each reply.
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
		findViewById(R.id.forum_item_send_btn).setOnClickListener(this);

		replyHintView = (TextView) this.findViewById(R.id.forum_item_reply_hint);
		replyHintView.setOnClickListener(new ReplyHintClickListener(this));

		// dataList is still null when the adapter is built. The object assigned on the next line
		// reaches the adapter through setData once the thread is loaded.
		threadAdapter = new ThreadAdapter(this, dataList, new ForumItem(threadId, weibaId, topValue, digestValue),
				toolbarLayout, inputLayout, replyInput);
		threadListView.setAdapter(threadAdapter);
		dataList = new JSONArray();
		int writerId = threadId;
		
		// dataList must exist before this call, because ThreadDetailCallback clears and fills it.
		// The detail is fetched by threadId.
		ApiClient.getInstance().getThreadDetail(writerId, new ThreadDetailCallback(this));
		// Touching the list hides both the keyboard and the emoji panel; touching the input hides
		// only the panel.
		threadListView.setOnTouchListener(new ListTouchListener(this));

		replyInput.setOnTouchListener(new InputTouchListener(this));

		SharedPreferences sp = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
		// The guide shows only while the isFirstCome flag is unset or true, so it appears the
		// first time any thread page opens. The flag is written as false before the dialog shows.
		firstComeFlag = sp.getBoolean("isFirstCome", true);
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
		// Page end and pause go to the analytics library, paired with the calls in onResume.
		MobclickAgent.onPageEnd("ShowThreadPageActivity");
		MobclickAgent.onPause(this);
	}

	private TextView replyHintView;

	int replyHintId ;

	JSONArray responseData;

	/**
	 * 0 lists every post, and 1 lists only those by the main post's author. Menu item 1 flips it
	 * with 1 minus the value.
	 */
	int threadIsLouzhu;

	/**
	 * 表情按钮
	 */
	private ImageButton menuButton;

	@Override
	public void onLoadMore() {
		// With loadState 0, the request sends 0 as the last reply id; otherwise it sends
		// lastReplyId. In both cases LoadPostsCallback still drops replies at or below
		// lastReplyId.
		if (loadState == 0) {// 翻页加载
			loadPosts(weibaId, threadId, pageNumber, 0);
		} else {// 刷新
			loadPosts(weibaId, threadId, pageNumber, lastReplyId);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh is disabled in onCreate, so this only ends the header's refreshing state if it
		// ever starts.
		threadListView.stopRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShowThreadPageActivity");
		MobclickAgent.onResume(this);
	}

	/** Replies per page, as the server sends them. */
	static final int REPLY_PAGE = 10;

	/** Refresh of the post list once replies arrive. */
	static final int MSG_POSTS_LOADED = 1;

	/**
	 * The thread's detail: title, favourite state and the main post, which stays first in the
	 * list. Then the first page of replies is asked for.
	 */
	static class ThreadDetailCallback implements ResponseCallback {
		private final ShowThreadPageActivity activity;

		ThreadDetailCallback(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			// A status other than OK, or a code other than 1, stops here. The toast shows the
			// server's msg when a body was parsed.
			if (json == null || json.getIntValue("code") != 1) {
				activity.dismissProgress();
				Toast.makeText(activity, json == null ? "网络异常，帖子加载失败" : json.getString("msg"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The detail's data object itself becomes the main post. It has no reply_id, which is
			// how ThreadAdapter tells it apart from replies.
			JSONObject thread = json.getJSONObject("data");
			activity.threadTitle = thread.getString("title");
			activity.titleView.setText(activity.threadTitle);
			activity.weibaId = thread.getIntValue("weiba_id");
			FollowCallback.showFavorite(activity, thread.getIntValue("favorite"));
			// Clearing first keeps the main post at index 0, where ThreadAdapter.rows reads the
			// author from.
			activity.dataList.clear();
			activity.dataList.add(thread);
			activity.threadAdapter.setData(activity.dataList);
			// pageNumber is 0 on the first load, so replies start at page 0 with 0 as the last
			// reply id.
			activity.loadPosts(activity.weibaId, activity.threadId, activity.pageNumber, 0);
		}
	}

	/**
	 * Adds the replies not shown yet (a reload after a reply, or a page that overlaps, brings
	 * some that are) and moves pageNumber to the page of the first reply still to come.
	 */
	static class LoadPostsCallback implements ResponseCallback {
		private final ShowThreadPageActivity activity;

		LoadPostsCallback(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1) {
				JSONArray replies = json.getJSONArray("data");
				for (int i = 0; i < replies.size(); i++) {
					JSONObject reply = replies.getJSONObject(i);
					// A reply is appended only when its reply_id is above lastReplyId, so ids must
					// grow along the list. With lastReplyId at 0, every reply with a positive id
					// passes.
					if (reply.getIntValue("reply_id") > activity.lastReplyId) {
						activity.dataList.add(reply);
						activity.lastReplyId = reply.getIntValue("reply_id");
					}
				}
				// dataList holds the main post plus n replies, so (size - 1) / 10 is the page of
				// the next reply. For example, 10 replies give page 1, while 9 give page 0, which
				// is fetched again and filtered.
				activity.pageNumber = (activity.dataList.size() - 1) / REPLY_PAGE;
			} else {
				Toast.makeText(activity, "回复加载失败", Toast.LENGTH_SHORT).show();
			}
			// The message is sent on failure too, so the loading footer and the progress dialog
			// close either way.
			activity.uiHandler.sendEmptyMessage(MSG_POSTS_LOADED);
		}
	}

	/** Shows the list after replies arrive and ends the loading state. */
	static class ThreadPageHandler extends Handler {
		private final ShowThreadPageActivity activity;

		ThreadPageHandler(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// uiHandler was created along with the activity, so this runs on that thread. setData
			// rebinds the same dataList and redraws the list.
			if (msg.what == MSG_POSTS_LOADED) {
				activity.threadAdapter.setData(activity.dataList);
				activity.threadListView.stopLoadMore();
				activity.dismissProgress();
			}
		}
	}

	/** The picture is on the server: the reply goes out with it at the end. */
	static class UploadImageCallback implements ResponseCallback {
		private final ShowThreadPageActivity activity;

		UploadImageCallback(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1) {
				// The uploaded picture's url becomes an img tag after the text. The progress
				// dialog stays up until SendReplyCallback dismisses it.
				activity.sendReply("<img src=\"" + json.getJSONObject("data").getString("url") + "\"/>");
				// The attachment is dropped as soon as the reply request goes out, before its
				// result is known.
				clearImageFile(activity, null);
			} else {
				Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
				activity.dismissProgress();
			}
		}
	}

	/** The reply is sent: the input closes and the new replies are loaded. */
	static class SendReplyCallback implements ResponseCallback {
		private final ShowThreadPageActivity activity;

		SendReplyCallback(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// The dialog closes first, so both branches end with it gone.
			activity.dismissProgress();
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				Toast.makeText(activity, json == null ? "网络异常，回复失败" : json.getString("msg"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(activity, "回复成功", Toast.LENGTH_SHORT).show();
			// On success the reply area returns to the toolbar state: empty input, panel hidden,
			// attach icon restored, no picture and replyId 0.
			activity.hideInputMethod(activity);
			activity.replyInput.setText("");
			activity.inputLayout.setVisibility(View.GONE);
			activity.toolbarLayout.setVisibility(View.VISIBLE);
			activity.bottomPanel.setVisibility(View.GONE);
			resetPanelVisible(activity, false);
			activity.attachButton.setImageResource(R.drawable.forum_attach_icon);
			clearImageFile(activity, null);
			setReplyId(0);
			// Reloading page 0 adds to the list only replies with a reply_id above lastReplyId.
			reloadPosts(activity, activity.weibaId, activity.threadId, activity.pageNumber, activity.lastReplyId);
			activity.replyCount++;
			activity.replyButton.setText("回复（" + activity.replyCount + "）");
		}
	}

	/** The favourite (follow) of the thread was turned on or off. */
	static class FollowCallback implements ResponseCallback {
		private final ShowThreadPageActivity activity;

		FollowCallback(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				Toast.makeText(activity, json == null ? "网络异常" : json.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The server's data.state is the new favourite state, where 1 means favourited.
			showFavorite(activity, json.getJSONObject("data").getIntValue("state"));
			Toast.makeText(activity, activity.favoriteState == 1 ? "已收藏" : "已取消收藏", Toast.LENGTH_SHORT).show();
		}

		/** The follow button and the menu's first item follow the favourite state. */
		static void showFavorite(ShowThreadPageActivity activity, int state) {
			activity.favoriteState = state;
			activity.followButton.setText(state == 1 ? "已关注" : "关注");
			// Until the more menu is first opened, menuItems is null and only the button changes.
			// The popup later builds its first item from favoriteState.
			if (activity.menuItems != null) {
				activity.menuItems.set(0, state == 1
						? new PopupMenuItem(activity, R.drawable.favorite_btn_icon_active, "已收藏")
						: new PopupMenuItem(activity, R.drawable.favorite_btn_icon, "收藏本帖"));
				activity.menuAdapter.notifyDataSetChanged();
			}
		}
	}

	/** An entry of the "more" menu. */
	static class PopupMenuItem {
		final int icon;
		final String label;

		PopupMenuItem(ShowThreadPageActivity activity, int icon, String label) {
			this.icon = icon;
			this.label = label;
		}
	}

	/** The "more" menu's rows: icon and label. */
	static class PopupMenuAdapter extends BaseAdapter {
		private final ShowThreadPageActivity activity;
		private final ArrayList<PopupMenuItem> items;

		PopupMenuAdapter(ShowThreadPageActivity activity, ArrayList<PopupMenuItem> items) {
			this.activity = activity;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A plain TextView is built for every row, with the icon drawn to the left of the
			// label and 20 px of padding.
			TextView row = new TextView(activity);
			row.setPadding(20, 20, 20, 20);
			row.setText(items.get(position).label);
			row.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, 0, 0, 0);
			return row;
		}
	}

	/** Favourite, only the starter's posts, report, copy the address. */
	static class MenuItemClickListener implements AdapterView.OnItemClickListener {
		private final ShowThreadPageActivity activity;

		MenuItemClickListener(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup is dismissed before any action. The position maps to the order in which
			// onClick added the items.
			activity.menuPopup.dismiss();
			switch (position) {
			case 0:
				ApiClient.getInstance().operateThread(activity.threadId, 2, new FollowCallback(activity));
				break;
			case 1:
				// The value flips between 0 and 1. setData with the same list makes ThreadAdapter
				// rebuild its rows with or without the filter.
				activity.threadIsLouzhu = 1 - activity.threadIsLouzhu;
				activity.threadAdapter.setData(activity.dataList);
				break;
			case 2:
				// Operation 1 reports the thread, and the result is only shown as a toast.
				ApiClient.getInstance().operateThread(activity.threadId, 1, new ResponseCallback() {
					public void execute(int status, String body, List<Cookie> cookies) {
						boolean done = status == ApiClient.STATUS_OK && JSON.parseObject(body).getIntValue("code") == 1;
						Toast.makeText(activity, done ? "举报成功" : "举报失败", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case 3:
				// The clipboard entry is labelled with the thread title and holds the thread
				// address.
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(activity.threadTitle,
						ApiClient.getInstance().getThreadUrl(activity.threadId)));
				Toast.makeText(activity, "地址已复制", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/** The picture menu's camera and album buttons, which the activity handles. */
	static class AttachMenuClickListener implements View.OnClickListener {
		private final ShowThreadPageActivity activity;

		AttachMenuClickListener(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Forwarding keeps one switch for all clicks, where the MenuWindow's buttons are
			// matched by id.
			activity.onClick(v);
		}
	}

	/** Emoji go into the reply at the cursor. */
	static class ReplyEmojiListener implements EmojiSelectListener {
		private final ShowThreadPageActivity activity;

		ReplyEmojiListener(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void onEmojiSelected(SpannableString emoji) {
			EmojiPopup.insert(activity.replyInput, emoji);
		}

		public void onDelete() {
			EmojiPopup.delete(activity.replyInput);
		}
	}

	/** The reply hint opens the reply input like the reply button. */
	static class ReplyHintClickListener implements View.OnClickListener {
		private final ShowThreadPageActivity activity;

		ReplyHintClickListener(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Passing replyButton makes onClick take the forum_item_reply case, including the
			// login check and the clearing of replyId.
			activity.onClick(activity.replyButton);
		}
	}

	/** Touching the input closes the emoji panel. */
	static class InputTouchListener implements View.OnTouchListener {
		final ShowThreadPageActivity activity;

		InputTouchListener(ShowThreadPageActivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			activity.bottomPanel.setVisibility(View.GONE);
			resetPanelVisible(activity, false);
			// Returning false lets the touch go on to the view, so the input still gains focus and
			// the list still scrolls.
			return false;
		}
	}

	/** Touching the list closes the keyboard and the emoji panel. */
	static class ListTouchListener extends InputTouchListener {
		ListTouchListener(ShowThreadPageActivity activity) {
			super(activity);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			activity.hideInputMethod(activity);
			return super.onTouch(v, event);
		}
	}

	/** The one-time hint of what the thread page offers. */
	static class UserGuide {
		/**
		 * The dialog is static and holds the context given to init, so init must run before show.
		 */
		private static Dialog dialog;

		static void init(Context context) {
			dialog = new Dialog(context);
			TextView text = new TextView(context);
			text.setPadding(30, 30, 30, 30);
			text.setText(R.string.thread_guide);
			dialog.setContentView(text);
			dialog.setCanceledOnTouchOutside(true);
		}

		static void show() {
			dialog.show();
		}
	}

	/** A link in a post opens in WebViewActivity. */
	static class LinkSpan extends ClickableSpan {
		private final String url;

		LinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// The context of the view that was tapped starts WebViewActivity, with the link as the
			// url extra that the activity loads.
			widget.getContext().startActivity(
					new Intent(widget.getContext(), WebViewActivity.class).putExtra("url", url));
		}
	}

	/**
	 * The posts: the main one first, then the replies, or the starter's only. A post's pictures
	 * open in ShowImageActivity, its links in WebViewActivity, and its reply link answers it.
	 */
	static class ThreadAdapter extends BaseAdapter {
		/**
		 * Group 1 is the src value; for example, <img src="a.png"/> yields a.png.
		 */
		private static final Pattern IMAGE = Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*>");
		private final ShowThreadPageActivity activity;
		private final ForumItem thread;
		private final LinearLayout toolbarLayout;
		private final LinearLayout inputLayout;
		private final EditText replyInput;
		private JSONArray posts;

		ThreadAdapter(ShowThreadPageActivity activity, JSONArray posts, ForumItem thread,
				LinearLayout toolbarLayout, LinearLayout inputLayout, EditText replyInput) {
			this.activity = activity;
			this.posts = posts;
			this.thread = thread;
			this.toolbarLayout = toolbarLayout;
			this.inputLayout = inputLayout;
			this.replyInput = replyInput;
		}

		void setData(JSONArray posts) {
			this.posts = posts;
			notifyDataSetChanged();
		}

		private List<Object> rows() {
			// Without the starter filter, the posts array itself is returned. With it, a new list
			// is built on each call, and both getCount and getItem call this.
			if (posts == null || posts.isEmpty() || activity.threadIsLouzhu == 0) {
				return posts == null ? new ArrayList<Object>() : posts;
			}
			// The author comes from the main post at index 0. Replies compare their uid to it, and
			// the main post compares its post_uid.
			int author = posts.getJSONObject(0).getIntValue("post_uid");
			List<Object> rows = new ArrayList<Object>();
			for (Object o : posts) {
				JSONObject post = (JSONObject) o;
				if (post.getIntValue(post.containsKey("reply_id") ? "uid" : "post_uid") == author) {
					rows.add(post);
				}
			}
			return rows;
		}

		public int getCount() {
			return rows().size();
		}

		public Object getItem(int position) {
			return rows().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(activity).inflate(R.layout.thread_post_item, parent, false);
			final JSONObject post = (JSONObject) getItem(position);
			// A post is the main one when it has no reply_id key. That choice picks the title, the
			// floor label, the time field and the reply target.
			final boolean main = !post.containsKey("reply_id");
			TextView title = (TextView) row.findViewById(R.id.post_title);
			if (main) {
				title.setText((thread.top == 1 ? "[置顶]" : "") + (thread.digest == 1 ? "[精华]" : "")
						+ post.getString("title"));
			} else {
				title.setVisibility(View.GONE);
			}
			((TextView) row.findViewById(R.id.post_user)).setText(post.getString("uname"));
			((TextView) row.findViewById(R.id.post_floor)).setText(main ? "楼主" : post.getIntValue("storey") + "楼");
			((TextView) row.findViewById(R.id.post_time)).setText(
					TimeFormatter.format(post.getLongValue(main ? "post_time" : "ctime") * 1000L));

			String content = post.getString("content");
			// img tags are cut before Html.fromHtml, so pictures appear only in the image row
			// below and not as placeholders in the text.
			Spannable text = (Spannable) Html.fromHtml(IMAGE.matcher(content).replaceAll(""));
			// Each URLSpan is swapped for a LinkSpan over the same range so that links open in
			// WebViewActivity. LinkMovementMethod makes them clickable.
			for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
				text.setSpan(new LinkSpan(link.getURL()), text.getSpanStart(link), text.getSpanEnd(link), 0);
				text.removeSpan(link);
			}
			TextView contentView = (TextView) row.findViewById(R.id.post_content);
			contentView.setText(ParseEmojiMsgUtil.getExpressionString(activity, text));
			contentView.setMovementMethod(LinkMovementMethod.getInstance());

			final ArrayList<String> images = new ArrayList<String>();
			// The same pattern runs again on the raw content to collect every picture url in
			// order.
			Matcher m = IMAGE.matcher(content);
			while (m.find()) {
				images.add(m.group(1));
			}
			LinearLayout imageLayout = (LinearLayout) row.findViewById(R.id.post_images);
			for (String url : images) {
				ImageView image = new ImageView(activity);
				image.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
				ImageLoader.getInstance().displayImage(url, image);
				// Tapping any picture opens ShowImageActivity with the post's whole url list, not
				// just the picture tapped.
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.startActivity(new Intent(activity, ShowImageActivity.class)
								.putStringArrayListExtra("img_urls", images));
					}
				});
				imageLayout.addView(image);
			}

			row.findViewById(R.id.post_reply).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!ApiClient.getInstance().isLoggedIn()) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
						return;
					}
					// The main post's reply link answers the thread with 0, and a reply's link
					// answers that reply.
					setReplyId(main ? 0 : post.getIntValue("reply_id"));
					toolbarLayout.setVisibility(View.GONE);
					inputLayout.setVisibility(View.VISIBLE);
					replyInput.requestFocus();
				}
			});
			return row;
		}
	}
}
