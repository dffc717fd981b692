/*
 * Settings screen where every row tap goes through one onClick switch, which opens another screen,
 * offers a share chooser, wipes the image cache, checks for an update, or runs a login or logout
 * step. onCreate binds each row to this listener and sets the parts that depend on login state:
 * the logout row's label and whether the password row shows. It also sets the update badge and the
 * cache size label. LogoutConfirmListener later resets those same two login-dependent views. Both
 * onCreate and the update row decide that an update exists with the same comparison of
 * AppConfig.latestVersionCode against AppConfig.versionCode.
 */
package cn.selbelor.bhrw.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.ServiceBinder;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set to this in onCreate; every click branch starts activities and dialogs through it, so
	 * onClick relies on onCreate having run first.
	 */
	Context activityContext;
	private LinearLayout notificationLayout, modifyPasswordLayout, shareLayout,
			updateLayout, clearCacheLayout, aboutLayout, logoutLayout;
	TextView logoutText;
	private ImageView updateBadge;
	private TextView cacheSizeText;
	/**
	 * Each clear-cache tap makes a new DialogHelper, and this field keeps only the latest one.
	 */
	private DialogHelper loadingDialog;
	ProgressDialog progressDialog;
	
	@Override
	public void onClick(View v) {
		// Only the password and about branches reuse this intent; the other branches build their
		// own.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.activity_set_notification:// 通知
				startActivity(new Intent(activityContext,
						NotificasettingActivity.class));
				break;
			case R.id.activity_set_modify_password:// 修改密码
				intent.setClass(activityContext, ModifypasswordActivity.class);
				activityContext.startActivity(intent);
				break;
			case R.id.activity_set_share:// 分享
				Intent shareIntent = new Intent();
				shareIntent
						.setAction(Intent.ACTION_SEND);
				shareIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"亲，我在用这个“健康罗盘”来管理自己的健康，你也装一个吧 http://www.dwz.cn/jklpapp");
				shareIntent.setType("text/plain");
				// 设置分享列表的标题，并且每次都显示分享列表
				activityContext
						.startActivity(Intent
								.createChooser(
										shareIntent,
										activityContext
												.getResources()
												.getText(
														R.string.mediasharing)));
				break;
			case R.id.activity_set_clear:// 清除缓存
				// The dialog is shown before the synchronous cache wipe, and its text is switched
				// to the done message afterwards. Because show already scheduled the dismissal,
				// the done message stays until 1500 ms after show.
				loadingDialog = DialogHelper.getInstance(activityContext);
				loadingDialog.setMessage("正在清除中...");
				loadingDialog.show();
				// 清除所有缓存
				ImageLoader.getInstance()
						.clearDiscCache();
				ImageLoader.getInstance()
						.clearMemoryCache();
				loadingDialog.setMessage("已成功清除图片缓存");
				// The size is measured after clearing, so the label shows what is left in the
				// image cache directory.
				String cacheSize = ConfigHolder.formatFileSize(ConfigHolder
						.getFolderSize(MyApplication.getImageCacheDir()));
				cacheSizeText.setText(cacheSize);
				break;
			case R.id.activity_set_about:// 关于我们
				intent.setClass(activityContext, AboutActivity.class);
				activityContext.startActivity(intent);
				break;
			case R.id.activity_set_update:// 更新
				// Parsed with Integer.valueOf, so latestVersionCode must hold an integer. For
				// example, latest 12 against current 11 takes the update path, while 11 against 11
				// shows the up-to-date toast.
				if (Integer.valueOf(AppConfig.latestVersionCode) > AppConfig.versionCode) {
					// The application-wide isUpdating flag stops a second update from starting
					// while one is running. The cast holds because activityContext is this
					// activity.
					if (((MyApplication) ((Activity) activityContext).getApplication()).isUpdating()) {
						Toast.makeText(activityContext, "正在更新中！", Toast.LENGTH_SHORT)
								.show();
					} else {
						ServiceBinder.getInstance().startUpdate(activityContext);
					}
				} else {
					Toast.makeText(activityContext, "当前已是最新版本！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.activity_set_logout:// 注销
				// When logged out, the row acts as a login entry, and the inner break ends the
				// case before any confirm dialog is built.
				if (!ApiClient.getInstance().isLoggedIn()) {
					activityContext.startActivity(new Intent(
							activityContext, LoginActivity.class));
					break;
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						activityContext);
				dialog.setMessage(R.string.exit_system);
				// Confirm sits on the negative button and cancel on the positive one. Only confirm
				// carries LogoutConfirmListener, and cancel's null listener just dismisses the
				// dialog.
				dialog.setNegativeButton("确定",
						new LogoutConfirmListener(this)).setPositiveButton("取消", null);
				dialog.create().show();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		activityContext = this;
		setLeftIcon(R.drawable.back);
		setCenterTitle("设置");
		setLeftBtnClickedListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		notificationLayout = (LinearLayout) findViewById(R.id.activity_set_notification);
		shareLayout = (LinearLayout) findViewById(R.id.activity_set_share);
		updateLayout = (LinearLayout) findViewById(R.id.activity_set_update);
		modifyPasswordLayout = (LinearLayout) findViewById(R.id.activity_set_modify_password);
		clearCacheLayout = (LinearLayout) findViewById(R.id.activity_set_clear);
		aboutLayout = (LinearLayout) findViewById(R.id.activity_set_about);
		updateBadge = (ImageView) findViewById(R.id.activity_set_update_badge);
		logoutLayout = (LinearLayout) findViewById(R.id.activity_set_logout);
		logoutText = (TextView) findViewById(R.id.activity_set_logout_text);
		cacheSizeText = (TextView) findViewById(R.id.activity_setting_cache_img_size);
		notificationLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		modifyPasswordLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		// Login state is read once here; after a logout, LogoutConfirmListener keeps the same
		// label and visibility pair in step.
		if (ApiClient.getInstance().isLoggedIn()) {
			logoutText.setText("退出登录");
			modifyPasswordLayout.setVisibility(View.VISIBLE);
		}else{
			logoutText.setText(R.string.login_regist_onClick);
			modifyPasswordLayout.setVisibility(View.GONE);
		}
		
		// 更新版本
		if (Integer.valueOf(AppConfig.latestVersionCode) > AppConfig.versionCode) {
			updateBadge.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
			// shift.
			updateBadge.setVisibility(View.INVISIBLE);
		}
		String cacheSize = ConfigHolder
				.formatFileSize(ConfigHolder.getFolderSize(MyApplication.getImageCacheDir()));
		cacheSizeText.setText(cacheSize);
	}
	/**
	 * The handler holds no reference to the activity, because the SettingHandler constructor does
	 * not store its argument.
	 */
	Handler handler = new SettingHandler(this);

	/** Would take the answer of a request; the settings make none that answers late. */
	static class SettingHandler extends Handler {
		SettingHandler(SettingActivity activity) {
		}
	}

	/** A loading dialog whose last message stays a moment, then it closes by itself. */
	static class DialogHelper {
		/**
		 * Measured from the call to show, not from the last setMessage.
		 */
		private static final long SHOWN_MS = 1500;
		private final MyProgressDialog dialog;

		private DialogHelper(Context context) {
			dialog = MyProgressDialog.createDialog(context);
		}

		static DialogHelper getInstance(Context context) {
			return new DialogHelper(context);
		}

		void setMessage(String message) {
			dialog.setMessage(message);
		}

		/**
		 * new Handler() binds to the calling thread's looper, so show must run on a thread that
		 * has one, such as the UI thread. Messages set after show do not extend the delay.
		 */
		void show() {
			dialog.show();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			}, SHOWN_MS);
		}
	}

	/**
	 * Logs out: the session ends on the server and here, the sync service wipes the user's records
	 * (LOGIN_STATE_CHANGE_ACTION), the main screen goes back to its index tab (LOGIN_STATE_OUT),
	 * and this screen offers the login again.
	 */
	static class LogoutConfirmListener implements DialogInterface.OnClickListener {
		private final SettingActivity activity;

		LogoutConfirmListener(SettingActivity activity) {
			this.activity = activity;
		}

		/**
		 * Order: the server logout runs first, then the local session is cleared, then both
		 * broadcasts are sent, and last this screen's views are reset. The which argument is
		 * ignored.
		 */
		public void onClick(DialogInterface dialog, int which) {
			ApiClient.getInstance().logout();
			new UserSession(activity).clear();
			activity.sendBroadcast(new Intent("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION"));
			activity.sendBroadcast(new Intent("cn.selbelor.bhrw.app.LOGIN_STATE_OUT"));
			activity.logoutText.setText(R.string.login_regist_onClick);
			activity.modifyPasswordLayout.setVisibility(View.GONE);
		}
	}
}
