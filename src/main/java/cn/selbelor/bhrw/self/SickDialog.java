/*
 * Builds a modal list of Hospital entries, lets the user pick one, and writes the choice back into
 * a caller's TextView and the user session. createDialog is the entry point: it creates the
 * dialog, stores it and its list container in static fields, and inflates one row per qualifying
 * Hospital. The static fields are shared across every instance. So setGravity, setMessage and
 * setTitile act on the dialog most recently built by createDialog, not on the instance they are
 * called on, and need createDialog to have run first.
 */
package cn.selbelor.bhrw.self;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.bean.Hospital;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import java.util.List;

import org.apache.http.cookie.Cookie;

 public class SickDialog extends Dialog {
	 /**
	  * Created anew on each createDialog call; touching a row writes the chosen weiba name and id
	  * into it.
	  */
	 static UserSession currentUser;
	 static SickDialog customProgressDialog = null;
	 /**
	  * Check-mark view of the row currently shown as selected; a touch hides it before showing the
	  * touched row's check, so one check stays visible among touched rows.
	  */
	 static ImageView firImageView = null;
	 private static LinearLayout sicklist;
	 private Context context = null;
	      
	        public SickDialog(Context context){
	                super(context);
	                this.context = context;
	        }
	       
	        public SickDialog(Context context, int theme) {
	                super(context, theme);
	                
	        }
	 
		/**
		 * Rows are added only for entries whose getOweiba_id() equals "0". Each element is cast to
		 * Hospital, so another element type throws ClassCastException, and a null oweiba_id throws
		 * NullPointerException. An empty list yields a dialog with no rows.
		 */
		public static SickDialog createDialog(final Context context,final TextView view,final List list){
	                customProgressDialog = new SickDialog(context,R.style.CustomProgressDialog);
	                customProgressDialog.setContentView(R.layout.sickroom);
	                // Changing the attributes object in place centres the window before the dialog
	                // is shown.
	                customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
	                sicklist = (LinearLayout) customProgressDialog.findViewById(R.id.sicklist);
	                currentUser = new UserSession(context);
	                TextView textview = ((TextView)customProgressDialog.findViewById(R.id.sickend));
	                textview.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							// Touching the end view cancels the dialog; returning false leaves the
							// touch event unconsumed.
							customProgressDialog.cancel();
							return false;
						}
					});
	                
	                
	                for (int i = 0; i < list.size(); i++) {
	                        Hospital hospital = (cn.selbelor.bhrw.self.bean.Hospital) list.get(i);
	                        if (hospital.getOweiba_id().equals("0")) {
	                        	View inflate = LayoutInflater.from(context).inflate(R.layout.sicklabel, null);
	                    		TextView textView =(TextView) inflate.findViewById(R.id.sicklabel_text);
	                    		textView.setText(hospital.getWeiba_name());
	                    		inflate.setTag(hospital);
	                    		// Exact match with the caller's current text preselects the row;
	                    		// if several rows match, each shows a check but firImageView keeps
	                    		// only the last.
	                    		if (view.getText().toString().equals(hospital.getWeiba_name())) {
	                    			 ImageView imageView = (ImageView) inflate.findViewById(R.id.sickcheck);
	                    			 imageView.setVisibility(View.VISIBLE);
		                             firImageView = imageView;
								}
	                    		inflate.setOnTouchListener(new OnTouchListener() {
									
									@Override
									public boolean onTouch(View v, MotionEvent arg1) {
										// Null when no row was preselected or touched yet, so
										// there is nothing to hide.
										if (firImageView!=null) {
											firImageView.setVisibility(View.INVISIBLE);
										}
										ImageView imageView = (ImageView) v.findViewById(R.id.sickcheck);
										imageView.setVisibility(View.VISIBLE);
										firImageView = imageView;
										// The tag set at inflation carries the Hospital behind
										// this row.
										Hospital tag = (Hospital)v.getTag();
										currentUser.setWeibaName(tag.getWeiba_name());
										currentUser.setWeibaId(tag.getWeiba_id());
										// Sends the chosen weiba id to ApiClient.requestWeiba
										// after the session has been updated.
										ApiClient.getInstance().requestWeiba(tag.getWeiba_id(), new ResponseCallback() {
								            @Override
								            public void execute(int statusCode, String data, List<Cookie> cookies) {

								            }
								        });
										view.setText(tag.getWeiba_name());
										return false;
									}
								});
	                    		// Runs once per added row with the same value, so the section
	                    		// becomes "sick" only if at least one row qualifies.
	                    		currentUser.setSection("sick");
	                    		sicklist.addView(inflate);
	                        }
	                }
	 
	                
	                
	                 
	                return customProgressDialog;
	        }
	 
	        @Override
	        protected void onCreate(Bundle savedInstanceState) {
	                super.onCreate(savedInstanceState);
	        }
	 
	        public void onWindowFocusChanged(boolean hasFocus){
	               
	                if (customProgressDialog == null){
	                        return;
	                }
	                
	                
	        }
	 
	        /**
	         * Acts on the static dialog; the parameter name shadows the Gravity class inside this
	         * method.
	         */
	        public void setGravity(int Gravity){
	        	customProgressDialog.getWindow().getAttributes().gravity = Gravity;
	        }
	        
	        /**
	         * Looks up loadingTv in the static dialog and does nothing when the layout lacks it,
	         * but still returns that dialog for chaining.
	         */
	        public SickDialog setMessage(String strMessage){
	                TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.loadingTv);
	               
	                if (tvMsg != null){
	                        tvMsg.setText(strMessage);
	                }
	               
	                return customProgressDialog;
	        }
	        
	        /**
	         * Unlike setMessage there is no null check, so sickhead must exist in the layout.
	         */
	        public SickDialog setTitile(String strTitle){
	                TextView tvTitle = (TextView)customProgressDialog.findViewById(R.id.sickhead);
	               
	                tvTitle.setText(strTitle);
	               
	                return customProgressDialog;
	        }
	}
