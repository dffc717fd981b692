/*
 * Shows the service terms, read from the service_clause.txt asset, in a text view, with a back
 * button that closes the screen.
 */
package cn.selbelor.bhrw.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RegisterClauseActivity extends BaseActivity{
	private TextView clauseView;
	/**
	 * Grows with each call to readAssetText, so the text must be read only once per instance.
	 */
	private String clauseText="";

	private String readAssetText(String name){
		String strLine="";  
        try {   
        	InputStreamReader inputReader=new InputStreamReader(getResources().getAssets().open(name),"utf-8");
            BufferedReader bufReader=new BufferedReader(inputReader);   
            while((strLine=bufReader.readLine())!=null){  
            	// readLine strips each line's terminator, so CRLF is added back to keep the line
            	// breaks.
            	strLine+="\r\n";
            	clauseText+=strLine; 
            }
            bufReader.close();
        }catch(Exception e){ 
            // On a failure the text read so far is returned, which is empty if the asset could not
            // be opened.
            e.printStackTrace();
        }
        return clauseText;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_clause);
		setLeftIcon(R.drawable.arrow_back);
		setCentermTitle(R.string.title_register_clause);
		
		clauseView=(TextView) findViewById(R.id.text_clause);
		clauseView.setText(readAssetText("service_clause.txt"));
		
		setLeftBtnClickedListener(new RegisterClauseBackListener(this));
	}

	static class RegisterClauseBackListener implements View.OnClickListener {
		final RegisterClauseActivity activity;

		RegisterClauseBackListener(RegisterClauseActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}
