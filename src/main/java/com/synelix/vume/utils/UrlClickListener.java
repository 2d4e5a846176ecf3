/*
 * Handles link taps in text views. Inside MainActivity it opens an ExploreRootFragment with the
 * URL under the shareUrlData argument; any other context hands the URL to KeyboardUtils.openUrl.
 * It returns true in both cases, marking the click as handled.
 */
package com.synelix.vume.utils;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synelix.vume.activity.MainActivity;
import com.synelix.vume.fragments.ExploreRootFragment;
import com.synelix.vume.views.HighlightLinkMovementMethod;

public final class UrlClickListener implements HighlightLinkMovementMethod.OnLinkClickListener {
    @Override
    public boolean onLinkClick(TextView widget, String url) {
        Context context = widget.getContext();
        // Only a context that is itself MainActivity matches; a wrapped one goes to the else
        // branch.
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;

            Fragment fragment = new ExploreRootFragment();

            Bundle arguments = new Bundle();
            arguments.putString("shareUrlData", url);
            fragment.setArguments(arguments);

            mainActivity.showFragment(fragment, false);
        } else {
            KeyboardUtils.openUrl(context, url);
        }
        return true;
    }
}
