// Stand-in for the older WheelView that sits in the android-spinnerwheel package: the same vertical
// wheel, with a label after the current item and its own text size.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

public class WheelView extends WheelVerticalView {
    /** The text size in pixels; 0 keeps the wheel's own size. */
    public int TEXT_SIZE;
    private String label;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelViewAdapter adapter) {
        setViewAdapter(adapter);
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    @Override
    float getTextSize() {
        return TEXT_SIZE > 0 ? TEXT_SIZE : super.getTextSize();
    }

    @Override
    CharSequence getItemText(int index) {
        CharSequence text = super.getItemText(index);
        return text != null && label != null && index == getCurrentItem() ? text + label : text;
    }

    @Override
    void notifyChanged(OnWheelChangedListener listener, int oldValue, int newValue) {
        listener.onChanged(this, oldValue, newValue);
    }
}
