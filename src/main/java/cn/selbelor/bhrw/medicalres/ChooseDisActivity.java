package cn.selbelor.bhrw.medicalres;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.b.g_2;

import cn.selbelor.bhrw.util.ApiClient;

/**
 * 选择病患界面
 */
public class ChooseDisActivity extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Static, so the last choice outlives this screen; onDestroy resets it so the next visit
	 * starts with no disease chosen.
	 */
	public static String sChosenDisease = null;
	private ListView listView;
	private ImageView headerImage;
	DiseaseListAdapter diseaseAdapter;
	com.a.a.b_2 diseaseList = null;
	int pendingIndex;
	private String selectedDiseaseId;
	private String selectedDiseaseName;
	/**
	 * Created with the instance; ChooseDisHandler receives this activity.
	 */
	Handler handler = new ChooseDisHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_disease_list);

		listView = (ListView) findViewById(R.id.choosedis_listview);
		headerImage = (ImageView) findViewById(R.id.header_img);


		diseaseAdapter = new DiseaseListAdapter(this);
		listView.setAdapter(diseaseAdapter);
		listView.setOnItemClickListener(this);

		ApiClient.getInstance();
		// Only the adapter is set up here; the list data is not fetched synchronously in onCreate.
		ApiClient.getDiseaseList(new DiseaseListCallback(this));

		
		headerImage.setOnClickListener(new HeaderImageClickListener(this));
	}

	@Override
	protected void onDestroy() {
		sChosenDisease = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		
		// No header view is added to this ListView, so the clicked position indexes diseaseList
		// directly.
		selectedDiseaseId=diseaseList.a(arg2).i("weiba_id");
		selectedDiseaseName=diseaseList.a(arg2).i("weiba_name");
		
		Intent newIntent =new Intent();
		newIntent.putExtra("weiba_id", selectedDiseaseId);
		newIntent.putExtra("weiba_name", selectedDiseaseName);
		
		// 1086 is the result code that DoctorConcernFragment and HospitalConcernFragment check in
		// onActivityResult; keep the three in step.
		ChooseDisActivity.this.setResult(1086, newIntent);
		ChooseDisActivity.this.finish();	
	}
	@Override
	public void onPause() {
		super.onPause();
		// Uses the same tag as onResume so the two calls pair up.
		g_2.b("ChooseDisorderActivity");
		g_2.a(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		g_2.a("ChooseDisorderActivity");
		g_2.b(this);
	}
}
