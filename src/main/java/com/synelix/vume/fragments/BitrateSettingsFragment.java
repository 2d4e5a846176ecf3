/*
 * Binds the bitrate settings screen, an adaptive-bitrate switch, a resolution list and a toolbar,
 * on top of BaseBitrateSettingsFragment. A private notifier is made current around super.onCreate,
 * fired after onViewCreated, and onViewChanged then finds the views and sets their initial state
 * from the saved settings. When adaptive bitrate is on, the resolution list is hidden; otherwise
 * it is shown. Changes to the switch are passed to onAdaptiveBitrateChanged, and the builder
 * creates instances with arguments.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import app.camera.SettingsQueries;
import app.camera.SettingsStore;
import com.synelix.vume.adapters.ImageSizeAdapter;
import com.synelix.vume.utils.actionbar.ToolbarUtils;

public final class BitrateSettingsFragment extends BaseBitrateSettingsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; it triggers onViewChanged after the view is created.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
    private View rootView;

    public static BitrateSettingsFragmentBuilder newBuilder() {
        return new BitrateSettingsFragmentBuilder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span between onCreateView and onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(final Bundle savedState) {
        // The notifier swap wraps super.onCreate only, then the previous current notifier is put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("mBundle")) {
                args.getBundle("mBundle");
            }
        }
        super.onCreate(savedState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedState) {
        // The parent's view is used if it returns one; otherwise this layout is inflated
        // unattached.
        rootView = super.onCreateView(inflater, parent, savedState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bitrate_settings, parent, /* attachToRoot */ false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        // Cleared after super.onDestroyView so the parent's teardown still sees them.
        this.adaptiveBitrateSwitch = null;
        this.resolutionsListView = null;
        this.toolbar = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        this.viewInjector.notifyViewChanged(this);
    }

    @Override public void onViewChanged(HasViews finder) {
            this.adaptiveBitrateSwitch = finder.internalFindViewById(R.id.settings_adaptive_bitrate_switch);
            this.resolutionsListView = finder.internalFindViewById(R.id.settings_resolutions_listview);
            this.toolbar = finder.internalFindViewById(R.id.toolbar);
            if(this.adaptiveBitrateSwitch!=null) {
                // Attached before setChecked below, so that initial setChecked also calls
                // onAdaptiveBitrateChanged whenever it changes the switch state.
                this.adaptiveBitrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        onAdaptiveBitrateChanged(isChecked);
                    }
                });
            }
            // Hidden when the settings store reports no adaptive support; its checked state is
            // still set from the saved setting.
            this.adaptiveBitrateSwitch.setVisibility(SettingsStore.getInstance().isAdaptiveSupported() ? View.VISIBLE : View.GONE);

            // On: switch checked and resolutions hidden. Off: switch unchecked and resolutions
            // shown.
            if (SettingsQueries.isAdaptiveBitrateEnabled()) {
                this.adaptiveBitrateSwitch.setChecked(true);
                this.resolutionsListView.setVisibility(View.GONE);
            } else {
                this.adaptiveBitrateSwitch.setChecked(false);
                this.resolutionsListView.setVisibility(View.VISIBLE);
            }
            // A new adapter is set each time the views are bound.
            this.resolutionsListView.setAdapter(new ImageSizeAdapter());
            ToolbarUtils.setupActionBar(getActivity(), this.toolbar, false);
    }

    /**
     * The Builder for BitrateSettingsFragment.
     */
    public static class BitrateSettingsFragmentBuilder
            extends FragmentBuilder<BitrateSettingsFragmentBuilder, BaseBitrateSettingsFragment> {

        /**
         * Declared to return the parent type, but always builds this binding subclass.
         */
        public BaseBitrateSettingsFragment build() {
            BitrateSettingsFragment fragment = new BitrateSettingsFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }
}
