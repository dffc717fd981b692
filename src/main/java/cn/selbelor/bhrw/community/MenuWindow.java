package cn.selbelor.bhrw.community;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.selbelor.bhrw.R;

/**
 * The bottom sheet that picks a picture's source: btn_take_pic (camera), btn_add_pic (album) and
 * a cancel button. It closes itself on any button, then hands the tap to the listener.
 */
public class MenuWindow extends PopupWindow implements View.OnClickListener {
	private final View.OnClickListener listener;

	public MenuWindow(Activity context, View.OnClickListener listener) {
		super(context.getLayoutInflater().inflate(R.layout.menu_window, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.listener = listener;
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.btn_take_pic).setOnClickListener(this);
		getContentView().findViewById(R.id.btn_add_pic).setOnClickListener(this);
		getContentView().findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() != R.id.btn_cancel && listener != null) {
			listener.onClick(v);
		}
	}
}
