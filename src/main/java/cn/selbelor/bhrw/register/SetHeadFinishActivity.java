package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.app.MainActivity;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Last registration step: pick an avatar from the camera or the gallery, then upload it or skip.
 */
public class SetHeadFinishActivity extends Activity implements OnClickListener {
	private RoundImageView avatarView;// 用户头像
	private Button skipButton;
	private TextView skipTextView;
	File avatarFile;
	int status;
	private ImageView backButton;

	@Override
	public void onBackPressed() {
		// A status of 0 returns to RegisterInfoActivity and any other value goes to
		// ChooseDisorderActivity; status is forwarded either way. The back_button case in onClick
		// repeats this and must stay in step.
		Intent intent=new Intent();
		intent.putExtra("status", status);
		if (status==0) {
			intent.setClass(SetHeadFinishActivity.this,
					RegisterInfoActivity.class);
			startActivity(intent);			
		}else{
			intent.setClass(SetHeadFinishActivity.this,
					ChooseDisorderActivity.class);
			startActivity(intent);	
		}
		finish();
	}

	Context context;
	MenuWindow photoSourcePopup;// 选图来源弹窗
	
	Uri photoUri = null;
	private String userFuid;
	ProgressDialog progressDialog = null;
	String galleryPath = null;
	private Button uploadButton;

	/**
	 * Only the skip button sets this to 1, before its upload; the upload button leaves it as is.
	 */
	int pendingUpload = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request codes 1 and 2 must match those passed in takePhoto and pickPhoto.
			if (requestCode == 1) {
				// 拍照
				if (photoUri != null && !TextUtils.isEmpty(photoUri.getPath())) {
					Bitmap bitmap0 = ImageUtils.loadBitmap(photoUri.getPath());
					avatarView.setImageBitmap(bitmap0);
					avatarFile = new File(photoUri.getPath());
					ImageUtils.saveBitmap(bitmap0, avatarFile, 20);
				}
			} else if (requestCode == 2) {
				// 图库选择
				if (data != null && !"".equals(data)) {
					if (data != null) {
						Uri uri = data.getData();
						if (uri != null) {
							// Resolves the content URI to a file path through the DATA column.
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor actualimagecursor = managedQuery(uri, proj,
									null, null, null);  
							if (actualimagecursor != null) {
								int actual_image_column_index = actualimagecursor
										.getColumnIndexOrThrow(proj[0]);
								actualimagecursor.moveToFirst();
								String img_path = actualimagecursor
										.getString(actual_image_column_index);
								galleryPath = img_path;
								Bitmap bitmap0 = ImageUtils
										.loadBitmap(galleryPath);
								avatarView.setImageBitmap(bitmap0);
								// The picked image is saved as a new timestamped PNG under
								// /demoapp/ on external storage, so the gallery original is not
								// rewritten. The yyyyMMddHHmmss pattern gives a 14-digit name, so
								// two picks in the same second share one file.
								SimpleDateFormat f = new SimpleDateFormat(
										"yyyyMMddHHmmss", Locale.CHINA);
								avatarFile = new File(
										Environment
												.getExternalStorageDirectory()
												+ "/demoapp/"
												+ f.format(new Date()) + ".png");
								ImageUtils.saveBitmap(bitmap0, avatarFile, 20);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_button:
			Intent intent=new Intent();
			intent.putExtra("status", status);
			if (status==0) {
				intent.setClass(SetHeadFinishActivity.this,
						RegisterInfoActivity.class);
				startActivity(intent);			
			}else{
				intent.setClass(SetHeadFinishActivity.this,
						ChooseDisorderActivity.class);
				startActivity(intent);	
			}
			finish();
			break;
		case R.id.userAvatarImageView:
			// The popup is anchored to the upload button and shown at the bottom, centred
			// horizontally.
			photoSourcePopup = new MenuWindow(SetHeadFinishActivity.this,
					popupClickListener);
			photoSourcePopup.showAtLocation(uploadButton,
					Gravity.BOTTOM
							| android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.button140:

			if (avatarFile == null) {
				Toast.makeText(context, "请先选择头像", Toast.LENGTH_SHORT).show();
			} else {
				uploadAvatar(avatarFile);
			}
			break;
		case R.id.skip_button:
			// With a chosen file, skip still uploads it; without one it leaves at once. A status
			// of -1 only closes the screen, while any other value also opens MainActivity.
			pendingUpload = 1;
			if (avatarFile != null) {
				uploadAvatar(avatarFile);
			} else {
				if(status!=-1){
					Intent intent2 = new Intent(this,MainActivity.class);	
					startActivity(intent2);
				}	
					finish();
			}
			break;

		case R.id.skip_view:
			// Leaves without uploading, even if a file was chosen.
			if(status!=-1){
				Intent intent2 = new Intent(this,MainActivity.class);
				startActivity(intent2);
			}		
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setheadfinish);
		context = this;
		userFuid = getIntent().getStringExtra("fuid");
		status = getIntent().getIntExtra("status", 0);
		Log.e("setstatus----->", status+"--->");
		backButton = (ImageView) findViewById(R.id.back_button);
		avatarView = (RoundImageView) findViewById(R.id.userAvatarImageView);
		uploadButton = (Button) findViewById(R.id.button140);
		skipTextView = (TextView) findViewById(R.id.skip_view);
		skipButton = (Button) findViewById(R.id.skip_button);

		avatarView.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		skipTextView.setOnClickListener(this);
		backButton.setOnClickListener(this);

		skipButton.setOnClickListener(this);

	}

	/**
	 * 上传头像
	 * 
	 * @param file
	 */
	private void uploadAvatar(File file) {
		progressDialog = ProgressDialog.show(context, null, "头像上传中……", true,
				true);
		ApiClient.getInstance().uploadAvatar(file, userFuid,
				new AvatarUploadCallback(this));
	}

	// 清空已选的头像文件，传入的文件不使用
	static void clearAvatarFile(SetHeadFinishActivity activity, File file) {
		// The file argument is not used; only the field is cleared.
		activity.avatarFile = null;
	}

	// 调用相机拍照，照片按时间命名保存
	static void takePhoto(SetHeadFinishActivity activity) {
		// photoUri is stored before the camera starts, so onActivityResult can find the file the
		// camera wrote.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);
		// The name is appended to the directory string without a separator, so that string must
		// end with one.
		String path = String.valueOf(AppDirectory.getImageDir())
				+ format.format(new Date()) + ".png";
		activity.photoUri = Uri.fromFile(new File(path));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
		activity.startActivityForResult(intent, 1);
	}

	// 从图库选择图片
	static void pickPhoto(SetHeadFinishActivity activity) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * 头像来源弹窗显示逻辑
	 */

	private OnClickListener popupClickListener = new PhotoSourceClickListener(this);
	Handler handler = new SetHeadHandler(this);

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetHeadFinishActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetHeadFinishActivity");
		MobclickAgent.onResume(this);
	}
}
