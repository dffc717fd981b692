/*
 * Shows the user's profile, post/reply/favorite counts and visit records grouped by hospital.
 * onCreateView binds the views and opens a progress dialog. It then starts two ApiClient requests:
 * initView for user info and initsick for the record list. Their callbacks parse JSON into fields
 * and send codes to mHandler, which updates the widgets and creates or refreshes
 * MyExpandableListViewAdapter. The adapter reads sicklist and itemList from this fragment. onPause
 * and onStop empty those lists and set isrefrensh, so the next onResume reloads both requests.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.customview.CustomExpandableListView;
import cn.selbelor.bhrw.self.bean.Doctor;
import cn.selbelor.bhrw.self.bean.Hospital;
import cn.selbelor.bhrw.self.bean.Medicine;
import cn.selbelor.bhrw.self.bean.Talkcount;
import cn.selbelor.bhrw.self.bean.User;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.JsonParser;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 *
 */
public class SelfFragment extends Fragment implements OnClickListener{
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	RoundImageView user_img;
	TextView my_sex,my_provi,my_name,fbcountTextView,hfcountTextView,
			sccountTextView;
	private TextView my_city;
	private LinearLayout fbLayout, hfLayout,scLayout,sickLayout;
	private Uri imgUri;

	/**
	 * Filled by initView's callback and read by mHandler case 1; null until the first successful
	 * reply.
	 */
	Talkcount talkcount;
	Intent intent;
	Context mContext;
	ImageLoader imageLoader; DisplayImageOptions options;
	User user;
	/**
	 * Created lazily; stopMyprogressDialog nulls it so the next start builds a new dialog.
	 */
	private MyProgressDialog m_pd;
	CustomExpandableListView expandableListView;

