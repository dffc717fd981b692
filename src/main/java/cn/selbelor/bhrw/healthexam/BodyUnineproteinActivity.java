/*
 * Lets the user enter a urine protein reading on two cyclic wheels, each from 0 to 9, for the
 * whole digit and the tenths. As the wheels turn, it shows a sign such as "-" or "++" with a
 * colored verdict string. It saves, updates or deletes the record through UrineproteinDao and
 * sends each change to DataSyncService as "URINEPROTEIN". recordId, taken from the "id" extra with
 * a default of -1, decides whether initContent inserts or edits and whether onResume loads stored
 * values or starts at 0.0. onResume fills the wheels only on its first call, and the wheel
 * listener passes the combined value to showResult.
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
import cn.selbelor.bhrw.dao.greendao.Urineprotein;
import cn.selbelor.bhrw.dao.greendao.UrineproteinDao;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.DialogHelper;
import cn.selbelor.bhrw.util.SyncMessageFactory;

import java.util.Date;

public class BodyUnineproteinActivity extends MeasureBaseActivity implements View.OnClickListener
{
  /**
   * Key of the record being edited, or -1 from onCreate when no "id" extra was passed. A negative
   * value makes initContent insert a new row.
   */
  Long recordId = null;
  UrineproteinDao urineproteinDao = null;

  private DateTimeBar dateTimeBar = null;
  /**
   * Guards onResume so the wheels are set from the record only once per activity instance.
   */
  private boolean valuesShown = false;
  /**
   * Not private, so UrineproteinIntegerWheelListener can read the current item of both wheels.
   */
  WheelVerticalView integerWheel = null;
  WheelVerticalView decimalWheel = null;

  /**
   * Detail button panel; setupTitleBar hides it in mode 0 and shows it in mode 1.
   */
  private LinearLayout m_llDetail = null;

  private void showResult(float aValue)
  {
    // The level from UrineproteinLevel.getLevel picks a sign, a verdict string and a color for
    // levels 0 through 5. Any other level clears the sign and uses other_normal.
    int result = UrineproteinLevel.getLevel(aValue);
    int colorId, resultId;
    String sign;
    TextView tv_result, tv_advice;
    switch (result) {
    case 0:
      sign = "-";
      resultId = R.string.urineprotein_negative;
      colorId = R.color.result2;
      break;
    case 1:
      sign = "±";
      resultId = R.string.urineprotein_mildpositive;
      colorId = R.color.result4;
      break;
    case 2:
      sign = "+";
      resultId = R.string.urineprotein_positive;
      colorId = R.color.result3;
      break;
    case 3:
      sign = "++";
      resultId = R.string.urineprotein_highpositive;
      colorId = R.color.result2;
      break;
    case 4:
      sign = "+++";
      resultId = R.string.urineprotein_veryhighpositive;
      colorId = R.color.result4;
      break;
    case 5:
      sign = "++++";
      resultId = R.string.urineprotein_extremelyhighpositive;
      colorId = R.color.result3;
      break;
    default:
      sign = "";
      resultId = R.string.other_normal;
      colorId = R.color.result4;
      break;
    }

    tv_result = (TextView) findViewById(R.id.component_advice_simple_leader);
    tv_advice = (TextView) findViewById(R.id.uiAdvice);
    // Unlike the body temperature screen, the result view gets the sign text and the advice view
    // gets the verdict string.
    tv_result.setText(sign);
    tv_result.setTextColor(getResources().getColor(colorId));
    tv_advice.setText(resultId);
  }

  @Override
  public final void initContent()
  {
    // Reads the date bar before the record is built, so the exam time is the one shown when
    // saving.
    Date currentTime = dateTimeBar.getDateTime();
    // No offset here, unlike body temperature. Example: if integerWheel.getCurrentItem() gives 2 and
    // decimalWheel.getCurrentItem() gives 5, the value is 2.5.
    Float value = integerWheel.getCurrentItem() + decimalWheel.getCurrentItem() / 10.0f;

    long opResult;
    // A negative id means a new row. The first constructor argument is the current time in
    // milliseconds, and the last two dates are both now.
    if (recordId < 0) {
      String currentUserId = (new UserSession(this)).getUserId();
      Urineprotein Urineprotein = new Urineprotein(new Date().getTime(),
          currentUserId, value, currentTime, new Date(), new Date());
      // The object just inserted is also what the "add" sync message carries.
      opResult = urineproteinDao.insert(Urineprotein);
      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage(
          "add",
          "URINEPROTEIN", Urineprotein));
    } else {
      // Any id of 0 or more is treated as existing. Only the exam date, update date and value
      // change before insertOrReplace writes the row back under its key.
      Urineprotein Urineprotein = urineproteinDao.load(recordId);

      Urineprotein.setExamDate(currentTime);
      Urineprotein.setUpdateDate(new Date());
      Urineprotein.setValue(value);

      opResult = urineproteinDao.insertOrReplace(Urineprotein);
      DataSyncService.uploadToService(this, SyncMessageFactory.createMessage(
          "alter",
          "URINEPROTEIN", Urineprotein));
    }
    // A non-negative result from the DAO shows format_result_111, otherwise format_result_110.
    if (opResult >= 0) {
      Toast.makeText(BodyUnineproteinActivity.this,
          R.string.format_result_111,
          Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(BodyUnineproteinActivity.this,
          R.string.format_result_110,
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
    // The view ids looked up below are the same as on the temperature screen, so this layout must
    // provide all of them.
    setContentView(R.layout.activity_measure_generic_commit_2);

    urineproteinDao = MyApplication.getDaoSession(BodyUnineproteinActivity.this)
        .getUrineproteinDao();

    Intent intent = this.getIntent();
    // -1 when the caller passes no "id", which marks a new entry.
    recordId = intent.getLongExtra("id", -1);

    m_llDetail = ((LinearLayout) findViewById(R.id.component_advice_rich_panel_detail_button));
    ((ImageView) findViewById(R.id.ui_advice_detail_callback_function))
        .setOnClickListener(new UrineproteinCallbackClickListener(this));
    ((ImageView) findViewById(R.id.ui_advice_detail_service))
        .setOnClickListener(new UrineproteinServiceClickListener(this));
    ((ImageView) findViewById(R.id.ui_advice_detail_share))
        .setOnClickListener(new UrineproteinShareClickListener(this));

    dateTimeBar = (DateTimeBar) findViewById(R.id.component_screen_super_panel_leader_datetime);
    integerWheel = (WheelVerticalView) findViewById(R.id.uiIntegerWeightWheel);
    decimalWheel = (WheelVerticalView) findViewById(R.id.uiDecimalWeightWheel);

    // 为两个滚轮添加监听器
    integerWheel.addChangingListener(new UrineproteinIntegerWheelListener(this));
    // The decimal wheel reuses the same listener class, because its onChanged recomputes from both
    // wheels no matter which one moved.
    decimalWheel.addChangingListener(new UrineproteinIntegerWheelListener(this));

    integerWheel.setCyclic(true);
    decimalWheel.setCyclic(true);
    // Both wheels span 0 to 9, so readings run from 0.0 to 9.9 and the item index equals the
    // digit, with no offset.
    integerWheel.setViewAdapter(new NumericWheelAdapter(
        BodyUnineproteinActivity.this, 0, 9, "%d"));
    decimalWheel.setViewAdapter(new NumericWheelAdapter(
        BodyUnineproteinActivity.this, 0, 9, "%d"));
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
        DataSyncService
            .uploadToService(this,
                SyncMessageFactory
                    .createMessage("delete",
                        "URINEPROTEIN",
                        urineproteinDao.load(recordId)));
        urineproteinDao.deleteByKey(recordId);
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
    // Both digits start at 0, which is what a new entry shows.
    int integer = 0, decimal = 0;
    // The title is a literal string here rather than a resource id.
    setCenterTitle("尿蛋白质");
    // The values are filled on the first resume only, so unsaved input survives later ones.
    if (valuesShown) {
      super.onResume();
      return;
    }
    valuesShown = true;
    // Example: a stored 2.5 gives tenths 25, so integer is 2 and decimal is 5, and these are also
    // the wheel indexes.
    if (recordId > 0) {
      Urineprotein urineproteinResult = urineproteinDao.load(recordId);
      float proteinValue = urineproteinResult.getValue();
      // 按0.1取整，避免浮点误差使小数位少一
      int tenths = Math.round(proteinValue * 10);
      integer = tenths / 10;
      decimal = tenths % 10;
      Date examDate = urineproteinResult.getExamDate();
      // setDate receives examDate even when it is null; only setTime is guarded.
      dateTimeBar.setDate(examDate);
      if (examDate != null) {
        dateTimeBar.setTime(examDate);
      }
    }
    integerWheel.setCurrentItem(integer);
    decimalWheel.setCurrentItem(decimal);
    // Shows the sign at once, because setting the items here is not relied on to reach showResult.
    showResult(integer + decimal / 10.0f);
    super.onResume();
  }

	/**
	 * Click handler for the callback icon; all of its behavior comes from HomeListener, which is
	 * given this activity.
	 */
	static class UrineproteinCallbackClickListener extends HomeListener {
		UrineproteinCallbackClickListener(BodyUnineproteinActivity activity) {
			super(activity);
		}
	}

	/** Opens the trend of this measure. */
	static class UrineproteinServiceClickListener implements View.OnClickListener {
		private final BodyUnineproteinActivity activity;

		UrineproteinServiceClickListener(BodyUnineproteinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens HealthAnalysisActivity with key_measure_type 8 for this screen.
			activity.startActivity(new Intent(activity, HealthAnalysisActivity.class).putExtra("key_measure_type", 8));
		}
	}

	/** Shares the result, as the menu's advice item does. */
	static class UrineproteinShareClickListener implements View.OnClickListener {
		private final BodyUnineproteinActivity activity;

		UrineproteinShareClickListener(BodyUnineproteinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			DialogHelper.showDialog(activity, (LinearLayout) activity.findViewById(R.id.component_advice_rich_reference_button), null);
		}
	}

	static class UrineproteinIntegerWheelListener implements OnWheelChangedListener {
		private final BodyUnineproteinActivity activity;

		UrineproteinIntegerWheelListener(BodyUnineproteinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// Ignores wheel, oldValue and newValue and rebuilds the reading without an offset, the
			// same way initContent does.
			activity.showResult(activity.integerWheel.getCurrentItem() + activity.decimalWheel.getCurrentItem() / 10.0f);
		}
	}
}
