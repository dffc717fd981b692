/*
 * Builds the home screen: a header that shows the signed-in user and their newest health record,
 * above a paged list of forum threads. The records come from the local greenDAO tables.
 * loadEntries groups them by formatted exam date and sorts both the dates and each group newest
 * first, so the first entry of the first date is the newest record and is what showEntry renders.
 * The threads come from ApiClient through the nested callback classes. These write into the
 * fragment's shared fields (cachedItems, pageIndex, count, lastSyncTime, categoryId), save the
 * list to CacheManager and notify the adapter, which holds that same list. A broadcast receiver
 * registered in onCreateView and removed in onDestroy repaints the header and reloads the list
 * when the login state changes.
 */
package cn.selbelor.bhrw.HomeTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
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
import cn.selbelor.bhrw.dao.greendao.Dossier;
import cn.selbelor.bhrw.dao.greendao.DossierDao;
import cn.selbelor.bhrw.dao.greendao.DropDegrees;
import cn.selbelor.bhrw.dao.greendao.DropDegreesDao;
import cn.selbelor.bhrw.dao.greendao.Dsdna;
import cn.selbelor.bhrw.dao.greendao.DsdnaDao;
import cn.selbelor.bhrw.dao.greendao.Urineprotein;
import cn.selbelor.bhrw.dao.greendao.UrineproteinDao;
import cn.selbelor.bhrw.healthexam.AnaRange;
import cn.selbelor.bhrw.healthexam.BloodCreatinineActivity;
import cn.selbelor.bhrw.healthexam.BloodGlucoseActivity;
import cn.selbelor.bhrw.healthexam.BloodPressureActivity;
import cn.selbelor.bhrw.healthexam.BloodPressureLevel;
import cn.selbelor.bhrw.healthexam.BloodsedimentationActivity;
import cn.selbelor.bhrw.healthexam.BloodsedimentationRange;
import cn.selbelor.bhrw.healthexam.BodyAnaActivity;
import cn.selbelor.bhrw.healthexam.BodyComplementC3Activity;
import cn.selbelor.bhrw.healthexam.BodyComplementC4Activity;
import cn.selbelor.bhrw.healthexam.BodyDropGreesActivity;
import cn.selbelor.bhrw.healthexam.BodyDsdnaActivity;
import cn.selbelor.bhrw.healthexam.BodyFluidActivity;
import cn.selbelor.bhrw.healthexam.BodyFluidLevel;
import cn.selbelor.bhrw.healthexam.BodyTempActivity;
import cn.selbelor.bhrw.healthexam.BodyTempRange;
import cn.selbelor.bhrw.healthexam.BodyUnineproteinActivity;
import cn.selbelor.bhrw.healthexam.CheckInfoEditorActivity;
import cn.selbelor.bhrw.healthexam.CheckTypeHelper;
import cn.selbelor.bhrw.healthexam.Complementc3Level;
import cn.selbelor.bhrw.healthexam.Complementc4Level;
import cn.selbelor.bhrw.healthexam.ColorUtil;
import cn.selbelor.bhrw.healthexam.CreatinineLevel;
import cn.selbelor.bhrw.healthexam.DropDegreesLevel;
import cn.selbelor.bhrw.healthexam.DsdnaLevel;
import cn.selbelor.bhrw.healthexam.GlucoseLevel;
import cn.selbelor.bhrw.healthexam.UrineproteinLevel;
import cn.selbelor.bhrw.message.MessageActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.SelfActivity;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.CacheManager;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own click listener for the header views, its own item-click listener for the
 * thread list, and the XListView listener for pull-to-refresh and load-more.
 */
public class IndexFragment extends Fragment implements OnClickListener, OnItemClickListener, XListViewListener {
	/**
	 * Bundle key written by newInstance and read back in onCreate into mParam1.
	 */
	private static final String ARG_PARAM1 = "param1";
	private View headerView;
	private BaseActivity activity;
	private View rootView;
	private Button healthButton;
	private ImageView skinButton;
	private Context context;
	Handler handler;
	UserSession account;
	RoundImageView avatarView;
	private TextView summaryView;
	CacheManager prefsStore;
	/**
	 * Distinct formatted exam dates, each added once by loadEntries and then sorted newest first.
	 * Each one is a key into entitiesByDate.
	 */
	protected List<String> dates = new ArrayList<String>();
	/**
	 * Records grouped under their formatted exam date, with each group sorted newest first. So
	 * entitiesByDate.get(dates.get(0)).get(0) is the newest record overall.
	 */
	protected Map<String, List<BaseEntity>> entitiesByDate = new HashMap<String, List<BaseEntity>>();
	TextView nameView;
	private ImageView skinImage;
	MyProgressDialog progressDialog=null;

