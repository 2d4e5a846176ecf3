// Stand-in for android-spinnerwheel's OnWheelScrollListener (antistatic.spinnerwheel; no Maven coordinate exists).
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
