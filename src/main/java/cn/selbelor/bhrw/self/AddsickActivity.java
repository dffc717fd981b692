/*
 * Builds a screen where the user records a sickness for the member given by the "fuid" extra, with
 * an optional date, hospital, doctor and medications, then saves them through ApiClient. The
 * hospital comes back through onActivityResult with request code 200. Doctor and medication picks
 * arrive as broadcasts handled by the inner Recv, which fills doctor_text's text and tag and
 * appends ids to medicalidList. The selected sickness is read from AppConfig.weibaName and weibaId
 * on every resume, so a choice made in ChoosesickActivity appears when the user returns. Save
 * sends the sickness request, then one addDoctor call and one addMedical call per queued id,
 * without waiting for each other.
 */
package cn.selbelor.bhrw.self;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.app.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.community.MenuWindow;
import cn.selbelor.bhrw.register.SearchHospitalActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class AddsickActivity extends BaseActivity{
		
	private final static int REQUEST_CODE_PHOTO = 1;	
    private final static int REQUEST_CODE_PIC = 2;
    Uri imageFileUri = null;
    
    private Recv m_recv;
    
    private String TimeTxt;
    
    private MenuWindow menuWindow;
    
    Context mContext;
    
    TextView doctor_text;
    
    TextView sick_time;
    
    private TextView hospitalTextView;
    private LinearLayout otherButtonLayout;
    LinearLayout add_hospitalLayout;
    LinearLayout otherLayout;
    private LinearLayout delete_sickLayout;
    private LinearLayout choosesickLayout;
    LinearLayout mediacallistLayout;
    TextView sickTextView;
    EditText sick_value_text;
    
    LinearLayout chooseLayout;
    
    private LinearLayout addmedicaLayout;
    
    private LinearLayout adddoctorLayout;
    
    LinearLayout confiresickLayout;
    
    String fuidString;
    String cityidString;
    
    // true when the user enters a custom sickness instead of choosing one
    boolean writesick = false;
    
    /**
     * Ids of medications queued for saving: Recv adds one per ADDMEDICAL broadcast, and a row's
     * delete button removes it. Picking the same medicine twice adds two entries, and
     * remove(Object) drops only the first match.
     */
    List medicalidList = new ArrayList();
    
    private String hospitalnameString;
    	
	String hospitalidString;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200: result of the hospital search
		if(requestCode == 200 && data != null){
			// Reads the extras without a check, so the search screen's result Intent has to carry
			// them. The id is later sent with addSick.
			hospitalidString = data.getExtras().getString("hospital_id");
			hospitalnameString = data.getExtras().getString("hospital_name");
			hospitalTextView.setText(hospitalnameString);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addsick);
		
		setLeftIcon(R.drawable.arrow);  
		setCenterTitle("新增病症");
		mContext = this;
		
		doctor_text = (TextView)this.findViewById(R.id.doctor_text);
		
		// Registered here and unregistered in onDestroy, so it keeps listening while this activity
		// sits paused behind the search screens that send these broadcasts.
		m_recv = new Recv(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.ADDMEDICAL"); 
		filter.addAction("cn.selbelor.bhrw.app.ADDDOCTOR"); 
		
		mContext.registerReceiver(m_recv, filter);
		
		// The launching Intent must carry extras. fuid goes with every save request, and cityid is
		// passed to the hospital search as city_id.
		fuidString = getIntent().getExtras().getString("fuid");
		cityidString = getIntent().getExtras().getString("cityid");
		sickTextView = (TextView)this.findViewById(R.id.sick_text);
		// Shows a sickness already set in AppConfig, otherwise the layout's placeholder stays.
		// onResume runs after this and sets the text again regardless.
		if(!AppConfig.weibaName.equals("")){
			sickTextView.setText(AppConfig.weibaName);
		}
		
		delete_sickLayout = (LinearLayout)this.findViewById(R.id.delete_sickLayout);
		addmedicaLayout = (LinearLayout)this.findViewById(R.id.addmedicaLayout);
		adddoctorLayout = (LinearLayout)this.findViewById(R.id.adddoctorLayout);
		adddoctorLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A sickness must be chosen first because AppConfig.weibaId is passed to the
				// search. Empty text and the placeholder text both count as none chosen.
				if(sickTextView.getText().toString().equals("") || sickTextView.getText().toString().equals("请选择病症/社区")){
					Toast.makeText(AddsickActivity.this, "请先添加病症！！", Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent();
					intent.setClass(mContext, SearchMedicalActivity.class);
					intent.putExtra("activity", "DoctorConcernFragment");
					intent.putExtra("weibaid", AppConfig.weibaId);
					mContext.startActivity(intent);
				}
			}});
		addmedicaLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(sickTextView.getText().toString().equals("") || sickTextView.getText().toString().equals("请选择病症/社区")){
					Toast.makeText(AddsickActivity.this, "请先添加病症！！", Toast.LENGTH_SHORT).show();
				}
				else{
					Intent intent = new Intent();
					intent.setClass(mContext, SearchMedicalActivity.class);
					// Opens the same search screen as the doctor button; only the "activity" extra
					// differs.
					intent.putExtra("activity", "MedicalOrderFragment");
					intent.putExtra("weibaid", AppConfig.weibaId);
					mContext.startActivity(intent);
				}
			}});
		mediacallistLayout = (LinearLayout)this.findViewById(R.id.mediacallistLayout);
		
		delete_sickLayout.setVisibility(View.GONE);
		sick_value_text =  (EditText)this.findViewById(R.id.sick_value_text);
		hospitalTextView = (TextView)this.findViewById(R.id.hospitalTextView);
		sick_time = (TextView)this.findViewById(R.id.sick_time);
		setRightText("保存");
		setRightBtnClickedListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// There are two save modes. With writesick false, addSick sends the chosen
				// sickness id, the date text and the hospital id. In custom mode, set by
				// otherButtonLayout, addCustomSick sends the typed name, and an empty name just
				// closes the screen.
				if(!writesick){
					// Only the placeholder is rejected here, not empty text. The return also skips
					// the doctor and medication requests below.
					if(sickTextView.getText().toString().equals("请选择病症/社区")){
						Toast.makeText(AddsickActivity.this, "请先添加病症！！", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
						ApiClient.getInstance().addSick(AppConfig.weibaId, sick_time.getText().toString(), hospitalidString, fuidString, new ResponseCallback(){

							@Override
							public void execute(int status, String response,
									List<Cookie> cookies) {
								if(status == 1){
									try {
										JSONObject jsonObject = new JSONObject(response);
										// The screen closes only when the server replies with code
										// "1". Any other code is logged with its msg and the
										// screen stays open.
										if(jsonObject.getString("code").equals("1")){
											finish();
										}
										else{
											Log.d("test", jsonObject.getString("msg"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}});
					}

				}
				else{
					if(sick_value_text.getText().toString().equals("")){
						// finish() does not end this handler, so the doctor and medication
						// requests below are still sent.
						finish();
					}
					else{
						ApiClient.getInstance().addCustomSick(sick_value_text.getText().toString(), new ResponseCallback(){

							@Override
							public void execute(int status, String response,
									List<Cookie> cookies) {
								
							}}, fuidString);
					}

				}
				
				// Sends the doctor id that Recv stored as doctor_text's tag whenever the view
				// shows a name.
				if(!doctor_text.getText().equals("")){
					String doctoridString= (String)doctor_text.getTag();
		        	
		    		ApiClient.getInstance().addDoctor(fuidString, AppConfig.weibaId, doctoridString, new ResponseCallback(){

						@Override
						public void execute(int status, String response,
								List<Cookie> cookies) {
							Log.d("test", response);
						}});		
				}
				
				// Fires one request per queued id in a loop, and responses are only logged. For
				// example, three queued ids give three addMedical calls.
				if(medicalidList.size() > 0){
					for(int i=0; i < medicalidList.size();i++){
						String medicalidString = (String)medicalidList.get(i);
						ApiClient.getInstance().addMedical(fuidString, AppConfig.weibaId, medicalidString, new ResponseCallback(){

							@Override
							public void execute(int status, String response,
									List<Cookie> cookies) {
								Log.d("test", response);
							}});
					}
				}
			}});
		
		setLeftBtnClickedListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		
		// This is the same view as sick_time, held final so the dialog's listener can write the
		// picked date into it. Save later reads that text as the sickness date.
		final TextView timeView = (TextView)this.findViewById(R.id.sick_time);
		confiresickLayout = (LinearLayout)this.findViewById(R.id.confiresickLayout);
		confiresickLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
		    	CalendarDialog cd = CalendarDialog.createDialog(mContext, timeView);
		    	cd.setGravity(Gravity.BOTTOM);
		    	cd.show();
			}});

		choosesickLayout = (LinearLayout)this.findViewById(R.id.choosesickLayout);
		choosesickLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ChoosesickActivity.class);
				intent.putExtra("fuid", fuidString);
				mContext.startActivity(intent);
			}});	
		
		
		otherLayout = (LinearLayout)this.findViewById(R.id.otherLayout);
		otherButtonLayout = (LinearLayout)this.findViewById(R.id.otherButtonLayout);
		chooseLayout = (LinearLayout)this.findViewById(R.id.chooseLayout);
		
		add_hospitalLayout = (LinearLayout)this.findViewById(R.id.add_hospitalLayout);
		// Switches to custom-sickness entry: it shows the input area, hides the date, hospital and
		// choose rows, and sets writesick so save takes the addCustomSick branch. Nothing switches
		// it back.
		otherButtonLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				otherLayout.setVisibility(View.VISIBLE);
				confiresickLayout.setVisibility(View.GONE);
				add_hospitalLayout.setVisibility(View.GONE);
				chooseLayout.setVisibility(View.GONE);
				writesick = true;
			}});
		
		add_hospitalLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, SearchHospitalActivity.class);
				intent.putExtra("city_id",cityidString);
				intent.putExtra("city_name","");
				intent.putExtra("fuid","");
				// Request code 200 matches the check in onActivityResult.
				startActivityForResult(intent, 200);
			}});
		
	}

	/**
	 * Holds the activity so it can turn ADDMEDICAL broadcasts into removable rows under
	 * mediacallistLayout, and ADDDOCTOR broadcasts into the doctor name and id on doctor_text.
	 */
	class Recv extends BroadcastReceiver {
    	final AddsickActivity activity;
		
		Recv(AddsickActivity activity){
 			this.activity = activity;
 		}
		
		@Override
		public void onReceive(Context context, Intent intent) {			
			String action = intent.getAction();
			if  (action.equals("cn.selbelor.bhrw.app.ADDMEDICAL")){
				final String medicinenameString = intent.getStringExtra("medicinename");
				final String medicineidString = intent.getStringExtra("medicineid");
				activity.medicalidList.add(medicineidString);
				View item = LayoutInflater.from(context) .inflate(R.layout.medicationitem, null);
				item.setTag(medicineidString);
				TextView dateitem = (TextView)item.findViewById(R.id.medical_text);
				dateitem.setText(medicinenameString);
				LinearLayout delete_layout = (LinearLayout)item.findViewById(R.id.delete_medicalLayout);
				// The delete button carries the id so its handler can remove that same id from
				// medicalidList. The row is hidden with GONE, not removed from the layout.
				delete_layout.setTag(medicineidString);
				delete_layout.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						View view = (View)v.getParent();
						view.setVisibility(View.GONE);
						String idString = (String)v.getTag();
						activity.medicalidList.remove(idString);
					}});
				
				activity.mediacallistLayout.addView(item);
			}
			else if (action.equals("cn.selbelor.bhrw.app.ADDDOCTOR")) {
				final String doctornameString = intent.getStringExtra("doctorname");
				final String doctoridString = intent.getStringExtra("doctorid");
				// A later ADDDOCTOR replaces the earlier doctor, so one doctor is kept at a time.
				activity.doctor_text.setText(doctornameString);
				activity.doctor_text.setTag(doctoridString);
			}
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver, and through it the
		// activity, would stay registered.
		unregisterReceiver(m_recv);
		super.onDestroy();
	}

	@Override  
    public void onPause() {
    	super.onPause();
    	// Umeng page tracking: these end calls pair with the start calls in onResume.
    	MobclickAgent.onPageEnd("AddsickActivity");
		MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// Refreshes from AppConfig each time the screen returns. The tag is set, but the save path
    	// reads AppConfig.weibaId directly.
    	sickTextView.setText(AppConfig.weibaName);
    	sickTextView.setTag(AppConfig.weibaId);
    	MobclickAgent.onPageStart("AddsickActivity");
		MobclickAgent.onResume(this);
    }
}