	/**
	 * Declared as a raw List; initsick fills it with Hospital objects, kept index-aligned with
	 * itemList.
	 */
	List sicklist=new ArrayList<String>();
	/**
	 * itemList.get(i) holds the Doctor records shown under sicklist.get(i).
	 */
	List<List<Doctor>> itemList= new ArrayList<List<Doctor>>();
	MyExpandableListViewAdapter myExpandableListViewAdapter;
	/**
	 * Set by onPause and onStop, then checked and cleared by onResume to trigger a reload.
	 */
	private boolean isrefrensh=false;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static SelfFragment newInstance(int sectionNumber) {
		SelfFragment fragment = new SelfFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private void startMyprogressDialog() {
		// Reuses a dialog that is still showing, so repeated calls do not stack dialogs.
		if (m_pd == null) {
			m_pd = MyProgressDialog.createDialog(mContext);
		}
		m_pd.show();

	}

	final void stopMyprogressDialog() {
		if (m_pd != null) {
			m_pd.dismiss();
			m_pd = null;
		}
	}
	/**
	 * A Handler built without a Looper binds to the thread that creates the fragment, and the
	 * request callbacks send it codes 1 to 3 instead of touching views themselves.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Each of user and talkcount is applied only if non-null, and the progress dialog
			// closes in either case.
			case 1://用户信息
				if(null!=user){
					my_sex.setText(user.getSex());
					my_name.setText(user.getUname());
					my_provi.setText(user.getLocation());
					// Universal Image Loader loads the avatar into user_img using the options from
					// ConfigHolder.
					imageLoader.displayImage(user.getAvatar(), user_img, options);
				}
				if(null!=talkcount){
					fbcountTextView.setText(talkcount.getWpost());
					hfcountTextView.setText(talkcount.getWreply());
					sccountTextView.setText(talkcount.getWfavorite());
				}
				stopMyprogressDialog();
				break;
			// Sent by initsick right after it clears both lists, so an existing adapter redraws
			// empty before the rebuild.
			case 2://就诊记录
				if(null!=myExpandableListViewAdapter)
					myExpandableListViewAdapter.notifyDataSetChanged();
				break;
			// Sent after the list is rebuilt; a new adapter is attached, and the default group
			// indicator is hidden because getGroupView draws its own arrow.
			case 3:
				if(null!=sicklist){
					myExpandableListViewAdapter= new MyExpandableListViewAdapter(SelfFragment.this, mContext);
					expandableListView.setGroupIndicator(null);
					expandableListView.setAdapter(myExpandableListViewAdapter);
				}
				break;
			}
		}
	};

	/**
	 * A statusCode of 1 means success; a parse exception prints a stack trace and sends no
	 * message.
	 */
	public void initView(){
		ApiClient.getInstance().getUserInfo(new ResponseCallback(){
			public void execute(int statusCode,String responseBody, List<Cookie> cookies){
				if(statusCode == 1){
					try {
						user= (User) JsonParser.parseObject(new JSONObject(responseBody).getJSONObject("data"),User.class);
						// Parses the same response again and reads the "count" object nested
						// inside "data".
						talkcount=(Talkcount)JsonParser.parseObject(new JSONObject(responseBody).getJSONObject("data").getJSONObject("count"),Talkcount.class);

						mHandler.sendMessage(mHandler.obtainMessage(1));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else{
					// On failure, the dialog is closed and a network-error toast is shown on the
					// handler's thread.
					mHandler.post(new Runnable() {
						public void run() {
							stopMyprogressDialog();
							Toast.makeText(mContext, "网络异常,请检查网络设置！", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});
	};
	public void initsick(){
		ApiClient.getInstance().getSickList("0",new ResponseCallback(){

			public void execute(int statusCode,String responseBody, List<Cookie> cookies){
				if(statusCode == 1){
					try {
						// Clearing first makes a reload replace the records instead of appending
						// to them.
						sicklist.clear();
						itemList.clear();
						mHandler.sendMessage(mHandler.obtainMessage(2));
						// Each element of the "data" array is a hospital object with a nested
						// "doctor" object and a "medicine" array.
						JSONArray hospitalarray= new JSONObject(responseBody).getJSONArray("data");
						for(int i=0;i<hospitalarray.length();i++){
							List<Doctor> outitme=new ArrayList<Doctor>();
							JSONObject itemobject=hospitalarray.getJSONObject(i);
							Hospital itemhospital=(Hospital)JsonParser.parseObject(itemobject, Hospital.class);
							Doctor itemDoctor=(Doctor) JsonParser.parseObject(itemobject.getJSONObject("doctor"), Doctor.class);
							List<Medicine> medicine=(List<Medicine>) JsonParser.parseList(itemobject.getJSONArray("medicine") , Medicine.class);
							// Joins the medicine names with commas, e.g. A, B and C give "A,B,C";
							// a null or empty list gives "".
							String medicList="";
							if(null!=medicine){
								for(int j=0;j<medicine.size();j++){
									Medicine	itemMedicine=medicine.get(j);
									if(j==0)
										medicList=itemMedicine.getMedicine_name();
									else 
										medicList=medicList+","+itemMedicine.getMedicine_name();
								}

							}
							itemDoctor.setMedicineString(medicList);

							outitme.add(  itemDoctor);
							// Both adds happen in the same pass, so index i names the same record
							// in both lists; if an element fails to parse, earlier entries stay
							// and code 3 is not sent.
							itemList.add(outitme);
							sicklist.add(itemhospital);

						}
						mHandler.sendMessage(mHandler.obtainMessage(3));
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else{
					mHandler.post(new Runnable() {
						public void run() {
							stopMyprogressDialog();
							Toast.makeText(mContext, "网络异常,请检查网络设置！", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});
	};
	@Override
	public void onClick(View v) {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_self, container,
				false);
		my_sex=(TextView) rootView.findViewById(R.id.my_sex);
		my_city=(TextView) rootView.findViewById(R.id.my_city);
		my_name=(TextView) rootView.findViewById(R.id.my_name);
		expandableListView = (CustomExpandableListView) rootView.findViewById(R.id.exlistview);
		options = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();
		my_provi=(TextView) rootView.findViewById(R.id.my_provi);
		user_img=(RoundImageView) rootView.findViewById(R.id.user_img);
		fbcountTextView=(TextView) rootView.findViewById(R.id.fbcount);	
		hfcountTextView=(TextView) rootView.findViewById(R.id.myrecount);	
		sccountTextView=(TextView) rootView.findViewById(R.id.mysccount);	

		sickLayout=(LinearLayout) rootView.findViewById(R.id.sickitem);	
		fbLayout=(LinearLayout) rootView.findViewById(R.id.myfabiao);	
		hfLayout=(LinearLayout) rootView.findViewById(R.id.myhuifu);	
		scLayout=(LinearLayout) rootView.findViewById(R.id.myshoucang);	
		// All three click handlers share this Intent; each sets the target class and an empty
		// "fuid" extra before starting the activity.
		intent=new Intent();
		fbLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				intent.setClass(mContext, PostCountActivity.class);
				intent.putExtra("fuid","");
				startActivity(intent);	
			}
		});	
		hfLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				intent.setClass(mContext, ReplyCountActivity.class);
				intent.putExtra("fuid","");
				startActivity(intent);	
			}
		});	
		scLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				intent.setClass(mContext, CollectCountActivity.class);
				intent.putExtra("fuid","");
				startActivity(intent);	
			}
		});	
		// The listeners read mContext only at click time, but startMyprogressDialog needs it now,
		// so it is set before that call.
		mContext=getActivity();
		startMyprogressDialog();
		initView();
		initsick();		
		return rootView;
	}	
	
	/**
	 * Empties both lists and notifies the adapter so the list shows nothing; isrefrensh then makes
	 * onResume fetch fresh data.
	 */
	public void onPause(){
		super.onPause();
		isrefrensh=true;
		if(null!=itemList){
			itemList.clear();
			if(null!=myExpandableListViewAdapter){
				myExpandableListViewAdapter.notifyDataSetChanged();
			}
		}
		if(null!=sicklist){
			sicklist.clear();
			if(null!=myExpandableListViewAdapter){
				myExpandableListViewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override		
	public void onResume() {
		super.onResume();
		if(null!=myExpandableListViewAdapter){
			myExpandableListViewAdapter.notifyDataSetChanged();
		}
		// The first resume after onCreateView skips this branch, since onCreateView already
		// started both requests.
		if(isrefrensh){
			initView();
			initsick();		
			isrefrensh=false;
		}
		Log.d("test", "onResume阿萨德发送大时代发");
	}
	@Override
	public void onStop()  
	{  
		super.onStop();  
		// Repeats onPause's clearing and keeps the reload flag set.
		isrefrensh=true;
		if(null!=itemList){
			itemList.clear();
			if(null!=myExpandableListViewAdapter){
				myExpandableListViewAdapter.notifyDataSetChanged();
			}
		}
		if(null!=sicklist){
			sicklist.clear();
			if(null!=myExpandableListViewAdapter){
				myExpandableListViewAdapter.notifyDataSetChanged();
			}
		}
		Log.d("test", "onStop阿萨德发送大时代发");
	}  
}
