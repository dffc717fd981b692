/*
 * Collects a question for a doctor: a title, content, a topic from a server-loaded list, and up to
 * six photos. Each photo lives in three lists indexed alike: its path in photoPaths, a rounded
 * thumbnail in bitmaps (shown by the grid), and the decoded image in the shared
 * MyPhotoActivity.photos. The add cell opens a menu for the camera (request 1) or the gallery
 * (request 2). A photo cell opens CanvasActivity (request 3) to draw on that file. Submitting
 * uploads every photo, collects the returned urls in imagePath, and sends the question once all
 * uploads are in.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.json.data.JsonList;
import com.jsonlib.core.JsonObject;
import com.jsonlib.core.JsonParser;

import org.apache.http.cookie.Cookie;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditProblemActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	
	private TextView tipView;
	EditText titleEdit,contentEdit;
	CheckBox anonymousCheck;
	JsonList topicData;
	RadioGroup topicGroup;
	private GridView photoGrid;
	private PhotoAdapter photoAdapter;
	private String weibaId,doctorId,topicId;
	HorizontalScrollView photoScroll;
    MenuWindow photoPopup;
    /**
     * Index of the photo sent to CanvasActivity; request 3 replaces the entries at this index.
     */
    private int selectedIndex;
    private File photoFile;
    Context context;
    String title,content,extraInfo;
    /**
     * Read from the margin_myphoto dimension. It is used as the unit for the grid column width
     * (9.4 of it) and is passed, times 1.6, to createRoundedBitmap.
     */
    private float density;
    /**
     * Number of uploads that have succeeded in the current submit; when it equals the number of
     * photos, the question is sent.
     */
    int photoCount = 0;
    MyProgressDialog progressDialog = null;
    String selectedPath = null;
    
    static void dismissProgress(EditProblemActivity activity){
    	if(activity.progressDialog != null){
    		activity.progressDialog.dismiss();
    		activity.progressDialog = null;
    	}
    }
    
    /**
     * Reuses an existing dialog; dismissProgress drops it, so the next call builds a new one.
     */
    final void showProgress(){
    	if(progressDialog == null){
			progressDialog = MyProgressDialog.createDialog( this );
		}
		progressDialog.show();
    }
    
    // 拍照，照片保存到图片目录
    static void takePhoto(EditProblemActivity activity){
    	// The file is named by the current time to the second. "output" is MediaStore's
    	// EXTRA_OUTPUT key, so the camera writes the full image there, and onActivityResult reads
    	// it back from cameraUri.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
    	String path = AppDirectory.getImageDir() + formatter.format(new Date()) + ".png";
    	activity.cameraUri = Uri.fromFile(new File(path));
    	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    	intent.putExtra("output", activity.cameraUri);
    	activity.startActivityForResult(intent, 1);
    }
    
    // 从相册选择
    static void pickPhoto(EditProblemActivity activity){
    	// Request 2; the chosen image's content Uri comes back in the result data.
    	activity.startActivityForResult(new Intent("android.intent.action.PICK",
    			MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }
    
    public final void submitProblem(){
    	// imagePath is null when there are no photos; otherwise it holds the comma-joined urls
    	// from the uploads.
    	ApiClient.getInstance().submitProblem(weibaId,doctorId, title, content, topicId, imagePath, new SubmitCallback(this));
    }
   
    public final void uploadImage(File f,int flag){
    	// Each file gets its own callback; the uploads run independently and may reply in any
    	// order.
    	ApiClient.getInstance().uploadImage(f, new UploadCallback(this,f,flag));
    }
    
    public final void refreshPhotoGrid(){
		photoAdapter = new PhotoAdapter(this, this);
    	photoAdapter.setMode(0);
    	
    	// Gives the same count as PhotoAdapter.getCount in mode 0: 2 photos make 3 columns (the
    	// last is the add cell), and 6 make 6 with no add cell.
    	int photoNum = bitmaps.size()<6?bitmaps.size()+1:bitmaps.size();
    	
    	ViewGroup.LayoutParams params = photoGrid.getLayoutParams();
    	// The grid is made exactly one row wide, so it scrolls sideways inside photoScroll. With a
    	// unit of 10 px each column is 94 px, and 3 columns make 282 px.
    	params.width = (int)(9.4f*density)*photoNum;    	
    	photoGrid.setLayoutParams(params);
		photoGrid.setColumnWidth((int)(9.4f*density));
		photoGrid.setStretchMode(GridView.NO_STRETCH);
		photoGrid.setNumColumns(photoNum);
		
		// A new adapter is set each time so the grid picks up the new column count.
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(this);
		
		final int w = params.width;
		// Scrolling waits for the next pre-draw, when the new width is laid out, so the newest
		// photo and the add cell come into view.
		photoScroll.getViewTreeObserver().addOnPreDrawListener(new ScrollPreDrawListener(this, w));
	}
    
    public final Boolean hasCheckedTopic(){
		// True when any topic button is checked; the buttons come from TopicsCallback.
		Boolean bool = false;
		for (int i = 0; i < topicGroup.getChildCount(); i++) {
			RadioButton btn = (RadioButton) topicGroup.getChildAt(i);
			if (btn.isChecked()) {
				bool = true;
				break;
			}	
		}
		return bool;
	}
    
    String imagePath = null;
	Uri cameraUri=null;
	public List<Bitmap> bitmaps  = new ArrayList<Bitmap>();
	public List<String> photoPaths = new ArrayList<String>();
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {						
				// The camera wrote to the file at cameraUri. It is decoded, rewritten through
				// ImageUtils.saveBitmap, and its path is kept, so CanvasActivity later edits this
				// same file.
				if (cameraUri != null && !TextUtils.isEmpty(cameraUri.getPath())) {//相机				
					Bitmap bitmap = ImageUtils.decodeBitmap(cameraUri.getPath());					
					photoFile = new File(cameraUri.getPath());
					ImageUtils.saveBitmap(bitmap, photoFile, 40);
					MyPhotoActivity.photos.add(bitmap);
					Bitmap newBitmap = ImageUtils.createRoundedBitmap(480, 480, bitmap, (int)(1.6f*density));		// 图片圆角					
					bitmaps.add(newBitmap);
					photoPaths.add(cameraUri.getPath());
					refreshPhotoGrid();
					if (bitmaps.size() > 0) {
						tipView.setVisibility(View.VISIBLE);
					}
				}				
			} else if (requestCode == 2) {    //从相册选择			
				if (data != null) {
					Uri imageUri = data.getData();										
					if (imageUri != null) {
						String[] projection = { MediaStore.Images.Media.DATA };
						// The picked image's file path is read from MediaStore's DATA column in
						// the first row.
						Cursor cursor = managedQuery(imageUri, projection, null, null, null);
						
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();						
							selectedPath = cursor.getString(columnIndex);
							Bitmap bitmap = ImageUtils.decodeBitmap(selectedPath);							
							// 以当前时间生成保存的图片名称
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
							// The picked image is copied into the elscare folder under a
							// time-based name, and the copy's path is kept, so drawing on it
							// leaves the gallery file untouched.
							photoFile = new File(Environment.getExternalStorageDirectory() + "/elscare/"+ formatter.format(new Date()) + ".png");
							try {							
								ImageUtils.saveBitmap(bitmap, photoFile, 40);
							} catch (NullPointerException e) {
								Toast.makeText(getApplicationContext(), "此图片无法调用，请检查图片", Toast.LENGTH_SHORT).show();
								return;
							}
							MyPhotoActivity.photos.add(bitmap);
							Bitmap newBitmap = ImageUtils.createRoundedBitmap(480, 480, bitmap, (int)(1.6f*density));		// 图片圆角		
							// photoPaths and bitmaps each gain one entry, in step with photos
							// above, so the three indexes match.
							photoPaths.add(photoFile.getPath());
							bitmaps.add(newBitmap);
							
							refreshPhotoGrid();			
							if (bitmaps.size() > 0) {
								tipView.setVisibility(View.VISIBLE);
							}
						}						
					} 
				}
			} else if(requestCode == 3) {
				// CanvasActivity saves over the same path, so rereading it picks up the strokes.
				// The thumbnail and the viewer's photo at selectedIndex are replaced in place, and the
				// old ones are recycled only after they leave the lists.
				Bitmap bitmap = null;
				String path = photoPaths.get(selectedIndex);
				bitmap = BitmapFactory.decodeFile(path);
				Bitmap newBitmap = ImageUtils.createRoundedBitmap(480, 480, bitmap, (int)(1.6f*density));		// 图片圆角	
				Bitmap oldBitmap = bitmaps.get(selectedIndex);
				bitmaps.remove(selectedIndex);			
				oldBitmap.recycle();
				bitmaps.add(selectedIndex, newBitmap);
				// set returns the bitmap it replaced, which is recycled at once.
				MyPhotoActivity.photos.set(selectedIndex, bitmap).recycle();
				refreshPhotoGrid();
				
			}
		} 
	}
	
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// The checked button is matched to its topic by its text; if two topics share a name, the
		// last one's Id wins.
		RadioButton topicBtn = (RadioButton)findViewById(arg0.getCheckedRadioButtonId());
		for(int i=0;i<topicData.size();i++){
			if(topicData.getObject(i).getString("topic_name").equals(topicBtn.getText())){
				topicId = topicData.getObject(i).getString("Id");
			}
		}		
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_problem);
		
		context = this;
		this.setLeftIcon(R.drawable.back);
		this.setCenterTitle(R.string.title_ask_problem);
		this.setRightText(R.string.submit);
		
		this.setLeftBtnClickedListener(new ProblemBackClickListener(this));
		this.setRightBtnClickedListener(new SubmitClickListener(this));	
		
		doctorId = getIntent().getStringExtra("doctor_id");
		weibaId = getIntent().getStringExtra("weiba_id");
		showProgress();
		density = this.getResources().getDimension(R.dimen.margin_myphoto);
		titleEdit = (EditText)findViewById(R.id.doc_title);
		contentEdit = (EditText)findViewById(R.id.doc_content);
		tipView = (TextView)findViewById(R.id.tip_multiChoice);
		anonymousCheck = (CheckBox)findViewById(R.id.doc_anonymous_check);
		photoScroll = (HorizontalScrollView)findViewById(R.id.photo_scroll);
    	
    	photoGrid = (GridView)findViewById(R.id.photo_grid) ;
    	photoGrid.setSelector(new ColorDrawable(0));
    	
    	// Runs before any photo exists, so the grid starts as a single add cell.
    	refreshPhotoGrid();
    	
    	
    	//选择话题
    	topicGroup = (RadioGroup)findViewById(R.id.topic_radio_group);
    	topicGroup.setOnCheckedChangeListener(this);
    	//获取话题列表
    	ApiClient.getInstance().loadTopics(weibaId, doctorId, new TopicsCallback(this));
    	
    	
	}

	Handler uiHandler = new ProblemHandler(this);
	
	
	//菜单窗口点击事件
	private View.OnClickListener photoClickListener = new PhotoMenuClickListener(this);
	

	@Override
	protected void onDestroy() {
		int i;
		// Recycles every thumbnail and every shared full image. It then clears the shared list, so
		// the next form starts at index 0 in step with its own lists.
		for (i = 0; i < bitmaps.size(); i++) {
			Bitmap bitmap = bitmaps.get(i);
			bitmap.recycle();
		}
		for (i=0;i<MyPhotoActivity.photos.size();i++){
			Bitmap bitmap= MyPhotoActivity.photos.get(i);
			bitmap.recycle();
		}
		MyPhotoActivity.photos.clear();
		bitmaps.clear();
		photoPaths.clear();
	
		super.onDestroy();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden first, so it doesn't cover the menu or the drawing screen.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Position bitmaps.size() can only be the add cell, which exists while there are fewer
		// than 6 photos.
		if (position == bitmaps.size()) {
			// New photos and gallery copies are both written to external storage, so adding one
			// needs it mounted.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    			photoPopup = new MenuWindow(this, photoClickListener);
    			photoPopup.showAtLocation(photoGrid, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			} else {
				Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
			}
		} else {		
			 Intent intent = new Intent(this, CanvasActivity.class); 
			 intent.putExtra("path", photoPaths.get(position));
			 selectedIndex = position;
			 startActivityForResult(intent,3);
		}
	}

	/** The photo cells, then (in mode 0, editing) an add cell while there are fewer than 6 photos. */
	static class PhotoAdapter extends BaseAdapter {
		private final Context context;
		private final EditProblemActivity activity;
		private int mode;

		PhotoAdapter(Context context, EditProblemActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		void setMode(int mode) {
			this.mode = mode;
		}

		@Override
		public int getCount() {
			return mode == 0 && activity.bitmaps.size() < 6 ? activity.bitmaps.size() + 1 : activity.bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return position < activity.bitmaps.size() ? activity.bitmaps.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A given cell is reused, and each cell is sized to a square of the grid's column
			// width, the width refreshPhotoGrid set.
			ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(context);
			int size = ((GridView) parent).getColumnWidth();
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (position < activity.bitmaps.size())
				cell.setImageBitmap(activity.bitmaps.get(position));
			else
				cell.setImageResource(R.drawable.icon_addpic);
			return cell;
		}
	}

	/** Scrolls to the end of the photo row once its new width is laid out. */
	static class ScrollPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private final EditProblemActivity activity;
		private final int width;

		ScrollPreDrawListener(EditProblemActivity activity, int width) {
			this.activity = activity;
			this.width = width;
		}

		@Override
		public boolean onPreDraw() {
			// Removed at once, so it acts only on the first frame after this refresh; returning
			// true lets that frame draw.
			activity.photoScroll.getViewTreeObserver().removeOnPreDrawListener(this);
			activity.photoScroll.scrollTo(width, 0);
			return true;
		}
	}

	static class PhotoMenuClickListener implements View.OnClickListener {
		private final EditProblemActivity activity;

		PhotoMenuClickListener(EditProblemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The popup is dismissed first, then the button id picks camera or gallery.
			activity.photoPopup.dismiss();
			if (v.getId() == R.id.btn_take_pic)
				takePhoto(activity);
			else if (v.getId() == R.id.btn_add_pic)
				pickPhoto(activity);
		}
	}

	static class ProblemBackClickListener implements View.OnClickListener {
		private final EditProblemActivity activity;

		ProblemBackClickListener(EditProblemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Needs a topic; uploads the photos first, if any, then asks. */
	static class SubmitClickListener implements View.OnClickListener {
		private final EditProblemActivity activity;

		SubmitClickListener(EditProblemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Title and content are trimmed and kept on the activity, where submitProblem reads
			// them.
			activity.title = activity.titleEdit.getText().toString().trim();
			activity.content = activity.contentEdit.getText().toString().trim();
			if (!activity.hasCheckedTopic()) {
				Toast.makeText(activity, "请选择话题", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.showProgress();
			// Reset before each submit so a second try doesn't add to the urls from an earlier
			// one.
			activity.imagePath = null;
			activity.photoCount = 0;
			// With no photos the question is sent at once; otherwise the last upload to succeed
			// sends it.
			if (activity.photoPaths.isEmpty())
				activity.submitProblem();
			// All uploads start together, so urls join imagePath in reply order. If photos 2, 0
			// and 1 reply in that order, the string is url2,url0,url1.
			for (int i = 0; i < activity.photoPaths.size(); i++)
				activity.uploadImage(new File(activity.photoPaths.get(i)), i);
		}
	}

	/** Adds the photo's address to imagePath; the last upload sends the question. */
	static class UploadCallback implements ResponseCallback {
		private final EditProblemActivity activity;
		private final File file;

		UploadCallback(EditProblemActivity activity, File file, int flag) {
			this.activity = activity;
			this.file = file;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			// A failed upload posts its message and returns without counting, so the question is
			// sent only once every photo has uploaded.
			if (json == null || json.getIntValue("code") != 1) {
				activity.uiHandler.obtainMessage(0, "图片上传失败：" + file.getName()).sendToTarget();
				return;
			}
			String url = json.getJSONObject("data").getString("url");
			activity.imagePath = activity.imagePath == null ? url : activity.imagePath + "," + url;
			if (++activity.photoCount == activity.photoPaths.size())
				activity.submitProblem();
		}
	}

	/** A sent question closes the form with RESULT_OK, so the list reloads. */
	static class SubmitCallback implements ResponseCallback {
		private final EditProblemActivity activity;

		SubmitCallback(EditProblemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// The toast text is chosen in order: success; then the network-failure string when no
			// reply was parsed; otherwise the server's msg.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			boolean sent = json != null && json.getIntValue("code") == 1;
			activity.uiHandler.obtainMessage(0, sent ? "提问成功" : json == null
					? activity.getString(R.string.prompt_connect_net_fail_hint) : json.getString("msg"))
					.sendToTarget();
			// Finishing only on success keeps the form and its photos for another try.
			if (sent) {
				activity.setResult(RESULT_OK);
				activity.finish();
			}
		}
	}

	/** A radio button per topic. */
	static class TopicsCallback implements ResponseCallback {
		private final EditProblemActivity activity;

		TopicsCallback(EditProblemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			JsonObject json = status == 1 ? JsonParser.parse(body) : null;
			// topicData is replaced, not appended to; after a failed reply it stays empty and no
			// buttons are added.
			activity.topicData = new JsonList();
			if (json != null && json.optInt("code") == 1)
				activity.topicData.addAll(json.getJsonArray("data"));
			for (int i = 0; i < activity.topicData.size(); i++) {
				RadioButton button = new RadioButton(activity);
				button.setText(activity.topicData.getObject(i).getString("topic_name"));
				activity.topicGroup.addView(button);
			}
			activity.uiHandler.sendEmptyMessage(0);
		}
	}
}
