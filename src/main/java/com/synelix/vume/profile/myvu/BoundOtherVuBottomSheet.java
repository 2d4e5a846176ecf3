package com.synelix.vume.profile.myvu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclass that reads userId from the arguments bundle and keeps the inflated view for lookups by
 * id.
 */
public final class BoundOtherVuBottomSheet extends OtherVuBottomSheet implements i.a.a.e.a_2 {
    private final i.a.a.e.c_2 injector = new i.a.a.e.c_2();
    private View fragmentView;

    public static OtherVuBottomSheetBuilder newBuilder() {return new OtherVuBottomSheetBuilder();}

    @Override
    public <T extends View> T a(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (fragmentView == null) return null;
        return fragmentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous binder is saved and put back after super.onCreate, so work done during
        // creation uses this fragment's injector.
        i.a.a.e.c_2 previousBinder = i.a.a.e.c_2.a(injector);
        Bundle arguments = getArguments();
        // userId must be filled before super.onCreate, because later setup reads it; without a
        // "userId" argument it stays null.
        if (arguments != null && arguments.containsKey("userId")) this.userId = arguments.getString(
            "userId");
        super.onCreate(savedInstanceState);
        i.a.a.e.c_2.a(previousBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view here stops lookups from reaching a destroyed hierarchy.
        fragmentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.a(this);
    }

    /**
     * Always builds the bound subclass, so arguments set here are read in onCreate.
     */
    public static class OtherVuBottomSheetBuilder extends i.a.a.c.c_2<OtherVuBottomSheetBuilder, OtherVuBottomSheet> { public OtherVuBottomSheet a() {final BoundOtherVuBottomSheet fragment = new BoundOtherVuBottomSheet(); fragment.setArguments(a); return fragment;}
        public OtherVuBottomSheetBuilder setUserId(final String userId) {a.putString("userId", userId); return this;}
    }
}
