/*
 * Lets a user pick communities to follow from a fixed grid of check boxes, each labelled with a
 * community name. onCreate starts fetching the community list and wires every box to this
 * activity. LabelsCallback fills labelIds from the reply, and until then any tick is undone. For a
 * logged-in user each tick or untick goes to the server at once through follow or unfollow; for a
 * guest the ids collect in selectedIds and are handed to the main screen when the bottom tab area
 * is tapped. Failures reach the user as toasts through ChooseAttHandler.
 */
package cn.selbelor.bhrw.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.HomeTab.NewMainActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class ChooseAttActivity extends Activity implements OnCheckedChangeListener{
	/**
	 * The raw community rows from the last successful fetch; null until LabelsCallback stores
	 * them.
	 */
	private JSONArray client=null;
	/**
	 * Community name to id, filled by LabelsCallback. A box's text must match a weiba_name
	 * exactly, or onCheckedChanged treats the box as unknown and unticks it.
	 */
	HashMap<String, Integer> labelIds = new HashMap<String, Integer>();
	String uid;
	
	Boolean checked = false;
	/**
	 * Ids a guest has ticked, in the order ticked; stays empty for a logged-in user, whose choices
	 * go straight to the server.
	 */
	ArrayList<Integer> selectedIds=new ArrayList<Integer>();
	/**
	 * Created with the activity on the main thread, so messages the callbacks send to it are
	 * handled on that thread, where toasts can be shown.
	 */
	Handler handler=new ChooseAttHandler(this);
	
	@Override
	public void onBackPressed() {
		
		// Back goes to the login choice screen rather than to whatever lies beneath this one in
		// the task, and finish() removes this screen so it is not returned to.
		Intent intent=new Intent(ChooseAttActivity.this,LoginChooseActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String value=buttonView.getText().toString();
		// No id for this text yet (the list has not loaded, failed, or has no such name): the tick
		// is reverted, so no box stays ticked before its id is known.
		if(labelIds.get(value)==null){
			buttonView.setChecked(false);
			return;
		}
		// Ticked boxes take the highlight colour and unticked ones the normal tag colour, whatever
		// the login state.
		if(buttonView.isChecked()){
			checked = true;
			buttonView.setTextColor(getResources().getColor(R.color.tag_onclick_color));
		}else{
			checked = false;
			buttonView.setTextColor(getResources().getColor(R.color.tag_color));
		}
		// Every listed box is handled the same way; a box id not listed here is only recoloured.
		switch (buttonView.getId()) {
		case R.id.cbox_classic:
			// Logged in: the change goes to the server now. Guest: it is only recorded in
			// selectedIds for the hand-over on Done.
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				// labelIds.get returns an Integer, so remove uses the remove(Object) overload and
				// drops that id's first occurrence, not the element at that index; e.g. with [12,
				// 7], unticking id 7 leaves [12].
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
			
		case R.id.cbox_family:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_peer:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_breathe:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_orphan:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_fear:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_counsel:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_eldly:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_slim:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_driver:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_depression:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_QQ:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;
		case R.id.cbox_share:
			if(ApiClient.getInstance().isLoggedIn()){
				followOrUnfollow(labelIds.get(value), buttonView.isChecked());
			}else{
				if(buttonView.isChecked())	selectedIds.add(labelIds.get(value));
				else selectedIds.remove(labelIds.get(value));
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Picks the call from the new state: false unfollows, true follows. An exception thrown while
	 * starting the request is only printed, so the box keeps its new state and no toast appears.
	 */
	private void followOrUnfollow(int labelId, Boolean followed){
		Log.e("FollowOnclick--->", labelId+";"+followed);
		if(!followed){
			try {
				ApiClient.getInstance().unfollow(labelId, new UnfollowCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				ApiClient.getInstance().follow(labelId, new FollowCallback(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_att);
		// The list is requested before the boxes are wired; until its reply arrives, every tick is
		// reverted in onCheckedChanged.
		ApiClient.getInstance().fetchCommunities(new LabelsCallback(this));
		
		CheckBox btnClassic=(CheckBox) findViewById(R.id.cbox_classic);
		CheckBox btnFamily=(CheckBox) findViewById(R.id.cbox_family);
		CheckBox btnPeers=(CheckBox) findViewById(R.id.cbox_peer);
		CheckBox btnBreathe=(CheckBox) findViewById(R.id.cbox_breathe);
		
		CheckBox btnOrphan=(CheckBox) findViewById(R.id.cbox_orphan);
		CheckBox btnFear=(CheckBox) findViewById(R.id.cbox_fear);
		CheckBox btnCounsel=(CheckBox) findViewById(R.id.cbox_counsel);
		CheckBox btnEldly=(CheckBox) findViewById(R.id.cbox_eldly);
		
		CheckBox btnSlim=(CheckBox) findViewById(R.id.cbox_slim);
		CheckBox btnDriver=(CheckBox) findViewById(R.id.cbox_driver);
		CheckBox btnDepression=(CheckBox) findViewById(R.id.cbox_depression);
		CheckBox btnQQ=(CheckBox) findViewById(R.id.cbox_QQ);
		CheckBox btnShare=(CheckBox) findViewById(R.id.cbox_share);
		
		LinearLayout bottomTabsLayout = (LinearLayout) findViewById(R.id.bottom_tabs_layout);
		
		btnClassic.setOnCheckedChangeListener(this);
		btnFamily.setOnCheckedChangeListener(this);
		btnPeers.setOnCheckedChangeListener(this);
		btnBreathe.setOnCheckedChangeListener(this);
		
		btnOrphan.setOnCheckedChangeListener(this);
		btnFear.setOnCheckedChangeListener(this);
		btnCounsel.setOnCheckedChangeListener(this);
		btnEldly.setOnCheckedChangeListener(this);
		
		btnSlim.setOnCheckedChangeListener(this);
		btnDriver.setOnCheckedChangeListener(this);
		btnDepression.setOnCheckedChangeListener(this);
		btnQQ.setOnCheckedChangeListener(this);
		btnShare.setOnCheckedChangeListener(this);
		
		// The bottom tab area acts as the Done button.
		bottomTabsLayout.setOnClickListener(new LayoutClickListener(this));	
	}

	/** Keys each community's id by its name, which is the text of its box. */
	static class LabelsCallback implements ResponseCallback {
		final ChooseAttActivity activity;

		LabelsCallback(ChooseAttActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// Only a reply with OK status and code 1 is used; any other status or code shows the
			// load-failure toast and leaves labelIds empty.
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			if (json == null || json.getIntValue("code") != 1) {
				activity.handler.sendEmptyMessage(0);
				return;
			}
			activity.client = json.getJSONArray("data");
			// Each row maps its weiba_name to its weiba_id; a repeated name keeps the id of the
			// later row.
			for (int i = 0; i < activity.client.size(); i++) {
				JSONObject row = activity.client.getJSONObject(i);
				activity.labelIds.put(row.getString("weiba_name"), row.getInteger("weiba_id"));
			}
		}
	}

	/** 0: the communities did not load; 1: a follow or unfollow failed. */
	static class ChooseAttHandler extends Handler {
		final ChooseAttActivity activity;

		ChooseAttHandler(ChooseAttActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 shows the load-failure text; every other value, as sent by FollowCallback,
			// shows the follow-failure text.
			Toast.makeText(activity, msg.what == 0 ? "社区加载失败，请检查网络" : "关注失败，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

	static class FollowCallback implements ResponseCallback {
		final ChooseAttActivity activity;

		FollowCallback(ChooseAttActivity activity) {
			this.activity = activity;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == ApiClient.STATUS_OK ? JSON.parseObject(body) : null;
			// Only failures are reported; a success needs no change on screen because the box
			// already shows the new state.
			if (json == null || json.getIntValue("code") != 1)
				activity.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Unfollow replies are judged and reported exactly like follow replies, with the same failure
	 * message.
	 */
	static class UnfollowCallback extends FollowCallback {
		UnfollowCallback(ChooseAttActivity activity) {
			super(activity);
		}
	}

	/** Done: opens the main screen, handing over the communities a guest chose. */
	static class LayoutClickListener implements View.OnClickListener {
		final ChooseAttActivity activity;

		LayoutClickListener(ChooseAttActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// selectedIds travels as the weiba_ids extra; for a logged-in user it is empty, since
			// those choices were already sent. This screen is then finished.
			activity.startActivity(new Intent(activity, NewMainActivity.class)
					.putIntegerArrayListExtra("weiba_ids", activity.selectedIds));
			activity.finish();
		}
	}
}
