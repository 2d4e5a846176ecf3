package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.LanguageAdapter;
import com.synelix.vume.utils.actionbar.ToolbarUtils;

import i.a.a.e.a_2;
import i.a.a.e.b_2;
import i.a.a.e.c_2;

/**
 * List screen of languages. Views are bound through the injector after the root view exists, and
 * cleared again when the view is destroyed.
 */
public final class LanguagesFragment extends BaseListFragment
        implements a_2, b_2
{
    private View rootView;

    private final c_2 injector = new c_2();

    @Override
    public <T extends View> T a(int id)
    {
        // Looks up views in the current root view and returns null once the view has been
        // destroyed. The cast is unchecked, so the caller's target type must match the view.
        return (rootView == null ? null : (T) rootView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle state)
    {
        // The previous injector is saved before this one is installed and put back after
        // super.onCreate, so the swap stays limited to this creation call.
        c_2 previousInjector = c_2.a(injector);
        c_2.a((b_2) this);
        Bundle arguments = getArguments();
        // The nested "mBundle" argument is read but not used any further.
        if (arguments != null && arguments.containsKey("mBundle"))
        {
            Bundle bundle = arguments.getBundle("mBundle");
        }
        super.onCreate(state);
        c_2.a(previousInjector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        // The root view from the superclass is preferred. The fragment's own layout is inflated
        // only when the superclass supplies none.
        rootView = super.onCreateView(inflater, container, state);
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_languages, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the old view hierarchy while it
        // sits on the back stack.
        rootView = null;
        this.recyclerView = null;
        this.toolbar = null;
    }

    @Override
    public void onViewCreated(View view, Bundle state)
    {
        super.onViewCreated(view, state);
        // Binding runs after the view exists, so the finder lookups in a(a_2) resolve against
        // rootView.
        injector.a((a_2) this);
    }

    @Override
    public void a(a_2 finder)
    {
        // Requires a layout with views R.id.list and R.id.toolbar; without them the next lines
        // fail with a NullPointerException.
        this.recyclerView = (RecyclerView) finder.a(R.id.list);
        this.toolbar = (Toolbar) finder.a(R.id.toolbar);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.recyclerView.setAdapter(new LanguageAdapter());
        ToolbarUtils.setupToolbar(this.getActivity(), this.toolbar);
    }

    public static LanguagesFragmentBuilder newBuilder()
    {
        return new LanguagesFragmentBuilder();
    }

    public static class LanguagesFragmentBuilder
            extends i.a.a.c.c_2<LanguagesFragmentBuilder, BaseListFragment>
    {
        /**
         * Instantiate a new {@link LanguagesFragment}.
         */
        public BaseListFragment a()
        {
            // Arguments collected by the builder become the fragment's arguments.
            LanguagesFragment delegate$ = new LanguagesFragment();
            delegate$.setArguments(a);
            return delegate$;
        }

    }

}
