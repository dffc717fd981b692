/*
 * Lets the user write a thread for one board. Pictures from the camera or album go into
 * imageEditText as markers and into imagePaths, emoji go into whichever editor has focus, and a
 * grid of the board's classes sets typeId. Posting runs as a chain. RightClickListener builds
 * draft from the editor, and next() uploads the first picture whose marker is still in it.
 * ImageUploadCallback then swaps that marker for an img tag and calls next() from the following
 * index. Once none remain, sendPost sends draft with contentEditText's text and typeId. panelState
 * and panelVisible record whether the class grid and the emoji panel are open, so each button
 * toggles its own panel.
 */
package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.cookie.Cookie;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostingActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = PostingActivity.class.getSimpleName();
	String tag;
	EditText contentEditText;
	ImageEditText imageEditText;
	private ImageView previewImage;
	ImageButton emojiButton;
	/**
	 * The last picture file written in onActivityResult: either the album copy or the camera
	 * photo.
	 */
	private File imageFile;
	private ImageButton attachButton;
	ImageButton gridButton;
	ImageButton collapseButton;
	View expressionPanel;
	GridView imageGrid;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int ACTION_FROM_CAMERA = 1;
	private static final int ACTION_FROM_PHOTOS = 2;
	/**
	 * The selected class id. It is 0 until a grid cell is picked, then the cell's position plus
	 * one.
	 */
	int typeId;
	String title;
	/**
	 * Editor text converted for sending. ImageUploadCallback rewrites it as each picture's marker
	 * becomes an img tag, so it is shared by every step of the posting chain.
	 */
	String draft;
	int weibaId;
	private EmojiPopup expressionPicker;
	int mode=0;
	MyProgressDialog progressDialog;
	ArrayList<String> classArray;
	String picturePath=null;
	/**
	 * Every picture path added, in the order added. Pictures later deleted from the editor stay in
	 * this list; next() skips them because their marker is no longer in draft.
	 */
	ArrayList<String> imagePaths=null;
	ImageGridAdapter imageAdapter=null;
	MenuWindow pickerPopup;
	/**
	 * True while the emoji panel is open; the emoji button decides between opening and closing by
	 * this flag.
	 */
	boolean panelVisible;
	int panelState=0;
	//0:no panel
	//1:grid panel
	Handler handler=new PostingHandler(this);
	private View.OnClickListener popupClickListener=new PopupClickListener(this);
	EmojiSelectListener expressionListener=new ExpressionSelectListener(this);
	private AdapterView.OnItemClickListener gridItemClickListener=new GridItemClickListener(this);
	/**
	 * Static, so it outlives the instance. takePhoto sets it, and the camera result reads the path
	 * back from it rather than from the returned intent.
	 */
	static Uri photoUri = null;
	/**
	 * If no view has focus, getCurrentFocus returns null. The exception that follows is caught and
	 * logged, so this call never throws.
	 */
	private void hideKeyboard(Context mContext){
		try{
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			Log.e(TAG, "hideInputManager Catch error,skip it!", e);
		}
	}

	/**
	 * Last link of the posting chain. draft, with every kept picture already an img tag, goes as
	 * the body together with contentEditText's text, weibaId and typeId; PostCallback handles the
	 * reply.
	 */
	static void sendPost(PostingActivity activity, String body) {
		ApiClient.getInstance().postThread(activity.weibaId, body,
				activity.contentEditText.getEditableText().toString(),
				activity.typeId, new PostCallback(activity));
	}

	// The flag is always cleared; the argument is not used.
	static void resetPanelVisible(PostingActivity activity, boolean visible) {
		activity.panelVisible = false;
	}

	// Starts the camera, writing the photo to a timestamped file in the image directory
	static void takePhoto(PostingActivity activity) {
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.CHINA);
		String path = String.valueOf(AppDirectory.getImageDir())
				+ timeStampFormat.format(new Date()) + ".png";
		// onActivityResult reads this path back when the camera returns.
		photoUri = Uri.fromFile(new File(path));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent, ACTION_FROM_CAMERA);
	}

	static void pickPhoto(PostingActivity activity) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ACTION_FROM_PHOTOS);
	}

	/**
	 * The callback keeps path so it can replace that picture's marker and find the index to
	 * continue from.
	 */
	static void uploadImage(PostingActivity activity, String path) {
		ApiClient.getInstance().uploadImage(new File(path),
				new ImageUploadCallback(activity, path));
	}

	/**
	 * The dialog is created lazily. Because dismissProgressDialog nulls the field, each posting
	 * attempt gets a new dialog.
	 */
	static void showProgressDialog(PostingActivity activity) {
		if (activity.progressDialog == null) {
			activity.progressDialog = MyProgressDialog.createDialog(activity);
		}
		activity.progressDialog.show();
	}

	static void dismissProgressDialog(PostingActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled pick or camera leaves the editor
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTION_FROM_PHOTOS:
				int column_index;
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss", Locale.CHINA);
				if (data == null) {
					break;
				}
				Uri resultUri = data.getData();
				Bitmap bitmap;
				String filePath=null;
				String[] proj = { MediaStore.Images.Media.DATA };

				//好像是android多媒体数据库的封装接口，具体的看Android文档
				if(resultUri!=null){
					// Maps the picked content URI to a file path through the media store's DATA
					// column.
					Cursor cursor = managedQuery(resultUri, proj, null, null, null);
					if (cursor != null) {
						column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						picturePath = cursor.getString(column_index);

						// The picked image is decoded and saved as a new timestamped PNG at
						// quality 40 under the elscare folder of external storage. The editor and
						// the later upload use that copy, not the original.
						bitmap =ImageUtils.decodeBitmap(picturePath);
						filePath=Environment.getExternalStorageDirectory()
								+ "/elscare/"
								+ timeStampFormat.format(new Date()) + ".png";
						imageFile = new File(filePath);
						try {
							ImageUtils.saveBitmap(bitmap, imageFile, 40);
						} catch (NullPointerException e) {
							Toast.makeText(getApplicationContext(), "此图片无法调用，请检查图片", Toast.LENGTH_SHORT).show();
							break;
						}
						// The same absolute path goes into the editor and into imagePaths, which
						// lets marker() match the two later.
						imageEditText.appendMedia(imageFile.getAbsolutePath());
						imagePaths.add(imageFile.getAbsolutePath());
					}
				}
				break;
			case ACTION_FROM_CAMERA:

				if (photoUri != null
						&& !TextUtils.isEmpty(photoUri.getPath())) {
					// The camera photo is re-saved in place at quality 40 before it is shown in
					// the editor.
					bitmap = ImageUtils.decodeBitmap(photoUri.getPath());
					imageFile = new File(photoUri.getPath());
					ImageUtils.saveBitmap(bitmap, imageFile, 40);
					imageEditText.appendMedia(photoUri.getPath());
					imagePaths.add(photoUri.getPath());
				}
				break;
			}
			// After either source, the cursor moves to the end of the text, past the new picture,
			// and the editor takes focus.
			imageEditText.setSelection(imageEditText.getText().length());
			imageEditText.requestFocus();
			imageEditText.setCursorVisible(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the class grid by panelState and closes the emoji panel when opening the grid.
		case R.id.ib_grid:
			hideKeyboard(this);
			if(panelState==0)
			{
				imageGrid.setVisibility(View.VISIBLE);
				collapseButton.setVisibility(View.VISIBLE);
				expressionPanel.setVisibility(View.GONE);
				gridButton.setSelected(true);
				emojiButton.setSelected(false);
				panelState=1;
			}else
			{
				imageGrid.setVisibility(View.GONE);
				collapseButton.setVisibility(View.INVISIBLE);
				gridButton.setSelected(false);
				panelState=0;
			}
			// Clears the emoji flag so the emoji button's next tap opens its panel.
			panelVisible = false;
			break;
		case R.id.ib_smiley:
			// The emoji popup is built on the first tap and reused after that.
			if (expressionPicker == null) {
				expressionPicker = new EmojiPopup(this,
						expressionPanel);
				expressionPicker.setEmojiSelectListener(expressionListener);
			}
			if (panelVisible) {
				panelVisible = false;
				gridButton.setSelected(false);
				emojiButton.setSelected(false);
				expressionPanel.setVisibility(View.GONE);
				collapseButton.setVisibility(View.INVISIBLE);
			} else {
				panelVisible = true;
				gridButton.setSelected(false);
				emojiButton.setSelected(true);
				expressionPanel.setVisibility(View.VISIBLE);
				collapseButton.setVisibility(View.VISIBLE);
				imageGrid.setVisibility(View.GONE);
			}
			hideKeyboard(this);
			// panelState is reset so the grid button's next tap opens the grid.
			panelState=0;
			break;
		case R.id.ib_attach:
			// Closes both panels and removes the collapse button before showing the camera and
			// album menu at the bottom of the screen.
			hideKeyboard(this);
			emojiButton.setSelected(false);
			gridButton.setSelected(false);
			imageGrid.setVisibility(View.GONE);
			expressionPanel.setVisibility(View.GONE);
			collapseButton.setVisibility(View.GONE);
			pickerPopup = new MenuWindow(PostingActivity.this,
					popupClickListener);
			pickerPopup
					.showAtLocation(attachButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_collapse:
			gridButton.setSelected(false);
			emojiButton.setSelected(false);
			imageGrid.setVisibility(View.GONE);
			expressionPanel.setVisibility(View.GONE);
			collapseButton.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posting);
		setCenterTitle(R.string.posting_title);
		contentEditText=(EditText)findViewById(R.id.et_content);
		imageEditText=(ImageEditText)findViewById(R.id.et_contentpi);
		gridButton = (ImageButton) findViewById(R.id.ib_grid);
		emojiButton = (ImageButton) findViewById(R.id.ib_smiley);
		attachButton = (ImageButton) findViewById(R.id.ib_attach);
		collapseButton=(ImageButton) findViewById(R.id.btn_collapse);
		imageGrid=(GridView)findViewById(R.id.gv_attach);
		previewImage = (ImageView) findViewById(R.id.attach_preview);
		expressionPanel = findViewById(R.id.expression_panel);
		emojiButton.setOnClickListener(this);
		attachButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		collapseButton.setOnClickListener(this);
		// class_array fills the class grid. weiba_id is the board the thread goes to and defaults
		// to 0 if missing.
		classArray=getIntent().getStringArrayListExtra("class_array");
		weibaId=getIntent().getIntExtra("weiba_id", 0);
		// Must exist before any picture result arrives, since onActivityResult adds to it.
		imagePaths=new ArrayList<String>();
		if (imageAdapter==null) {
			imageAdapter=new ImageGridAdapter(this);
			imageGrid.setAdapter(imageAdapter);
			imageGrid.setOnItemClickListener(gridItemClickListener);
		}
		imageEditText.setOnTouchListener(new EditTouchListener(this));
		contentEditText.setOnTouchListener(new ContentTouchListener(this));
		setLeftIcon(R.drawable.back_icon);
		setLeftBtnClickedListener(new LeftClickListener(this));
		setRightText(R.string.posting_right);
		setRightBtnClickedListener(new RightClickListener(this));
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("PostingActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("PostingActivity");
		MobclickAgent.onResume(this);
	}


	static class PostingHandler extends Handler {
		PostingHandler(PostingActivity activity) {
		}
	}

	/** The pictures go up one by one, then the thread. */
	static class RightClickListener implements View.OnClickListener {
		private final PostingActivity activity;

		RightClickListener(PostingActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.hideKeyboard(activity);
			showProgressDialog(activity);
			// The editor text is converted again on every tap. A retry after a failed upload
			// therefore starts from the editor's current contents and uploads the pictures again.
			activity.draft = EmojiMessageConverter.getInstance(activity).convert(
					ParseEmojiMsgUtil.convertToMsg(activity.imageEditText.getText(), activity));
			// Starts the chain at the first picture. The dialog stays up until PostCallback or a
			// failed upload dismisses it.
			next(activity, 0);
		}

		/** Uploads the first picture from imagePaths[from] on that is still in the text; with none left the thread goes out. */
		static void next(PostingActivity activity, int from) {
			// Only one upload starts here; its callback calls next() again. Example: with
			// imagePaths [a, b, c] and b deleted from the text, next(0) uploads a. The callback
			// calls next(1), which skips b and uploads c. Then next(3) sends the post.
			for (int i = from; i < activity.imagePaths.size(); i++) {
				if (activity.draft.contains(marker(activity.imagePaths.get(i)))) {
					uploadImage(activity, activity.imagePaths.get(i));
					return;
				}
			}
			// Also reached at once when no pictures were added.
			sendPost(activity, activity.draft);
		}

		/** A picture's text in the editor (ImageEditText names files under the app's folder from there). */
		static String marker(String path) {
			// Example: with root R, the path R + "/img/1.png" gives "<<</img/1.png>>>". A path
			// outside R keeps its full text between the brackets.
			String root = AppDirectory.getRootPath();
			return "<<<" + (path.startsWith(root) ? path.substring(root.length()) : path) + ">>>";
		}
	}

	/** A picture is on the server: its place in the text gets the picture's address. */
	static class ImageUploadCallback implements ResponseCallback {
		private final PostingActivity activity;
		private final String path;

		ImageUploadCallback(PostingActivity activity, String path) {
			this.activity = activity;
			this.path = path;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A non-OK status, a null parse or a code other than 1 ends the chain: the dialog
			// closes and the thread is not posted.
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				dismissProgressDialog(activity);
				Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// replace swaps every occurrence of the marker, so a picture inserted twice is
			// uploaded once.
			activity.draft = activity.draft.replace(RightClickListener.marker(path),
					"<img src=\"" + json.getJSONObject("data").getString("url") + "\"/>");
			// indexOf gives the first entry with this path. Later duplicates are skipped by next()
			// because their marker is already gone.
			RightClickListener.next(activity, activity.imagePaths.indexOf(path) + 1);
		}
	}

	/** The thread is posted: resultCode 17 tells the community tab to refresh. */
	static class PostCallback implements ResponseCallback {
		private final PostingActivity activity;

		PostCallback(PostingActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// The dialog closes on every reply, before the result is checked.
			dismissProgressDialog(activity);
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				// A bad status or failed parse shows a network message; otherwise the server's msg
				// is shown.
				Toast.makeText(activity, json == null ? "网络异常，发帖失败" : json.getString("msg"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(activity, "发帖成功", Toast.LENGTH_SHORT).show();
			activity.setResult(17);
			activity.finish();
		}
	}

	/** The picture menu's camera and album buttons. */
	static class PopupClickListener implements View.OnClickListener {
		private final PostingActivity activity;

		PopupClickListener(PostingActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Any other view id does nothing.
			if (v.getId() == R.id.btn_take_pic) {
				takePhoto(activity);
			} else if (v.getId() == R.id.btn_add_pic) {
				pickPhoto(activity);
			}
		}
	}

	/** Emoji go into the editor that has the focus. */
	static class ExpressionSelectListener implements EmojiSelectListener {
		private final PostingActivity activity;

		ExpressionSelectListener(PostingActivity activity) {
			this.activity = activity;
		}

		private EditText target() {
			// Returns contentEditText only when it has focus. In every other case, including when
			// neither has focus, it returns imageEditText.
			return activity.contentEditText.hasFocus() ? activity.contentEditText : activity.imageEditText;
		}

		public void onEmojiSelected(SpannableString emoji) {
			EmojiPopup.insert(target(), emoji);
		}

		public void onDelete() {
			EmojiPopup.delete(target());
		}
	}

	/** The grid lists the board's thread classes (class_array); the one picked is the thread's class. */
	static class ImageGridAdapter extends BaseAdapter {
		private final PostingActivity activity;

		ImageGridAdapter(PostingActivity activity) {
			this.activity = activity;
		}

		public int getCount() {
			// A missing class_array gives an empty grid.
			return activity.classArray == null ? 0 : activity.classArray.size();
		}

		public Object getItem(int position) {
			return activity.classArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is built on every call; convertView is not reused.
			TextView cell = new TextView(activity);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 16, 0, 16);
			cell.setText(activity.classArray.get(position));
			// Highlights the picked class. typeId 3 marks position 2, and typeId 0 marks none.
			cell.setSelected(activity.typeId == position + 1);
			cell.setBackgroundResource(R.drawable.class_button_bg);
			return cell;
		}
	}

	/** Picks a class; class ids run from 1 in the order of class_array. */
	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		private final PostingActivity activity;

		GridItemClickListener(PostingActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.typeId = position + 1;
			// Redraws the cells so the highlight moves to the new pick.
			activity.imageAdapter.notifyDataSetChanged();
		}
	}

	/** Touching the content closes the panels. */
	static class EditTouchListener implements View.OnTouchListener {
		private final PostingActivity activity;

		EditTouchListener(PostingActivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			activity.expressionPanel.setVisibility(View.GONE);
			activity.imageGrid.setVisibility(View.GONE);
			activity.collapseButton.setVisibility(View.INVISIBLE);
			activity.gridButton.setSelected(false);
			activity.emojiButton.setSelected(false);
			// Both panel flags are cleared as well, so the next button tap opens its panel.
			resetPanelVisible(activity, false);
			activity.panelState = 0;
			// Returning false leaves the touch unconsumed, so the EditText still takes focus and
			// places the cursor.
			return false;
		}
	}

	/** Touching the title closes the panels too. */
	static class ContentTouchListener extends EditTouchListener {
		ContentTouchListener(PostingActivity activity) {
			super(activity);
		}
	}

	static class LeftClickListener implements View.OnClickListener {
		private final PostingActivity activity;

		LeftClickListener(PostingActivity activity) {
			this.activity = activity;
		}

		/**
		 * Leaves without posting or saving the draft.
		 */
		public void onClick(View v) {
			activity.finish();
		}
	}
}
