/*
 * Builds a modal dialog that edits one profile field. createDialog sets the title and fills the
 * EditText from a given TextView. On confirm it copies the text back to that TextView, sends it
 * through ApiClient.updateUserInfo and closes. The dialog, its context, the last reply message and
 * the result Handler are all static, so each createDialog call replaces the dialog and context
 * later toasts use. The reply's code picks message 1 for the success toast or 0 for the
 * nickname-taken toast.
 */
package cn.selbelor.bhrw.self;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfdataDialog extends Dialog {

    private EditText editText;

    /**
     * Only this constructor records the context; createDialog uses the themed constructor and sets
     * mContext itself.
     */
    public SelfdataDialog(Context context) {
            super(context);
            SelfdataDialog.mContext = context;
    }

    public SelfdataDialog(Context context, int theme) {
            super(context, theme);
    }

    /**
     * timeTxt is both the source and the target of the edited text; commitTxt names the field and
     * is sent with the new text and fuid.
     */
    public static SelfdataDialog createDialog(Context context,final TextView timeTxt,final String title,final String commitTxt,final String fuid){
            customProgressDialog = new SelfdataDialog(context,R.style.CustomProgressDialog);
            mContext = context;
            customProgressDialog.setContentView(R.layout.dialog_selfdata);
            // Centers the dialog by changing its window's gravity attribute directly.
            customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            
            TextView titleTxt = (TextView) customProgressDialog.findViewById(R.id.self_title);
            titleTxt.setText(title);
            if(commitTxt.equals("sex")){
        	if(title.equals("男")){
        	}
            }
            final EditText editText=(EditText) customProgressDialog.findViewById(R.id.edittext);
            // Pre-fills the field with the current value so the user edits it rather than retyping
            // it.
            editText.setText(timeTxt.getText());
            Button cancel=(Button) customProgressDialog.findViewById(R.id.self_cancel);
            // A touch listener fires on the first touch event, so the dialog closes on touch-down;
            // returning false leaves normal touch handling running.
            cancel.setOnTouchListener(new  Button.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								customProgressDialog.cancel();
								return false;
							}
						});
            Button completion=(Button) customProgressDialog.findViewById(R.id.self_confirm);
            completion.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The TextView is updated before the server answers, so it shows the new value
				// whatever the reply says.
				timeTxt.setText(editText.getText());
				try {
					ApiClient.getInstance().updateUserInfo(new ResponseCallback(){
					    public void execute(int statusCode,String responseBody, List<Cookie> cookies){
						Log.d("test", statusCode+"sdfasd");
						try {
						    JSONObject re=new JSONObject(responseBody);
						    failureString=re.getString("msg");
						    // The reply's "code" replaces the callback's statusCode; if the JSON
						    // fails to parse, the original statusCode picks the toast.
						    statusCode=re.getInt("code");
						} catch (JSONException e) {
						    e.printStackTrace();
						}
						if(statusCode==1){
							mHandler.sendMessage(mHandler.obtainMessage(1));
						}else{
							mHandler.sendMessage(mHandler.obtainMessage(0));
						}		    
					    }
					},commitTxt,editText.getText().toString(),fuid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Closes right after sending, without waiting; the result toast arrives later
				// through mHandler.
				customProgressDialog.cancel();
			}
            });
            return customProgressDialog;
    }
  
static  String failureString=""; 
/**
 * Bound to the thread that first loads this class; its toasts use the static mContext from the
 * latest createDialog.
 */
static	Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 0:
						Toast.makeText(mContext, "昵称已被占用，请重新修改！！", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						break;
					}
				};
			};
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
    }

    public SelfdataDialog setTitile(String strTitle){
    	
            return customProgressDialog;
    }

    public SelfdataDialog setMessage(String strMessage){
            // findViewById returns null when the layout has no such id, so the text is set only
            // when the view exists.
            TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.editname);

            if (tvMsg != null){
            	tvMsg.setText(strMessage);
            }

            return customProgressDialog;
    }

    public void onWindowFocusChanged(boolean hasFocus){

            if (customProgressDialog == null){

                    return;
            }
         

    }

    /**
     * Holds the dialog from the latest createDialog; setTitile and setMessage act on and return
     * this shared instance.
     */
    static SelfdataDialog customProgressDialog = null;
	static Context mContext = null;

  
}
