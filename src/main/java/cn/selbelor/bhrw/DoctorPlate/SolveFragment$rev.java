package cn.selbelor.bhrw.DoctorPlate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls refresh on the owning fragment for every broadcast it receives. SolveFragment registers it
 * for action "101".
 */
public class SolveFragment$rev extends BroadcastReceiver {

	final SolveFragment fragment;
	
	public SolveFragment$rev(SolveFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.refresh();
	}

}
