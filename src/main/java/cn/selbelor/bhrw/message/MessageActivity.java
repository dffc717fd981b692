/*
 * Hosts the message screens: it hides the title bar's right message control and puts a
 * MessageFragment, tagged "message", into homeSpaceView.
 */
package cn.selbelor.bhrw.message;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.MessageHost;
import cn.selbelor.bhrw.common.BaseActivity;

public class MessageActivity extends BaseActivity implements MessageHost{

	private MessageFragment messageFragment;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_message); 
        setMessageRightGone();
        FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();  
        // The field is null in every new instance, so replace is the branch taken; the "message"
        // tag is what MessageFragment looks up when switching tabs.
        if(messageFragment==null){  
        	messageFragment = new MessageFragment();  
        	trasaction.replace(R.id.homeSpaceView, messageFragment,"message");  
        	
        }else{  
        	
        	trasaction.attach(messageFragment);  
        }   
        trasaction.commit();  
        
    }  
}
