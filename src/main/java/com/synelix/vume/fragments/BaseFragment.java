package com.synelix.vume.fragments;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. The screen name identifies a screen in a fragment stack, so the
 * same screen is not pushed twice.
 */
public class BaseFragment extends Fragment {

    /**
     * Null when the fragment does not name its screen.
     */
    @Nullable
    public String getScreenName() {
        return null;
    }

    /**
     * Drops view references a subclass keeps after its view is destroyed.
     */
    public void clearCachedViews() {
    }
}
