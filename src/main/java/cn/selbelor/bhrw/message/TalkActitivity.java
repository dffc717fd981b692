/*
 * Runs a one-to-one chat screen with the user whose id arrives as the "from_uid" extra, keeping
 * every row it shows in viewList behind a ListViewAdapter. onCreate registers ChatReceiver for
 * broadcasts and asks ApiClient for the stored history; ApiCallback hands the JSON array to
 * ChatHandler, which builds rows on the main thread, and a "say" broadcast from this user reaches
 * the same handler as a single object. Typed text goes out as a JSON "say" frame on chatClient, is
 * shown at once and is inserted into the IMinfo table. A picture from the camera or gallery is
 * compressed, shown in the editor and uploaded, and UploadCallback then sends and stores the text
 * with an img tag. Any change to viewList must be followed by notifyDataSetChanged on
 * messageAdapter.
 */
package cn.selbelor.bhrw.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.cookie.Cookie;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.dao.query.QueryBuilder;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.EmojiMessageConverter;
import cn.selbelor.bhrw.community.EmojiPopup;
import cn.selbelor.bhrw.community.EmojiSelectListener;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.dao.greendao.IMinfo;
import cn.selbelor.bhrw.dao.greendao.IMinfoDao;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.SessionHelper;
import cn.selbelor.bhrw.widget.ImageViewWithCache;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TalkActitivity extends BaseActivity implements View.OnClickListener{

	Context context;
	WebSocketClient chatClient;
	MenuWindow morePopup;
	GridView emojiGrid;
	
	/**
	 * Built once in onCreate; the null check there keeps a second adapter and listener from being
	 * attached to emojiGrid.
	 */
	EmojiGridAdapter emojiAdapter = null;
	/**
	 * Created on the first tap of the emoji button and bound to emojiPanel, so later taps reuse
	 * the same popup and listener.
	 */
	private EmojiPopup emojiPopup;
	
	
	String lastText;
	/**
	 * Whether emojiPanel is open; the emoji button flips it, while the grid button and a touch on
	 * the input force it back to false.
	 */
	boolean emojiVisible;
	/**
	 * Request code matched in onActivityResult to tell a camera result (1) from a gallery result
	 * (requestPick, 2).
	 */
	int requestCamera=1;
	ImageButton emojiButton;
	private ImageButton addButton;
	View emojiPanel;
	MyProgressDialog progressDialog;
	/**
	 * Path of the compressed picture from the latest result; onActivityResult resets it to null
	 * first, so a result that yields no file leaves nothing to upload.
	 */
	private String imagePath;
	private File imageFile;
	int requestPick=2;
	String pickedPath=null;
	ImageEditText inputEdit;
		
	/**
	 * Gets each picture path added to the editor; it is created in onCreate, before any result can
	 * arrive.
	 */
	ArrayList<String> imagePathList=null;
	ArrayList<String> pathList;
	int pageIndex;
	/**
	 * 0 while emojiGrid is hidden, 1 after the grid button opened it; the grid button checks it to
	 * decide whether to open or close.
	 */
	int panelState=0;
	/**
	 * The other user's id, used in every frame sent, in the rows' side check and in the database
	 * delete.
	 */
	String toUid="";
	String userImg="";
	String userName="";
	/**
	 * Static, so it is held by the class rather than by one instance; takePhoto sets it and
	 * onActivityResult reads it back, since the camera writes to this location instead of
	 * returning data.
	 */
	static Uri cameraUri=null;
	List messages;
	ListView messageList;
	ListViewAdapter messageAdapter;
	
	/**
	 * Rows shown by messageAdapter, in display order; ChatHandler, the send button and
	 * onActivityResult append to it, and RightButtonListener clears it.
	 */
	List viewList=new ArrayList();
    IMinfoDao messageDao=null; 
    List pendingList;
    
    /**
     * Created when the activity is constructed, so its messages run on the main thread, which is
     * what lets ApiCallback and ChatReceiver post rows to it from any thread.
     */
    Handler handler=new ChatHandler(this);
    Html.ImageGetter imageGetter = new ChatImageGetter(this);
	/**
	 * Handles the camera and gallery buttons of the MenuWindow opened by the add button.
	 */
	private View.OnClickListener emojiClickListener = new MenuClickListener(this);
	EmojiSelectListener emojiSelectListener=new EmojiSelectListenerImpl(this);
	/**
	 * Attached to emojiGrid in onCreate; EmojiGridAdapter's position 0 starts the camera, any
	 * other position the gallery.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new MessageItemClickListener(this);
	
	String messageText;
	private Button sendButton;

    private ChatReceiver chatReceiver;
    
	/**
	 * Reuses an existing dialog; because dismissProgress nulls the field, each show after a
	 * dismiss creates a new dialog.
	 */
	private void showProgress() {
		if(progressDialog==null)
		progressDialog = MyProgressDialog.createDialog(this);
		progressDialog.show();
		
	}

	/**
	 * Called by ApiCallback, ChatHandler and UploadCallback; nulling the field makes repeated
	 * calls harmless.
	 */
	void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The camera is told to write to a file named by the current time to the second plus ".png";
	 * two photos within the same second get the same name.
	 */
	void takePhoto() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		// The file name is appended to the directory string with no separator added here.
		String fileName = String.valueOf(AppDirectory.getImageDir()) + dateFormat.format(new Date()) + ".png";
		cameraUri = Uri.fromFile(new File(fileName));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, requestCamera);
	}

	void pickPhoto() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestPick);
	}
	
	/**
	 * getCurrentFocus can return null when nothing has focus; the resulting exception is
	 * swallowed, so the call then does nothing.
	 */
	public final void hideKeyboard(Context context){
	try{
		InputMethodManager inputManager=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}catch(Exception e){
	}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			imagePath = null;
	
			if (requestCode == requestCamera) {
				if (cameraUri != null) {
					// An empty path skips the picture, and imagePath stays null, so the upload
					// below is skipped too.
					if (TextUtils.isEmpty(cameraUri.getPath())) {
						
					} else {
						
						// The captured file is decoded and written back over itself through
						// ImageUtils.saveBitmap with 40, the same value used for gallery pictures.
						Bitmap bitmap = ImageUtils.decodeBitmap(cameraUri
								.getPath());
						imageFile = new File(cameraUri.getPath());
						ImageUtils.saveBitmap(bitmap, imageFile, 40);
						imagePath = cameraUri.getPath();
						// appendMedia puts the picture into the editor text; UploadCallback later
						// cuts the text at its last "<<<" marker.
						inputEdit.appendMedia(cameraUri.getPath());
						
						imagePathList.add(cameraUri.getPath());
					}
					
				}
			} else if (requestCode == requestPick) {
				// Without result data there is no picture, so the method returns before the
				// upload.
				if (data == null || "".equals(data)) {
					return;
				} else {
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							// Looks up the file path of the picked image in the MediaStore DATA
							// column of the returned uri.
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor actualimagecursor = managedQuery(uri, proj,
									null, null, null);
							if (actualimagecursor != null) {
								int actual_image_column_index = actualimagecursor
										.getColumnIndexOrThrow(proj[0]);
								actualimagecursor.moveToFirst();
								String img_path = actualimagecursor
										.getString(actual_image_column_index);
								pickedPath = img_path;

								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyyMMddHHmmss", Locale.CHINA);
								Bitmap bitmap = ImageUtils
										.decodeBitmap(pickedPath);
								// The gallery file is left as it is; a compressed copy named by
								// the current time goes under "/elscare/" on external storage, and
								// that copy is what gets uploaded.
								imageFile = new File(Environment
										.getExternalStorageDirectory()
										+ "/elscare/"
										+ dateFormat.format(new Date()) + ".png");
								ImageUtils
										.saveBitmap(bitmap, imageFile, 40);

								inputEdit.appendMedia(imageFile.getAbsolutePath());
								imagePath = imageFile.getAbsolutePath();
								imagePathList.add(imageFile.getAbsolutePath());
							}
						}
					}
				}
			}

			messageText = inputEdit.getText().toString();
			inputEdit.setSelection(inputEdit.getText().length());
			inputEdit.requestFocus();
			inputEdit.setCursorVisible(true);
			
			// Uploads whichever path the branch above last stored in imagePath. UploadCallback
			// receives that same path, and the text typed before the picture to send with it.
			String path=imagePath;
			if (path == null)
				return;
			showProgress();
			// The editor text goes through convertToMsg and then EmojiMessageConverter, the same
			// conversion the send button uses, before UploadCallback keeps it.
			ApiClient.getInstance().uploadFile(new File(path),
					new UploadCallback(this,path,EmojiMessageConverter.getInstance(this).convert(
							ParseEmojiMsgUtil.convertToMsg(inputEdit.getText(), this))));
			
			// The styled text must be taken before setText("") empties the editor.
			SpannableString ss = ParseEmojiMsgUtil.getExpressionString(
					this, inputEdit.getText());
			inputEdit.setText("");
			// The sent row is shown before the upload finishes; the database row is written only
			// by UploadCallback once the upload succeeds.
			View item=LayoutInflater.from(context).inflate(R.layout.me_chatting_item_send_text, null);
			ImageViewWithCache cache=(ImageViewWithCache)item.findViewById(R.id.me_chat_item_to_user_img);
			try {
				cache.setImageUrl(new URL(ApiClient.getInstance().getAvatarUrl()));
			} catch (MalformedURLException e) {
				
				e.printStackTrace();
			}
			((TextView)item.findViewById(R.id.tv_chatcontent)).setText(ss);
			((TextView)item.findViewById(R.id.tv_sendtime)).setText(DateFormatUtil.formatNow());
			viewList.add(item);
			QueryBuilder.LOG_SQL=true;
			QueryBuilder.LOG_VALUES=true;
			
			messageAdapter.notifyDataSetChanged();
			// Scrolls to the newly added row, the last index of viewList.
			messageList.setSelection(viewList.size()-1);
		
		
		}

	}

