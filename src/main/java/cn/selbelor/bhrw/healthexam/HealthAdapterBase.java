package cn.selbelor.bhrw.healthexam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.BaseEntity;
import cn.selbelor.bhrw.dao.greendao.Ana;
import cn.selbelor.bhrw.dao.greendao.AnaDao;
import cn.selbelor.bhrw.dao.greendao.BloodGlucose;
import cn.selbelor.bhrw.dao.greendao.BloodGlucoseDao;
import cn.selbelor.bhrw.dao.greendao.BloodPressure;
import cn.selbelor.bhrw.dao.greendao.BloodPressureDao;
import cn.selbelor.bhrw.dao.greendao.Bloodsedimentation;
import cn.selbelor.bhrw.dao.greendao.BloodsedimentationDao;
import cn.selbelor.bhrw.dao.greendao.BodyFluid;
import cn.selbelor.bhrw.dao.greendao.BodyFluidDao;
import cn.selbelor.bhrw.dao.greendao.BodyTemperature;
import cn.selbelor.bhrw.dao.greendao.BodyTemperatureDao;
import cn.selbelor.bhrw.dao.greendao.CheckInfo;
import cn.selbelor.bhrw.dao.greendao.Complementc3;
import cn.selbelor.bhrw.dao.greendao.Complementc3Dao;
import cn.selbelor.bhrw.dao.greendao.Complementc4;
import cn.selbelor.bhrw.dao.greendao.Complementc4Dao;
import cn.selbelor.bhrw.dao.greendao.Creatinine;
import cn.selbelor.bhrw.dao.greendao.CreatinineDao;
import cn.selbelor.bhrw.dao.greendao.DaoSession;
import cn.selbelor.bhrw.dao.greendao.DropDegrees;
import cn.selbelor.bhrw.dao.greendao.DropDegreesDao;
import cn.selbelor.bhrw.dao.greendao.Dsdna;
import cn.selbelor.bhrw.dao.greendao.DsdnaDao;
import cn.selbelor.bhrw.dao.greendao.Urineprotein;
import cn.selbelor.bhrw.dao.greendao.UrineproteinDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A tree of health records: groups, each with its records. The subclasses fill it from the
 * database in load(), which runs again on every notifyDataSetChanged. A tap on a record opens its
 * editor.
 */
public abstract class HealthAdapterBase extends BaseExpandableListAdapter {
	final Context context;
	final LayoutInflater inflater;
	final List<CharSequence> groups = new ArrayList<CharSequence>();
	final List<List<? extends BaseEntity>> children = new ArrayList<List<? extends BaseEntity>>();

	HealthAdapterBase(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
	}

	/** Adds the groups and their records. */
	abstract void load();

	@Override
	public void notifyDataSetChanged() {
		groups.clear();
		children.clear();
		load();
		super.notifyDataSetChanged();
	}

