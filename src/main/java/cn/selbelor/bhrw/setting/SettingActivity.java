package cn.selbelor.bhrw.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.ServiceBinder;

import com.c.a.b.f_2;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	Context activityContext;
	private LinearLayout notificationLayout, modifyPasswordLayout, shareLayout,
			updateLayout, clearCacheLayout, aboutLayout, logoutLayout;
	TextView logoutText;
	private ImageView updateBadge;
	private TextView cacheSizeText;
	private DialogHelper loadingDialog;
	ProgressDialog progressDialog;
	
	@Override
	public void onClick(View v) {
		// This intent is shared by the password and about cases. Each of them sets its own target
		// class.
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
				loadingDialog = DialogHelper.getInstance(activityContext);
				loadingDialog.setMessage("正在清除中...");
				loadingDialog.show();
				// 清除所有缓存
				f_2.a()
						.d();
				f_2.a()
						.b();
				loadingDialog.setMessage("已成功清除图片缓存");
				// The size is read again after both cache calls, so the label shows what remains
				// in the image cache folder.
				String cacheSize = ConfigHolder.formatFileSize(ConfigHolder
						.getFolderSize(MyApplication.getImageCacheDir()));
				cacheSizeText.setText(cacheSize);
				break;
			case R.id.activity_set_about:// 关于我们
				intent.setClass(activityContext, AboutActivity.class);
				activityContext.startActivity(intent);
				break;
			case R.id.activity_set_update:// 更新
				// An update starts only when the latest code is strictly greater than the
				// installed one. Equal codes count as up to date.
				if (Integer.valueOf(AppConfig.latestVersionCode) > AppConfig.versionCode) {
					// The cast needs activityContext to be an Activity, which onCreate ensures.
					// The isUpdating check keeps a second update from starting while one is
					// running.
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
				// When logged out, this row is the login entry. The break skips the logout
				// confirmation.
				if (!ApiClient.getInstance().isLoggedIn()) {
					activityContext.startActivity(new Intent(
							activityContext, LoginActivity.class));
					break;
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						activityContext);
				dialog.setMessage(R.string.exit_system);
				// "确定" sits on the negative button and carries LogoutConfirmListener. "取消" is the
				// positive button and only dismisses. Swapping the setters would swap which button
				// logs out.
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
		// onClick uses activityContext for every case, so it must be set before any click can
		// arrive.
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
		// The label and the password row are chosen once here, from the login state at creation.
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
			updateBadge.setVisibility(View.INVISIBLE);
		}
		String cacheSize = ConfigHolder
				.formatFileSize(ConfigHolder.getFolderSize(MyApplication.getImageCacheDir()));
		cacheSizeText.setText(cacheSize);
	}
	Handler handler = new SettingHandler(this);
}