	/**
	 * Puts the parameter in the arguments Bundle rather than in a field, because the framework
	 * keeps a fragment's arguments when it recreates the fragment.
	 */
	public static IndexFragment newInstance(String param1) {
		IndexFragment fragment = new IndexFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment. Handler's
	 * no-argument constructor binds to the calling thread's Looper, so the fragment has to be
	 * created on a thread that has one, such as the main thread.
	 */
	public IndexFragment() {
		this.handler = new ActivityHandler(this);
	}

	/**
	 * Wraps a value in a font tag for Html.fromHtml. For example, colorText("(x)", "#00ff00")
	 * gives <font color="#00ff00">(x)</font>. The value goes in as it is, so any markup inside it
	 * is parsed as markup too.
	 */
	private static String colorText(String value, String color) {
		return "<font color=\"" + color + "\">" + value + "</font>";
	}
	ThreadListAdapter adapter;

	/**
	 * Sync marker sent to getNewThreads. It is empty until it is restored from the cache in
	 * onCreateView or replaced by the "time" field of a thread reply.
	 */
	String lastSyncTime = "";
	/**
	 * Number of the next page to request. Callers pass pageIndex++ so the counter moves on before
	 * the reply arrives, and PageLoadCallback moves it back when that page fails.
	 */
	int pageIndex=1;
	/**
	 * The same list instance goes to ThreadListAdapter, so the callbacks change it in place and
	 * then call notifyDataSetChanged. It is also what gets saved under "templist".
	 */
	ArrayList<ThreadItem> cachedItems=new ArrayList<ThreadItem>();

	/**
	 * Each request carries its page number into its own callback, so a late reply is still placed,
	 * and rolled back on failure, by the page it asked for.
	 */
	private void loadPage(final int pageNumber) {
		ApiClient.getInstance().getThreadPage(pageNumber,categoryId, new PageLoadCallback(this,pageNumber));
	}
	ImageLoader imageLoader;
	DisplayImageOptions imageOptions;

	XListView listView;
	/**
	 * Total page count from the last reply's "pagenum". Load-more stays enabled only while the
	 * loaded page is below it.
	 */
	int count;
	private String categoryId;

	/**
	 * Static entry point so LoginStateReceiver can request a page without calling the private
	 * loadPage directly.
	 */
	static void requestPage(IndexFragment fragment, int pageNumber) {
		fragment.loadPage(pageNumber);
	}

	// Shows the logged-in user's name and avatar and the latest entry in the header.
	static void refreshUserHeader(IndexFragment fragment) {
		if (ApiClient.getInstance().isLoggedIn()) {
			fragment.account = new UserSession(fragment.getActivity());
			fragment.nameView.setText(fragment.account.getName());
			fragment.imageLoader.displayImage(fragment.account.getAvatarUrl(), fragment.avatarView,
					fragment.imageOptions);
			// A record is shown only when loadEntries found at least one. The two sorts guarantee
			// that get(0) of the first date is the newest record.
			if (fragment.dates.size() > 0) {
				String date = fragment.dates.get(0);
				fragment.showEntry(fragment.entitiesByDate.get(date).get(0));
			}
		}
	}

	/**
	 * Nulling the field makes onCreateView build a new dialog next time. A second call does
	 * nothing.
	 */
	static void dismissProgressDialog(IndexFragment fragment) {
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
		}
	}

