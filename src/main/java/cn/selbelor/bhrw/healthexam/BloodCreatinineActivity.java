/*
 * Lets the user enter or edit one blood creatinine reading on two wheels, a whole part from 0 to
 * 200 and tenths from 0 to 9, with its date taken from a DateTimeBar. recordId from the "id" extra
 * picks the mode: a negative value (the default -1) makes a new record, a positive one loads an
 * existing record. The first onResume fills the wheels and the status line, and every wheel change
 * recolours the level through updateStatus. Saving or deleting writes the local DAO, sends a
 * matching add, alter or delete message through DataSyncService, then closes the screen.
 */
package cn.selbelor.bhrw.healthexam;

import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.AbstractWheel;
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
import cn.selbelor.bhrw.dao.greendao.Creatinine;
import cn.selbelor.bhrw.dao.greendao.CreatinineDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class BloodCreatinineActivity extends MeasureBaseActivity implements View.OnClickListener
{
  /**
   * -1 when the intent has no "id". A value below 0 means a new record.
   */
  Long recordId = null;
  CreatinineDao creatinineDao = null;
  private DateTimeBar dateBar = null;
  /**
   * Set on the first onResume so the wheels are filled only once.
   */
  private boolean valuesShown = false;
  WheelVerticalView integerWheel = null;
  WheelVerticalView decimalWheel = null;
  private LinearLayout progressLayout = null;

  /**
   * Maps CreatinineLevel.getLevel to a colour, a level text and a liveness text: 0 is green, 1
   * yellow and 2 red. Any other result is shown like 0.
   */
  private void updateStatus(float value)
  {
    int colorId = 0;
    int levelTextId = 0;
    int livenessTextId = 0;

    switch (CreatinineLevel.getLevel(value))
    {
    case 0:
      colorId = R.color.color_level_green;
      levelTextId = R.string.measure_exam_level_low;
      livenessTextId = R.string.creatinine_liveness_normal;
      break;
    case 1:
      colorId = R.color.color_level_yellow;
      levelTextId = R.string.measure_exam_level_middle;
      livenessTextId = R.string.creatinine_liveness_middle;
      break;
    case 2:
      colorId = R.color.color_level_red;
      levelTextId = R.string.measure_exam_level_high;
      livenessTextId = R.string.creatinine_liveness_high;
      break;
    default:
      colorId = R.color.color_level_green;
      levelTextId = R.string.measure_exam_level_low;
      livenessTextId = R.string.creatinine_liveness_normal;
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
    // Example: the integer wheel at 87 and the decimal wheel at 4 give 87 + 4 / 10 = 87.4.
    Float value = Float.valueOf(this.integerWheel.getCurrentItem() + this.decimalWheel.getCurrentItem() / 10.0F);
    long opResult = -1L;
    Object localObject1;
    // A negative recordId inserts a new record; any other value loads and overwrites the stored
    // one.
    if (this.recordId.longValue() < 0L)
    {
      localObject1 = new UserSession(this).getUserId();
      // The new record gets the current time in milliseconds as its first argument, and its last
      // two dates are both now.
      Object creatinine = new Creatinine(Long.valueOf(new Date().getTime()), (String)localObject1, value, examDate, new Date(), new Date());
      opResult = this.creatinineDao.insert((Creatinine)creatinine);

      // The add message is sent after the local insert, whether or not the insert succeeded.
      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("add", "CREATININE", (Creatinine)creatinine));
    } else {
      localObject1 = this.creatinineDao.load(this.recordId);
      ((Creatinine)localObject1).setExamDate(examDate);
      ((Creatinine)localObject1).setUpdateDate(new Date());
      ((Creatinine)localObject1).setValue(value);

      // Only the exam date, update date and value change; the other loaded fields are written back
      // as they were.
      opResult = this.creatinineDao.insertOrReplace((Creatinine)localObject1);

      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("alter", "CREATININE", (Creatinine)localObject1));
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
    // Mode 0 hides progressLayout and mode 1 shows it. Other modes
    // leave it as it was.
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
    setContentView(R.layout.measure_exam_creatinine);
    this.creatinineDao = MyApplication.getDaoSession(this).getCreatinineDao();
    this.recordId = Long.valueOf(getIntent().getLongExtra("id", -1L));
    this.progressLayout = ((LinearLayout)findViewById(R.id.ti_mode_container));

    ImageView editButton = (ImageView)findViewById(R.id.ti_edit);
    editButton.setOnClickListener(new CreatinineFirstActionListener(this));

    ImageView trendButton = (ImageView)findViewById(R.id.ti_trend);
    trendButton.setOnClickListener(new CreatinineThirdActionListener(this));

    ImageView indexButton = (ImageView)findViewById(R.id.ti_index);
    indexButton.setOnClickListener(new CreatinineSecondActionListener(this));

    this.dateBar = ((DateTimeBar)findViewById(R.id.bottom_time_bar));

    this.integerWheel = ((WheelVerticalView)findViewById(R.id.integer_wheel));
    this.decimalWheel = ((WheelVerticalView)findViewById(R.id.decimal_wheel));
    this.integerWheel.addChangingListener(new CreatinineIntegerWheelListener(this));
    // Both wheels use the same listener type. It rereads both wheels, so a change on either one
    // gives the full value.
    this.decimalWheel.addChangingListener(new CreatinineIntegerWheelListener(this));
    this.integerWheel.setCyclic(true);
    this.decimalWheel.setCyclic(true);
    // The integer wheel shows three digits, so item 7 appears as 007. Both wheels are cyclic and
    // wrap around at their ends.
    this.integerWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 200, "%03d"));
    this.decimalWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 9, "%d"));

    // editMode comes from MeasureBaseActivity and sets the initial title-bar mode.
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
      // The notice dialog is shown first; initContent then saves and finishes the screen.
      if (ApiClient.getInstance().shouldShowSaveNotice())
        DialogHelper.showMessage(this, R.string.app_info_network_503, R.string.app_info_network_503_description);
      initContent();

      finish();
      break;
    case R.id.action_delete:
      // The record is loaded and its delete message sent before the local row is removed, because
      // the message is built from the record's data.
      if (this.recordId.longValue() > 0L) {
        Creatinine creatinine = this.creatinineDao.load(this.recordId);
        DataSyncService.uploadToService(this, SyncMessageFactory.createMessage("delete", "CREATININE", creatinine));

        this.creatinineDao.deleteByKey(this.recordId);
      }

      finish();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume()
  {
    setCenterTitle("\u808c\u9150");
    // The values are filled on the first resume only, so unsaved input survives later ones.
    if (valuesShown) {
      super.onResume();
      return;
    }
    valuesShown = true;
    int integer = 50;
    int decimal = 0;

    // A stored value is split across the wheels. For example, 87.4 gives integer 87 and decimal
    // round(0.4 × 10) = 4.
    if (this.recordId.longValue() > 0L) {
      Creatinine creatinine = this.creatinineDao.load(this.recordId);
      Float value = creatinine.getValue();
      integer = (int)value.floatValue();
      decimal = Math.round((value.floatValue() - integer) * 10.0F);
      Date examDate = creatinine.getExamDate();
      this.dateBar.setDate(examDate);
      // setTime is skipped for a record that has no exam date.
      if (examDate != null) {
        this.dateBar.setTime(examDate);
      }
    }
    this.integerWheel.setCurrentItem(integer);
    this.decimalWheel.setCurrentItem(decimal);

    // The status is set directly from these numbers, independently of the wheel listeners.
    updateStatus(integer + decimal / 10.0F);
    super.onResume();
  }

	static class CreatinineFirstActionListener extends TitleModeListener {
		CreatinineFirstActionListener(BloodCreatinineActivity activity) {
			super(activity, 1);
		}
	}

	static class CreatinineSecondActionListener extends HomeListener {
		CreatinineSecondActionListener(BloodCreatinineActivity activity) {
			super(activity);
		}
	}

	static class CreatinineThirdActionListener extends TitleModeListener {
		CreatinineThirdActionListener(BloodCreatinineActivity activity) {
			super(activity, 0);
		}
	}

	static class CreatinineIntegerWheelListener implements OnWheelChangedListener {
		private final BloodCreatinineActivity activity;

		CreatinineIntegerWheelListener(BloodCreatinineActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// newValue is ignored; the value is rebuilt from both wheels.
			activity.updateStatus(activity.integerWheel.getCurrentItem() + activity.decimalWheel.getCurrentItem() / 10.0F);
		}
	}
}
