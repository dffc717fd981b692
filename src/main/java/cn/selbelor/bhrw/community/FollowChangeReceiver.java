package cn.selbelor.bhrw.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears "cn.selbelor.bhrw.FOLLOW_CHANGE", sent when a board is followed or no longer followed:
 * the board page renews its follow state, the list of all boards reloads.
 */
class FollowChangeReceiver extends BroadcastReceiver {
	private MyCommunityFragment board;
	private TotalFragment total;

	FollowChangeReceiver(MyCommunityFragment board, byte unused) {
		this.board = board;
	}

	FollowChangeReceiver(TotalFragment total) {
		this.total = total;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (board != null) {
			board.loadForumInfo(board.fuid);
		} else {
			total.loadData();
		}
	}
}
