package cn.selbelor.bhrw.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import cn.selbelor.bhrw.R;

/**
 * The welcome shown on the first run; a touch closes it.
 */
public class WelcomeDialog extends Dialog {
    public WelcomeDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.welcome_dialog);
    }

    public static WelcomeDialog create(Context context) {
        return new WelcomeDialog(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }
}
