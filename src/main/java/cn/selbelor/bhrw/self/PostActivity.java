/*
 * Hosts the post list of the current user. onCreate loads activity_post and puts a PostFragment
 * into the container under the tag postFragment, which PostFragment looks up when its title-bar
 * tabs switch views. onResume and onPause report page start and end for PostActivity to the Umeng
 * analytics agent.
 */
package cn.selbelor.bhrw.self;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.NavigationCallback;
import cn.selbelor.bhrw.common.BaseActivity;

import com.umeng.analytics.MobclickAgent;

public class PostActivity extends BaseActivity  implements NavigationCallback{
	
	private PostFragment PostFragment;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_post);
		 setMessageRightGone();
		 FragmentManager fm = getSupportFragmentManager();
		 FragmentTransaction transaction = fm.beginTransaction();
		    // A new activity starts with this field null, so a new PostFragment replaces whatever
		    // the container holds.
		    if(PostFragment == null){
		    	PostFragment = new PostFragment();
		    	transaction.replace(R.id.container, PostFragment,"postFragment");
		    }else{
		    	transaction.attach(PostFragment);
		    }
		    transaction.commit(); 
		
		
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		 
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("PostActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("PostActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
