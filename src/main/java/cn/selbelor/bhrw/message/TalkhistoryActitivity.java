/*
 * Shows the stored chat messages between the logged-in user and one friend, a page of ten at a
 * time, and lets the user clear them. onCreate takes the friend's uid, name, avatar URL and an
 * optional inclusive cutoff time from the intent extras. It loads all matching IMinfo rows through
 * greenDAO, oldest first, into messages and derives pageCount. currentPage, pageSize, pageCount
 * and messages are shared state: each paging click in onClick, and the clear button, updates them
 * and then calls refreshPage, which rebuilds items (the row views behind the adapter) for the
 * current page, so pageSize must be set before refreshPage runs. Photos taken or picked through
 * takePhoto and pickImage come back in onActivityResult and are appended to inputEditText.
 */
package cn.selbelor.bhrw.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.dao.greendao.IMinfo;
import cn.selbelor.bhrw.dao.greendao.IMinfoDao;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.widget.ImageViewWithCache;

import org.java_websocket.client.WebSocketClient;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话记录
 * 
 */
public class TalkhistoryActitivity extends BaseActivity implements
		OnClickListener {
	private ListView listView;

	ListViewAdapter adapter;
	MenuWindow communityHelper;
	ChatDataHelper dataHelper = null;
	private ImageEditText inputEditText;
	MyProgressDialog progressDialog;
	WebSocketClient appConfig;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells camera (1) from
	 * gallery (2) results apart by them.
	 */
	int cameraRequestCode = 1;
	int galleryRequestCode = 2;
	/**
	 * Static, so one value is shared by all instances of this screen; takePhoto sets it to the
	 * file the camera should write, and onActivityResult reads it back.
	 */
	static Uri photoUri = null;
	String imagePath = null;
	ArrayList<String> imagePaths = null;
	private File imageFile;
	ArrayList<String> pendingImagePaths;
	int unusedCount;

	List unusedList;
	int unusedIndex = 0;
	String fromSiteUid;
	String friendUid = "";
	String friendImageUrl = "";
	Context context;
	String friendName = "";
	/**
	 * One-based number of the page on screen; refreshPage shows messages from index (currentPage -
	 * 1) * pageSize.
	 */
	int currentPage = 1;
	/**
	 * Rows per page: 10 when there are more than ten messages, otherwise the message count; stays
	 * 0 until onCreate or the clear button sets it.
	 */
	private int pageSize = 0;
	/**
	 * Number of pages, the message count divided by ten and rounded up, so 0 when there are no
	 * messages.
	 */
	int pageCount = 0;
	ImageButton nextPageButton, lastPageButton, prevPageButton,
			firstPageButton;
	/**
	 * Row views for the current page; this same list object is given to ListViewAdapter, so
	 * refreshPage clears and refills it in place and then notifies the adapter.
	 */
	List items = new ArrayList();
	IMinfoDao imInfoDao = null;
	/**
	 * All messages of the conversation as returned by queryBuilder.list(); refreshPage reads only
	 * the current page's slice of it.
	 */
	List messages;
	QueryBuilder queryBuilder;
	// 截止时间（包含）
	private long createDate = 0;

	/**
	 * 拍照，照片保存到图片目录
	 */
	void takePhoto() {
		// The file name is the current time to the second, so two photos taken within the same
		// second get the same path.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		// The timestamp is appended straight to the directory string, so that string needs a
		// trailing path separator for the file to land inside the directory.
		String path = String.valueOf(AppDirectory.getImageDir())
				+ dateFormat.format(new Date()) + ".png";
		photoUri = Uri.fromFile(new File(path));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the image to photoUri instead of returning it in the
		// result intent, which is why onActivityResult reads the file from photoUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, cameraRequestCode);
	}

	/**
	 * 从相册选择图片
	 */
	void pickImage() {
		// The chosen image comes back as a content URI in onActivityResult under
		// galleryRequestCode.
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				galleryRequestCode);
	}

	void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the field makes a second call a no-op.
			progressDialog = null;
		}
	}

	protected final void deleteChatHistory() {
		int uid = ApiClient.getInstance().getUid();
		// Removes every IMINFO row in either direction between friendUid and the logged-in uid,
		// with the ids bound as arguments; messages and items keep their old contents, so the
		// caller must reload them, as the clear button does.
		imInfoDao.getDatabase().execSQL(
				"delete from IMINFO where ((FROM_SITEUID=? AND TO_SITEUID=?)"
						+ " OR (FROM_SITEUID=? AND TO_SITEUID=?))",
				new Object[] { this.friendUid, uid, uid, this.friendUid });
	}

	public final void refreshPage() {

		items.clear();
		// End index (exclusive) of the page slice; e.g. 23 messages, pageSize 10 and page 2 give
		// indices 10 to 19.
		int last = this.currentPage * this.pageSize;
		// 如果是当前页是最后一页
		if (this.currentPage == this.pageCount) {
			// The last page may be short: with 23 messages and pageCount 3, page 3 runs from 20 to
			// 23 rather than to 30. With no messages pageCount is 0, currentPage never equals it,
			// and with pageSize 0 the loop runs zero times.
			last = this.messages.size();
		}
		for (int i = (this.currentPage - 1) * this.pageSize; i < last; i++) {
			final IMinfo msg = (IMinfo) this.messages.get(i);
			if (msg.getContent() == null) {
				// Empty text in place of null keeps the contains and Html.fromHtml calls below
				// from failing on a missing body.
				msg.setContent("");
			}
			// A message whose sender differs from the logged-in uid (compared as strings) is drawn
			// with the receive layout and the friend's avatar; the else branch uses the send
			// layout and the user's own avatar.
			if (!msg.getFrom_siteuid().equals(
					String.valueOf(ApiClient.getInstance().getUid()))) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.talk_item_receive, null);
				ImageViewWithCache imageViewWithCache = (ImageViewWithCache) view
						.findViewById(R.id.message_friend_imageViewWithCache);
				// A bad avatar URL only leaves the image unset; the row is still added.
				try {
					URL imgUrl = new URL(friendImageUrl);
					imageViewWithCache.setImageUrl(imgUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				final TextView messageView = (TextView) view
						.findViewById(R.id.talk_receive_message);

				// The thread is started and the row added at once, so the text of these rows
				// appears later, when the UI-thread runnable runs; messageView is final so both
				// runnables can reach it.
				if (msg.getContent().contains("<img src=")) {
					// 含图片的消息在后台线程解析
					new Thread(new Runnable() {
						@Override
						public void run() {
							// imageGetter is asked for a drawable for each img tag in the content.
							final Spanned span = Html.fromHtml(
									msg.getContent(), imageGetter, null);

							// Views may only be changed on the UI thread, hence the hand-back
							// after parsing off it.
							TalkhistoryActitivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											messageView.setText(ParseEmojiMsgUtil
													.getExpressionString(
															TalkhistoryActitivity.this,
															span));
										}
									});
						}
					}).start();

				} else {
					// Plain messages are parsed on the calling thread; ParseEmojiMsgUtil then
					// turns the Spanned into the displayed text.
					Spanned span = Html.fromHtml(msg.getContent());
					messageView.setText(ParseEmojiMsgUtil
							.getExpressionString(this, span));
				}

				TextView created_DateTextView = (TextView) view
						.findViewById(R.id.talk_receive_date);
				DateFormatUtil.getInstance();
				created_DateTextView
						.setText(DateFormatUtil.formatTime(msg
								.getCreateDate()));

				items.add(view);

			} else {

				View view = LayoutInflater.from(context).inflate(
						R.layout.talk_item_send, null);
				ImageViewWithCache imageViewWithCache = (ImageViewWithCache) view
						.findViewById(R.id.message_my_imageViewWithCache);
				try {
					URL imgUrl = new URL(ApiClient.getInstance().getAvatarUrl());
					imageViewWithCache.setImageUrl(imgUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				TextView messageView = (TextView) view
						.findViewById(R.id.talk_send_message);
				// A final copy so the anonymous runnables below can use the view.
				final TextView messageView1 = messageView;
				if (msg.getContent().contains("<img src=")) {
					// 含图片的消息在后台线程解析
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Spanned span = Html.fromHtml(
									msg.getContent(), imageGetter, null);

							TalkhistoryActitivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											messageView1
													.setText(ParseEmojiMsgUtil
															.getExpressionString(
																	TalkhistoryActitivity.this,
																	span));
										}
									});
						}
					}).start();

				} else {
					Spanned span = Html.fromHtml(msg.getContent());

					messageView1.setText(ParseEmojiMsgUtil
							.getExpressionString(this, span));
				}
				TextView created_DateTextView = (TextView) view
						.findViewById(R.id.talk_send_date);
				created_DateTextView
						.setText(DateFormatUtil.formatTime(msg
								.getCreateDate()));
				items.add(view);
			}
		}
		// The adapter sees the new rows only after this call, since items was changed in place.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks change nothing, including the input focus below.
		if (resultCode == RESULT_OK) {
			if (requestCode == cameraRequestCode) {

				// photoUri is the target set by the last takePhoto call; a null or empty path
				// means there is no file to read.
				if (photoUri != null
						&& !TextUtils.isEmpty(photoUri.getPath())) {
					Bitmap bitmap = ImageUtils
							.decodeBitmap(photoUri.getPath());
					// The decoded photo is written back over the same file through
					// ImageUtils.saveBitmap, and that path is both shown in the input and kept in
					// imagePaths.
					imageFile = new File(photoUri.getPath());

					ImageUtils.saveBitmap(bitmap,
							imageFile, 40);
					inputEditText.appendMedia(photoUri.getPath());
					imagePaths.add(photoUri.getPath());
				}
			} else if (requestCode == galleryRequestCode) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {

						// The DATA column of the MediaStore row holds the picked image's file
						// path.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = this.managedQuery(uri, proj, null,
								null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(proj[0]);
							// Only the first row is read, since the URI names a single image.
							cursor.moveToFirst();
							imagePath = cursor.getString(column_index);

							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"yyyyMMddHHmmss", Locale.CHINA);
							Bitmap bitmap = ImageUtils
									.decodeBitmap(imagePath);
							// The picked image is copied under /elscare/ on external storage with
							// a timestamp name, and the copy's path, not the original's, goes into
							// the input and imagePaths.
							imageFile = new File(Environment
									.getExternalStorageDirectory()
									+ "/elscare/"
									+ dateFormat.format(new Date()) + ".png");
							ImageUtils.saveBitmap(bitmap,
									imageFile, 40);

							inputEditText.appendMedia(imageFile
									.getAbsolutePath());

							imagePaths.add(imageFile.getAbsolutePath());
						}
					}
				}
			}

			// Puts the cursor after the appended media and focuses the input so typing can
			// continue.
			inputEditText.setSelection(inputEditText.getText().length());
			inputEditText.requestFocus();
			inputEditText.setCursorVisible(true);
		}
	}

	@Override
	public void onClick(View v) {

		// Each case moves currentPage and sets the four buttons: buttons that can't move the page
		// are disabled and get the drawables ending in 2, the others are enabled with the normal
		// ones.
		switch (v.getId()) {

		case R.id.next_button1:
			// On the last page the click changes nothing but still redraws the same page.
			if (currentPage < pageCount) {
				currentPage++;
				nextPageButton
						.setBackgroundResource(R.drawable.next_page_button);
				nextPageButton.setEnabled(true);
				lastPageButton
						.setBackgroundResource(R.drawable.last_page_button);
				lastPageButton.setEnabled(true);
				prevPageButton
						.setBackgroundResource(R.drawable.prev_page_button);
				firstPageButton
						.setBackgroundResource(R.drawable.first_page_button);
				prevPageButton.setEnabled(true);
				firstPageButton.setEnabled(true);
				// 判断是否为最后一页
				if (currentPage == pageCount) {
					nextPageButton
							.setBackgroundResource(R.drawable.next_page_button2);
					nextPageButton.setEnabled(false);
					lastPageButton
							.setBackgroundResource(R.drawable.last_page_button2);
					lastPageButton.setEnabled(false);
					prevPageButton
							.setBackgroundResource(R.drawable.prev_page_button);
					firstPageButton
							.setBackgroundResource(R.drawable.first_page_button);
					prevPageButton.setEnabled(true);
					firstPageButton.setEnabled(true);
				}
			}
			refreshPage();
			break;
		case R.id.last_button1:
			currentPage = pageCount;
			nextPageButton
					.setBackgroundResource(R.drawable.next_page_button2);
			lastPageButton
					.setBackgroundResource(R.drawable.last_page_button2);
			lastPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);

			prevPageButton
					.setBackgroundResource(R.drawable.prev_page_button);
			firstPageButton
					.setBackgroundResource(R.drawable.first_page_button);
			prevPageButton.setEnabled(true);
			firstPageButton.setEnabled(true);

			refreshPage();
			break;
		case R.id.first_button1:
			currentPage = 1;
			nextPageButton
					.setBackgroundResource(R.drawable.next_page_button);
			nextPageButton.setEnabled(true);
			lastPageButton
					.setBackgroundResource(R.drawable.last_page_button);
			lastPageButton.setEnabled(true);

			prevPageButton
					.setBackgroundResource(R.drawable.prev_page_button2);
			firstPageButton
					.setBackgroundResource(R.drawable.first_page_button2);
			prevPageButton.setEnabled(false);
			firstPageButton.setEnabled(false);

			refreshPage();
			break;
		case R.id.prev_button1:
			if (currentPage > 1) {
				currentPage--;
				nextPageButton
						.setBackgroundResource(R.drawable.next_page_button);
				nextPageButton.setEnabled(true);
				lastPageButton
						.setBackgroundResource(R.drawable.last_page_button);
				lastPageButton.setEnabled(true);
				prevPageButton
						.setBackgroundResource(R.drawable.prev_page_button);
				firstPageButton
						.setBackgroundResource(R.drawable.first_page_button);
				prevPageButton.setEnabled(true);
				firstPageButton.setEnabled(true);
				// 判断是否为第一页
				if (currentPage == 1) {
					nextPageButton
							.setBackgroundResource(R.drawable.next_page_button);
					nextPageButton.setEnabled(true);
					lastPageButton
							.setBackgroundResource(R.drawable.last_page_button);
					lastPageButton.setEnabled(true);
					prevPageButton
							.setBackgroundResource(R.drawable.prev_page_button2);
					firstPageButton
							.setBackgroundResource(R.drawable.first_page_button2);
					prevPageButton.setEnabled(false);
					firstPageButton.setEnabled(false);

				}
			}
			refreshPage();
			break;
		default:
			break;
		}
		// Runs after every click, including the default case, so the title always shows the
		// current page over the page count.
		this.setCenterTitle("聊天记录(" + this.currentPage + "/" + this.pageCount
				+ ")");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.talk_history);
		context = this;
		// getExtras() must be non-null; createDate is 0 when that extra is missing, which below
		// means no cutoff.
		friendName = getIntent().getExtras().getString("user_name");
		createDate = getIntent().getExtras().getLong("createDate");

		((EditText) findViewById(R.id.talk_emoj_buttom))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((EditText) v).setCursorVisible(true);
					}

				});

		// Listens for the "say", "loginsuccessful" and "checkopen" broadcasts; onDestroy
		// unregisters it.
		receiver = new TalkBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("say");
		intentFilter.addAction("loginsuccessful");
		intentFilter.addAction("checkopen");
		context.registerReceiver(receiver, intentFilter);

		// 设置左侧按钮的点击事件
		this.setLeftIcon(R.drawable.back);
		this.setLeftBtnClickedListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.setRightText("清空");
		// Clears the conversation, then re-queries and resets paging the same way onCreate does.
		this.setRightBtnClickedListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空聊天记录
				deleteChatHistory();

				// This query uses only the two-direction condition, with neither the ordering nor
				// the createDate bound of onCreate.
				queryBuilder = imInfoDao.queryBuilder();

				queryBuilder
						.where(queryBuilder
								.or(queryBuilder.and(
										IMinfoDao.Properties.From_siteuid.eq(ApiClient.getInstance()
												.getUid()), IMinfoDao.Properties.To_siteuid.eq(friendUid)), queryBuilder.and(
										IMinfoDao.Properties.From_siteuid.eq(friendUid),
										IMinfoDao.Properties.To_siteuid.eq(ApiClient.getInstance().getUid())),
										new WhereCondition[0]));

				messages = queryBuilder.list();

				// Rounds up: 23 messages give 23 / 10 = 2 with remainder 3, so pageCount 3; 20
				// give exactly 2; 0 give 0.
				pageCount = messages.size() / 10;
				if (messages.size() - (pageCount) * 10 > 0) {
					pageCount++;
				}

				setCenterTitle("聊天记录(" + currentPage + "/" + pageCount
						+ ")");

				items.clear();
				adapter.notifyDataSetChanged();
				listView.setAdapter(adapter);

				// A click handler already runs on the UI thread, so runOnUiThread runs this at
				// once.
				TalkhistoryActitivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// After a delete the list is normally empty, so this branch sets pageSize
						// 0 and disables every button, and refreshPage then adds no rows.
						if (messages.size() <= 10) {
							currentPage = 1;
							pageSize = messages.size();
							nextPageButton
									.setBackgroundResource(R.drawable.next_page_button2);
							lastPageButton
									.setBackgroundResource(R.drawable.last_page_button2);
							prevPageButton
									.setBackgroundResource(R.drawable.prev_page_button2);
							firstPageButton
									.setBackgroundResource(R.drawable.first_page_button2);
							nextPageButton.setEnabled(false);
							lastPageButton.setEnabled(false);
							prevPageButton.setEnabled(false);
							firstPageButton.setEnabled(false);
						} else {
							currentPage = 1;
							pageSize = 10;
							nextPageButton
									.setBackgroundResource(R.drawable.next_page_button);
							lastPageButton
									.setBackgroundResource(R.drawable.last_page_button);
							prevPageButton
									.setBackgroundResource(R.drawable.prev_page_button2);
							firstPageButton
									.setBackgroundResource(R.drawable.first_page_button2);
							nextPageButton.setEnabled(true);
							lastPageButton.setEnabled(true);
							prevPageButton.setEnabled(false);
							firstPageButton.setEnabled(false);
						}
						refreshPage();
					}
				});
			}
		});

		// The buttons must be found before the paging setup below, which sets their drawables and
		// enabled state.
		nextPageButton = (ImageButton) this.findViewById(R.id.next_button1);
		lastPageButton = (ImageButton) this.findViewById(R.id.last_button1);
		prevPageButton = (ImageButton) this.findViewById(R.id.prev_button1);
		firstPageButton = (ImageButton) this.findViewById(R.id.first_button1);
		nextPageButton.setOnClickListener(this);
		lastPageButton.setOnClickListener(this);
		prevPageButton.setOnClickListener(this);
		firstPageButton.setOnClickListener(this);

		// Read after the clear listener is set, but before that button can be clicked.
		this.friendUid = this.getIntent().getExtras().getString("fuid");
		this.friendImageUrl = this.getIntent().getExtras().getString("user_img");
		this.imInfoDao = MyApplication.getDaoSession(this).getIMinfoDao();
		listView = (ListView) findViewById(R.id.talk_list_view);
		// greenDAO static flags: every query builder logs its SQL and bound values from here on.
		QueryBuilder.LOG_SQL = true;
		QueryBuilder.LOG_VALUES = true;

		queryBuilder = imInfoDao.queryBuilder();
		// A non-zero createDate adds an inclusive upper bound on CreateDate; where() ANDs it with
		// the two-direction condition.
		if (createDate != 0) {
			queryBuilder
					.where(queryBuilder
							.or(queryBuilder.and(
									IMinfoDao.Properties.From_siteuid.eq(ApiClient.getInstance().getUid()),
									IMinfoDao.Properties.To_siteuid.eq(friendUid)),
									queryBuilder.and(
											IMinfoDao.Properties.From_siteuid.eq(friendUid),
											IMinfoDao.Properties.To_siteuid.eq(ApiClient.getInstance().getUid())),
									new WhereCondition[0]),
									new WhereCondition[] { new WhereCondition.PropertyCondition(
											IMinfoDao.Properties.CreateDate,
											"<=?", createDate) })
									.orderAsc(IMinfoDao.Properties.CreateDate);
		} else {
			queryBuilder
					.where(queryBuilder
							.or(queryBuilder.and(
									IMinfoDao.Properties.From_siteuid.eq(ApiClient.getInstance().getUid()),
									IMinfoDao.Properties.To_siteuid.eq(friendUid)),
									queryBuilder.and(
											IMinfoDao.Properties.From_siteuid.eq(friendUid),
											IMinfoDao.Properties.To_siteuid.eq(ApiClient.getInstance().getUid())),
									new WhereCondition[0]))
									.orderAsc(IMinfoDao.Properties.CreateDate);
		}
		this.messages = queryBuilder.list();

		pageCount = messages.size() / 10;

		if (messages.size() - (pageCount) * 10 > 0) {
			pageCount++;
		}

		this.setCenterTitle("聊天记录(" + this.currentPage + "/" + this.pageCount
				+ ")");

		// items is still empty here; refreshPage below fills it.
		adapter = new ListViewAdapter(items);
		listView.setAdapter(adapter);

		// Up to ten messages fit on one page, so all buttons are off; more than ten start on page
		// 1 with only next and last enabled.
		if (messages.size() > 0) {
			if (messages.size() <= 10) {
				currentPage = 1;
				pageSize = messages.size();
				nextPageButton
						.setBackgroundResource(R.drawable.next_page_button2);
				lastPageButton
						.setBackgroundResource(R.drawable.last_page_button2);
				prevPageButton
						.setBackgroundResource(R.drawable.prev_page_button2);
				firstPageButton
						.setBackgroundResource(R.drawable.first_page_button2);
				nextPageButton.setEnabled(false);
				lastPageButton.setEnabled(false);
				prevPageButton.setEnabled(false);
				firstPageButton.setEnabled(false);
			} else {
				currentPage = 1;
				pageSize = 10;
				nextPageButton
						.setBackgroundResource(R.drawable.next_page_button);
				lastPageButton
						.setBackgroundResource(R.drawable.last_page_button);
				prevPageButton
						.setBackgroundResource(R.drawable.prev_page_button2);
				firstPageButton
						.setBackgroundResource(R.drawable.first_page_button2);
				nextPageButton.setEnabled(true);
				lastPageButton.setEnabled(true);
				prevPageButton.setEnabled(false);
				firstPageButton.setEnabled(false);
			}
			refreshPage();

		} else {
			nextPageButton
					.setBackgroundResource(R.drawable.next_page_button2);
			lastPageButton
					.setBackgroundResource(R.drawable.last_page_button2);
			prevPageButton
					.setBackgroundResource(R.drawable.prev_page_button2);
			firstPageButton
					.setBackgroundResource(R.drawable.first_page_button2);
			nextPageButton.setEnabled(false);
			lastPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
			firstPageButton.setEnabled(false);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private TalkBroadcastReceiver receiver;

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			return null;
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

	};

	private class TalkBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/** The type of the field dataHelper, which the screen declares and never uses. */
	static class ChatDataHelper {
	}
}
