/*
 * Shows a date-wheel dialog driven by WheelMain and writes the picked time into a TextView the
 * caller supplies. createDialog builds the dialog, stores it in the static customProgressDialog
 * and returns it. setTitile, setGravity and setMessage all act on that static instance, not on
 * this, so they apply to the most recently created dialog and need createDialog to have run first.
 */
package cn.selbelor.bhrw.self;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.WheelView;

import cn.selbelor.bhrw.app.R;

public class CalendarDialog extends Dialog {

    static CalendarDialog customProgressDialog = null;
    private Context context = null;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private static int START_YEAR = 1900, END_YEAR = 2100;

    public CalendarDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CalendarDialog(Context context, int theme) {
        super(context, theme);
    }


    public static CalendarDialog createDialog(Context context, final TextView view){
        customProgressDialog = new CalendarDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.calendar_dialog);
        customProgressDialog.getWindow().getAttributes().gravity=Gravity.CENTER;
        TextView textView = (TextView) customProgressDialog.findViewById(R.id.calendar_confire);
        View calendar_layout = customProgressDialog.findViewById(R.id.calendar_layout);
        final WheelMain wheelMain = new WheelMain(calendar_layout);
        // Any touch on the confirm text cancels the dialog, and the cancel listener writes the
        // value. Returning false leaves the event to the view as well.
        textView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				customProgressDialog.cancel();
				return false;
			}
		});
        // the picked date is written back when the dialog is cancelled
        customProgressDialog.setOnCancelListener(new OnCancelListener() {
				
			@Override
			public void onCancel(DialogInterface dialog) {
				// This is the only place the picked value reaches the TextView, so cancelling with
				// the back key also writes it.
				view.setText(wheelMain.getTime());
			}
		});
        // The wheels are set up after the listeners are attached and before the caller shows the
        // dialog.
        wheelMain.initDateTimePicker();
        return customProgressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (customProgressDialog == null){
            return;
        }
    }

    /**
     * setTitile 标题
     */
    public CalendarDialog setTitile(String strTitle){
        // title view of the calendar dialog
        ((TextView)customProgressDialog.findViewById(R.id.calendar_title)).setText(strTitle);
        return customProgressDialog;
    }
    public  void setGravity(int ubr){

    	// Changes the window attributes in place. AddsickActivity passes BOTTOM before show(),
    	// overriding the CENTER set in createDialog.
    	customProgressDialog.getWindow().getAttributes().gravity=ubr;
    }

    public CalendarDialog setMessage(String strMessage){
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.id_tv_loadingmsg);

        // findViewById returns null when the layout has no such view, and then the message is
        // ignored.
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }

}
