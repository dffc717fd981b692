/*
 * Shows the health home screen: a row of shortcut labels for the user's chosen measures, a top
 * menu of entry buttons, and an expandable list of each measure's records from
 * HealthExpandableAdapter. The chosen ids come from the "<userId>custom" preference as
 * comma-separated indexes into R.array.healthy_subtitle and ColorUtil.coloredImages. onCreateView
 * builds the label row once. onStop sets needResume, so the next onResume clears the row and
 * rebuilds it from the preference, picking up edits saved elsewhere. Taking a photo stores the
 * target path in MyApplication.userToken before the camera launches, and onActivityResult reads it
 * back when request 222 returns.
 */
package cn.selbelor.bhrw.healthexam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.app.MyApplication;
import cn.selbelor.bhrw.dao.BaseEntity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HealthTreeFragment extends Fragment implements View.OnClickListener{
	
	
	
	
	public HealthTreeFragment() {
	}

	private ExpandableListView listView 			= null;
	private View topMenuView= null;
	private HealthAdapterBase adapter 				= null;
	/**
	 * Set in onStop and cleared at the end of onResume, so only a resume that follows a stop
	 * rebuilds the label row.
	 */
	private Boolean needResume 						   = false;
	private List objList=new ArrayList();
	private Context context;
	private UserSession settings;
	private String customString;
	/**
	 * The preference string split on commas; each element is a measure index as text.
	 */
	private String[] ids;
	private LinearLayout customLinearLayout;

	/**
	 * 跳转至数据采集界面
	 * @param type 0-血压; 1-血糖; 2-血脂; 3-体温; 4-肌酐;
	 */
	public final void  startMeasureActivity(int type){
		// Codes 0 to 11 each pick one measure screen; any other code leaves intent null and
		// nothing is started. For example, a label tagged "4" opens BloodCreatinineActivity.
		Intent intent = null;
		switch(type) {
			case 0:
				intent = new Intent(context, BloodPressureActivity.class);
				break;
			case 1:
				intent = new Intent(context, BloodGlucoseActivity.class);
				break;
			case 2:
				intent = new Intent(context, BodyFluidActivity.class);
				break;
			case 3:
				intent = new Intent(context, BodyTempActivity.class);
				break;
			case 4:
				intent = new Intent(context, BloodCreatinineActivity.class);
				break;
			case 5:
				intent = new Intent(context, BloodsedimentationActivity.class);
				break;
			case 6:
				intent = new Intent(context, BodyComplementC3Activity.class);
				break;
			case 7:
				intent = new Intent(context, BodyComplementC4Activity.class);
				break;
			case 8:
				intent = new Intent(context, BodyAnaActivity.class);
				break;
			case 9:
				intent = new Intent(context, BodyDropGreesActivity.class);
				break;
			case 10:
				intent = new Intent(context, BodyDsdnaActivity.class);
				break;
			case 11:
				intent = new Intent(context, BodyUnineproteinActivity.class);
				break;
		    default:
			    break;
		}
		if(null != intent){
			startActivity(intent);
		}
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		// 222 is the request code the camera button passes to startActivityForResult, so this
		// branch runs only for that capture.
		case 222:
			// The camera writes to the file whose path was stored in MyApplication.userToken
			// before launch; an empty token means no path was prepared, so the editor is not
			// opened.
			if(resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(MyApplication.userToken)){
				
				Intent intentAdd = new Intent(getActivity(),CheckInfoEditorActivity.class);
				// The editor gets the path of the file named in EXTRA_OUTPUT rather than anything
				// read from data.
				intentAdd.putExtra("image_path", MyApplication.userToken);
				startActivity(intentAdd);
			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_main_right_btn_right:
				Intent intent = new Intent(getActivity(),CheckInfoEditorActivity.class);
				// The right button sends type 0 and the left sends type 1; CheckInfoEditorActivity
				// reads the extra.
				intent.putExtra("type",0);
				startActivity(intent);
				
				break;
			case R.id.btn_main_right_btn_left:
				Intent intentLeft = new Intent(getActivity(),CheckInfoEditorActivity.class);
				intentLeft.putExtra("type",1);
				startActivity(intentLeft);
				break;
			case R.id.camera_healthy_btn:
				//跳转到另一个Activity
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
				    @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm",java.util.Locale.CHINA);
				    //TOKEN是自己定义的变量，文件被创建后此变量存储的是文件完整的路径
				    MyApplication.userToken   = AppDirectory.getImageDir()+format.format(new Date())+".jpg";
				    Uri   imgUri  = Uri.fromFile(new File(MyApplication.userToken));
				    Intent  intent1  =  new  Intent( MediaStore.ACTION_IMAGE_CAPTURE );
				    intent1.putExtra( MediaStore.EXTRA_OUTPUT, imgUri);
				    startActivityForResult(intent1, 222);
				}else { 
				   Toast.makeText(getActivity(), "内存卡不存在", Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.select_healthy_btn:
				Intent intent1 = new Intent(getActivity(), CheckInfoEditorActivity.class);
				// This button opens the editor through a custom action instead of a type extra.
				intent1.setAction("cn.selbelor.bhrw.healthexa.ACTION_RECORD");
				startActivity(intent1);
				
				break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.healthy_fragment, container, false);
		
		listView=(ExpandableListView)rootView.findViewById(R.id.main_elist_healty) ;
		// Null removes the default expand/collapse arrow.
		listView.setGroupIndicator(null); 
		topMenuView= rootView.findViewById(R.id.healty_camera_btn);
		customLinearLayout = (LinearLayout) rootView.findViewById(R.id.custom_linearlayout);
		topMenuView.findViewById(R.id.btn_main_right_btn_right).setOnClickListener(this);
		topMenuView.findViewById(R.id.btn_main_right_btn_left).setOnClickListener(this);
		topMenuView.findViewById(R.id.camera_healthy_btn).setOnClickListener(this);
		topMenuView.findViewById(R.id.select_healthy_btn).setOnClickListener(this);
		
		// Built before context is assigned below, so the adapter is given getActivity() directly.
		adapter = new HealthExpandableAdapter(this, getActivity(), inflater);
		listView.setAdapter(adapter);

		context = getActivity();
		settings = new UserSession(context);
		customString = settings.getPreference(settings.getUserId() + "custom");
		// An empty preference splits into one empty string, which is why the label loop below is
		// guarded by the empty check before Integer.valueOf runs.
		ids = customString.split(",");

		Resources res = getResources();
		final String[] healthy_subtitle = res.getStringArray(R.array.healthy_subtitle);

		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			objList.add(id);
		}

		if (!customString.equals("")) {

			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				objList.add(id);

				View view = LayoutInflater.from(context).inflate(R.layout.label_item, null);
				ImageView image_label = (ImageView) view.findViewById(R.id.image_label);
				TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
				ImageView image_red = (ImageView) view.findViewById(R.id.image_red);
				image_red.setVisibility(View.INVISIBLE);
				// Each id indexes both coloredImages and healthy_subtitle, so every saved id must
				// be below the length of both arrays.
				image_label.setImageResource(ColorUtil.coloredImages[Integer.valueOf(id)]);
				tv_label.setText(healthy_subtitle[Integer.valueOf(id)]);
				// The tag is kept as a String because ExamItemClickListener casts it back with
				// (String).
				view.setTag(id);
				view.setOnClickListener(new ExamItemClickListener(this));
				customLinearLayout.addView(view);
			}
		}

		// The "更多" label always comes last and is tagged with the Integer 13; it gets
		// MoreClickListener, which does not read the tag.
		View view = LayoutInflater.from(context).inflate(R.layout.label_item, null);
		ImageView image_label = (ImageView) view.findViewById(R.id.image_label);
		TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
		ImageView image_red = (ImageView) view.findViewById(R.id.image_red);
		image_red.setVisibility(View.INVISIBLE);
		image_label.setImageResource(R.drawable.more);
		tv_label.setText("更多");
		view.setTag(13);
		view.setOnClickListener(new MoreClickListener(this));
		customLinearLayout.addView(view);

		return rootView;
	}
	
	
	
	@SuppressWarnings("deprecation")
	@Override public void onDestroy() {

		// The list view is detached from the adapter before both references are dropped.
		adapter = null;
		listView.setAdapter(adapter);
		listView  = null;
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override public void onResume() {
		// Being offline only shows a retry message; the rest of the resume still runs.
		if(!ApiClient.getInstance().isOnline()){
			DialogHelper.showMessage(getActivity(), R.string.warn_no_net_content, R.string.retry);
		}
	
		adapter.notifyDataSetChanged();

		// Every group is expanded on each resume, so records show without tapping a group.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		if(needResume){
			// The old labels are removed first; otherwise the rebuilt row would be appended after
			// the existing one.
			customLinearLayout.removeAllViews();

			settings = new UserSession(context);
			customString = settings.getPreference(settings.getUserId() + "custom");
			ids = customString.split(",");

			Resources res = getResources();
			final String[] healthy_subtitle = res.getStringArray(R.array.healthy_subtitle);

			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				objList.add(id);
			}

			if (!customString.equals("")) {

				for (int i = 0; i < ids.length; i++) {
					String id = ids[i];
					objList.add(id);

					View view = LayoutInflater.from(context).inflate(R.layout.label_item, null);
					ImageView image_label = (ImageView) view.findViewById(R.id.image_label);
					TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
					ImageView image_red = (ImageView) view.findViewById(R.id.image_red);
					image_red.setVisibility(View.INVISIBLE);
					image_label.setImageResource(ColorUtil.coloredImages[Integer.valueOf(id)]);
					tv_label.setText(healthy_subtitle[Integer.valueOf(id)]);
					view.setTag(id);
					view.setOnClickListener(new ExamItemClickListener(this));
					customLinearLayout.addView(view);
				}
			}

			View view = LayoutInflater.from(context).inflate(R.layout.label_item, null);
			ImageView image_label = (ImageView) view.findViewById(R.id.image_label);
			TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
			ImageView image_red = (ImageView) view.findViewById(R.id.image_red);
			image_red.setVisibility(View.INVISIBLE);
			image_label.setImageResource(R.drawable.more);
			tv_label.setText("更多");
			view.setTag(13);
			view.setOnClickListener(new MoreClickListener(this));
			customLinearLayout.addView(view);
		}
		
		needResume =false;
		super.onResume();
	}

	@Override
	public void onStop() {
		// Opening another full-screen activity stops the fragment, so coming back from it rebuilds
		// the row in onResume.
		needResume=true;
		super.onStop();
	}

	/** A shortcut label: opens the measure its tag names. */
	static class ExamItemClickListener implements View.OnClickListener {
		private final HealthTreeFragment fragment;

		ExamItemClickListener(HealthTreeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The label's String tag is parsed to the measure code; for example, "7" becomes 7 and
			// opens BodyComplementC4Activity.
			fragment.startMeasureActivity(Integer.valueOf((String) v.getTag()));
		}
	}

	/** The "更多" label: opens the list of all measures. */
	static class MoreClickListener implements View.OnClickListener {
		private final HealthTreeFragment fragment;

		MoreClickListener(HealthTreeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(), MoreMeasuresActivity.class));
		}
	}

	/**
	 * The user's chosen measures ("<userId>custom"; all of them while none is chosen): each group
	 * shows a measure with its latest value and level, and holds its records, newest first.
	 */
	static class HealthExpandableAdapter extends HealthAdapterBase {
		HealthExpandableAdapter(HealthTreeFragment fragment, Context context, LayoutInflater inflater) {
			super(context, inflater);
			notifyDataSetChanged();
		}

		@Override
		void load() {
			UserSession session = new UserSession(context);
			String userId = session.getUserId();
			String custom = session.getPreference(userId + "custom");
			String[] names = context.getResources().getStringArray(R.array.healthy_subtitle);
			// With no saved choice, all twelve codes 0 to 11 are shown. A saved "1,3," splits to
			// "1" and "3", since split drops trailing empty strings.
			String[] codes = custom.equals("") ? "0,1,2,3,4,5,6,7,8,9,10,11".split(",") : custom.split(",");
			for (String code : codes) {
				List<? extends BaseEntity> records = queryMeasure(context, Integer.valueOf(code), userId);
				// The first record is treated as the latest; an empty list shows "暂无记录" instead.
				String latest = records.isEmpty() ? "暂无记录" : describe(context, records.get(0));
				groups.add(Html.fromHtml(names[Integer.valueOf(code)] + "&nbsp;&nbsp;" + latest));
				// groups and children are appended together, so group i's records sit at children
				// index i.
				children.add(records);
			}
		}
	}
}