@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Opens or closes the action grid according to panelState, always closing the emoji panel
		// and marking it hidden.
		case R.id.grid_button:
			hideKeyboard(this);
			if(panelState==0){
			   emojiGrid.setVisibility(View.VISIBLE);
			    emojiPanel.setVisibility(View.GONE);
			    emojiButton.setSelected(false);
			    panelState=1;
			}else{
			   emojiGrid.setVisibility(View.GONE);
			   panelState=0;
			}
			 emojiVisible=false;
			break;
        case R.id.emoji_button:
        			

        	// The popup is made on first use and then kept for later taps.
        	if (emojiPopup == null) {
        		emojiPopup = new EmojiPopup(this, emojiPanel);
        		emojiPopup.setEmojiSelectListener(emojiSelectListener);
        	}
        	if (emojiVisible) {
        		emojiVisible = false;
        		emojiButton.setSelected(false);
        		emojiPanel.setVisibility(View.GONE);

        	} else {
        		emojiVisible = true;
        		emojiButton.setSelected(true);
        		emojiPanel.setVisibility(View.VISIBLE);
        		emojiGrid.setVisibility(View.GONE);

        	}
        	hideKeyboard(this);
        	panelState=0;
			break;

		// Closes both panels and shows a new MenuWindow at the bottom of the screen on every tap.
		case R.id.add_button:
			hideKeyboard(this);
			emojiButton.setSelected(false);
			emojiGrid.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);

			morePopup = new MenuWindow(this, emojiClickListener);
			morePopup.showAtLocation(addButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.input_layout:
			emojiButton.setSelected(false);
			emojiGrid.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
			break;
		case R.id.chatting_send_btn:
			messageText = inputEdit.getText().toString();
			// Emoji conversion runs only when the text has both a "[" and a "]"; for example "hi
			// [smile]" is converted, while "hi" is sent as typed.
			if(messageText.contains("[")&&inputEdit.getText().toString().contains("]")){
				messageText = ParseEmojiMsgUtil.convertToMsg(
						inputEdit.getText(), this);
				messageText = EmojiMessageConverter.getInstance(this).convert(
						messageText);
			}else{
				messageText = inputEdit.getText().toString();
			}
			SpannableString ss = ParseEmojiMsgUtil.getExpressionString(
					this, inputEdit.getText());
			// send the text to the chat server, then show it and store it locally
			chatClient.send("{\"type\":\"say\",\"to_siteuid\":\"" + toUid
					+ "\",\"content\":" + JSONObject.quote(messageText) + "}");
			
			inputEdit.setText("");
			View item=LayoutInflater.from(context).inflate(R.layout.me_chatting_item_send_text, null);
			
			ImageViewWithCache cache=(ImageViewWithCache)item.findViewById(R.id.me_chat_item_to_user_img);
			try {
				cache.setImageUrl(new URL(ApiClient.getInstance().getAvatarUrl()));
			} catch (MalformedURLException e) {
				
				e.printStackTrace();
			}
			((TextView)item.findViewById(R.id.tv_chatcontent)).setText(ss);
			TextView timeT=(TextView)item.findViewById(R.id.tv_sendtime);
			String now=DateFormatUtil.formatNow();
			timeT.setText(now);
			viewList.add(item);
			// The stored row takes the current time in milliseconds and the time shown on the row,
			// converted by DateFormatUtil.formatForDb, so the stored date matches the displayed
			// one.
			IMinfo info=new IMinfo(new Date().getTime(),toUid,String.valueOf(ApiClient.getInstance().getUid()),messageText,DateFormatUtil.formatForDb(now));
			messageDao.insert(info);
			messageAdapter.notifyDataSetChanged();
			messageList.setSelection(viewList.size()-1);
			
		break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat);
		context=this;
		setLeftIcon(R.drawable.titlebar_back);
		setRightIcon(R.drawable.msg_delall_ico);
		setLeftBtnClickedListener(new LeftButtonListener(this));
		// Registered here and unregistered in onDestroy, so broadcasts reach this screen only
		// while it exists.
		chatReceiver=new ChatReceiver(this, (byte) 0);
		IntentFilter filter=new IntentFilter();
		filter.addAction("say");
		filter.addAction("loginsuccessful");
		filter.addAction("checkopen");
		context.registerReceiver(chatReceiver, filter);
		// The intent must carry a "from_uid" extra, as well as "user_img" and "user_name" read
		// below.
		toUid=getIntent().getExtras().getString("from_uid");
		
		setRightBtnClickedListener(new RightButtonListener(this));
		
		messageDao=MyApplication.getDaoSession(this).getIMinfoDao();
		messageList=(ListView)findViewById(R.id.message_list);	
		userImg=getIntent().getExtras().getString("user_img");
		userName=getIntent().getExtras().getString("user_name");
		
		setCenterTitle(userName);
		
		imagePathList=new ArrayList<String>();
		inputEdit=(ImageEditText)findViewById(R.id.input);
		
		emojiButton = (ImageButton) findViewById(R.id.emoji_button);
		addButton = (ImageButton) findViewById(R.id.add_button);
		sendButton = (Button) findViewById(R.id.chatting_send_btn);
		emojiGrid = (GridView) findViewById(R.id.emoji_grid_view);
		
		emojiButton.setOnClickListener(this);
		
		
		addButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		
		
		emojiPanel = findViewById(R.id.emoji_panel);
		if (emojiAdapter == null) {
			emojiAdapter = new EmojiGridAdapter(this);
			emojiGrid.setAdapter(emojiAdapter);
			emojiGrid.setOnItemClickListener(itemClickListener);
		}
		inputEdit.setOnTouchListener(new InputTouchListener(this));
		
		QueryBuilder.LOG_SQL=true;
		QueryBuilder.LOG_VALUES=true;
		// The dialog stays up until ApiCallback posts the history to ChatHandler, or fails and
		// dismisses it itself.
		showProgress();
		ApiClient.getInstance().loadMessages(toUid,"0",new ApiCallback(this));	
		
		// Rows from the history are added later on the main thread through handler, so the adapter
		// is in place before any of them arrive.
		messageAdapter=new ListViewAdapter(viewList);
		messageList.setAdapter(messageAdapter);
		
		// ask for the pending messages of this conversation
		Intent intent=new Intent();
		// Asks for this conversation's waiting messages by broadcast as well, with the same
		// payload as getmsgFrame.
		intent.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		intent.putExtra("messagecontent", "{\"type\":\"getmsg\",\"from_siteuid\":\""+toUid+"\"}");
		context.sendBroadcast(intent);
		
		chatClient=SessionHelper.getInstance();
		// When chatClient.isOpen() returns true, the same getmsg payload is also sent directly.
		// Otherwise SessionHelper is disabled and chatClient is swapped for the backup client
		// before release().
		if(chatClient.isOpen()){
			chatClient.send("{\"type\":\"getmsg\",\"from_siteuid\":\"" + toUid
					+ "\"}");
			
		}else{
			SessionHelper.setEnabled(false);
			 chatClient = SessionHelper.getBackupClient();
			 SessionHelper.release();
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers the field still being unset when onDestroy runs.
		if(chatReceiver!=null)
		unregisterReceiver(chatReceiver);
		super.onDestroy();
	}

	
	
	/** The getmsg frame: the server sends this conversation's waiting messages and marks them read. */
	String getmsgFrame() {
		// For toUid "42" this returns {"type":"getmsg","from_siteuid":"42"}.
		return "{\"type\":\"getmsg\",\"from_siteuid\":\"" + toUid + "\"}";
	}

	/**
	 * Builds rows: the history from the server (what 1, a JSONArray) and a message just received
	 * (what 2, a JSONObject). Rows whose text holds a picture are parsed off the main thread.
	 */
	static class ChatHandler extends Handler {
		final TalkActitivity activity;

		ChatHandler(TalkActitivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only the history result (what 1) closes the progress dialog; any other what is
			// treated as a single JSONObject row.
			if (msg.what == 1) {
				JSONArray list = (JSONArray) msg.obj;
				for (int i = 0; i < list.length(); i++)
					addRow(list.optJSONObject(i));
				activity.dismissProgress();
			} else {
				addRow((JSONObject) msg.obj);
			}
			// Runs after either case, so every batch is followed by a refresh and a scroll to the
			// last row.
			activity.messageAdapter.notifyDataSetChanged();
			activity.messageList.setSelection(activity.viewList.size() - 1);
		}

		void addRow(JSONObject item) {
			// The row is the user's own when from_siteuid equals their uid as a string; for uid 7
			// that means "7".
			boolean mine = item.optString("from_siteuid").equals(
					String.valueOf(ApiClient.getInstance().getUid()));
			// Sent and received rows use different layouts and different avatar ids, so the two
			// ternaries must stay in step.
			View row = LayoutInflater.from(activity).inflate(mine ? R.layout.me_chatting_item_send_text
					: R.layout.me_chatting_item_receive_text, null);
			ImageViewWithCache avatar = (ImageViewWithCache) row.findViewById(mine
					? R.id.me_chat_item_to_user_img : R.id.me_chat_item_from_user_img);
			// A malformed avatar URL leaves the avatar unset and still adds the row.
			try {
				avatar.setImageUrl(new URL(mine ? ApiClient.getInstance().getAvatarUrl() : activity.userImg));
			} catch (MalformedURLException e) {
			}
			((TextView) row.findViewById(R.id.tv_sendtime)).setText(DateFormatUtil
					.formatTime(new Date(item.optLong("time") * 1000L)));
			final TextView content = (TextView) row.findViewById(R.id.tv_chatcontent);
			final String text = item.optString("content");
			// A row with an img tag is added to viewList at once with no text and gets its text
			// later through runOnUiThread, so rows keep their order while the picture text fills
			// in afterwards.
			if (text.contains("<img src=")) {
				new Thread(new Runnable() {
					public void run() {
						final Spanned span = Html.fromHtml(text, activity.imageGetter, null);
						activity.runOnUiThread(new Runnable() {
							public void run() {
								content.setText(ParseEmojiMsgUtil.getExpressionString(activity, span));
							}
						});
					}
				}).start();
			} else {
				content.setText(ParseEmojiMsgUtil.getExpressionString(activity, Html.fromHtml(text)));
			}
			activity.viewList.add(row);
		}
	}

	/** The history of this conversation from the server. */
	static class ApiCallback implements ResponseCallback {
		final TalkActitivity activity;

		ApiCallback(TalkActitivity activity) {
			this.activity = activity;
		}

		/**
		 * On an OK status with code 1 the data array is posted as what 1, and ChatHandler
		 * dismisses the dialog; any other status or code, unparseable JSON or a missing "data"
		 * array ends in the dismiss and the failure toast.
		 */
		public void execute(int status, String body, List<Cookie> cookies) {
			try {
				JSONObject json = new JSONObject(body);
				if (status == ApiClient.STATUS_OK && json.optInt("code") == 1) {
					activity.handler.obtainMessage(1, json.getJSONArray("data")).sendToTarget();
					return;
				}
			} catch (JSONException e) {
			}
			activity.dismissProgress();
			Toast.makeText(activity, R.string.social_load_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An uploaded picture goes to the other side as a "say" whose content is the text typed before
	 * it, then an img tag.
	 */
	static class UploadCallback implements ResponseCallback {
		final TalkActitivity activity;
		final String path;
		/** The editor's text when the picture was added; the picture's <<<name>>> is last. */
		final String text;

		UploadCallback(TalkActitivity activity, String path, String text) {
			this.activity = activity;
			this.path = path;
			this.text = text;
		}

		/**
		 * The dialog is dismissed first, so it closes whether the upload succeeded or not.
		 */
		public void execute(int status, String body, List<Cookie> cookies) {
			activity.dismissProgress();
			try {
				JSONObject json = new JSONObject(body);
				if (status == ApiClient.STATUS_OK && json.optInt("code") == 1) {
					// With text "hi <<<a.png>>>" and url "u", the content becomes "hi <img
					// src=\"u\">": everything before the last "<<<" plus the tag.
					String content = text.substring(0, text.lastIndexOf("<<<"))
							+ "<img src=\"" + json.getJSONObject("data").getString("url") + "\">";
					activity.chatClient.send("{\"type\":\"say\",\"to_siteuid\":\"" + activity.toUid
							+ "\",\"content\":" + JSONObject.quote(content) + "}");
					// The row was already shown by onActivityResult, so here it is only stored,
					// dated with the current time.
					activity.messageDao.insert(new IMinfo(new Date().getTime(), activity.toUid,
							String.valueOf(ApiClient.getInstance().getUid()), content, new Date()));
					return;
				}
			} catch (JSONException e) {
			}
			// Reached on a non-OK status, a code other than 1, or a JSON error.
			Toast.makeText(activity, R.string.social_send_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows the messages of this conversation as they come, and asks again once logged in. */
	static class ChatReceiver extends BroadcastReceiver {
		final TalkActitivity activity;

		ChatReceiver(TalkActitivity activity, byte unused) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// chatClient is reread from SessionHelper on every broadcast, replacing any backup
			// client chosen in onCreate.
			activity.chatClient = SessionHelper.getInstance();
			if ("say".equals(intent.getAction())) {
				try {
					JSONObject frame = new JSONObject(intent.getStringExtra("messagecontent"));
					// Frames from other users, and unparseable ones, return here without asking
					// for messages again.
					if (!frame.optString("from_siteuid").equals(activity.toUid))
						return;
					// Reports TalknotifyService.SHOWN as the broadcast's result code before the
					// frame is posted as what 2.
					setResultCode(TalknotifyService.SHOWN);
					activity.handler.obtainMessage(2, frame).sendToTarget();
				} catch (JSONException e) {
					return;
				}
			}
			// After a matching "say" and after "loginsuccessful" the getmsg frame is sent again;
			// "checkopen" only refreshes chatClient.
			if (!"checkopen".equals(intent.getAction()))
				activity.chatClient.send(activity.getmsgFrame());
		}
	}

	/** The camera and gallery buttons of the "+" menu. */
	static class MenuClickListener implements View.OnClickListener {
		final TalkActitivity activity;

		MenuClickListener(TalkActitivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			if (v.getId() == R.id.btn_take_pic)
				activity.takePhoto();
			else if (v.getId() == R.id.btn_add_pic)
				activity.pickPhoto();
		}
	}

	/** An emoji picked in the panel goes in at the cursor; the delete key takes one out. */
	static class EmojiSelectListenerImpl implements EmojiSelectListener {
		final TalkActitivity activity;

		EmojiSelectListenerImpl(TalkActitivity activity) {
			this.activity = activity;
		}

		public void onEmojiSelected(SpannableString emoji) {
			EmojiPopup.insert(activity.inputEdit, emoji);
		}

		public void onDelete() {
			EmojiPopup.delete(activity.inputEdit);
		}
	}

	/** The grid of more actions: take a photo, pick one. */
	static class EmojiGridAdapter extends BaseAdapter {
		final TalkActitivity activity;
		/**
		 * The order matters: MessageItemClickListener maps position 0 to the camera and any other
		 * position to the gallery.
		 */
		final int[] items = { R.string.social_take_photo, R.string.social_pick_photo };

		EmojiGridAdapter(TalkActitivity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return activity.getString(items[position]);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView == null ? new TextView(activity) : (TextView) convertView;
			view.setText(items[position]);
			view.setGravity(Gravity.CENTER);
			// Padding is given in pixels, not density-independent units.
			view.setPadding(0, 24, 0, 24);
			return view;
		}
	}

	/**
	 * Handles taps on emojiGrid: the grid closes and panelState returns to 0 before the camera or
	 * gallery is started.
	 */
	static class MessageItemClickListener implements AdapterView.OnItemClickListener {
		final TalkActitivity activity;

		MessageItemClickListener(TalkActitivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.emojiGrid.setVisibility(View.GONE);
			activity.panelState = 0;
			if (position == 0)
				activity.takePhoto();
			else
				activity.pickPhoto();
		}
	}

	/** Touching the input closes the emoji panel and the grid. */
	static class InputTouchListener implements View.OnTouchListener {
		final TalkActitivity activity;

		InputTouchListener(TalkActitivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			activity.emojiPanel.setVisibility(View.GONE);
			activity.emojiGrid.setVisibility(View.GONE);
			activity.emojiButton.setSelected(false);
			activity.emojiVisible = false;
			activity.panelState = 0;
			// Returning false lets the EditText still handle the touch, so focus and the cursor
			// behave as usual.
			return false;
		}
	}

	/**
	 * The title bar's back icon just finishes the screen.
	 */
	static class LeftButtonListener implements View.OnClickListener {
		final TalkActitivity activity;

		LeftButtonListener(TalkActitivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Clears this conversation: its stored messages both ways and the rows. */
	static class RightButtonListener implements View.OnClickListener {
		final TalkActitivity activity;

		RightButtonListener(TalkActitivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			int uid = ApiClient.getInstance().getUid();
			// Deletes the messages in both directions between the two users in the local table
			// only; the uid is bound as an int and toUid as a string.
			activity.messageDao.getDatabase().execSQL("delete from IMINFO where ((FROM_SITEUID=? AND TO_SITEUID=?)"
					+ " OR (FROM_SITEUID=? AND TO_SITEUID=?))",
					new Object[] { activity.toUid, uid, uid, activity.toUid });
			// The rows go too, so the screen matches the emptied table.
			activity.viewList.clear();
			activity.messageAdapter.notifyDataSetChanged();
		}
	}
}
