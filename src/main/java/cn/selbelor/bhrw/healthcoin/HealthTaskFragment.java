/*
 * Shows the user's five coin tasks and switches the coin screen among its task, record and
 * exchange tabs. On view creation it takes over the title bar, adding a back button and a radio
 * group whose changes swap fragments in study_content, and it requests the tasks. TaskLoadCallback
 * orders the tasks by type into items, and TaskHandler writes each task's progress and coins into
 * its row and stores the task as the row's tag. A tap on a row reads that tag and opens
 * HealthCoinDetailActivity with the task's numbers, title and type, so a row opens nothing until
 * the tasks have loaded.
 */
package cn.selbelor.bhrw.healthcoin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.self.bean.HealthCoin;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * 获取任务
 */
public class HealthTaskFragment extends Fragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	Context context;

	private View rootView;
	LinearLayout signLayout;
	LinearLayout personalLayout;
	LinearLayout interactLayout;
	LinearLayout toolLayout;
	LinearLayout recommendLayout;

	TextView personalCountText;
	TextView personalCoinText;

	TextView signCoinText;
	TextView signCountText;

	TextView recommendCountText;
	TextView recommendCoinText;

	TextView interactCountText;
	TextView interactCoinText;

	TextView toolCountText;
	TextView toolCoinText;
	private LinearLayout ruleLayout;

	/**
	 * After a load, five entries in type order, with null where the server sent no task of that
	 * type; empty before the first load.
	 */
	List items = new ArrayList();

	private HealthDetailFragment detailFragment;
	private FragmentTransaction transaction;

	Handler handler = new TaskHandler(this);

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each switch uses a new transaction. Every tab fragment found by tag is detached; then
		// the chosen one is reattached or, on first use, created and put in study_content under
		// its tag.
		transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();

		detailFragment = (HealthDetailFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("healthDetail");
		if (detailFragment != null) {
			transaction.detach(detailFragment);
		}

		// Finds the fragment that HealthCoinActivity or an earlier switch added under
		// "healthTask". Detaching removes its view, and reattaching runs onCreateView again, which
		// rebuilds the title bar and reloads the tasks.
		taskFragment = (HealthTaskFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("healthTask");
		if (taskFragment != null) {
			transaction.detach(taskFragment);
		}

		exchangeFragment = (HealthExchangeFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("healthExchange");
		if (exchangeFragment != null) {
			transaction.detach(exchangeFragment);
		}

		// Ids other than the three radio buttons leave the transaction uncommitted, so nothing
		// changes.
		switch (checkedId) {
		case R.id.radio_task:
			
			if (taskFragment != null) {
				transaction.attach(taskFragment);
			} else {
				
				taskFragment = new HealthTaskFragment();
				// replace removes whatever is added in the container before adding the new
				// fragment.
				transaction.replace(R.id.study_content, taskFragment,
						"healthTask");
			}
			transaction.commit();

			break;
		case R.id.radio_detail:
			if (detailFragment != null) {
				transaction.attach(detailFragment);
			} else {
				detailFragment = new HealthDetailFragment();
				transaction.replace(R.id.study_content, detailFragment,
						"healthDetail");
			}
			transaction.commit();
			break;
		case R.id.radio_score:

			if (exchangeFragment != null) {
				transaction.attach(exchangeFragment);
			} else {
				exchangeFragment = new HealthExchangeFragment();
				transaction.replace(R.id.study_content, exchangeFragment,
						"healthExchange");
			}
			transaction.commit();
			break;
		}

	}
	

	/**
	 * Each task layout's tag must hold a HealthCoin. A tap on a view without one does nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(context, HealthCoinDetailActivity.class);
		HealthCoin coin = (HealthCoin) v.getTag();
		if (coin == null) {
			return;
		}
		intent.putExtra("total", coin.getTotal());
		intent.putExtra("count", coin.getCount());
		// The detail screen parses allcount as an integer, so a missing value becomes "1". The
		// tagged coin itself is changed too, so later taps see the same value.
		if (coin.getAllcount() == null) {	
			coin.setAllcount("1");
		}
		intent.putExtra("allcount", coin.getAllcount());
		// The type picks the detail page and icon in HealthCoinDetailActivity: personal data 1,
		// sign-in 2, interaction 3, tools 4, recommending 5. A tagged view with any other id opens
		// the detail screen with no title or type.
		switch (v.getId()) {
		case R.id.fragment_healthdetail_layout_everydaysign:
			intent.putExtra("title", "每日签到");
			intent.putExtra("type", 2);
			break;
		case R.id.fragment_healthdetail_layout_personal:
			intent.putExtra("title", "个人资料");
			intent.putExtra("type", 1);
			break;
		case R.id.fragment_healthdetail_layout_interaction:
			intent.putExtra("title", "互动交流");
			intent.putExtra("type", 3);
			break;
		case R.id.fragment_healthdetail_layout_tools:
			intent.putExtra("title", "工具使用");
			intent.putExtra("type", 4);
			break;
		case R.id.fragment_healthdetail_layout_recommend:
			intent.putExtra("title", "推荐下载工具");
			intent.putExtra("type", 5);
			break;
		}
		startActivity(intent);

	}


	/**
	 * Set only in onCheckedChanged, from the tag lookup or as a new instance; exchangeFragment
	 * works the same way.
	 */
	private HealthTaskFragment taskFragment;
	private HealthExchangeFragment exchangeFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity must be a BaseActivity for these title-bar calls.
		context = getActivity();
		((BaseActivity) getActivity()).clearLeftBtn();
		((BaseActivity) getActivity()).clearRightBtn();
		((BaseActivity) getActivity()).setLeftIcon(R.drawable.selector_back_btn);
		((BaseActivity) getActivity()).setLeftBtnClickedListener(new FragmentLeftClickListener(HealthTaskFragment.this));

		
		// The radio group lives in the title bar, not in this fragment's view; a new group is
		// inflated and handed to the title bar each time the view is created.
		RadioGroup group = (RadioGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_study_top_radiogroup, null);
		((BaseActivity) getActivity()).setCenterCustomView(group);

		group.setOnCheckedChangeListener(this);

		rootView = inflater.inflate(R.layout.fragment_healthtask, null);

		TextView healthexchange_text = (TextView) rootView
				.findViewById(R.id.healthexchange_text);
		// Html.fromHtml colours the rules' name within the sentence; the whole ruleLayout, not
		// this text alone, takes the tap.
		healthexchange_text.setText(Html.fromHtml("点击这里了解《<font color='#0ab6f4'>积分规则</font>》"));
		ruleLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_healthtask_text_layout);
		signLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_healthdetail_layout_everydaysign);
		recommendLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_healthdetail_layout_recommend);

		
		personalLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_healthdetail_layout_personal);
		interactLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_healthdetail_layout_interaction);
		toolLayout = (LinearLayout) rootView
				.findViewById(R.id.fragment_healthdetail_layout_tools);
		
		
		personalCountText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_countpersonal);
		personalCoinText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_coinpersonal);

		signCountText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_countsign);
		signCoinText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_coinsign);
		
		interactCoinText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_coininteraction);
		interactCountText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_countinteraction);
		
		toolCoinText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_cointools);
		toolCountText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_counttools);
		
		recommendCoinText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_coinrecommend);
		recommendCountText = (TextView) rootView
				.findViewById(R.id.fragment_healthdetail_countrecommend);
		
		// Clicks land in onClick, which does nothing until TaskHandler has tagged the row.
		signLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		
		personalLayout.setOnClickListener(this);
		interactLayout.setOnClickListener(this);
		toolLayout.setOnClickListener(this);
		
		
		ruleLayout.setOnClickListener(new RuleClickListener(
				HealthTaskFragment.this));

		// Requested on every view creation; the rows keep whatever text the layout gives them
		// until the answer arrives.
		ApiClient.getInstance().getCoinTasks(
				String.valueOf(ApiClient.getInstance().getUid()), new TaskLoadCallback(HealthTaskFragment.this));

		return rootView;
	}

	/**
	 * The user's five coin tasks ({code, data:[{type, count, allcount, total}]}, type 1 personal
	 * data, 2 sign-in, 3 interaction, 4 tools, 5 recommending), put in items in the order of type.
	 */
	static class TaskLoadCallback implements ResponseCallback {
		private final HealthTaskFragment fragment;

		TaskLoadCallback(HealthTaskFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// A transport failure leaves items and the rows as they were, and nothing is logged.
			if (status != ApiClient.STATUS_OK) {
				return;
			}
			try {
				JSONArray data = JSON.parseObject(body).getJSONArray("data");
				HealthCoin[] tasks = new HealthCoin[5];
				// Types outside 1–5 are skipped, and a repeated type keeps its last entry.
				// Example: data [{type:2}, {type:5}] gives items [null, sign-in, null, null,
				// recommend].
				for (int i = 0; data != null && i < data.size(); i++) {
					int type = data.getJSONObject(i).getIntValue("type");
					if (type >= 1 && type <= 5) {
						tasks[type - 1] = data.getJSONObject(i).toJavaObject(HealthCoin.class);
					}
				}
				// items is replaced only after the whole body has parsed, so a parse failure
				// leaves the previous tasks in place.
				fragment.items.clear();
				fragment.items.addAll(java.util.Arrays.asList(tasks));
				// The views are touched only in TaskHandler, not here.
				fragment.handler.sendEmptyMessage(0);
			} catch (RuntimeException e) {
				Log.e("HealthTaskFragment", "coin tasks: " + body, e);
			}
		}
	}

	/** Shows each task's progress (count/allcount) and coins (+total), and tags its row with it. */
	static class TaskHandler extends Handler {
		private final HealthTaskFragment fragment;

		TaskHandler(HealthTaskFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			HealthTaskFragment f = fragment;
			// The three arrays follow type order, so index i serves type i + 1, matching the order
			// in which TaskLoadCallback fills items.
			LinearLayout[] layouts = { f.personalLayout, f.signLayout, f.interactLayout, f.toolLayout, f.recommendLayout };
			TextView[] counts = { f.personalCountText, f.signCountText, f.interactCountText, f.toolCountText, f.recommendCountText };
			TextView[] coins = { f.personalCoinText, f.signCoinText, f.interactCoinText, f.toolCoinText, f.recommendCoinText };
			for (int i = 0; i < f.items.size(); i++) {
				HealthCoin coin = (HealthCoin) f.items.get(i);
				// Null tasks are skipped, leaving that row untagged and untouched.
				if (coin != null && layouts[i] != null) {
					// A task with count "0" and no allcount shows 0/1, the same default that
					// onClick sends on.
					counts[i].setText(coin.getCount() + "/" + (coin.getAllcount() == null ? "1" : coin.getAllcount()));
					coins[i].setText("+" + coin.getTotal());
					layouts[i].setTag(coin);
				}
			}
		}
	}

	/** The title bar's back button closes the coin screen. */
	static class FragmentLeftClickListener implements View.OnClickListener {
		private final HealthTaskFragment fragment;

		FragmentLeftClickListener(HealthTaskFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.getActivity().finish();
		}
	}

	/** The link under the tasks opens the page of the coin rules. */
	static class RuleClickListener implements View.OnClickListener {
		private final HealthTaskFragment fragment;

		RuleClickListener(HealthTaskFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(), HealthCoinruleActivity.class));
		}
	}
}
