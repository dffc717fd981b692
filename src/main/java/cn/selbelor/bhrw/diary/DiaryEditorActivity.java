/*
 * Writes a new diary, or opens an existing one to read or change, and sends it to the server.
 * onCreate reads the intent: with no id above 0 the editor starts empty for a new diary. With one,
 * the text, writer, date and share flag are loaded and shown either in view mode 1, whose right
 * button leads to change mode 0 through setupTitleBar, or, when editable is 0, as read-only HTML.
 * Camera or gallery pictures and voice recordings are appended to the ImageEditText, and onResume
 * fetches media files named in the text that are not yet in the image folder. initContent runs
 * saveDiary, which uploads the diary message, records and uploads its media and returns result 22
 * carrying the message.
 */
package cn.selbelor.bhrw.diary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.dao.greendao.Media;
import cn.selbelor.bhrw.dao.greendao.MediaDao;
import cn.selbelor.bhrw.healthexam.MeasureBaseActivity;
import cn.selbelor.bhrw.healthexam.RecordFragment;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.util.MediaFileParser;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/*
 * 
 * 日记编辑Activity
 * 
 * 重要：正文body内的内容经过了html编码，如果需要重新显示或编辑，必须使用fromHtml进行解码
 * */

public class DiaryEditorActivity extends MeasureBaseActivity implements View.OnClickListener, RecordFragment.RecordCallback{

	private final static String TAG = DiaryEditorActivity.class.getSimpleName();
	
	/**
	 * Static, so the camera target path set in onClick is still there in onActivityResult; it is
	 * shared by every instance of this activity in the process.
	 */
	private static Uri photoUri = null;
	Context context;
	private String userId = "";
	
	String content = "";
	private String userName = "";
	private long diaryDate = 0;
	private boolean editable = true;
	private boolean checked = false;
	
	/**
	 * Stays -1 until onCreate reads an "id" extra. saveDiary sends "add" while it is below 0 and
	 * "alter" otherwise.
	 */
	int diaryId = -1;
	ImageEditText editor = null;
	private DateTimeBar dateBar = null;
	private LinearLayout contentLayout = null;
	private RelativeLayout bottomLayout = null;
	
	/**
	 * Used only for read-only diaries, where the stored body is HTML whose img sources are file
	 * names in the image folder.
	 */
	private Html.ImageGetter imageGetter = new EditorImageGetter(this);
	
	/**
	 * Each file name MediaFileParser finds in the text becomes a Media row owned by the session
	 * user. A row whose insert hits a constraint, such as a file already recorded, leaves addState
	 * at -1, so it is neither uploaded nor retried. Only a positive row id sends the file to the
	 * server.
	 */
	private void saveMedia(String content){
		List<String> mediaFileList = MediaFileParser.parseFileNames(content);
		MediaDao mediaDao = MyApplication.getDaoSession(DiaryEditorActivity.this).getMediaDao();
		
		if (mediaFileList!=null&&mediaFileList.size()>0) {
			long id = new Date().getTime();
			for (String fileName : mediaFileList) {
				Media media = new Media();
				media.setCreateDate(new Date());
				media.setUpdateDate(new Date());
				media.setFileName(fileName);
				// The ids count up from the current time in milliseconds, one per file.
				media.setId(id++);
				media.setUserId(new UserSession(DiaryEditorActivity.this).getUserId());
				
				Long addState = -1L ;
				try{
					addState = mediaDao.insert(media);
				}catch (SQLiteConstraintException  e) {
					Log.w(TAG, "Media already exsist！！");
				}
				if (addState>0) {						
					DataSyncService.uploadDiaryPicToService(DiaryEditorActivity.this, 
							SyncMessageFactory.createMessage("add", "MEDIA", media));				
				}
			}
		}
	}
	