	/**
	 * Picks a branch by the record's runtime type. Each branch sets a type label (entryType) and a
	 * value text (summary), and the final setText after the chain decides what the header keeps. A
	 * record of any other type leaves entryType empty and summary as "content".
	 */
	private void showEntry(BaseEntity entity) {
		String entryType = "";
		String summary = "content";
		Intent intent = new Intent();
		if (entity instanceof CheckInfo) {
			CheckInfo checkInfo = (CheckInfo) entity;
			entryType = CheckTypeHelper.getCheckTypeName(context,
					checkInfo.getCheckType());
			// A check record with no dossier, or a dossier without a name, gets one from
			// checkDossierAndInit for the current user. That way getName below has a dossier to
			// read.
			if(checkInfo.getDossier()==null||TextUtils.isEmpty(checkInfo.getDossier().getName())){
				UserSession account = new UserSession(context);
				String userId = account.getUserId();
				DossierDao dossierDao = MyApplication.getDaoSession(context).getDossierDao();
				Dossier dossier = cn.selbelor.bhrw.dao.greendao.CheckInfo.checkDossierAndInit(context,dossierDao,userId);
				checkInfo.setDossier(dossier);
			}
			// The name goes to setText as plain text, not through Html.fromHtml, so the angle
			// brackets appear literally.
			String nameString="<"+checkInfo.getDossier().getName()+">";
			summaryView.setText(nameString);
			summary = checkInfo.getContent();
			intent.setClass(context, CheckInfoEditorActivity.class);
			intent.putExtra("id", checkInfo.getId());

		} else if (entity instanceof BloodGlucose) {
			BloodGlucose bloodGlucose = (BloodGlucose) entity;
			entryType = context.getString(R.string.title_blood_sugar);
			// The glucose label and colour level depend on both the value and the getLimosis flag,
			// so the same number can be labelled differently in the two states.
			String suffix = GlucoseLevel.getLabel(
					bloodGlucose.getValue(), bloodGlucose.getLimosis());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix, ColorUtil.getColor(GlucoseLevel.getLevel(bloodGlucose.getValue(), bloodGlucose.getLimosis())));
			String levelString = "";
			// The getLimosis flag chooses between the action_limosis and action_orasis strings as
			// the prefix of the summary.
			if (bloodGlucose.getLimosis()) {
				levelString = context
						.getString(R.string.action_limosis);
			} else {
				levelString = context
						.getString(R.string.action_orasis);
			}
			// For example, a value of 6.1 gives the chosen prefix, a space, "6.1" and a trailing
			// space.
			summary = levelString + " " + bloodGlucose.getValue()
					+ " " + "";
			intent.setClass(context, BloodGlucoseActivity.class);
			intent.putExtra("id", bloodGlucose.getId());

		} else if (entity instanceof BloodPressure) {
			BloodPressure bloodPressure = (BloodPressure) entity;
			entryType = context.getString(R.string.title_blood_pressure);
			// The label and colour level both take the systolic and diastolic readings together.
			String suffix = BloodPressureLevel
					.getLabel(bloodPressure.getSbp(), bloodPressure.getDbp());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(BloodPressureLevel.getLevel(bloodPressure.getSbp(), bloodPressure.getDbp())));
			summaryView.setText(Html.fromHtml(suffix));
			String sbpString = "";
			String dbpString = "";
			// For example, sbp 120 and dbp 80 give "<sbp label>: 120 " and "<dbp label>: 80 ",
			// joined by two spaces into the summary.
			sbpString = context.getString(R.string.label_sbp)
					+ ": " + bloodPressure.getSbp() + " " + "";
			dbpString = context.getString(R.string.label_dbp)
					+ ": " + bloodPressure.getDbp() + " " + "";
			summary = sbpString + "  " + dbpString;
			intent.setClass(context, BloodPressureActivity.class);
			intent.putExtra("id", bloodPressure.getId());

		} else if (entity instanceof BodyFluid) {
			BodyFluid bodyFluid = (BodyFluid) entity;
			entryType = context.getString(R.string.title_fluid);
			// The coloured span wraps an empty string, so it carries a colour level but no visible
			// text.
			String suffix = colorText(
					"",
					ColorUtil.getColor(BodyFluidLevel.getLevel(
							bodyFluid.getInValue(),
							bodyFluid.getOutValue())));
			summaryView.setText(Html.fromHtml(suffix));
			// A positive intake value selects the intake line; otherwise the output line is used.
			// For example, in 0 and out 300 give the water_out label, ": 300", three spaces and
			// the output type.
			if (bodyFluid.getInValue() > 0) {
				summary = context.getString(R.string.label_water_in) + ": "
						+ bodyFluid.getInValue() + " " + ""+"  "+bodyFluid.getInType();
			} else {
				summary = context.getString(R.string.label_water_out)
						+ ": " + bodyFluid.getOutValue() + " " + ""+"  "+bodyFluid.getOutType();
			}
			intent.setClass(context, BodyFluidActivity.class);
			intent.putExtra("id", bodyFluid.getId());
		} else if (entity instanceof BodyTemperature) {
			BodyTemperature bodyTemperature = (BodyTemperature) entity;
			entryType = context.getString(R.string.title_body_temperature);
			String suffix = BodyTempRange.getLabel(bodyTemperature.getValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(
					suffix,
					ColorUtil.getColor(BodyTempRange.getLevel(bodyTemperature.getValue())));
			summaryView.setText(Html.fromHtml(suffix));
			// Appending "" turns the numeric reading into its string form for the summary.
			summary = bodyTemperature.getValue() + "";
			intent.setClass(context, BodyTempActivity.class);
			intent.putExtra("id", bodyTemperature.getId());
		} else if (entity instanceof Creatinine) {//肌酐
			Creatinine creatinine = (Creatinine) entity;
			// This branch and the ones after it follow the same pattern: the label and level come
			// from the value's range class, and the type label is a fixed string set at the end of
			// the branch.
			String suffix = CreatinineLevel.getLabel(creatinine.getValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(CreatinineLevel.getLevel(creatinine.getValue())));
			summaryView.setText(Html.fromHtml(suffix));
			summary = creatinine.getValue() + "";
			intent.setClass(context, BloodCreatinineActivity.class);
			intent.putExtra("id", creatinine.getId());
			entryType = "肌酐";
		} else if (entity instanceof Bloodsedimentation) {//血沉
			Bloodsedimentation bloodsedimentation = (Bloodsedimentation) entity;
			String suffix = BloodsedimentationRange.getLabel(bloodsedimentation.getValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(BloodsedimentationRange.getLevel(bloodsedimentation.getValue())));
			summaryView.setText(Html.fromHtml(suffix));
			summary = bloodsedimentation.getValue() + "";
			intent.setClass(context, BloodsedimentationActivity.class);
			intent.putExtra("id", bloodsedimentation.getId());
			entryType = "血沉";
		} else if (entity instanceof Complementc3) {//补体c3
			Complementc3 c3 = (Complementc3) entity;
			String suffix = Complementc3Level.getLabel(c3.getValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(Complementc3Level.getLevel(c3.getValue())));
			summaryView.setText(Html.fromHtml(suffix));
			summary = c3.getValue() + "";
			intent.setClass(context, BodyComplementC3Activity.class);
			intent.putExtra("id", c3.getId());
			entryType = "补体C3";
		}else if (entity instanceof Complementc4) {//补体c4
			Complementc4 c4 = (Complementc4) entity;
			String suffix = Complementc4Level.getLabel(c4.getValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(Complementc4Level.getLevel(c4.getValue())));
			summaryView.setText(Html.fromHtml(suffix));
			summary = c4.getValue() + "";
			intent.setClass(context, BodyComplementC4Activity.class);
			intent.putExtra("id", c4.getId());
			entryType = "补体C4";
		}else if (entity instanceof Urineprotein) {//尿蛋白
			Urineprotein urineprotein = (Urineprotein) entity;
			String suffix = UrineproteinLevel.getLabel(urineprotein.getValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(UrineproteinLevel.getLevel(urineprotein.getValue())));
			summaryView.setText(Html.fromHtml(suffix));
			summary = urineprotein.getValue() + "";
			intent.setClass(context, BodyUnineproteinActivity.class);
			intent.putExtra("id", urineprotein.getId());
			entryType = "尿蛋白质";
		}else if (entity instanceof Dsdna) {//ds-Dna
			Dsdna dsdna = (Dsdna) entity;
			String suffix = DsdnaLevel.getLabel(dsdna.getValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(DsdnaLevel.getLevel(dsdna.getValue())));
			summaryView.setText(Html.fromHtml(suffix));
			summary = dsdna.getValue() + "";
			intent.setClass(context, BodyDsdnaActivity.class);
			intent.putExtra("id", dsdna.getId());
			entryType = "ds-DNA";
		}else if (entity instanceof Ana) {//抗核抗体
			Ana ana = (Ana) entity;
			// The header label uses the value truncated to an int, the colour passes the raw value
			// to ColorUtil.getColor as the level, and the summary passes the value to getLabel
			// without truncation.
			String suffix = AnaRange.getLabel(ana.getValue().intValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(ana.getValue()));
			summaryView.setText(Html.fromHtml(suffix));
			summary = AnaRange.getLabel(ana.getValue());
			intent.setClass(context, BodyAnaActivity.class);
			intent.putExtra("id", ana.getId());
			entryType = "抗核抗体";
		}else if (entity instanceof DropDegrees) {//滴度
			DropDegrees dropDegrees = (DropDegrees) entity;
			// The value is truncated to an int and widened back to float for the label. The level
			// takes the truncated int.
			String suffix = DropDegreesLevel.getLabel((float) dropDegrees.getValue().intValue());
			suffix = "(" + suffix + ")";
			suffix = colorText(suffix,
					ColorUtil.getColor(DropDegreesLevel.getLevel(dropDegrees.getValue().intValue())));
			summaryView.setText(Html.fromHtml(suffix));
			// Shown as a ratio: "1 :" followed by the value's string form.
			summary = "1 :"+dropDegrees.getValue();
			intent.setClass(context, BodyDropGreesActivity.class);
			intent.putExtra("id", dropDegrees.getId());
			entryType = "滴度";
		}
		// This replaces any text an earlier branch put in summaryView. Blood pressure shows only
		// its summary because that summary already holds both labelled readings; every other type
		// is prefixed with its type label.
		if (entity instanceof BloodPressure) {
			summaryView.setText(summary);
		} else {
			summaryView.setText(entryType + " " + summary);
		}

	}

	// Reloads all records of the current user and groups them by exam date.
	protected final void loadEntries() {
		// Both collections are cleared first because onHiddenChanged and LoginStateReceiver call
		// this again on the same fragment. Without clearing, records would be added twice.
		entitiesByDate.clear();
		dates.clear();
		// Every table query below filters on this user id, so records of other accounts on the
		// device are left out.
		String userId = new UserSession(context).getUserId();

		// BaseEntity is the common supertype, so records of every table can be grouped and sorted
		// together.
		List<BaseEntity> entities=new ArrayList<BaseEntity>();//存储总的数据

		// Each block below queries one table by UserId and appends the rows. Collections.sort is
		// stable, so records with equal dates keep this query order within their group.
		BloodPressureDao bloodPressureDao = MyApplication.getDaoSession(context).getBloodPressureDao();
		QueryBuilder<BloodPressure> bloodPressureQueryBuilder = bloodPressureDao.queryBuilder();
		bloodPressureQueryBuilder.where(BloodPressureDao.Properties.UserId.eq(userId));
		List<BloodPressure> smbpList = bloodPressureQueryBuilder.list();
		if(smbpList!=null&&smbpList.size()>0){
			entities.addAll(smbpList);
		}
		BloodGlucoseDao bloodGlucoseDao = MyApplication.getDaoSession(context).getBloodGlucoseDao();

		QueryBuilder<BloodGlucose> bloodGlucoseQueryBuilder = bloodGlucoseDao
				.queryBuilder();
		bloodGlucoseQueryBuilder.where(BloodGlucoseDao.Properties.UserId.eq(userId));
		List<BloodGlucose> dtzList = bloodGlucoseQueryBuilder.list();
		if(dtzList!=null&&dtzList.size()>0){
			entities.addAll(dtzList);
		}

		BodyFluidDao bodyFluidDao = MyApplication.getDaoSession(context).getBodyFluidDao();
		QueryBuilder<BodyFluid> bodyFluidQueryBuilder = bodyFluidDao.queryBuilder();
		bodyFluidQueryBuilder.where(BodyFluidDao.Properties.UserId.eq(userId));
		List<BodyFluid> tszList = bodyFluidQueryBuilder.list();
		if(tszList!=null&&tszList.size()>0){
			entities.addAll(tszList);
		}

		BodyTemperatureDao bodyTempDao =MyApplication.getDaoSession(context).getBodyTemperatureDao();
		QueryBuilder<BodyTemperature> bodyTempRangeQueryBuilder= bodyTempDao.queryBuilder();
		bodyTempRangeQueryBuilder.where(BodyTemperatureDao.Properties.UserId.eq(userId));
		List<BodyTemperature> tempRangeList = bodyTempRangeQueryBuilder.list();
		if(tempRangeList!=null&&tempRangeList.size()>0){
			entities.addAll(tempRangeList);
		}

		CreatinineDao creatinineDao =MyApplication.getDaoSession(context).getCreatinineDao();
		QueryBuilder<Creatinine> creatinineQueryBuilder= creatinineDao.queryBuilder();
		creatinineQueryBuilder.where(CreatinineDao.Properties.UserId.eq(userId));
		List<Creatinine> creatinineList = creatinineQueryBuilder.list();
		if(creatinineList!=null&&creatinineList.size()>0){
			entities.addAll(creatinineList);
		}

		BloodsedimentationDao bloodsedimentationDao =MyApplication.getDaoSession(context).getBloodsedimentationDao();
		QueryBuilder<Bloodsedimentation> bloodsedimentationQueryBuilder= bloodsedimentationDao.queryBuilder();
		bloodsedimentationQueryBuilder.where(BloodsedimentationDao.Properties.UserId.eq(userId));
		List<Bloodsedimentation> bloodsedimentationList = bloodsedimentationQueryBuilder.list();
		if(tempRangeList!=null&&bloodsedimentationList.size()>0){
			entities.addAll(bloodsedimentationList);
		}

		Complementc3Dao c3Dao =MyApplication.getDaoSession(context).getComplementc3Dao();
		QueryBuilder<Complementc3> c3QueryBuilder= c3Dao.queryBuilder();
		c3QueryBuilder.where(Complementc3Dao.Properties.UserId.eq(userId));
		List<Complementc3> c3List = c3QueryBuilder.list();
		if(c3List!=null&&c3List.size()>0){
			entities.addAll(c3List);
		}

		Complementc4Dao complementc4Dao =MyApplication.getDaoSession(context).getComplementc4Dao();
		QueryBuilder<Complementc4> complementc4QueryBuilder= complementc4Dao.queryBuilder();
		complementc4QueryBuilder.where(Complementc4Dao.Properties.UserId.eq(userId));
		List<Complementc4> complementc4List = complementc4QueryBuilder.list();
		if(complementc4List!=null&&complementc4List.size()>0){
			entities.addAll(complementc4List);
		}

		UrineproteinDao urineproteinDao =MyApplication.getDaoSession(context).getUrineproteinDao();
		QueryBuilder<Urineprotein> urineproteinQueryBuilder= urineproteinDao.queryBuilder();
		urineproteinQueryBuilder.where(UrineproteinDao.Properties.UserId.eq(userId));
		List<Urineprotein> urineproteinList = urineproteinQueryBuilder.list();
		if(urineproteinList!=null&&urineproteinList.size()>0){
			entities.addAll(urineproteinList);
		}

		DsdnaDao dsdnaDao =MyApplication.getDaoSession(context).getDsdnaDao();
		QueryBuilder<Dsdna> dsdnaQueryBuilder= dsdnaDao.queryBuilder();
		dsdnaQueryBuilder.where(DsdnaDao.Properties.UserId.eq(userId));
		List<Dsdna> dsdnaList = dsdnaQueryBuilder.list();
		if(dsdnaList!=null&&dsdnaList.size()>0){
			entities.addAll(dsdnaList);
		}

		AnaDao anaDao =MyApplication.getDaoSession(context).getAnaDao();
		QueryBuilder<Ana> anaQueryBuilder= anaDao.queryBuilder();
		anaQueryBuilder.where(AnaDao.Properties.UserId.eq(userId));
		List<Ana> anaList = anaQueryBuilder.list();
		if(anaList!=null&&anaList.size()>0){
			entities.addAll(anaList);
		}

		DropDegreesDao dropDegreesDao =MyApplication.getDaoSession(context).getDropDegreesDao();
		QueryBuilder<DropDegrees> dropDegreesQueryBuilder= dropDegreesDao.queryBuilder();
		dropDegreesQueryBuilder.where(DropDegreesDao.Properties.UserId.eq(userId));
		List<DropDegrees> dropDegreesList = dropDegreesQueryBuilder.list();
		if(dropDegreesList!=null&&dropDegreesList.size()>0){
			entities.addAll(dropDegreesList);
		}
		if (entities!=null) {

			for (BaseEntity entity : entities) {
				if(entity!=null){
					// Records whose exam dates format to the same text under format_short_date
					// share one group.
					String dateText = DateFormatUtil.formatDate(
							entity.getExamDate(), context
									.getString(R.string.format_short_date));
					// A date text is added to dates only the first time it is seen, which keeps
					// dates free of duplicates.
					if (entitiesByDate.containsKey(dateText)) {
						List<BaseEntity> temp = entitiesByDate.get(dateText);
						temp.add(entity);
					} else {
						dates.add(dateText);
						List<BaseEntity> temp = new ArrayList<BaseEntity>();
						temp.add(entity);
						entitiesByDate.put(dateText, temp);

					}
				}

			}
			// DateComparator parses the texts back with the same pattern, so the order follows
			// real dates rather than string order.
			Collections
					.sort(dates, new DateComparator(this));
			if (entitiesByDate.size() > 0) {
				// Sorting each group newest first is what makes get(0) the newest record of that
				// date.
				for (Map.Entry<String, List<BaseEntity>> entry : entitiesByDate
						.entrySet()) {
					List<BaseEntity> iList = entry.getValue();
					Collections.sort(iList,
							new EntityComparator(this));
				}
			}

		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改主页皮肤
		if (requestCode == 8 && resultCode == 6) {

			// Request code 8 is the one onClick uses to start SkinChangeActivity. The skin id
			// falls back to R.drawable.skin0 when the extra is missing.
			int skinid = data.getIntExtra("skinid", R.drawable.skin0);
			skinImage.setImageResource(skinid);
			new SkinPrefs();

			// The chosen id is stored under "skin_id" in the private "skin" preferences. commit
			// writes synchronously before returning.
			SharedPreferences sp = getActivity().getSharedPreferences("skin", Context.MODE_PRIVATE);
			Editor e = sp.edit();
			e.putInt("skin_id", skinid);
			e.commit();

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id across the three header views this fragment registered itself on.
		switch (v.getId()) {
			case R.id.skin_change_icon:
				startActivityForResult(new Intent(getActivity(),
						SkinChangeActivity.class), 8);
				break;
			case R.id.self_center:
				// Signed-in users open their profile. Anyone else is sent to the login screen and
				// shown a toast.
				if(ApiClient.getInstance().isLoggedIn()){
					Intent intent = new Intent();
					intent.setClass(getActivity(), SelfActivity.class);
					startActivity(intent);
				}else{
					getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
					Toast.makeText(getActivity(), "抱歉！您还未登陆，请先登陆！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.health_category:
				// Announces the tap with an app-specific broadcast action rather than handling it
				// here.
				getActivity().sendBroadcast(
						new Intent("cn.selbelor.bhrw.app.CLICK_HEALTH_C"));

			default:
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_index, container, false);
		// context has to be set before loadEntries and the callbacks run, because they use it for
		// the DAO session, strings and toasts.
		context = getActivity();
		// When signed in, the progress dialog stays up until UserInfoCallback dismisses it, and
		// that callback also sets categoryId. When signed out, categoryId comes from the session
		// or the fixed default.
		if (ApiClient.getInstance().isLoggedIn()) {
			if (progressDialog==null) {
				progressDialog=MyProgressDialog.createDialog(getActivity());
			}
			progressDialog.show();
			ApiClient.getInstance().getUserInfo(new UserInfoCallback(this));

		}else{
			if (new UserSession(getActivity()).getValue(1)==null) {
				categoryId ="15";
			}else{
				categoryId = new UserSession(getActivity()).getValue(1);
			}
		}
		// The cast requires the host to be a BaseActivity, whose title bar this fragment sets up.
		activity = (BaseActivity) getActivity();
		activity.clearRightBtn();
		activity.setCenterTitle(R.string.title_home);
		activity.setRightView();
		activity.setRightViewListener(new RightViewListener(this));
		listView = (XListView) rootView.findViewById(R.id.activty_listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_indexfragment, null);
		summaryView = (TextView) headerView.findViewById(R.id.today_summary);
		skinImage = (ImageView) headerView.findViewById(R.id.skin_image);
		skinButton = (ImageView) headerView.findViewById(R.id.skin_change_icon);
		avatarView = (RoundImageView) headerView.findViewById(R.id.self_center);
		nameView = (TextView) headerView.findViewById(R.id.content_txt);
		healthButton = (Button) headerView.findViewById(R.id.health_category);

		// 取出当前的值
		new SkinPrefs();
		int skinid = SkinPrefs.getSkinResId(getActivity());
		skinImage.setImageResource(skinid);
		// Passing false makes the header unselectable. Registering it before setAdapter also
		// satisfies older ListView versions, which reject headers added afterwards.
		listView.addHeaderView(headerView, null, false);
		prefsStore = CacheManager.get(context);
		// Threads cached on an earlier run are restored before the adapter is built, so the list
		// is filled before the network answers.
		if (prefsStore.getAsObject("templist")!=null) {
			lastSyncTime = prefsStore.getString("time");
			cachedItems.addAll((ArrayList<ThreadItem>)prefsStore.getAsObject("templist"));

		}
		// The adapter shares cachedItems, so later changes only need notifyDataSetChanged.
		adapter = new ThreadListAdapter(this.getActivity(),
				cachedItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		skinButton.setOnClickListener(this);
		healthButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		imageOptions = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();

		// Registered on the host activity with both actions, and removed again in onDestroy.
		receiver = new LoginStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.PICCHANGE");
		getActivity().registerReceiver(receiver, filter);
		// Requests page 1 and leaves pageIndex at 2 for the first load-more.
		loadPage(pageIndex++);
		// This only fills dates and entitiesByDate. The header text is drawn later by
		// refreshUserHeader or onHiddenChanged.
		loadEntries();
		return rootView;
	}

	private String mParam1;
	private LoginStateReceiver receiver = null;


	@Override
	public void onDestroy() {
		super.onDestroy();
		// receiver is null only if onCreateView never ran, and unregistering an unknown receiver
		// would throw.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, the shared title bar is set back to this screen's
		// title and message badge. The records are reloaded so ones added meanwhile appear in the
		// header.
		if (!hidden) {
			activity.clearRightBtn();
			activity.setCenterTitle(R.string.title_home);
			activity.setRightView();
			activity.setRightViewListener(new RightViewListener(this));

			loadEntries();
			if (dates.size() > 0) {
				String date = dates.get(0);
				showEntry(entitiesByDate.get(date).get(0));
			}
		}
	}




	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
							long id) {
		// The thread's id, board id and reply count travel as extras to ShowThreadPageActivity.
		Intent intent = new Intent(getActivity(), ShowThreadPageActivity.class);
		ThreadItem threadItem= (ThreadItem) adapter.getItem(pos-2);
		intent.putExtra("thread_id",threadItem.getThreadId());
		intent.putExtra("weiba_id",threadItem.getWeibaId());
		intent.putExtra("reply_count",threadItem.getReplyCount());
		startActivity(intent);

	}


	@Override
	public void onLoadMore() {
		// Advances the counter before the reply arrives. PageLoadCallback moves it back if this
		// page fails.
		loadPage(pageIndex++);
	}

	@Override
	public void onRefresh() {
		// Asks for threads since lastSyncTime on the current board. The reply is merged at the top
		// by RefreshCallback, and pageIndex is not changed.
		ApiClient.getInstance().getNewThreads(lastSyncTime,categoryId, new RefreshCallback(this));
	}

	/** The callbacks answer on the main thread already, so this only stands for it. */
	static class ActivityHandler extends Handler {
		ActivityHandler(IndexFragment fragment) {
		}
	}

	/** A thread of the list, as the server gives it; kept in the cache between starts. */
	static class ThreadItem implements Serializable {
		/**
		 * Lists saved in the cache can be read back only while this id matches.
		 */
		private static final long serialVersionUID = 1L;
		private final int threadId;
		private final int weibaId;
		private final int replyCount;
		final String title;
		final String author;
		final long postTime;

		ThreadItem(JSONObject json) {
			// The opt getters give 0 or "" for missing keys, so an incomplete entry still builds
			// an item.
			threadId = json.optInt("post_id");
			weibaId = json.optInt("weiba_id");
			replyCount = json.optInt("reply_count");
			title = json.optString("title");
			author = json.optString("uname");
			// Seconds since the epoch, as getView multiplies it by 1000 to get milliseconds.
			postTime = json.optLong("post_time");
		}

		int getThreadId() {
			return threadId;
		}

		int getWeibaId() {
			return weibaId;
		}

		int getReplyCount() {
			return replyCount;
		}
	}

	/** One row a thread: its title, then its author, time and number of replies. */
	static class ThreadListAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<ThreadItem> items;

		ThreadListAdapter(Context context, ArrayList<ThreadItem> items) {
			this.context = context;
			this.items = items;
		}

		/**
		 * Reads the shared list at call time, so additions by the callbacks show after
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is offered, then looks up and refills both
		 * text views every time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.index_thread_item, parent, false);
			}
			ThreadItem item = items.get(position);
			((TextView) convertView.findViewById(R.id.index_thread_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.index_thread_info)).setText(context.getString(
					R.string.index_thread_info, item.author,
					DateFormatUtil.formatDate(new Date(item.postTime * 1000L)), item.getReplyCount()));
			return convertView;
		}
	}

	/** Reads a reply's threads; null (and a toast) when the request failed. */
	static List<ThreadItem> parseThreads(IndexFragment fragment, int status, String body) {
		try {
			// Any status other than STATUS_OK, a reply without a "data" array, or malformed JSON
			// all reach the toast and return null.
			if (status == ApiClient.STATUS_OK) {
				JSONObject json = new JSONObject(body);
				JSONArray data = json.getJSONArray("data");
				List<ThreadItem> items = new ArrayList<ThreadItem>();
				for (int i = 0; i < data.length(); i++) {
					items.add(new ThreadItem(data.getJSONObject(i)));
				}
				// A missing "pagenum" gives 0, which disables load-more after this page. A missing
				// "time" keeps the old sync marker.
				fragment.count = json.optInt("pagenum");
				fragment.lastSyncTime = json.optString("time", fragment.lastSyncTime);
				return items;
			}
		} catch (JSONException e) {
			// shown below as a failure
		}
		Toast.makeText(fragment.context, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
		return null;
	}

	/** A page of threads: page 1 takes the place of the list, later pages go below it. */
	static class PageLoadCallback implements ResponseCallback {
		private final IndexFragment fragment;
		private final int pageNumber;

		PageLoadCallback(IndexFragment fragment, int pageNumber) {
			this.fragment = fragment;
			this.pageNumber = pageNumber;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// The load-more indicator is stopped before parsing, so it also stops when the request
			// fails.
			fragment.listView.stopLoadMore();
			List<ThreadItem> items = parseThreads(fragment, status, body);
			if (items == null) {
				// Rolls back only when no later request has moved the counter. For example, page 3
				// sets pageIndex to 4, and a failure sets it back to 3 so the next load-more asks
				// for page 3 again.
				if (fragment.pageIndex == pageNumber + 1) {
					fragment.pageIndex = pageNumber;
				}
				return;
			}
			// Page 1 replaces the list. This is the path used both on first load and after a
			// login.
			if (pageNumber == 1) {
				fragment.cachedItems.clear();
			}
			fragment.cachedItems.addAll(items);
			// For example, with count 5, page 4 keeps load-more on and page 5 turns it off.
			fragment.listView.setPullLoadEnable(pageNumber < fragment.count);
			// The whole list and the sync marker are saved together so the next start restores a
			// consistent pair.
			fragment.prefsStore.put("templist", fragment.cachedItems);
			fragment.prefsStore.put("time", fragment.lastSyncTime);
			fragment.adapter.notifyDataSetChanged();
		}
	}

	/** The threads posted since the last sync go on top of the list, each in place of its older copy. */
	static class RefreshCallback implements ResponseCallback {
		private final IndexFragment fragment;

		RefreshCallback(IndexFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// The refresh indicator is stopped first, so it also stops on failure.
			fragment.listView.stopRefresh();
			List<ThreadItem> items = parseThreads(fragment, status, body);
			if (items == null) {
				return;
			}
			// Older copies are found by thread id. For example, cached [7, 5, 3] and new [8, 5]
			// become [8, 5, 7, 3].
			for (ThreadItem item : items) {
				for (Iterator<ThreadItem> it = fragment.cachedItems.iterator(); it.hasNext();) {
					if (it.next().getThreadId() == item.getThreadId()) {
						it.remove();
					}
				}
			}
			fragment.cachedItems.addAll(0, items);
			fragment.prefsStore.put("templist", fragment.cachedItems);
			fragment.prefsStore.put("time", fragment.lastSyncTime);
			fragment.adapter.notifyDataSetChanged();
		}
	}

	/** The user's profile: name, avatar and board go into the session and the header. */
	static class UserInfoCallback implements ResponseCallback {
		private final IndexFragment fragment;

		UserInfoCallback(IndexFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// The dialog shown in onCreateView is dismissed on every outcome, including failure.
			dismissProgressDialog(fragment);
			try {
				JSONObject json = new JSONObject(body);
				// Both the HTTP status and a "code" of 1 in the body are required before the
				// profile is accepted.
				if (status == ApiClient.STATUS_OK && json.optInt("code") == 1) {
					JSONObject data = json.getJSONObject("data");
					new UserSession(fragment.context).saveUser(data);
					// A missing "weiba_id" gives "" as the board for later requests.
					fragment.categoryId = data.optString("weiba_id");
					refreshUserHeader(fragment);
					return;
				}
			} catch (JSONException e) {
				// shown below as a failure
			}
			Toast.makeText(fragment.context, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
		}
	}

	/** The title bar's message badge opens the message centre. */
	static class RightViewListener implements OnClickListener {
		private final IndexFragment fragment;

		RightViewListener(IndexFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.context, MessageActivity.class));
		}
	}

	/**
	 * After a login the header shows the user's records and the list the user's board (null: the
	 * session's); after a logout the header is the guest's.
	 */
	static class LoginStateReceiver extends BroadcastReceiver {
		private final IndexFragment fragment;

		LoginStateReceiver(IndexFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ApiClient.getInstance().isLoggedIn()) {
				// Only a login-state change reloads records and restarts the list. A PICCHANGE
				// broadcast only repaints the header.
				if ("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION".equals(intent.getAction())) {
					fragment.loadEntries();
					fragment.categoryId = null;
					// pageIndex is set to 2 before page 1 is requested, as onCreateView's
					// pageIndex++ does, so the next load-more asks for page 2.
					fragment.pageIndex = 2;
					requestPage(fragment, 1);
				}
				refreshUserHeader(fragment);
			} else {
				// On logout the header shows the guest name, the default avatar and the no-record
				// text, whatever the action was.
				fragment.nameView.setText(R.string.index_guest_name);
				fragment.avatarView.setImageResource(R.drawable.default_avatar);
				fragment.summaryView.setText(R.string.index_no_record);
			}
		}
	}

	/** Newest date first; the texts are read back with the pattern that wrote them. */
	static class DateComparator implements Comparator<String> {
		private final SimpleDateFormat format;

		DateComparator(IndexFragment fragment) {
			// Uses the same format_short_date pattern that loadEntries used to write the texts. A
			// new comparator per sort keeps the SimpleDateFormat to one sort.
			format = new SimpleDateFormat(fragment.context.getString(R.string.format_short_date), Locale.CHINA);
		}

		public int compare(String a, String b) {
			try {
				return format.parse(b).compareTo(format.parse(a));
			} catch (ParseException e) {
				// A text that fails to parse falls back to reversed string order, so sorting still
				// completes.
				return b.compareTo(a);
			}
		}
	}

	/** Newest exam first; a record without an exam date goes by its creation date. */
	static class EntityComparator implements Comparator<BaseEntity> {
		EntityComparator(IndexFragment fragment) {
		}

		private static Date dateOf(BaseEntity entity) {
			// The exam date is preferred. The creation date is used only when the exam date is
			// null.
			return entity.getExamDate() != null ? entity.getExamDate() : entity.getCreateDate();
		}

		public int compare(BaseEntity a, BaseEntity b) {
			Date da = dateOf(a);
			Date db = dateOf(b);
			if (da == null || db == null) {
				// A null date sorts last. For example, da null and db set returns 1, which places
				// a after b. Two null dates compare equal.
				return da == db ? 0 : da == null ? 1 : -1;
			}
			// The arguments are reversed so later dates come first.
			return db.compareTo(da);
		}
	}
}
