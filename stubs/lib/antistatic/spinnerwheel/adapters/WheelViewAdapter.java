// Stand-in for android-spinnerwheel's WheelViewAdapter (antistatic.spinnerwheel.adapters).
package antistatic.spinnerwheel.adapters;

/** The items of a wheel. */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
