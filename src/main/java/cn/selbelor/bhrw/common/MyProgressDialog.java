/*
 * A loading dialog whose layout contains a frame animation, which starts when the window gains
 * focus. createDialog stores each new dialog in a static field, and setMessage, setTitile and
 * onWindowFocusChanged all use that static instance, so they act on the dialog created most
 * recently.
 */
package cn.selbelor.bhrw.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;

public class MyProgressDialog extends Dialog {
    /**
     * Holds the dialog made by the latest createDialog call.
     */
    private static MyProgressDialog customProgressDialog = null;
    private Context context = null;

    public MyProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every call builds a new dialog and overwrites the static field, so callers should keep the
     * returned instance.
     */
    public static MyProgressDialog createDialog(Context context) {
        customProgressDialog = new MyProgressDialog(context,
                R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.progressdialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Returns without doing anything if createDialog has never run.
        if (customProgressDialog == null) {
            return;
        }

        ImageView imageView = (ImageView) customProgressDialog
                .findViewById(R.id.loadingImageView);
        // The cast needs the loading image's background to be an AnimationDrawable; it is started
        // here, once the window has focus.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        animationDrawable.start();
    }

    /**
     * setTitile 标题
     */
    @SuppressWarnings("unused")
    public MyProgressDialog setTitile(String strTitle) {
        return customProgressDialog;
    }

    /**
     * setMessage 提示内容
     */
    public MyProgressDialog setMessage(String strMessage) {
        // The null check lets this return without error when the layout has no message view.
        TextView tvMsg = (TextView) customProgressDialog
                .findViewById(R.id.id_tv_loadingmsg);

        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return customProgressDialog;
    }
}
