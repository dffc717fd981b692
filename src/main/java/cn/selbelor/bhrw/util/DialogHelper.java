package cn.selbelor.bhrw.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.greendao.BloodGlucose;
import cn.selbelor.bhrw.dao.greendao.BloodGlucoseDao;
import cn.selbelor.bhrw.dao.greendao.BloodPressure;
import cn.selbelor.bhrw.dao.greendao.BloodPressureDao;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao;
import cn.selbelor.bhrw.right.UserSession;

/**
 * Dialogs and sharing for the record screens and the articles, and the series of the charts that
 * hold two measures.
 */
public class DialogHelper {

	/**
	 * Shares a picture of the layout as it shows now (with the text, if any) through the apps
	 * that take a picture.
	 */
	public static void showDialog(Activity activity, LinearLayout layout, String text) {
		Bitmap shot = Bitmap.createBitmap(Math.max(1, layout.getWidth()), Math.max(1, layout.getHeight()),
				Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(shot));
		File file = new File(activity.getExternalCacheDir(), "share.jpg");
		ImageUtils.saveBitmap(shot, file, 90);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		if (text != null)
			send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, null));
	}

	/** A dialog with a title, a message and an OK button. */
	public static void showMessage(Activity activity, int titleRes, int messageRes) {
		new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The text as a link: a tap on it reaches the listener (the view needs a LinkMovementMethod). */
	public static CharSequence createClickableSpan(String text, final View.OnClickListener listener) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	private static double[] toArray(List<Double> values) {
		double[] array = new double[values.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = values.get(i);
		return array;
	}

	/** The current user's blood pressures: diastolic, then systolic, one value a record each. */
	public static List<double[]> getBloodPressureValues(Activity activity) {
		List<Double> dbp = new ArrayList<Double>();
		List<Double> sbp = new ArrayList<Double>();
		for (BloodPressure bp : MyApplication.getDaoSession(activity).getBloodPressureDao().queryBuilder()
				.where(BloodPressureDao.Properties.UserId.eq(new UserSession(activity).getUserId())).list()) {
			dbp.add(bp.getDbp() == null ? 0 : bp.getDbp().doubleValue());
			sbp.add(bp.getSbp() == null ? 0 : bp.getSbp().doubleValue());
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(toArray(dbp));
		values.add(toArray(sbp));
		return values;
	}

	/** The current user's glucose values: the fasting ones, then the ones after a meal. */
	public static List<double[]> getBloodGlucoseValues(Activity activity) {
		List<Double> fasting = new ArrayList<Double>();
		List<Double> afterMeal = new ArrayList<Double>();
		for (BloodGlucose bg : MyApplication.getDaoSession(activity).getBloodGlucoseDao().queryBuilder()
				.where(BloodGlucoseDao.Properties.UserId.eq(new UserSession(activity).getUserId())).list()) {
			if (bg.getValue() != null)
				(Boolean.TRUE.equals(bg.getLimosis()) ? fasting : afterMeal).add(bg.getValue().doubleValue());
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(toArray(fasting));
		values.add(toArray(afterMeal));
		return values;
	}

	/** The current user's fluid intake, then output, one value a record each (0 where none). */
	public static List<double[]> getBodyFluidValues(Activity activity) {
		List<Double> in = new ArrayList<Double>();
		List<Double> out = new ArrayList<Double>();
		for (BodyFluid fluid : MyApplication.getDaoSession(activity).getBodyFluidDao().queryBuilder()
				.where(BodyFluidDao.Properties.UserId.eq(new UserSession(activity).getUserId())).list()) {
			in.add(fluid.getInValue() == null ? 0 : fluid.getInValue().doubleValue());
			out.add(fluid.getOutValue() == null ? 0 : fluid.getOutValue().doubleValue());
		}
		List<double[]> values = new ArrayList<double[]>();
		values.add(toArray(in));
		values.add(toArray(out));
		return values;
	}
}