	MenuWindow popupMenu = null;
	/**
	 * 保存日记
	 */
	private int saveDiary(){
		
		// Result codes that initContent turns into toasts. This method returns only 1 or 5.
		final int DIARY_CONTENT_EMPTY = 1;
		final int DIARY_CONTENT_FAILED = 3;
		final int DIARY_CREATE_SUCCESS = 5;

		// The trimmed text is what gets sent and scanned for media, so text of only whitespace
		// counts as empty.
		String content = editor.getText().toString().trim();
		int code = DIARY_CONTENT_FAILED;
		
		if (TextUtils.isEmpty(content)){
			code = DIARY_CONTENT_EMPTY;
		} else {
			dateBar.getDateTime();
			CheckBox isShare= (CheckBox) findViewById(R.id.is_share_cb);
			//新增
			String operateType = "add";
			
			// A negative id sends "add" and any other id sends "alter". Apart from that, both
			// branches send the message, record the media and return result 22 with the message as
			// JSON text under result_data.
			if (diaryId<0){
				Log.e("content",content);
				
				JSONObject jsonObj =SyncMessageFactory.createDiaryMessage(operateType, diaryId, content,isShare.isChecked()) ;
				DataSyncService.uploadToService(DiaryEditorActivity.this, jsonObj);
				
				saveMedia(content);
				
				Intent backIntent = new Intent();
				backIntent.putExtra("result_data", jsonObj.toString());
				setResult(22, backIntent);
				
			} else {
				//更新
				operateType = "alter";
				JSONObject jsonObj =SyncMessageFactory.createDiaryMessage(operateType, diaryId, content,isShare.isChecked());
				DataSyncService.uploadToService(DiaryEditorActivity.this, jsonObj);

				saveMedia(content);
				
				Intent backIntent = new Intent();
				backIntent.putExtra("result_data", jsonObj.toString());
				setResult(22, backIntent);
			}
			
			code =  DIARY_CREATE_SUCCESS ;
		}
		
		return code;
	}
	
