/*
 * Gives activities a shared custom title bar. onCreate installs the base_title layout and looks up
 * the left and right controls, the centre title and the right container. Each side has an icon
 * button and a text button, and the setters show one of them and hide the other. Listener setters
 * attach to whichever control is visible at call time, so subclasses set the icon or text first
 * and the listener afterwards. Subclasses call setContentView after super.onCreate to replace the
 * placeholder content.
 */
package cn.selbelor.bhrw.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.R;

public class BaseActivity extends FragmentActivity {
    private Button mBtnTitleLeft = null;
    private Button mBtnTitleRight = null;
    private TextView numTextView;
    private TextView mBtnTitleCenter = null;
    private ImageButton mImgbtnLeftIcon = null;
    private ImageButton mImgbtnRightIcon = null;
    private LinearLayout mLlytCenterContainer = null;
    private LinearLayout RightContainer = null;

    /**
     * Hides both left controls and removes their listeners; a later setLeftIcon or setLeftText
     * makes one visible again.
     */
    public void clearLeftBtn() {
        mImgbtnLeftIcon.setVisibility(View.GONE);
        mBtnTitleLeft.setVisibility(View.GONE);
        mBtnTitleLeft.setOnClickListener(null);
        mImgbtnLeftIcon.setOnClickListener(null);
    }

    /**
     * Also hides RightContainer, so the whole right side disappears.
     */
    public void clearRightBtn() {
        mImgbtnRightIcon.setVisibility(View.GONE);
        mBtnTitleRight.setVisibility(View.GONE);
        RightContainer.setVisibility(View.GONE);
        mBtnTitleRight.setOnClickListener(null);
        mImgbtnRightIcon.setOnClickListener(null);
    }

    /**
     * Sets the icon first so the listener lands on the icon button, which is visible by then.
     */
    public void enableBackButton() {
        setLeftIcon(R.drawable.back_button);
        setLeftBtnClickedListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returns the centre title text with surrounding whitespace removed.
     */
    public String getCenterText() {
        return this.mBtnTitleCenter.getText().toString().trim();
    }

    /**
     * Returns numTextView, the text view inside RightContainer.
     */
    public TextView getRightText() {
        return numTextView;
    }

    /**
     * Returns the centre title view.
     */
    public TextView getnumTextView() {
        return mBtnTitleCenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(R.style.uniform_background);
        super.onCreate(savedInstanceState);

        // set activity with custom title
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // requestWindowFeature must come before any content is set, and setFeatureInt for the
        // custom title comes after it. The throwaway TextView fills that gap, and a subclass's own
        // setContentView later replaces only the content area.
        TextView tempTextView = new TextView(this);
        setContentView(tempTextView);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.base_title);

        // get title components
        this.mBtnTitleLeft = ((Button) findViewById(R.id.btn_title_left));
        this.mBtnTitleRight = (Button) findViewById(R.id.btn_title_right);
        this.mBtnTitleCenter = ((TextView) findViewById(R.id.btn_title_center));
        this.mImgbtnLeftIcon = ((ImageButton) findViewById(R.id.img_title_left_pic));
        this.mImgbtnRightIcon = ((ImageButton) findViewById(R.id.img_title_right_pic));
        this.mLlytCenterContainer = (LinearLayout)findViewById(R.id.llyt_title_center_container);
        RightContainer = (LinearLayout) findViewById(R.id.RightContainer);
        // numTextView is looked up inside RightContainer, not in the whole window.
        numTextView = ((TextView) RightContainer.findViewById(R.id.numTextView));
    }

    public void setCenterBtnClickedListener(OnClickListener listener) {
        this.mBtnTitleCenter.setOnClickListener(listener);
    }

    /**
     * Any earlier custom view is removed first, so the container holds at most one, and the centre
     * text is hidden while the custom view shows.
     */
    public void setCenterCustomView(View customCenterView) {
        if (this.mLlytCenterContainer.getChildCount() > 0)
            this.mLlytCenterContainer.removeAllViews();
        this.mBtnTitleCenter.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.mLlytCenterContainer.addView(customCenterView, params);
        this.mLlytCenterContainer.setVisibility(View.VISIBLE);
    }

