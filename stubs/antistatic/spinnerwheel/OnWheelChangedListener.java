// Stand-in for android-spinnerwheel's OnWheelChangedListener (antistatic.spinnerwheel; no Maven coordinate exists).
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
