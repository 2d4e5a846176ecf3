/*
 * Adds runtime view binding to EditProfileFragment in the AndroidAnnotations style. During
 * onCreate its own OnViewChangedNotifier is made current, so registerOnViewChangedListener records
 * this fragment. Once the view exists, onViewCreated fires that notifier, and onViewChanged looks
 * up six views under rootView and then calls setupViews. The Builder writes the start action into
 * the arguments that onCreate reads, and build always creates this subclass. onDestroyView drops
 * rootView and every bound field, so none of them points at a destroyed view.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.synelix.vume.R;
import com.synelix.vume.views.CountryInputLayout;
import com.synelix.vume.views.avatar.AvatarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of EditProfileFragment that reads the start action from its arguments, inflates the
 * edit form and binds its views before setupViews() runs.
 */
public final class EditProfileFragmentHelper extends EditProfileFragment implements HasViews, OnViewChangedListener {
    /**
     * Holds the listeners registered while it is the current notifier; in this class only the
     * fragment itself registers, in onCreate.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
    private View rootView;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView has run or after onDestroyView, so a lookup made then
        // binds null instead of throwing.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for viewBinder and put back after super.onCreate, so
        // registrations made during this creation land in viewBinder and not in whatever notifier
        // was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle args = getArguments();
        if (args != null && args.containsKey("startAction") && savedInstanceState == null) {
            // Only on first creation, so a picker is not opened again after recreation.
            pendingAction = args.getInt("startAction");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Used only when the parent returns no view; attachToRoot is false because the
            // fragment manager adds the returned view to the container itself.
            rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so the parent's own setup is done before onViewChanged
        // binds views from rootView, which onCreateView has set by now.
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every field bound in onViewChanged is cleared here, so a field added there must be
        // cleared here too.
        rootView = null;
        avatarView = null;
        backgroundView = null;
        nameInput = null;
        countryPicker = null;
        cityInput = null;
        bioInput = null;
    }

    @Override
    public void onViewChanged(HasViews finder) {
        avatarView = finder.internalFindViewById(R.id.user_profile_picture);
        backgroundView = finder.internalFindViewById(R.id.cover_photo_image);
        nameInput = finder.internalFindViewById(R.id.user_name);
        countryPicker = finder.internalFindViewById(R.id.country_picker);
        cityInput = finder.internalFindViewById(R.id.user_city);
        bioInput = finder.internalFindViewById(R.id.user_bio);
        // setupViews runs only after all six fields are assigned; any of them is null if its id is
        // missing from the inflated layout.
        setupViews();
    }

    public static class Builder extends FragmentBuilder<Builder, EditProfileFragment> {
        /**
         * 1 opens the avatar picker at start, 2 the cover picker; 0 opens neither.
         */
        public Builder setStartAction(int startAction) {
            // The key must match the "startAction" key that onCreate reads.
            args.putInt("startAction", startAction);
            return this;
        }

        @Override
        public EditProfileFragment build() {
            // The declared return type is EditProfileFragment, but the instance is always this
            // subclass, so the binding above is what callers get.
            EditProfileFragmentHelper fragment = new EditProfileFragmentHelper();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
