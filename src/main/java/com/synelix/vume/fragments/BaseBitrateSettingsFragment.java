/*
 * Holds the views a subclass binds and applies the adaptive bitrate switch: the choice is saved in
 * SettingsStore and toggles the resolution list.
 */
package com.synelix.vume.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.camera.SettingsStore;

/**
 * Video quality: adaptive bitrate on, or a bitrate chosen per resolution from the list.
 */
public class BaseBitrateSettingsFragment extends BaseFragment {

    protected CompoundButton adaptiveBitrateSwitch;
    protected ListView resolutionsListView;
    protected Toolbar toolbar;

    /**
     * Stores the choice; the resolution list shows only while adaptive bitrate is off.
     */
    protected void onAdaptiveBitrateChanged(boolean isChecked) {
        SettingsStore.getInstance().setAdaptiveBitrate(isChecked);
        // The list may not be bound yet, in which case only the setting is stored.
        if (resolutionsListView != null) {
            resolutionsListView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
    }
}