	/** Groups records that are newest first by their exam day. */
	final void addByDay(List<? extends BaseEntity> records) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		int start = 0;
		for (int i = 1; i <= records.size(); i++) {
			String day = format.format(records.get(start).getExamDate());
			if (i == records.size() || !format.format(records.get(i).getExamDate()).equals(day)) {
				groups.add(day);
				children.add(records.subList(start, i));
				start = i;
			}
		}
	}

	/** The user's records of measure code 0 to 11, newest first. */
	static List<? extends BaseEntity> queryMeasure(Context context, int code, String userId) {
		DaoSession s = MyApplication.getDaoSession(context);
		switch (code) {
		case 0: return query(s.getBloodPressureDao(), userId, BloodPressureDao.Properties.UserId, BloodPressureDao.Properties.ExamDate);
		case 1: return query(s.getBloodGlucoseDao(), userId, BloodGlucoseDao.Properties.UserId, BloodGlucoseDao.Properties.ExamDate);
		case 2: return query(s.getBodyFluidDao(), userId, BodyFluidDao.Properties.UserId, BodyFluidDao.Properties.ExamDate);
		case 3: return query(s.getBodyTemperatureDao(), userId, BodyTemperatureDao.Properties.UserId, BodyTemperatureDao.Properties.ExamDate);
		case 4: return query(s.getCreatinineDao(), userId, CreatinineDao.Properties.UserId, CreatinineDao.Properties.ExamDate);
		case 5: return query(s.getBloodsedimentationDao(), userId, BloodsedimentationDao.Properties.UserId, BloodsedimentationDao.Properties.ExamDate);
		case 6: return query(s.getComplementc3Dao(), userId, Complementc3Dao.Properties.UserId, Complementc3Dao.Properties.ExamDate);
		case 7: return query(s.getComplementc4Dao(), userId, Complementc4Dao.Properties.UserId, Complementc4Dao.Properties.ExamDate);
		case 8: return query(s.getAnaDao(), userId, AnaDao.Properties.UserId, AnaDao.Properties.ExamDate);
		case 9: return query(s.getDropDegreesDao(), userId, DropDegreesDao.Properties.UserId, DropDegreesDao.Properties.ExamDate);
		case 10: return query(s.getDsdnaDao(), userId, DsdnaDao.Properties.UserId, DsdnaDao.Properties.ExamDate);
		default: return query(s.getUrineproteinDao(), userId, UrineproteinDao.Properties.UserId, UrineproteinDao.Properties.ExamDate);
		}
	}

	private static <T> List<T> query(AbstractDao<T, Long> dao, String userId, Property user, Property examDate) {
		return dao.queryBuilder().where(user.eq(userId)).orderDesc(examDate).list();
	}

	private static String level(String label, int level) {
		return " <font color=\"" + ColorUtil.getColor(level) + "\">(" + label + ")</font>";
	}

	/** A record's value and level, as HTML. */
	static String describe(Context context, BaseEntity e) {
		if (e instanceof BloodPressure) {
			BloodPressure r = (BloodPressure) e;
			return r.getSbp() + "/" + r.getDbp() + " mmHg" + level(BloodPressureLevel.getLabel(r.getSbp(), r.getDbp()),
					BloodPressureLevel.getLevel(r.getSbp(), r.getDbp()));
		} else if (e instanceof BloodGlucose) {
			BloodGlucose r = (BloodGlucose) e;
			return (r.getLimosis() ? "空腹 " : "餐后 ") + r.getValue() + " mmol/L"
					+ level(GlucoseLevel.getLabel(r.getValue(), r.getLimosis()), GlucoseLevel.getLevel(r.getValue(), r.getLimosis()));
		} else if (e instanceof BodyFluid) {
			BodyFluid r = (BodyFluid) e;
			return r.getInValue() > 0 ? "入 " + r.getInValue() + " ml " + r.getInType() : "出 " + r.getOutValue() + " ml " + r.getOutType();
		} else if (e instanceof BodyTemperature) {
			float v = ((BodyTemperature) e).getValue();
			int l = BodyTempRange.getLevel(v);
			return v + " ℃" + level(BodyTempRange.getLabel(v), l == 2 ? 1 : l);
		} else if (e instanceof Creatinine) {
			float v = ((Creatinine) e).getValue();
			return v + " µmol/L" + level(CreatinineLevel.getLabel(v), CreatinineLevel.getLevel(v));
		} else if (e instanceof Bloodsedimentation) {
			float v = ((Bloodsedimentation) e).getValue();
			return v + " mm/h" + level(BloodsedimentationRange.getLabel(v), BloodsedimentationRange.getLevel(v));
		} else if (e instanceof Complementc3) {
			float v = ((Complementc3) e).getValue();
			return v + " mg/L" + level(Complementc3Level.getLabel(v), Complementc3Level.getLevel(v));
		} else if (e instanceof Complementc4) {
			float v = ((Complementc4) e).getValue();
			return v + " mg/L" + level(Complementc4Level.getLabel(v), Complementc4Level.getLevel(v));
		} else if (e instanceof Ana) {
			int v = ((Ana) e).getValue();
			return level(AnaRange.getLabel(v), v).trim();
		} else if (e instanceof DropDegrees) {
			int v = ((DropDegrees) e).getValue();
			return "1:" + v + level(DropDegreesLevel.getLabel(v), DropDegreesLevel.getLevel(v));
		} else if (e instanceof Dsdna) {
			float v = ((Dsdna) e).getValue();
			return v + " IU/mL" + level(DsdnaLevel.getLabel(v), DsdnaLevel.getLevel(v));
		} else if (e instanceof Urineprotein) {
			float v = ((Urineprotein) e).getValue();
			return v + " g/L" + level(UrineproteinLevel.getLabel(v), UrineproteinLevel.getLevel(v));
		}
		CheckInfo c = (CheckInfo) e;
		return CheckTypeHelper.getCheckTypeName(context, c.getCheckType()) + " " + c.getName();
	}

	/** The screen that edits a record. */
	static Class<?> editorOf(BaseEntity e) {
		Class<?>[] editors = { BloodPressureActivity.class, BloodGlucoseActivity.class, BodyFluidActivity.class,
				BodyTempActivity.class, BloodCreatinineActivity.class, BloodsedimentationActivity.class,
				BodyComplementC3Activity.class, BodyComplementC4Activity.class, BodyAnaActivity.class,
				BodyDropGreesActivity.class, BodyDsdnaActivity.class, BodyUnineproteinActivity.class };
		Class<?>[] records = { BloodPressure.class, BloodGlucose.class, BodyFluid.class, BodyTemperature.class,
				Creatinine.class, Bloodsedimentation.class, Complementc3.class, Complementc4.class, Ana.class,
				DropDegrees.class, Dsdna.class, Urineprotein.class };
		for (int i = 0; i < records.length; i++)
			if (records[i].isInstance(e))
				return editors[i];
		return CheckInfoEditorActivity.class;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		view.setPadding(24, 16, 16, 16);
		view.setTextColor(Color.DKGRAY);
		view.setTextSize(16);
		view.setText(groups.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		final BaseEntity record = children.get(groupPosition).get(childPosition);
		String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(record.getExamDate());
		view.setPadding(48, 12, 16, 12);
		view.setTextColor(Color.BLACK);
		view.setText(Html.fromHtml(time + "&nbsp;&nbsp;" + describe(context, record)));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, editorOf(record)).putExtra("id", record.getId()));
			}
		});
		return view;
	}
}