	@Override
	public final void initContent() {
			
			// Empty text (1) shows a hint and keeps the editor open. Success (5) shows its toast
			// and falls through to finish, as does any code not listed.
			switch (saveDiary()) {
			case 1:
				Toast.makeText(this, R.string.hint_when_empty_content, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(this, R.string.hint_when_save_diary_failed, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this, R.string.hint_when_create_diary_failed, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(this, R.string.hint_when_create_diary_success, Toast.LENGTH_SHORT).show();
			default:
				finish();
				break;
			}
			
	}
	
	@Override
	protected final void setupTitleBar(int editMode) {
		  
		super.setupTitleBar(editMode);
		
		// Mode 1 shows a saved diary: content_body is hidden, the bottom bar is shown and the
		// editor can take neither focus nor clicks.
		if (editMode==1) {
			
			contentLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			
			editor.setFocusable(false);
			editor.setFocusableInTouchMode(false);
			editor.setClickable(false);
			
			setCenterTitle(R.string.diary_edit);
			enableBackButton() ;
			// The right button opens the diary for changing.
			setRightText(R.string.diary_change);
			setRightBtnClickedListener(new View.OnClickListener() {
				public void onClick(View v) {
					setupTitleBar(0);
				}
			});
		} else if (editMode==0){
			// Mode 0 reverses each of those view changes and brings up the keyboard so the diary
			// can be changed.
			setCenterTitle(R.string.centre_diary);
			contentLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			
			editor.setFocusable(true);
			editor.setFocusableInTouchMode(true);
			editor.setClickable(true);
			
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			
			// A newline is added to non-empty text so typing starts on a line of its own. The
			// caret is then moved past it to the end.
			if (!TextUtils.isEmpty(editor.getText().toString())) {
				editor.append("\n");
			}
			
			editor.requestFocus();
			Selection.setSelection(editor.getText(), editor.getText().length());
			enableBackButton() ;
			
			// The share box is reset to the flag the intent carried each time mode 0 is entered,
			// discarding any earlier tick.
			CheckBox isShare= (CheckBox) findViewById(R.id.is_share_cb);
			isShare.setChecked(checked);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. A cancelled camera or gallery leaves the text and keyboard
		// untouched.
		if (resultCode != -1) {
			return;
		}
		String cameraPicPath = null;
		
		switch (requestCode) {
		// Request 1 is the camera from btn_take_pic. The photo is recompressed in place at quality 40
		// over the file the camera wrote.
		case 1:
			if (photoUri!=null && !TextUtils.isEmpty(photoUri.getPath())) {
				cameraPicPath = photoUri.getPath();
				Bitmap bm = ImageUtils.decodeBitmap(cameraPicPath);
				ImageUtils.saveBitmap(bm, new File(photoUri.getPath()), 40);
				editor.appendMedia(cameraPicPath);
			}
			break;

		// Request 2 is the gallery pick. The picked image's file path is read from its MediaStore
		// DATA column and copied to a timestamped .png under external storage. That copy is then
		// overwritten with a quality-40 recompression and appended, so the picked original is not
		// rewritten.
		case 2:
			if (data == null) {
				break;
			}
			Uri imagePath = data.getData();
			Bitmap bitmap = null;
			
			if (imagePath != null) {

				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(imagePath, projection, null, null,null);
				// A null cursor leaves cameraPicPath null, and nothing is appended.
				if (cursor != null) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					cameraPicPath = cursor.getString(column_index);
				}

				if (!TextUtils.isEmpty(cameraPicPath))
				{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					File uploadTmp = new File(android.os.Environment.getExternalStorageDirectory()+"/elscare/cache"+formatter.format(new java.util.Date())+".png");
					
					ImageUtils.copyFile(new File(cameraPicPath),uploadTmp,true);
					bitmap =  ImageUtils.decodeBitmap(cameraPicPath);
					ImageUtils.saveBitmap(bitmap, uploadTmp, 40);
					editor.appendMedia(uploadTmp.getAbsolutePath());
					
				}
			}
			
			break;
		
		default:
			break;
		}
		
		// After any successful result, the keyboard, trailing newline and caret are set up the
		// same way as on entering mode 0.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); 
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		if (!TextUtils.isEmpty(editor.getText().toString())) {
			editor.append("\n");
		}
		
		editor.requestFocus();
		Selection.setSelection(editor.getText(), editor.getText().length());
		
		
	}
		

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			DialogHelper.showDialog(DiaryEditorActivity.this, (LinearLayout)findViewById(R.id.title_bar), null);
			
			break;
		// The keyboard is hidden before the popup menu opens over the bottom bar. The menu is
		// built with this activity as its click listener; btn_take_pic and btn_add_pic are handled
		// below.
		case R.id.editor_pen:
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(editor.getWindowToken(), 0); //隐藏键盘
			popupMenu.showAtLocation(bottomLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// The recorder dialog reports the file it wrote through onRecordFinished, which appends it
		// to the text.
		case R.id.editor_voice:
			RecordFragment recorder = RecordFragment.newInstance();
			recorder.setRecordCallback(this);
			recorder.show(getSupportFragmentManager(), "record");
			break;
		case R.id.btn_take_pic:
			// The photo gets a name stamped with the current time to the second, in the image
			// folder, and the camera is told to write it there. Request 1 brings it back.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			String cameraPicPath = AppDirectory.getImageDir()+formatter.format(new Date())+".png";
			photoUri = Uri.fromFile(new java.io.File(cameraPicPath));
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1);
			photoUri.getPath();
			
			break;
		case R.id.btn_add_pic:
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_content);
		context = this;
		// A diary opened from a list carries its writer's id, which MediaDownloadTask uses to
		// fetch the writer's files. A blank editor falls back to the session user.
		userId = getIntent().getStringExtra("user_id");
		if (TextUtils.isEmpty(userId)) {
			userId = new UserSession(this).getUserId();
		}
		
		diaryId =  getIntent().getIntExtra("id", diaryId);
		
		// Extras are read only for an id above 0, so editable can be false only for a saved diary.
		// A new diary keeps editable true and content empty.
		if (diaryId>0){
			content = getIntent().getStringExtra("content");
			userName = getIntent().getStringExtra("user_name");
			diaryDate = getIntent().getLongExtra("date", new Date().getTime());
			editable =   (getIntent().getIntExtra("editable", 1)==1)?true:false;
			checked =  getIntent().getBooleanExtra("is_checked", checked);
		}
		
		Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		contentLayout = (LinearLayout) findViewById(R.id.content_body);
		bottomLayout  = (RelativeLayout) findViewById(R.id.bottom_layout);
		editor = (ImageEditText) findViewById(R.id.editor);
		
		editor.setMovementMethod(LinkMovementMethod.getInstance());
		editor.setOnSpanClickListener(new EditorSpanClickListener(this));
		
		dateBar = (DateTimeBar) findViewById(R.id.date_time_bar);
		dateBar.setDateTime(new Date());
		
		final TextView displayTv = (TextView) findViewById(R.id.duration);
		
		CheckBox isShare= (CheckBox) findViewById(R.id.is_share_cb);
		// Ticking share hides the duration text, and clearing it shows the text again.
		isShare.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					displayTv.setVisibility(View.GONE);
				} else{
					displayTv.setVisibility(View.VISIBLE);
				}
			}
		});
		
		((ImageView)findViewById(R.id.editor_pen)).setOnClickListener(this);
		findViewById(R.id.editor_voice).setOnClickListener(this);
		
		((LinearLayout)findViewById(R.id.left_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		((LinearLayout)findViewById(R.id.right_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogHelper.showDialog(DiaryEditorActivity.this, (LinearLayout)DiaryEditorActivity.this.findViewById(R.id.title_bar), null);
			}
		});
		
		popupMenu = new MenuWindow(this,this);
		
		// Editable existing diaries open in view mode 1. Mode 0 is entered later through the right
		// button that setupTitleBar gives view mode.
		if (editable) {
			new UserSession(this).getUserId();
			if (diaryId>0) {
				//查看
				editMode = 1;
				bottomLayout.setVisibility(View.VISIBLE);
			}
			
			// The text from the list, with its media markers, is handed to the editor's rich-text
			// append rather than set as plain text.
			if (!TextUtils.isEmpty(content)) {
				//可编辑状态下需要进行图片处理
				editor.appendRichText(content);
			}
			
			if (diaryDate>0) {
				dateBar.setDateTime(new Date(diaryDate));
			}
			// The date is shown as loaded and cannot be changed in any mode. The bar is made
			// unclickable here and again on each resume.
			dateBar.setViewsClickable(false);
			setupTitleBar(editMode);
		} else {
			// For read-only diaries, content_body, the bottom bar and the right button are all
			// hidden, and the writer's name becomes the title.
			contentLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			clearRightBtn();
			enableBackButton() ;
			setCenterTitle(userName);
            dateBar.setDateTime(new Date(diaryDate));
			// The stored body is HTML, so it is decoded with EditorImageGetter for its pictures
			// before passing through ParseEmojiMsgUtil.
			SpannableString sp = ParseEmojiMsgUtil.getExpressionString(context, Html.fromHtml(content, imageGetter, null));  
			
            editor.setText(sp);
			editor.setFocusable(false);
			editor.setFocusableInTouchMode(false);
		}
		
	}
	
	
	@Override
	public void onResume() {
		// Each resume puts the caret at the end and focuses the editor before the media check.
		editor.setSelection(editor.getText().length());
		editor.requestFocus();//触发获得焦点事件
		editor.setCursorVisible(true);//设置光标显示 
		 super.onResume();
		 
		 // Only names in content, the text the intent carried, are checked. Example: if content
		 // names a.png and b.amr and only a.png is in the image folder, the task starts with the
		 // list [b.amr].
		 List<String> mediaList = MediaFileParser.parseFileNames(content);
		 List<String> missingFiles = new ArrayList<String>();
		 
		 if (mediaList !=null && mediaList.size()>0) {
			for (String fileName : mediaList) {
				if (!new File(new StringBuilder(String.valueOf(AppDirectory.getImageDir())).append(fileName).toString()).exists()) {
					missingFiles.add(fileName);
				}
			}
		}
		
		if (missingFiles.size()>0){
			new MediaDownloadTask(this).execute(new List[]{missingFiles});
		}
		
		dateBar.setViewsClickable(false);
	}

	/** A recording made with the voice button goes into the diary. */
	@Override
	public void onRecordFinished(String filePath) {
		editor.appendMedia(filePath);
	}

	/** A picture of a read-only diary (src is its file name in the app's folder). */
	static class EditorImageGetter implements Html.ImageGetter {
		private final DiaryEditorActivity activity;

		EditorImageGetter(DiaryEditorActivity activity) {
			this.activity = activity;
		}

		public Drawable getDrawable(String source) {
			Bitmap bitmap = ImageUtils.decodeBitmap(AppDirectory.getImageDir() + source);
			if (bitmap == null) {
				return null;
			}
			Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
			// The bounds are the bitmap's own pixel size, so pictures are drawn unscaled.
			d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return d;
		}
	}

	/** A tapped picture or recording opens in an app for its kind. */
	static class EditorSpanClickListener implements ImageEditText.OnSpanClickListener {
		private final DiaryEditorActivity activity;

		EditorSpanClickListener(DiaryEditorActivity activity) {
			this.activity = activity;
		}

		public void onSpanClick(String path) {
			activity.editor.openFile(path);
		}
	}

	/** Fetches the diary's media files this device lacks from the writer's files, then shows the diary again. */
	static class MediaDownloadTask extends AsyncTask<List<String>, Void, Void> {
		private final DiaryEditorActivity activity;

		MediaDownloadTask(DiaryEditorActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(List<String>... names) {
			// Runs off the main thread and fetches each name from the writer's files. A name with
			// no stream from the server is skipped, and an I/O failure is logged before the next
			// name is tried.
			for (String name : names[0]) {
				try {
					InputStream in = DataSyncService.getImageStream(activity.userId, name);
					if (in == null) {
						continue;
					}
					ImageUtils.copy(in, new FileOutputStream(AppDirectory.getImageDir() + name));
				} catch (IOException e) {
					Log.w(TAG, "diary file " + name, e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the main thread, the editor is emptied and rebuilt from content with
			// appendRichText, in whichever mode it is in.
			activity.editor.setText("");
			activity.editor.appendRichText(activity.content);
		}
	}
}
