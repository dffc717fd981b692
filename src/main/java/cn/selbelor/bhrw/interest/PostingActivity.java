/*
 * Composes a new post for a group: a title, and a body that can hold emoji and pictures from the
 * camera or gallery. Each picture is recompressed to a file, inserted into the editor by path and
 * recorded in imagePaths. On save, the body is converted to message text.
 * PostingSubmitListener.next and ImageUploadCallback then call each other to upload, one at a
 * time, each recorded picture whose marker is still in the text, swapping the marker for an img
 * tag. When none remain, a SEND message makes the handler submit the post, and PostSendCallback
 * closes the screen on success. onClick and the touch listeners show and hide the emoji grid,
 * extra panel and panel button, tracked by emojiMode and panelOpen.
 */
package cn.selbelor.bhrw.interest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.EmojiMessageConverter;
import cn.selbelor.bhrw.community.EmojiPopup;
import cn.selbelor.bhrw.community.EmojiSelectListener;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.customview.ImageEditText;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.ImageUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PostingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PostingActivity.class.getSimpleName();

    // output of the camera capture
    static Uri imageUri = null;

    EditText titleEdit;
    ImageEditText contentEdit;
    ImageButton emojiButton;
    ImageButton menuButton;
    private ImageButton anchorButton;
    ImageButton panelButton;
    private ImageView imageView;

    /**
     * From the weiba_id extra, or 0 if it is absent; sent with the post.
     */
    int weibaId; // current group
    int count;
    String draftTitle;
    /**
     * Set on save; holds the post body while each uploaded picture's marker is swapped for an img
     * tag.
     */
    String draftContent;

    MenuWindow popupWindow; // anchor action popup
    private EmojiPopup menuPopup;// other action popup
    GridView emojiGrid; 
    View extraPanel;
    boolean panelOpen;
    MyProgressDialog progressDialog;

    
    int selectedCount = 0;
    String picturePath=null;
    /**
     * Every picture inserted, in insertion order; a picture later deleted from the text stays
     * listed, and next skips it because its marker is gone.
     */
    ArrayList<String> imagePaths=null;
    private File imageFile;
    
    /**
     * 0 while the emoji grid is hidden, 1 while it is shown; the emoji button flips it.
     */
    int emojiMode = 0;
    
    /**
     * Any failure, such as there being no focused view, is logged and ignored.
     */
    private void hideInputManager(Context context) {
        try {
            InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e(TAG, "hideInputManager Catch error,skip it!", e);
        }
    }

    void sendPost(String content) {
        // The body comes from the argument, while the title is read from its field at send time.
        ApiClient.getInstance().postThread(weibaId, content, titleEdit.getEditableText().toString(), 0,
                new PostSendCallback(this));
    }

    void takePhoto() {
        // The file is named after the capture time, down to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String path = AppDirectory.getImageDir() + sdf.format(new Date()) + ".png";
        imageUri = Uri.fromFile(new File(path));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 1 is handled in onActivityResult as a camera result.
        startActivityForResult(intent, 1);
    }

    void choosePicture() {
        // Request code 2 is handled in onActivityResult as a gallery pick.
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    void uploadImage(String path) {
        // The callback keeps the path so it can find the picture's marker and its place in
        // imagePaths.
        ApiClient.getInstance().uploadImage(new File(path), new ImageUploadCallback(this, path));
    }

    void showProgressDialog() {
        // Created on first use; dismissing it drops the reference, so the next show builds a new
        // one.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
        }
        progressDialog.show();
    }

    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		super.onActivityResult(requestCode, resultCode, data);
		  // A cancelled result skips straight to placing the cursor at the end of the body.
		  if (resultCode == RESULT_OK) {  
		
			 	if (requestCode == 1) {  
			 		
			 		// The camera wrote its picture to imageUri; that file is decoded and
			 		// overwritten at quality 40 before the same path goes into the editor and
			 		// imagePaths.
			 		if (imageUri != null  && !TextUtils.isEmpty(imageUri.getPath())) {
			             Bitmap bitmap=ImageUtils.decodeBitmap(imageUri.getPath());
			             imageFile = new File(imageUri.getPath());
			             ImageUtils.saveBitmap(bitmap, imageFile, 40);

			             contentEdit.appendMedia(imageUri.getPath());
			             imagePaths.add(imageUri.getPath());
			         }
			        
		        } 
		    else if(requestCode==2 && data!=null){
		        Uri uri=data.getData();
		        	if(uri != null){ 
		        		String[] proj={MediaStore.Images.Media.DATA};
		        		
		        		// Resolves the picked content URI to a file path through its DATA column.
		        		Cursor cursor=managedQuery(uri, proj, null, null, null);
		        		if(cursor!=null){
		        		
		        			
		        		int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		                cursor.moveToFirst();
		             	picturePath=cursor.getString(column_index);
		                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", 
		                		Locale.CHINA);
		        		Bitmap bitmap=ImageUtils.decodeBitmap(picturePath);
		        		
			            // The picked picture is recompressed into a new timestamped file under an
			            // elscare folder on external storage, so the original file is not written
			            // to.
			            imageFile = new File(Environment.getExternalStorageDirectory() + "/elscare/"
                                + sdf.format(new Date()) + ".png");
			           
			            boolean saved = true;
			            try{
			            ImageUtils.saveBitmap(bitmap, imageFile, 40);
			            }catch(NullPointerException e){
			            	 Toast.makeText(getApplicationContext(), "此图片无法调用，请检查图片", Toast.LENGTH_SHORT).show();
			            	 saved = false;
			            }
			            if (saved) {
			            contentEdit.appendMedia(imageFile.getAbsolutePath());
			             imagePaths.add(imageFile.getAbsolutePath());
			            }
		            }
		        	}
		    }
		  
		  // Runs for every result, so the cursor ends at the end of the body after an insert or a
		  // cancel.
		  contentEdit.setSelection(contentEdit.getText().length()); 
		  contentEdit.requestFocus();
		  contentEdit.setCursorVisible(true);
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agency_add_biaoqian:
                hideInputManager(PostingActivity.this);
                // Opening the emoji grid also hides the extra panel; closing it leaves the panel
                // alone.
                if (emojiMode == 0) {
                    emojiGrid.setVisibility(View.VISIBLE);
                    panelButton.setVisibility(View.VISIBLE);
                    extraPanel.setVisibility(View.GONE);
                    emojiButton.setSelected(true);
                    menuButton.setSelected(false);
                    emojiMode = 1;
                } else {
                    emojiGrid.setVisibility(View.GONE);
                    panelButton.setVisibility(View.INVISIBLE);
                    emojiButton.setSelected(false);
                    emojiMode = 0;
                }
                // Either branch marks the extra panel as closed.
                panelOpen = false;
                break;
            case R.id.agency_add_addtu:
                // The EmojiPopup over extraPanel is built once, on the first tap.
                if (menuPopup == null) {
                    menuPopup = new EmojiPopup(PostingActivity.this,extraPanel);
                    menuPopup.setEmojiSelectListener(menuItemListener);
                }
                if (panelOpen) {
                    panelOpen = false;
                    emojiButton.setSelected(false);
                    menuButton.setSelected(false);
                    extraPanel.setVisibility(View.GONE);
                    panelButton.setVisibility(View.INVISIBLE);
                } else {
                    panelOpen = true;
                    emojiButton.setSelected(false);
                    menuButton.setSelected(true);
                    extraPanel.setVisibility(View.VISIBLE);
                    panelButton.setVisibility(View.VISIBLE);
                    emojiGrid.setVisibility(View.GONE);
                }
                hideInputManager(PostingActivity.this);
                // Both branches leave the emoji grid hidden, so emojiMode returns to 0.
                emojiMode = 0;
                break;
            case R.id.agency_add_attention:
                hideInputManager(PostingActivity.this);
                menuButton.setSelected(false);
                emojiButton.setSelected(false);
                emojiGrid.setVisibility(View.GONE);
                extraPanel.setVisibility(View.GONE);
                panelButton.setVisibility(View.GONE);
                // A new MenuWindow is made on every tap, and popupClickListener handles its camera
                // and album buttons.
                popupWindow = new MenuWindow(PostingActivity.this, popupClickListener);
                popupWindow.showAtLocation(anchorButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            // Hides both panels but leaves emojiMode and panelOpen unchanged.
            case R.id.weiba_post_bar_panel_button:
                emojiButton.setSelected(false);
                menuButton.setSelected(false);
                emojiGrid.setVisibility(View.GONE);
                extraPanel.setVisibility(View.GONE);
                panelButton.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Field initializers run before onCreate, so both listeners exist before any tap needs them.
     */
    private View.OnClickListener popupClickListener = new PopupClickListener(this);

    EmojiSelectListener menuItemListener = new PostMenuItemListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weiba_post);
        setCenterTitle(R.string.title_mainView);

        titleEdit = (EditText) findViewById(R.id.weibapost_titleEditText);
        contentEdit = (ImageEditText) findViewById(R.id.weibapost_contentEditText);

        emojiButton = (ImageButton) findViewById(R.id.agency_add_biaoqian);
        // Hidden from the start, so only the extra panel and the picture popup can be reached by
        // tapping.
        emojiButton.setVisibility(View.GONE);
        menuButton = (ImageButton) findViewById(R.id.agency_add_addtu);
        anchorButton = (ImageButton) findViewById(R.id.agency_add_attention);
        panelButton = (ImageButton) findViewById(R.id.weiba_post_bar_panel_button);
        emojiGrid = (GridView) findViewById(R.id.agency_add_allbiaoqian);
        imageView = (ImageView) findViewById(R.id.agency_add_imageview);
        extraPanel = findViewById(R.id.agency_add_panel);

        menuButton.setOnClickListener(this);
        anchorButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        panelButton.setOnClickListener(this);

        weibaId = getIntent().getIntExtra("weiba_id", 0);

        // Must exist before any activity result adds a picture to it.
        imagePaths=new ArrayList<String>();
        
        contentEdit.setOnTouchListener(new ContentTouchListener(this));

        titleEdit.setOnTouchListener(new TitleTouchListener(this));
        setLeftIcon(R.drawable.title_reply);
    	 setLeftBtnClickedListener(new PostingBackListener(this));
    	 
    		setRightText(R.string.save);
    		 // The right title button, labelled save, starts the upload and send chain.
    		 setRightBtnClickedListener(new PostingSubmitListener(this));
  }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics page end and pause calls pair with the start and resume calls in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Created on the main thread with the activity, so sendPost runs there even when next is
     * reached from an upload callback.
     */
    Handler handler = new PostingHandler(this);

    /** The picture popup: camera or album (it closes itself). */
    static class PopupClickListener implements View.OnClickListener {
        private final PostingActivity activity;

        PopupClickListener(PostingActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // Each button starts an activity for a result: 1 for the camera, 2 for the gallery.
            if (v.getId() == R.id.btn_take_pic) {
                activity.takePhoto();
            } else if (v.getId() == R.id.btn_add_pic) {
                activity.choosePicture();
            }
        }
    }

    /** A picked emoji goes into the field being typed in; delete takes the one before the cursor. */
    static class PostMenuItemListener implements EmojiSelectListener {
        private final PostingActivity activity;

        PostMenuItemListener(PostingActivity activity) {
            this.activity = activity;
        }

        private EditText target() {
            // An emoji goes into the title only while it has focus, otherwise into the body.
            return activity.titleEdit.hasFocus() ? activity.titleEdit : activity.contentEdit;
        }

        public void onEmojiSelected(SpannableString emoji) {
            EmojiPopup.insert(target(), emoji);
        }

        public void onDelete() {
            EmojiPopup.delete(target());
        }
    }

    /** The "save" button: the pictures still in the text go up first, one by one. */
    static class PostingSubmitListener implements View.OnClickListener {
        private final PostingActivity activity;

        PostingSubmitListener(PostingActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.hideInputManager(activity);
            activity.showProgressDialog();
            // draftContent is fixed here from the editor; the picture markers are searched for in
            // this converted text.
            activity.draftContent = EmojiMessageConverter.getInstance(activity).convert(
                    ParseEmojiMsgUtil.convertToMsg(activity.contentEdit.getText(), activity));
            // Starts the chain at the first recorded picture.
            next(activity, 0);
        }

        /** Uploads the first picture from imagePaths[from] on that is still in the text; with none left the post goes out. */
        static void next(PostingActivity activity, int from) {
            for (int i = from; i < activity.imagePaths.size(); i++) {
                // For example, with imagePaths [a, b, c] and markers for a and c in the text,
                // next(0) uploads a; its callback calls next(1), which skips b and uploads c;
                // next(3) finds nothing and sends.
                if (activity.draftContent.contains(marker(activity.imagePaths.get(i)))) {
                    activity.uploadImage(activity.imagePaths.get(i));
                    return;
                }
            }
            // Even with no pictures at all, the post is sent through the handler.
            activity.handler.sendEmptyMessage(PostingHandler.SEND);
        }

        /** A picture's text in the editor (ImageEditText names files under the app's folder from there). */
        static String marker(String path) {
            String root = AppDirectory.getRootPath();
            // For example, with root R, the path R + "/img/x.png" gives "<<</img/x.png>>>", and a
            // path outside R is wrapped whole.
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
            JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
            // Any failure ends the chain: the dialog closes, a toast shows and nothing is sent;
            // tapping save again rebuilds draftContent from the editor.
            if (json == null || json.getIntValue("code") != 1) {
                activity.dismissProgressDialog();
                Toast.makeText(activity, R.string.interest_picture_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // replace swaps every occurrence of this marker in the body.
            activity.draftContent = activity.draftContent.replace(PostingSubmitListener.marker(path),
                    "<img src=\"" + json.getJSONObject("data").getString("url") + "\"/>");
            // Continues the scan from the entry after this path's first position in imagePaths.
            PostingSubmitListener.next(activity, activity.imagePaths.indexOf(path) + 1);
        }
    }

    /** The post is sent: the screen closes; a refusal is shown. */
    static class PostSendCallback implements ResponseCallback {
        private final PostingActivity activity;

        PostSendCallback(PostingActivity activity) {
            this.activity = activity;
        }

        public void execute(int status, String body, List<Cookie> cookies) {
            // The dialog is closed whatever the outcome.
            activity.dismissProgressDialog();
            JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
            if (json == null || json.getIntValue("code") != 1) {
                Toast.makeText(activity, json == null ? activity.getString(R.string.prompt_connect_net_fail_hint)
                        : json.getString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, R.string.interest_post_sent, Toast.LENGTH_SHORT).show();
            // Reports success to the activity that started this screen for a result.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /** SEND: every picture is up, the post goes out. */
    static class PostingHandler extends Handler {
        static final int SEND = 1;
        private final PostingActivity activity;

        PostingHandler(PostingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only SEND is acted on; other message kinds are ignored.
            if (msg.what == SEND) {
                activity.sendPost(activity.draftContent);
            }
        }
    }

    /** The title bar's back button. */
    static class PostingBackListener implements View.OnClickListener {
        private final PostingActivity activity;

        PostingBackListener(PostingActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Typing in the text closes the panels. */
    static class ContentTouchListener implements View.OnTouchListener {
        final PostingActivity activity;

        ContentTouchListener(PostingActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns false so the touch still reaches the EditText for focus and cursor placement.
         */
        public boolean onTouch(View v, MotionEvent event) {
            activity.emojiGrid.setVisibility(View.GONE);
            activity.extraPanel.setVisibility(View.GONE);
            activity.panelButton.setVisibility(View.INVISIBLE);
            activity.emojiButton.setSelected(false);
            activity.menuButton.setSelected(false);
            activity.emojiMode = 0;
            activity.panelOpen = false;
            return false;
        }
    }

    /** Typing in the title closes the panels too. */
    static class TitleTouchListener extends ContentTouchListener {
        /**
         * Reuses the body's listener behaviour unchanged.
         */
        TitleTouchListener(PostingActivity activity) {
            super(activity);
        }
    }
}
