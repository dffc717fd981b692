/*
 * Shows and edits a user profile, either the signed-in user's own or a friend's, chosen by the
 * "fuid" extra. An empty string loads the own profile through getUserInfo. Any other value loads
 * that friend through getFriendInfo and reveals a delete-friend row. Both loaders store the parsed
 * User, Talkcount and Hospital list in fields, then post message 1 so mHandler fills the views and
 * rebuilds the sick-entry rows. Tapping the avatar row opens a camera-or-gallery menu;
 * onActivityResult compresses the image into imageFile, uploads it and reloads the profile.
 */
package cn.selbelor.bhrw.self;

import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.bean.Hospital;
import cn.selbelor.bhrw.self.bean.Talkcount;
import cn.selbelor.bhrw.self.bean.User;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelfeditActivity extends BaseActivity{
	RoundImageView user_img;
	LinearLayout user_picLayout,sick_Layout;
	private LinearLayout cityLayout,add_sickLayout;
	private TextView my_sex,my_provi,my_name;
	TextView my_sex_valueTextView,my_username_valueTextView,my_userid_valueTextView,my_height_valueTextView,
	my_weight_valueTextView,my_birthday_valueTextView,my_city;
	private LinearLayout user_nameLayout,user_sexLayout,user_birLayout,user_weightLayout,
	user_heightLayout,self_infoidLayout,delete_relativeLayout;
	/**
	 * Written by the callbacks in initView and otherinitView and read by mHandler and the click
	 * listeners; it stays null until a load succeeds, which the add-sick listener checks.
	 */
	User user;
	Talkcount talkcount;
	/**
	 * Holds the Hospital objects parsed from the "weiba" array; each element is cast back to
	 * Hospital when mHandler builds the rows.
	 */
	List list;
	/**
	 * Empty for the own profile, otherwise the friend's id; it is forwarded to every launched
	 * screen, every edit dialog and the avatar upload, so they all act on the same user.
	 */
	String fuidString;
	Context mContext;
	
	/**
	 * Holds the file that gets uploaded: cameraTakePhoto sets it for camera shots, and
	 * onActivityResult replaces it with a new file for gallery picks.
	 */
	private File imageFile;
	private Uri imgUri;
	/**
	 * Kept in a field because the camera writes to this location, and onActivityResult reads the
	 * path back from here rather than from the result Intent.
	 */
	Uri imageFileUri = null;
	MenuWindow menuWindow;
	/**
	 * Created lazily by startMyprogressDialog and nulled on dismiss, so each upload gets a fresh
	 * dialog.
	 */
	private MyProgressDialog m_pd;		
	/**
	 * These request codes let onActivityResult tell a camera result from a gallery pick.
	 */
	private static final int REQUEST_CODE_PHOTO = 1;
	private final static int REQUEST_CODE_PIC = 2;
	

	 /* 调用系统的拍照功能*/
	    final void cameraTakePhoto() {
	        // 指定调用相机拍照后照片的储存路径
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
	        // The name is the current time to the second, so two shots in the same second map to
	        // the same file. The directory string is concatenated directly, so it must end with a
	        // separator.
	        String photoPath = AppDirectory.getImageDir() +sdf.format(new Date())+ ".png";
	        imageFile = new File(photoPath);
	        imageFileUri = Uri.fromFile(imageFile);
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // EXTRA_OUTPUT makes the camera app write the full image to imageFileUri.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
	        startActivityForResult(intent, REQUEST_CODE_PHOTO);
	    }
	    /* 本地相册选择图片 */
	    final void pickPhoto() {
	        // Opens the picker on external image content; the chosen item's content Uri comes back
	        // as the result Intent's data.
	        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    	intent.getData();
	        startActivityForResult(intent, REQUEST_CODE_PIC);
	    }
	    

		/**
		 * Reuses an existing dialog if one is held; otherwise it creates one first.
		 */
		private void startMyprogressDialog(){
			if(m_pd == null)
			{
				m_pd = MyProgressDialog.createDialog(this);
			}
			m_pd.show();
		}
		
		final void stopMyprogressDialog(){
			if (m_pd != null) {
				m_pd.dismiss();
				m_pd =null;
			 }
			}

		/**
		 * Requests the signed-in user's profile; the result reaches the screen only through
		 * mHandler message 1.
		 */
		public void initView(){
			ApiClient.getInstance().getUserInfo(new ResponseCallback() {
				
				@Override
				public void execute(int code, String msg, List<Cookie> cookies) {
					if (code == 1) {
						try {
							user = (User) JsonParser.parseObject(new JSONObject(msg).getJSONObject("data"), User.class);
							
							talkcount = (Talkcount) JsonParser.parseObject(new JSONObject(msg).getJSONObject("data").getJSONObject("count"), Talkcount.class);
							
							list = (List) JsonParser.parseList(new JSONObject(msg).getJSONObject("data").getJSONArray("weiba"), Hospital.class);
							// Posted only when every parse succeeds; on any exception the trace is
							// printed and the screen keeps its previous values.
							mHandler.sendMessage(mHandler.obtainMessage(1));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					
				}
			});
				
		}
		/**
		 * Created in a field initializer with no Looper argument, so it is bound to the thread
		 * constructing the activity, the main thread; all view updates happen here rather than on
		 * the callback's thread.
		 */
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				
				//成功更新
				case 1:
					if(user!=null){
						my_sex_valueTextView.setText(user.getSex());
						my_username_valueTextView.setText(user.getUname());
						my_height_valueTextView.setText(user.getHeight());
						my_weight_valueTextView.setText(user.getWeight());
						my_userid_valueTextView.setText(user.getUid());
						my_city.setText(user.getLocation());
						my_birthday_valueTextView.setText(user.getBirthday());
						imageLoader.displayImage(user.getAvatar(), user_img, options);
						// The uid is compared as a string because ApiClient's uid is concatenated
						// with "". When the shown profile is the signed-in user, the stored
						// session avatar is updated to the loaded one.
						if (currentUser!=null&&user.getUid()!=null&&user.getUid().equals(ApiClient.getInstance().getUid()+""))
						{
							currentUser.setAvatar(user.getAvatar());
						}
					}
					
					if (list!=null) {
						// Cleared first because this handler runs after every load (from onCreate,
						// onResume and after uploads); appending without clearing would duplicate
						// rows.
						sick_Layout.removeAllViews();
					//向有病症的用户添加病症医院条目
							for (int i = 0; i < list.size(); i++) {
								final Hospital hospital = (Hospital)list.get(i);
								final View view =  LayoutInflater.from(mContext).inflate(R.layout.sickview, null);
								TextView sick=(TextView)view.findViewById(R.id.sick_information_text);
								sick.setText(hospital.getWeiba_name());
								LinearLayout deleteLayout =(LinearLayout)view.findViewById(R.id.sick_delete_layout);
								deleteLayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The row is hidden at once, before deleteSick responds,
										// and the empty callback below does nothing with the
										// result.
										view.setVisibility(View.GONE);
										try {
											// Integer.valueOf throws NumberFormatException for a
											// non-numeric weiba id; that is caught here, so no
											// request is sent and the row stays hidden.
											ApiClient.getInstance().deleteSick(Integer.valueOf(hospital.getWeiba_id()), new ResponseCallback() {
												
												@Override
												public void execute(int code, String msg,
														List<Cookie> cookies) {
													
												}
											});
										} catch (NumberFormatException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										
									}
								});
								sick_Layout.addView(view);
								
								
								view.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent= new Intent();
										intent.setClass(mContext, EditsickActivity.class);
										intent.putExtra("hospital", hospital);
										intent.putExtra("fuid", fuidString);
										// user is read at click time; rows are built only after a
										// load assigned it.
										intent.putExtra("cityid", user.getCity());
										mContext.startActivity(intent);
									}
								});
							}
					}
					 break;
				 default :
					 break;
				}
			}
		};
	    
		
		View.OnClickListener itemsOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is closed before either the camera or the picker is launched.
				menuWindow.dismiss();
				switch (v.getId()) {
				
				case R.id.btn_take_pic:// 相机拍照
					cameraTakePhoto();
				break;
				
				case R.id.btn_add_pic:// 相册
					pickPhoto();
					break;
				default:
					break;
				}

			}

		};
		

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled or failed result skips both branches and the upload.
			if (resultCode == RESULT_OK) {
				if (requestCode == REQUEST_CODE_PHOTO)// 拍照
				{
					 if (imageFileUri != null && !TextUtils.isEmpty(imageFileUri.getPath())) {
						     // Decodes the camera's file and rewrites that same file through
						     // saveBitmap with the argument 20, so the rewritten copy is what gets
						     // uploaded.
						     Bitmap bm = ImageUtils.decodeBitmap(imageFileUri.getPath()); 
						    	// 进行压缩
						    	ImageUtils.saveBitmap(bm, imageFile, 20);

					}
				}else if(requestCode==REQUEST_CODE_PIC)// 相册
				
				  {
					 
					if (data == null||"".equals(data)) 
						return;
					data.getData().getPath();
					
					 String[] proj = {MediaStore.Images.Media.DATA};   
					// Asks for the DATA column, which holds the picked image's file path;
					// managedQuery leaves the cursor's lifecycle to the activity. A null cursor
					// returns without uploading.
					Cursor cursor = managedQuery(data.getData(), proj, null, null, null);   
					if (cursor != null) {   
						// 获得用户选择的图片的索引值   
						int column_index = cursor.getColumnIndexOrThrow(proj[0]);   
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界   
						cursor.moveToFirst();   
						// 最后根据索引值获取图片路径   
						String goodspath = cursor.getString(column_index); 
						Bitmap bm = ImageUtils.decodeBitmap(goodspath);  
						 // 进行压缩
				    	SimpleDateFormat sdf_Pic = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
						// The gallery image is saved as a new timestamp-named file under the
						// external storage "elscare" folder, leaving the picked original
						// untouched.
						imageFile =new File(Environment.getExternalStorageDirectory()+"/elscare/"+sdf_Pic.format(new Date())+".png");
				    	try {
							// If saving throws NullPointerException, a toast is shown and the
							// method returns before the upload.
							ImageUtils.saveBitmap(bm, imageFile, 20);
						} catch (NullPointerException e) {
							Toast.makeText(getApplicationContext(), "此图片无法调用，请检查图片", Toast.LENGTH_SHORT).show();
							return;
						}
						
					   } else return;
					
					}
				// Reached after either branch with imageFile pointing at the saved copy.
				startMyprogressDialog();
				ApiClient.getInstance().uploadAvatar(imageFile,fuidString, new ResponseCallback() {

					@Override
					public void execute(int code, String msg, List<Cookie> cookies) {
						// The dialog is dismissed whatever the code.
						if (code==1) {
							// A friend's profile is simply reloaded. For the own profile, the
							// PICCHANGE broadcast is sent first, then the own profile is reloaded.
							if (!fuidString.equals("")){
								otherinitView(fuidString);
							}else{
								sendBroadcast(new Intent("cn.selbelor.bhrw.app.PICCHANGE"));
								initView();
							}
						}
						stopMyprogressDialog();
					}
				});
			}

			
		}
		
		
	/**
	 * Session of the signed-in user; mHandler updates its avatar when the loaded profile is that
	 * user's.
	 */
	UserSession currentUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_edit);
		setLeftIcon(R.drawable.back);
		setCenterTitle("编辑");
		setLeftBtnClickedListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelfeditActivity.this.finish();
			}
		});
		// mContext is assigned before any listener or load runs, since the handler and listeners
		// inflate and start activities with it.
		mContext = this;
		// options and imageLoader must be set before any load, because mHandler uses them to
		// display the avatar.
		options = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();
		currentUser = new UserSession(mContext);
		
		// Views are bound before initView or otherinitView is called because mHandler writes into
		// them.
		sick_Layout=(LinearLayout)findViewById(R.id.sick_layout);
		user_img = (RoundImageView) findViewById(R.id.self_pic_img);
		user_picLayout =(LinearLayout)findViewById(R.id.user_pic_layout);
		my_sex_valueTextView =(TextView)findViewById(R.id.self_information_sex_item_value);
		my_userid_valueTextView=(TextView)findViewById(R.id.self_information_id_item_value);
		my_username_valueTextView =(TextView)findViewById(R.id.self_information_name_item_value);
		my_height_valueTextView =(TextView)findViewById(R.id.self_information_height_item_value);
		my_weight_valueTextView =(TextView)findViewById(R.id.self_information_weight_item_value);
		my_birthday_valueTextView=(TextView)findViewById(R.id.self_information_birthday_item_value);
		my_city =(TextView)findViewById(R.id.self_information_idusual_area_item_value);
		delete_relativeLayout = (LinearLayout)findViewById(R.id.self_delete_layout);
		self_infoidLayout = (LinearLayout)findViewById(R.id.self_information_id_item);
		user_picLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new MenuWindow is built on each tap, wired to itemsOnClick, and shown at the
				// bottom centre of the screen.
				menuWindow = new MenuWindow(SelfeditActivity.this, itemsOnClick);
				menuWindow.showAtLocation(user_picLayout, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		});
		add_sickLayout= (LinearLayout)findViewById(R.id.self_information_add_ill);
		add_sickLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the first load finishes, the tap is ignored, because the city id comes
				// from user.
				if (user == null)
					return;
				Intent intent =new Intent();
				intent.setClass(mContext, AddsickActivity.class);
				intent.putExtra("cityid", user.getCity());
				intent.putExtra("fuid", fuidString);
				mContext.startActivity(intent);
			}
		});
		cityLayout = (LinearLayout)findViewById(R.id.self_information_usual_area_item);
		cityLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChooseproviActivity.class);
				intent.putExtra("fuid", fuidString);
				mContext.startActivity(intent);
			}
		});
		user_nameLayout =(LinearLayout)findViewById(R.id.self_information_name_item);
		user_nameLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finds the value TextView inside the tapped row and passes it, a title, the field
				// key "uname" and fuidString to SelfdataDialog; the sex, birthday, height and
				// weight rows below follow the same pattern with their own keys.
				TextView view = (TextView) v.findViewById(R.id.self_information_name_item_value);
				Dialog dialog=SelfdataDialog.createDialog(mContext, view, "修改昵称", "uname",fuidString);
				dialog.show();
			}
		});
		user_sexLayout =(LinearLayout)findViewById(R.id.self_information_sex_item);
		user_sexLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView view = (TextView) v.findViewById(R.id.self_information_sex_item_value);
				Dialog dialog =SelfdataDialog.createDialog(mContext, view, "修改性别", "sex",fuidString);
				dialog.show();
			}
		});
		user_birLayout =(LinearLayout)findViewById(R.id.self_information_birthday_item);
		user_birLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView view = (TextView) v.findViewById(R.id.self_information_birthday_item_value);
				Dialog dialog= SelfdataDialog.createDialog(mContext, view, "修改生日", "birthday",fuidString);
				dialog.show();
			}
		});
		user_heightLayout =(LinearLayout)findViewById(R.id.self_information_height_item);
		user_heightLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView view = (TextView) v.findViewById(R.id.self_information_height_item_value);
				Dialog dialog =SelfdataDialog.createDialog(mContext, view, "修改身高", "height",fuidString);
				dialog.show();
			}
		});
		user_weightLayout =(LinearLayout)findViewById(R.id.self_information_weight_item);
		user_weightLayout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView view = (TextView) v.findViewById(R.id.self_information_weight_item_value);
				Dialog dialog= SelfdataDialog.createDialog(mContext, view, "修改体重", "weight",fuidString);
				dialog.show();
			}
		});
		// The listeners above read fuidString when clicked, so assigning it after they are
		// attached still takes effect.
		fuidString = this.getIntent().getExtras().getString("fuid");
		// A non-empty id means a friend's profile: the id row is hidden and the delete-friend row
		// shown.
		if (!fuidString.equals("")) {
			self_infoidLayout.setVisibility(View.GONE);
			delete_relativeLayout.setVisibility(View.VISIBLE);
			
			otherinitView(fuidString);
			
			delete_relativeLayout.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ApiClient.getInstance().deleteFriend(fuidString, new ResponseCallback() {
						
						@Override
						public void execute(int code, String msg, List<Cookie> cookies) {
							try {
								if (code==1) {
									// The screen closes only when the transport code is 1 and the
									// JSON body's "code" is "1"; a parse failure is just printed.
									if (new JSONObject(msg).getString("code").equals("1")) {
										finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			
		}else {
			self_infoidLayout.setVisibility(View.VISIBLE);
			delete_relativeLayout.setVisibility(View.GONE);
			
			initView();
		}
	}
	DisplayImageOptions options  ;
	ImageLoader imageLoader;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.selfinformation, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;}		
		return super.onOptionsItemSelected(item);
	}
	    @Override
	    public void onPause() {
	    	super.onPause();
			// The analytics page end here pairs with the page start in onResume, under the same
			// page name.
			MobclickAgent.onPageEnd("SelfeditActivity");
			MobclickAgent.onPause(this);
	    }
		

	    @Override
	    public void onResume() {
	    	super.onResume();
			MobclickAgent.onPageStart("SelfeditActivity");
			MobclickAgent.onResume(this);

			// This repeats the branch from onCreate, so on first start the profile is requested
			// from both onCreate and onResume. On every later return it is reloaded, picking up
			// edits made in the launched screens. The delete listener is replaced by an identical
			// one each time.
			if (!fuidString.equals("")) {
				
				delete_relativeLayout.setVisibility(View.VISIBLE);
				
				otherinitView(fuidString);
				
				delete_relativeLayout.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ApiClient.getInstance().deleteFriend(fuidString, new ResponseCallback() {
							
							@Override
							public void execute(int code, String msg, List<Cookie> cookies) {
								try {
									if (code==1) {
										if (new JSONObject(msg).getString("code").equals("1")) {
											finish();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
				
			}else {
				
				delete_relativeLayout.setVisibility(View.GONE);
				
				initView();
			}
			
			Log.d("test", "onResume阿萨德发送大时代发");
	    }


		/**
		 * Same parsing and message flow as initView, but it fetches the friend identified by fuid.
		 */
		public void otherinitView(String fuid){
			ApiClient.getInstance().getFriendInfo(fuid, new ResponseCallback() {
				
				@Override
				public void execute(int code, String msg, List<Cookie> cookies) {
					if (code == 1) {
						try {
							user = (User) JsonParser.parseObject(new JSONObject(msg).getJSONObject("data"), User.class);
							
							talkcount = (Talkcount) JsonParser.parseObject(new JSONObject(msg).getJSONObject("data").getJSONObject("count"), Talkcount.class);
							
							list = (List) JsonParser.parseList(new JSONObject(msg).getJSONObject("data").getJSONArray("weiba"), Hospital.class);
							mHandler.sendMessage(mHandler.obtainMessage(1));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					
				}
			});
				
		}

}
