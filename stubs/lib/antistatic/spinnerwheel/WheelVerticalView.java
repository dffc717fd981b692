// Stand-in for android-spinnerwheel's WheelVerticalView (antistatic.spinnerwheel): a vertical wheel
// that shows the current item between its neighbours and turns as it is dragged up or down.
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WheelVerticalView extends AbstractWheel {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float dragged;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    float getTextSize() {
        return 20 * getResources().getDisplayMetrics().scaledDensity;
    }

    private float getItemHeight() {
        return getTextSize() * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(getTextSize());
        float width = paint.measureText("0000") + getTextSize();
        setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
                resolveSize((int) (getItemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centre = getHeight() / 2f;
        paint.setTextSize(getTextSize());
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, centre - itemHeight / 2, getWidth(), centre - itemHeight / 2, paint);
        canvas.drawLine(0, centre + itemHeight / 2, getWidth(), centre + itemHeight / 2, paint);
        for (int k = -VISIBLE_ITEMS / 2; k <= VISIBLE_ITEMS / 2; k++) {
            CharSequence text = getItemText(getCurrentItem() + k);
            if (text == null)
                continue;
            paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
            float y = centre + k * itemHeight + dragged + getTextSize() / 3;
            canvas.drawText(text.toString(), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = getItemHeight();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            dragged += event.getY() - lastY;
            lastY = event.getY();
            // Dragging down by one item height shows the item above, and up the item below.
            while (dragged >= itemHeight / 2) {
                dragged -= itemHeight;
                setCurrentItem(getCurrentItem() - 1);
            }
            while (dragged <= -itemHeight / 2) {
                dragged += itemHeight;
                setCurrentItem(getCurrentItem() + 1);
            }
            break;
        default:
            dragged = 0;
            break;
        }
        invalidate();
        return true;
    }
}
