/*
 * Lets the user enter a body temperature on two cyclic wheels, one for whole degrees from 32 to 42
 * and one for tenths from 0 to 9. As the wheels turn, it shows a colored verdict and advice for
 * the reading. It saves, updates or deletes the record through BodyTemperatureDao and sends each
 * change to DataSyncService as "BODY_TEMPERATURE". onCreate reads the "id" extra into recordId and
 * binds the views and adapters, and onResume fills the wheels once, from the stored record or a
 * default of 37.5. The apply menu item calls initContent, which inserts when recordId is negative
 * and otherwise loads, edits and replaces the record.
 */
package cn.selbelor.bhrw.healthexam;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.AbstractWheel;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.BodyTemperature;
import cn.selbelor.bhrw.dao.greendao.BodyTemperatureDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class BodyTempActivity extends MeasureBaseActivity implements View.OnClickListener
{
  /**
   * Key of the record being edited. onCreate sets it from the "id" extra, or to -1 when there is
   * none, which makes initContent insert and onResume show the defaults.
   */
  Long recordId = null;
  BodyTemperatureDao bodyTemperatureDao = null;

  private DateTimeBar dateTimeBar = null;
  /**
   * Guards onResume so the wheels are set from the record or the defaults only once per activity
   * instance.
   */
  private boolean valuesShown = false;
  /**
   * Not private, so BodyTempIntegerWheelListener can read the current item of both wheels.
   */
  WheelVerticalView integerWheel = null;
  WheelVerticalView decimalWheel = null;

  /**
   * Detail button panel; setupTitleBar hides it in mode 0 and shows it in mode 1.
   */
  private LinearLayout m_llDetail = null;

  private void showResult(float aValue)
  {
    // The level from BodyTempRange picks a color, a verdict string and an advice string. Levels
    // other than 1 and 2 fall back to the same resources as level 0.
    int result = BodyTempRange.getLevel(aValue);
    int colorId, resultId, adviceId;
    TextView tv_result, tv_advice;
    switch (result) {
    case 0:
      colorId = R.color.result4;
      resultId = R.string.body_temperature_normal;
      adviceId = R.string.other_normal_advice;
      break;
    case 1:
      colorId = R.color.result2;
      resultId = R.string.body_temperature_high;
      adviceId = R.string.other_warning_advice;
      break;
    case 2:
      colorId = R.color.result3;
      resultId = R.string.body_temperature_low;
      adviceId = R.string.other_attention_advice;
      break;
    default:
      colorId = R.color.result4;
      resultId = R.string.body_temperature_normal;
      adviceId = R.string.other_normal_advice;
      break;
    }
    tv_result = (TextView) findViewById(R.id.component_advice_simple_leader);
    tv_advice = (TextView) findViewById(R.id.uiAdvice);
    tv_result.setText(resultId);
    tv_result.setTextColor(getResources().getColor(colorId));
    tv_advice.setText(adviceId);
  }

  /**
   * Saves the reading from the date bar and both wheels, shows a toast with the outcome and closes
   * the screen.
   */
  @Override
  public final void initContent()
  {
    // Example: if integerWheel.getCurrentItem() gives 5 and decimalWheel.getCurrentItem() gives 3, the value is 32 + 5 + 0.3
    // = 37.3.
    Date currentTime = dateTimeBar.getDateTime();
    // 整数滚轮的第0项对应32度
    Float value = 32 + integerWheel.getCurrentItem() + decimalWheel.getCurrentItem() / 10.0f;

    long opResult;
    // A negative id means a new row. The first constructor argument is the current time in
    // milliseconds, the exam time comes from the date bar, and the last two dates are both now.
    if (recordId < 0) {
      String currentUserId = (new UserSession(this)).getUserId();
      BodyTemperature bodyTemperature = new BodyTemperature(new Date()
          .getTime(), currentUserId, value, currentTime, new Date(),
          new Date());
      // The object just inserted is also what the "add" sync message carries.
      opResult = bodyTemperatureDao.insert(bodyTemperature);
      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage(
          "add",
          "BODY_TEMPERATURE", bodyTemperature));
    } else {
      // Any id of 0 or more is treated as existing. Only the exam date, update date and value
      // change, and insertOrReplace writes the row back under its key.
      BodyTemperature bodyTemperature = bodyTemperatureDao.load(recordId);

      bodyTemperature.setExamDate(currentTime);
      bodyTemperature.setUpdateDate(new Date());
      bodyTemperature.setValue(value);

      opResult = bodyTemperatureDao.insertOrReplace(bodyTemperature);
      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage(
          "alter",
          "BODY_TEMPERATURE", bodyTemperature));
    }
    // A non-negative result from the DAO shows format_result_111, otherwise format_result_110.
    if (opResult >= 0) {
      Toast.makeText(BodyTempActivity.this, R.string.format_result_111,
          Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(BodyTempActivity.this, R.string.format_result_110,
          Toast.LENGTH_SHORT).show();
    }
    // The activity ends here whether or not the write succeeded.
    this.finish();
  }

  @Override
  public final void setupTitleBar(int mode)
  {
    super.setupTitleBar(mode);
    // Modes other than 0 and 1 leave the panel's visibility unchanged.
    if (mode == 0) {
      m_llDetail.setVisibility(View.GONE);
    } else if (mode == 1) {
      m_llDetail.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId()) {
    }
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_measure_generic_commit);

    bodyTemperatureDao = MyApplication.getDaoSession(BodyTempActivity.this)
        .getBodyTemperatureDao();

    Intent intent = this.getIntent();
    // -1 is returned when the caller passes no "id", which marks a new entry.
    recordId = intent.getLongExtra("id", -1);

    m_llDetail = ((LinearLayout) findViewById(R.id.component_advice_rich_panel_detail_button));
    ((ImageView) findViewById(R.id.ui_advice_detail_callback_function))
        .setOnClickListener(new BodyTempCallbackClickListener(this));
    ((ImageView) findViewById(R.id.ui_advice_detail_service))
        .setOnClickListener(new BodyTempServiceClickListener(this));
    ((ImageView) findViewById(R.id.ui_advice_detail_share))
        .setOnClickListener(new BodyTempShareClickListener(this));

    dateTimeBar = (DateTimeBar) findViewById(R.id.component_screen_super_panel_leader_datetime);
    integerWheel = (WheelVerticalView) findViewById(R.id.uiIntegerWeightWheel);
    decimalWheel = (WheelVerticalView) findViewById(R.id.uiDecimalWeightWheel);

    // 为两个滚轮添加监听器
    integerWheel.addChangingListener(new BodyTempIntegerWheelListener(this));
    // The decimal wheel reuses the same listener class, because its onChanged recomputes from both
    // wheels no matter which one moved.
    decimalWheel.addChangingListener(new BodyTempIntegerWheelListener(this));

    integerWheel.setCyclic(true);
    decimalWheel.setCyclic(true);
    // The integer adapter spans 32 to 42, eleven items, so the item index is degrees minus 32. The
    // decimal adapter's 0 to 9 are tenths.
    integerWheel.setViewAdapter(new NumericWheelAdapter(BodyTempActivity.this, 32, 42,
        "%02d"));
    decimalWheel.setViewAdapter(new NumericWheelAdapter(BodyTempActivity.this, 0,
        9, "%d"));
    // Must run after m_llDetail is bound, since setupTitleBar changes its visibility.
    setupTitleBar(this.editMode);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_ecg, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
    // Shows the reference panel in a dialog, the same action as the share icon.
    case R.id.action_ecg_advice:
      LinearLayout llRef = (LinearLayout) findViewById(R.id.component_advice_rich_reference_button);
      DialogHelper.showDialog(this, llRef, null);
      break;
    case R.id.action_ecg_apply:
      // Saves the reading; initContent itself also finishes the activity.
      initContent();
      finish();
      break;
    case R.id.action_ecg_calcel:
      // Only a positive id deletes. The sync message is built from the loaded record before
      // deleteByKey removes it; otherwise the screen simply closes.
      if (recordId > 0) {
        DataSyncService.uploadToService(this, SyncMessageFactory
            .createMessage("delete",
                "BODY_TEMPERATURE",
                bodyTemperatureDao.load(recordId)));
        bodyTemperatureDao.deleteByKey(recordId);
      }
      finish();
      break;
    default:
      break;
    }
    // Every branch still passes the item on to the base class and returns its result.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume()
  {
    setCenterTitle(R.string.action_temperature);
    // The values are filled on the first resume only, so unsaved input survives later ones.
    if (valuesShown) {
      super.onResume();
      return;
    }
    valuesShown = true;
    int integer, decimal;
    // Example: a stored 38.7 gives tenths 387, so integer is 38, decimal is 7, and the integer
    // wheel goes to item 6.
    if (recordId > 0) {
      BodyTemperature bodyTemp = bodyTemperatureDao.load(recordId);
      float temperature;
      temperature = bodyTemp.getValue();
      // 按0.1取整，避免浮点误差使小数位少一
      int tenths = Math.round(temperature * 10);
      integer = tenths / 10;
      decimal = tenths % 10;

      Date examDate = bodyTemp.getExamDate();
      // setDate receives examDate even when it is null; only setTime is guarded.
      dateTimeBar.setDate(examDate);
      if (examDate != null) {
        dateTimeBar.setTime(examDate);
      }
    } else {
      // A new entry starts at 37.5, which is integer item 5 and decimal item 5.
      integer = 37;
      decimal = 5;
    }
    integerWheel.setCurrentItem(integer - 32);
    decimalWheel.setCurrentItem(decimal);
    // Shows the verdict at once, because setting the items here is not relied on to reach
    // showResult.
    showResult(integer + decimal / 10.0f);
    super.onResume();
  }

	/**
	 * Click handler for the callback icon; all of its behavior comes from HomeListener, which is
	 * given this activity.
	 */
	static class BodyTempCallbackClickListener extends HomeListener {
		BodyTempCallbackClickListener(BodyTempActivity activity) {
			super(activity);
		}
	}

	/** Opens the trend of this measure. */
	static class BodyTempServiceClickListener implements View.OnClickListener {
		private final BodyTempActivity activity;

		BodyTempServiceClickListener(BodyTempActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens HealthAnalysisActivity with key_measure_type 3 for this screen.
			activity.startActivity(new Intent(activity, HealthAnalysisActivity.class).putExtra("key_measure_type", 3));
		}
	}

	/** Shares the result, as the menu's advice item does. */
	static class BodyTempShareClickListener implements View.OnClickListener {
		private final BodyTempActivity activity;

		BodyTempShareClickListener(BodyTempActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			DialogHelper.showDialog(activity, (LinearLayout) activity.findViewById(R.id.component_advice_rich_reference_button), null);
		}
	}

	static class BodyTempIntegerWheelListener implements OnWheelChangedListener {
		private final BodyTempActivity activity;

		BodyTempIntegerWheelListener(BodyTempActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// Ignores wheel, oldValue and newValue and rebuilds the reading from both wheels with
			// the same 32-degree offset as initContent.
			activity.showResult(32 + activity.integerWheel.getCurrentItem() + activity.decimalWheel.getCurrentItem() / 10.0f);
		}
	}
}
