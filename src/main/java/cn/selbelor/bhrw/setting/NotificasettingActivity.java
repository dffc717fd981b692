package cn.selbelor.bhrw.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.message.TalknotifyService;

/**
 * The message alerts: whether a new message vibrates, and the night mode that keeps it quiet from
 * 23 to 9 o'clock. They are the preferences "HealthSetting" that TalknotifyService reads when it
 * starts, so a change starts it again.
 */
public class NotificasettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificasetting);
		setCenterTitle(R.string.setting_notification);
		enableBackButton();
		settings = getSharedPreferences("HealthSetting", MODE_PRIVATE);
		bind(R.id.setting_notification_check, "notification");
		bind(R.id.setting_nightmode_check, "nightmode");
	}

	private void bind(int id, String key) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setTag(key);
		box.setChecked(settings.getBoolean(key, true));
		box.setOnCheckedChangeListener(this);
	}

	public void onCheckedChanged(CompoundButton button, boolean checked) {
		settings.edit().putBoolean((String) button.getTag(), checked).commit();
		Intent service = new Intent(this, TalknotifyService.class);
		stopService(service);
		startService(service);
	}
}
