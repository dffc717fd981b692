// Stand-in for android-spinnerwheel's NumericWheelAdapter (antistatic.spinnerwheel.adapters): the
// numbers from min to max, each shown through an optional format such as "%02d".
package antistatic.spinnerwheel.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = minValue + index;
        return format == null ? Integer.toString(value) : String.format(format, value);
    }
}
