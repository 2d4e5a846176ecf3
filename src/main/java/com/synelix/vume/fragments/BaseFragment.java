/*
 * Gives every fragment a default screen name taken from its class, so two instances of one class
 * count as the same screen, plus small helpers that check for a host, service or network before
 * using it.
 */
package com.synelix.vume.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. The screen name identifies a screen in a fragment stack, so the
 * same screen is not pushed twice.
 */
public class BaseFragment extends Fragment {

    /**
     * The fragment's class name unless the screen names itself.
     */
    @Nullable
    public String getScreenName() {
        return getClass().getName();
    }

    /**
     * Drops view references a subclass keeps after its view is destroyed.
     */
    public void clearCachedViews() {
    }

    /**
     * Shows the title in the hosting activity's title bar.
     */
    protected void setTitle(String title) {
        // Skipped when the fragment is not attached to an activity.
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * True when the device has a connected network.
     */
    protected boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
