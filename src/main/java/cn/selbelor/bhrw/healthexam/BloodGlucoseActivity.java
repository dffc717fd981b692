/*
 * Lets the user enter or edit one blood glucose reading on two wheels, whole units from 0 to 15
 * and tenths from 0 to 9, together with a fasting flag from a yes/no radio pair and a date from a
 * DateTimeBar. The level from GlucoseLevel.getLevel depends on both the value and the flag, so
 * wheel changes and radio checks both recompute the status. recordId from the "id" extra picks
 * between a new record (negative) and an existing one. The first onResume fills the wheels, radio
 * and status from the record or from defaults. Save and delete write the local DAO, send add,
 * alter or delete sync messages, then close the screen.
 */
package cn.selbelor.bhrw.healthexam;

import android.widget.CompoundButton;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.AbstractWheel;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.customview.DateTimeBar;
import cn.selbelor.bhrw.dao.greendao.BloodGlucose;
import cn.selbelor.bhrw.dao.greendao.BloodGlucoseDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class BloodGlucoseActivity extends MeasureBaseActivity implements View.OnClickListener
{
  /**
   * -1 when the intent has no "id". A value below 0 means a new record.
   */
  Long recordId = null;
  BloodGlucoseDao bloodGlucoseDao = null;
  private DateTimeBar dateBar = null;
  private boolean valuesShown = false;
  WheelVerticalView integerWheel = null;
  WheelVerticalView decimalWheel = null;
  /**
   * Checked means fasting. The listeners read it, and saving stores it as the limosis flag.
   */
  RadioButton radioYes = null;
  private RadioButton radioNo = null;
  private LinearLayout progressLayout = null;

  /**
   * The same value can fall into a different level depending on limosis. Levels 0, 1 and 2 map to
   * green, yellow and red; any other result shows like 0.
   */
  final void updateStatus(float value, boolean limosis)
  {
    int colorId = 0;
    int levelTextId = 0;
    int livenessTextId = 0;

    switch (GlucoseLevel.getLevel(value, limosis))
    {
    case 0:
      colorId = R.color.color_level_green;
      levelTextId = R.string.measure_exam_level_low;
      livenessTextId = R.string.glucose_liveness_normal;
      break;
    case 1:
      colorId = R.color.color_level_yellow;
      levelTextId = R.string.measure_exam_level_middle;
      livenessTextId = R.string.glucose_liveness_middle;
      break;
    case 2:
      colorId = R.color.color_level_red;
      levelTextId = R.string.measure_exam_level_high;
      livenessTextId = R.string.glucose_liveness_high;
      break;
    default:
      colorId = R.color.color_level_green;
      levelTextId = R.string.measure_exam_level_low;
      livenessTextId = R.string.glucose_liveness_normal;
    }

    TextView levelView = (TextView)findViewById(R.id.bottom_show_level);
    TextView livenessView = (TextView)findViewById(R.id.bottom_show_liveness);
    levelView.setText(levelTextId);
    levelView.setTextColor(getResources().getColor(colorId));

    livenessView.setText(livenessTextId);
  }

  @Override
  public final void initContent() {
    Date examDate = this.dateBar.getDateTime();
    // Example: wheels at 6 and 3 give 6 + 3 / 10 = 6.3.
    Float value = Float.valueOf(this.integerWheel.getCurrentItem() + this.decimalWheel.getCurrentItem() / 10.0F);
    // This is the same view as radioYes, and its checked state is the flag that gets saved.
    RadioButton fastingRadio = (RadioButton)findViewById(R.id.radio_limosis_yes);
    long opResult = -1L;
    Object localObject1;
    if (this.recordId.longValue() < 0L)
    {
      localObject1 = new UserSession(this).getUserId();
      // The new record gets the current time in milliseconds as its first argument, and its last
      // two dates are both now.
      Object glucose = new BloodGlucose(Long.valueOf(new Date().getTime()), (String)localObject1, Boolean.valueOf(fastingRadio.isChecked()), value, examDate, new Date(), new Date());
      opResult = this.bloodGlucoseDao.insert((BloodGlucose)glucose);

      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "BLOOD_GLUCOSE", (BloodGlucose)glucose));
    }
    else
    {
      localObject1 = this.bloodGlucoseDao.load(this.recordId);
      ((BloodGlucose)localObject1).setExamDate(examDate);
      ((BloodGlucose)localObject1).setUpdateDate(new Date());
      ((BloodGlucose)localObject1).setValue(value);
      ((BloodGlucose)localObject1).setLimosis(fastingRadio.isChecked());

      // Exam date, update date, value and flag are replaced; the other loaded fields are written
      // back unchanged.
      opResult = this.bloodGlucoseDao.insertOrReplace((BloodGlucose)localObject1);

      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("alter", "BLOOD_GLUCOSE", (BloodGlucose)localObject1));
    }

    // A negative row id from the DAO counts as a failed save.
    if (opResult >= 0L)
      Toast.makeText(this, R.string.measure_exam_save_success, Toast.LENGTH_SHORT).show();
    else {
      Toast.makeText(this, R.string.measure_exam_save_failure, Toast.LENGTH_SHORT).show();
    }
    finish();
  }

  @Override
  public final void setupTitleBar(int mode)
  {
    super.setupTitleBar(mode);
    if (mode == 0)
      this.progressLayout.setVisibility(View.GONE);
    else if (mode == 1)
      this.progressLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v)
  {
    v.getId();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.measure_exam_bloodglucose);
    this.bloodGlucoseDao = MyApplication.getDaoSession(this).getBloodGlucoseDao();
    this.recordId = Long.valueOf(getIntent().getLongExtra("id", -1L));
    this.progressLayout = ((LinearLayout)findViewById(R.id.ti_mode_container));

    ImageView editButton = (ImageView)findViewById(R.id.ti_edit);
    editButton.setOnClickListener(new GlucoseFirstActionListener(this));

    ImageView trendButton = (ImageView)findViewById(R.id.ti_trend);
    trendButton.setOnClickListener(new GlucoseThirdActionListener(this));

    ImageView indexButton = (ImageView)findViewById(R.id.ti_index);
    indexButton.setOnClickListener(new GlucoseSecondActionListener(this));

    this.dateBar = ((DateTimeBar)findViewById(R.id.bottom_time_bar));

    this.integerWheel = ((WheelVerticalView)findViewById(R.id.integer_wheel));
    this.decimalWheel = ((WheelVerticalView)findViewById(R.id.decimal_wheel));
    this.radioYes = ((RadioButton)findViewById(R.id.radio_limosis_yes));
    this.radioNo = ((RadioButton)findViewById(R.id.radio_limosis_no));
    this.integerWheel.addChangingListener(new GlucoseIntegerWheelListener(this));
    // Both wheels share one listener type, which rereads both wheels and the radio.
    this.decimalWheel.addChangingListener(new GlucoseIntegerWheelListener(this));
    // Each radio has its own listener, but only the one that becomes checked acts.
    this.radioYes.setOnCheckedChangeListener(new FastingCheckedListener(this));
    this.radioNo.setOnCheckedChangeListener(new FastingCheckedListener(this));
    this.integerWheel.setCyclic(true);
    this.decimalWheel.setCyclic(true);
    // Both wheels show two digits, so item 5 appears as 05.
    this.integerWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 15, "%02d"));
    this.decimalWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9, "%02d"));
    // These starting items are overwritten by the first onResume.
    this.integerWheel.setCurrentItem(5);
    this.decimalWheel.setCurrentItem(5);

    setupTitleBar(this.editMode);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.common_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.action_agg:
      LinearLayout rootLayout = (LinearLayout)findViewById(R.id.layout_root);

      DialogHelper.showDialog(this, rootLayout, null);
      break;
    case R.id.action_save:
      boolean showNotice = ApiClient.getInstance().shouldShowSaveNotice();

      if (showNotice) {
        DialogHelper.showMessage(this, R.string.app_info_network_503, R.string.app_info_network_503_description);
      }

      // initContent saves, shows the result toast and finishes the screen.
      initContent();

      finish();
      break;
    case R.id.action_delete:
      // The record is loaded and its delete message sent before the local row is removed, because
      // the message is built from the record's data.
      if (this.recordId.longValue() > 0L) {
        BloodGlucose glucose = this.bloodGlucoseDao.load(this.recordId);
        DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("delete", "BLOOD_GLUCOSE", glucose));

        this.bloodGlucoseDao.deleteByKey(this.recordId);
      }

      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume()
  {
    setCenterTitle(R.string.measure_index_name_bloodglucose);
    // The values are filled on the first resume only, so unsaved input survives later ones.
    if (valuesShown) {
      super.onResume();
      return;
    }
    valuesShown = true;
    // New records show 5.5 with the "no" radio checked.
    int decimal = 5;
    int integer = 5;
    boolean limosis = false;

    if (this.recordId.longValue() > 0L) {
      BloodGlucose glucose = this.bloodGlucoseDao.load(this.recordId);
      Float value = glucose.getValue();
      integer = (int)value.floatValue();
      // Tenths come from truncating value × 10 minus the whole part × 10. For example, 7.2 gives
      // 72 − 70 = 2.
      decimal = (int)(value.floatValue() * 10.0F - integer * 10);
      Date examDate = glucose.getExamDate();
      this.dateBar.setDate(examDate);
      if (examDate != null) {
        this.dateBar.setTime(examDate);
      }
      // The stored flag decides which radio is checked below.
      limosis = glucose.getLimosis().booleanValue();
    }
    this.integerWheel.setCurrentItem(integer);
    this.decimalWheel.setCurrentItem(decimal);
    // Exactly one radio is checked on the first resume, so the status below always uses a definite
    // flag.
    if (limosis)
      this.radioYes.setChecked(true);
    else {
      this.radioNo.setChecked(true);
    }
    // Status is computed directly from the values just set on the wheels and radio.
    updateStatus(integer + decimal / 10.0F, limosis);
    super.onResume();
  }

	static class GlucoseFirstActionListener extends TitleModeListener {
		GlucoseFirstActionListener(BloodGlucoseActivity activity) {
			super(activity, 1);
		}
	}

	static class GlucoseSecondActionListener extends HomeListener {
		GlucoseSecondActionListener(BloodGlucoseActivity activity) {
			super(activity);
		}
	}

	static class GlucoseThirdActionListener extends TitleModeListener {
		GlucoseThirdActionListener(BloodGlucoseActivity activity) {
			super(activity, 0);
		}
	}

	static class GlucoseIntegerWheelListener implements OnWheelChangedListener {
		private final BloodGlucoseActivity activity;

		GlucoseIntegerWheelListener(BloodGlucoseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// The fasting flag is read from radioYes, so the status follows the current radio
			// choice.
			activity.updateStatus(activity.integerWheel.getCurrentItem() + activity.decimalWheel.getCurrentItem() / 10.0F,
					activity.radioYes.isChecked());
		}
	}

	/** Either radio, once checked, shows the level for its flag. */
	static class FastingCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final BloodGlucoseActivity activity;

		FastingCheckedListener(BloodGlucoseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// The uncheck event of the other radio is skipped, so each switch updates the status
			// once.
			if (isChecked)
				activity.updateStatus(activity.integerWheel.getCurrentItem() + activity.decimalWheel.getCurrentItem() / 10.0F,
						activity.radioYes.isChecked());
		}
	}
}
