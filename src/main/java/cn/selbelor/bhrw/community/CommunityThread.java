package cn.selbelor.bhrw.community;

import android.content.Intent;
import android.os.Bundle;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

/**
 * One board (extras "fuid" and "item", a ForumItem): its page, with a button to post into it.
 * A posted thread (resultCode 17) brings the new threads onto the page.
 */
public class CommunityThread extends BaseActivity {
	private MyCommunityFragment board;
	private ClassArrayReceiver poster;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_thread);
		ForumItem item = (ForumItem) getIntent().getSerializableExtra("item");
		setCenterTitle(item.getName());
		enableBackButton();
		poster = new ClassArrayReceiver(this);
		setRightText(R.string.posting_title);
		setRightBtnClickedListener(poster);
		board = (MyCommunityFragment) getSupportFragmentManager().findFragmentById(R.id.community_board);
		if (board == null) {
			board = new MyCommunityFragment();
			board.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.community_board, board).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		poster.register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		poster.unregister();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 17) {
			board.onRefresh();
		}
	}
}