    public void setCenterRightDrawable(int drawableId) {
        this.mBtnTitleCenter.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    /**
     * Clears any custom views and shows the text, but leaves the container's visibility unchanged.
     */
    public void setCenterTitle(int resId) {
        if (this.mLlytCenterContainer.getChildCount() > 0)
            this.mLlytCenterContainer.removeAllViews();
        this.mBtnTitleCenter.setText(resId);
        this.mBtnTitleCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the resource-id version, this also hides the emptied container.
     */
    public void setCenterTitle(String title) {
        if (this.mLlytCenterContainer.getChildCount() > 0)
            this.mLlytCenterContainer.removeAllViews();
        this.mLlytCenterContainer.setVisibility(View.GONE);
        this.mBtnTitleCenter.setText(title);
        this.mBtnTitleCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Sets and shows the text without touching the custom-view container.
     */
    public void setCentermTitle(int resId) {
        this.mBtnTitleCenter.setText(resId);
        this.mBtnTitleCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Example: after setLeftIcon the icon is visible and gets the listener; after setLeftText the
     * icon is gone and the text button gets it.
     */
    public void setLeftBtnClickedListener(OnClickListener listener) {
        if (this.mImgbtnLeftIcon.getVisibility() == View.VISIBLE) {
            this.mImgbtnLeftIcon.setOnClickListener(listener);
        }
        else {
            this.mBtnTitleLeft.setOnClickListener(listener);
        }
    }

    /**
     * Hides the text button so only the icon shows on the left.
     */
    public void setLeftIcon(int resId) {
        if (this.mBtnTitleLeft.getVisibility() == View.VISIBLE)
            this.mBtnTitleLeft.setVisibility(View.GONE);
        this.mImgbtnLeftIcon.setImageResource(resId);
        this.mImgbtnLeftIcon.setVisibility(View.VISIBLE);
    }

    public void setLeftText(int resId) {
        if (this.mImgbtnLeftIcon.getVisibility() == View.VISIBLE)
            this.mImgbtnLeftIcon.setVisibility(View.GONE);
        this.mBtnTitleLeft.setText(resId);
        this.mBtnTitleLeft.setVisibility(View.VISIBLE);
    }

    public void setLeftText(String title) {
        if (this.mImgbtnLeftIcon.getVisibility() == View.VISIBLE)
            this.mImgbtnLeftIcon.setVisibility(View.GONE);
        this.mBtnTitleLeft.setText(title);
        this.mBtnTitleLeft.setVisibility(View.VISIBLE);
    }

    public void setMessageRightGone() {
        RightContainer.setVisibility(View.GONE);
    }

    /**
     * Same rule as on the left: the visible icon gets the listener, and otherwise the text button
     * does.
     */
    public void setRightBtnClickedListener(OnClickListener listener) {
        if (this.mImgbtnRightIcon.getVisibility() == View.VISIBLE)
            this.mImgbtnRightIcon.setOnClickListener(listener);
        else
            this.mBtnTitleRight.setOnClickListener(listener);
    }

    public void setRightGone() {
        mImgbtnRightIcon.setVisibility(View.GONE);
        RightContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the text button so only the icon shows on the right.
     */
    public void setRightIcon(int resId) {
        if (this.mBtnTitleRight.getVisibility() == View.VISIBLE)
            mBtnTitleRight.setVisibility(View.GONE);
        this.mImgbtnRightIcon.setImageResource(resId);
        this.mImgbtnRightIcon.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        if (this.mImgbtnRightIcon.getVisibility() == View.VISIBLE)
            this.mImgbtnRightIcon.setVisibility(View.GONE);
        this.mBtnTitleRight.setText(resId);
        this.mBtnTitleRight.setVisibility(View.VISIBLE);
    }

    public void setRightText(String title) {
        if (this.mImgbtnRightIcon.getVisibility() == View.VISIBLE)
            this.mImgbtnRightIcon.setVisibility(View.GONE);
        this.mBtnTitleRight.setText(title);
        this.mBtnTitleRight.setVisibility(View.VISIBLE);
    }

    public void setRightTextWithArrow(int resId) {
        setRightTextWithArrow(getString(resId));
    }

    public void setRightTextWithArrow(String title) {
        setRightText(title);
        Drawable drawable = this.getResources().getDrawable(R.drawable.next_icon);
        // The arrow is drawn at its minimum size and shifted 2 pixels down within its bounds.
        drawable.setBounds(0, 2, drawable.getMinimumWidth(),
                drawable.getMinimumHeight() + 2);
        mBtnTitleRight.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * When compact is set, the text size becomes 16 and a two-character length filter is added to
     * the right button.
     */
    public void setRightTextWithArrow(String title, boolean compact) {
        setRightTextWithArrow(title);
        if (compact) {
            mBtnTitleRight.setTextSize(16.0F);
            mBtnTitleRight.setFilters(new  InputFilter[] {  new InputFilter.LengthFilter(2) });
        }
    }

    public void setRightView() {
        mImgbtnRightIcon.setVisibility(View.GONE);
        // Shows the right container and hides the right icon button.
        RightContainer.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    public void setRightViewListener(OnClickListener listener) {
        RightContainer.setOnClickListener(listener);
    }

    /**
     * Only makes the icon visible again; it does not change the icon or its listener.
     */
    public void setRightVisible() {
        mImgbtnRightIcon.setVisibility(View.VISIBLE);
    }
}
