/*
 * Base for the watch-screen side panels: it keeps a scale checkbox in sync with the host activity
 * and closes the panel through it. onAttach stores the host as RefreshCallback and as
 * ToggleCallback when it implements each one, and onDestroyView drops both. Subclasses bind
 * closeButton and scaleCheckBox and send checkbox changes to onScaleToggled, which restyles
 * through applyScaleState and then tells the host.
 */
package com.synelix.vume.fragments.watch;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.synelix.vume.callbacks.RefreshCallback;
import com.synelix.vume.callbacks.ToggleCallback;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.KeyboardUtils;

public abstract class BaseCommunicationFragment extends BaseFragment implements ToggleCallback {

    @Nullable
    private ToggleCallback scaleListener;

    @Nullable
    private RefreshCallback communicationListener;

    protected View closeButton;

    protected CheckBox scaleCheckBox;

    /**
     * Mirrors a scale change made elsewhere. CheckBox.setChecked only notifies its listener when
     * the state actually changes, so an echo from the host does not loop back here.
     */
    @Override
    public void onToggle(boolean isChecked) {
        scaleCheckBox.setChecked(isChecked);
    }

    protected void onScaleToggled(boolean isChecked) {
        applyScaleState(isChecked);
        if (scaleListener != null) scaleListener.onToggle(isChecked);
    }

    abstract void applyScaleState(boolean scaled);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RefreshCallback) {
            communicationListener = (RefreshCallback) context;
        }
        if (context instanceof ToggleCallback) {
            scaleListener = (ToggleCallback) context;
        }
    }

    @Override
    public void onDestroyView() {
        communicationListener = null;
        scaleListener = null;
        super.onDestroyView();
    }

    /**
     * Hides the keyboard for whichever view has focus in the activity, then asks the host to
     * refresh. Without a RefreshCallback host, only the keyboard is hidden.
     */
    protected void closeCommunication() {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
        if (communicationListener != null) communicationListener.onRefresh();
    }
}
