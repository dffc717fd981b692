// Stand-in for android-spinnerwheel's OnWheelChangedListener (antistatic.spinnerwheel).
package antistatic.spinnerwheel;

/** Told when a wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);

    /** The same callback for the older WheelView. */
    default void onChanged(WheelView wheel, int oldValue, int newValue) {
    }
}
