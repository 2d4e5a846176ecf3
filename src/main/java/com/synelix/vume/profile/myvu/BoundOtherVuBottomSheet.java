/*
 * Subclass of OtherVuBottomSheet that takes the user id from the fragment arguments and keeps the
 * view made by onCreateView so views can be found by id. The nested builder creates the fragment
 * and stores the id under the same "userId" key that onCreate reads. While super.onCreate runs,
 * this fragment's notifier replaces the active one. onViewCreated then tells that notifier the
 * views exist.
 */
package com.synelix.vume.profile.myvu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class BoundOtherVuBottomSheet extends OtherVuBottomSheet implements org.androidannotations.api.view.HasViews {
    private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View fragmentView;

    public static OtherVuBottomSheetBuilder newBuilder() {return new OtherVuBottomSheetBuilder();}

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView has cleared the field.
        if (fragmentView == null) return null;
        return fragmentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier previousBinder = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        Bundle arguments = getArguments();
        // Read before super.onCreate so userId is set before setupDialog uses it; without the key
        // it keeps its current value.
        if (arguments != null && arguments.containsKey("userId")) this.userId = arguments.getString(
            "userId");
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that id lookups after the view is destroyed return null instead of reaching a
        // detached view.
        fragmentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(this);
    }

    /**
     * build() always returns a BoundOtherVuBottomSheet carrying the builder's argument bundle, so
     * onCreate finds the id that setUserId stored.
     */
    public static class OtherVuBottomSheetBuilder extends org.androidannotations.api.builder.FragmentBuilder<OtherVuBottomSheetBuilder, OtherVuBottomSheet> { public OtherVuBottomSheet build() {final BoundOtherVuBottomSheet fragment = new BoundOtherVuBottomSheet(); fragment.setArguments(args); return fragment;}
        public OtherVuBottomSheetBuilder setUserId(final String userId) {args.putString("userId", userId); return this;}
    }
}
