/*
 * Binds a language list screen onto BaseListFragment through the AndroidAnnotations view notifier.
 * onCreate installs this fragment's notifier around super.onCreate and registers the fragment with
 * it. After the view is created, notifyViewChanged calls onViewChanged, which finds the list and
 * toolbar in rootView, attaches a LanguageAdapter and sets up the action bar. The nested builder
 * creates the fragment with the builder's arguments.
 */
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LanguagesFragment extends BaseListFragment
        implements HasViews, OnViewChangedListener
{
    private View rootView;

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id)
    {
        // Lookups return null before onCreateView and after onDestroyView, because rootView is
        // null then.
        return (rootView == null ? null : (T) rootView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle state)
    {
        // The previous global notifier is kept so it can be put back once super.onCreate returns;
        // the registration in between goes to this fragment's own injector.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("mBundle"))
        {
            Bundle bundle = arguments.getBundle("mBundle");
        }
        super.onCreate(state);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        // A view from the superclass is used if it gives one; only otherwise is fragment_languages
        // inflated.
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
        // Clearing these drops references to the destroyed view hierarchy; the next onViewCreated
        // binds them again.
        rootView = null;
        this.recyclerView = null;
        this.toolbar = null;
    }

    @Override
    public void onViewCreated(View view, Bundle state)
    {
        super.onViewCreated(view, state);
        // Binding runs after the view exists, so the finder lookups in onViewChanged() resolve against
        // rootView.
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        // The recyclerView and toolbar fields are inherited and are reassigned on each view
        // creation.
        this.recyclerView = finder.internalFindViewById(R.id.list);
        this.toolbar = finder.internalFindViewById(R.id.toolbar);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.recyclerView.setAdapter(new LanguageAdapter());
        ToolbarUtils.setupActionBar(this.getActivity(), this.toolbar);
    }

    /**
     * Entry point for creating the fragment with arguments.
     */
    public static LanguagesFragmentBuilder newBuilder()
    {
        return new LanguagesFragmentBuilder();
    }

    public static class LanguagesFragmentBuilder
            extends org.androidannotations.api.builder.FragmentBuilder<LanguagesFragmentBuilder, BaseListFragment>
    {
        /**
         * Instantiate a new {@link LanguagesFragment}.
         */
        public BaseListFragment build()
        {
            // The arguments collected by the builder become the new fragment's arguments.
            LanguagesFragment delegate$ = new LanguagesFragment();
            delegate$.setArguments(args);
            return delegate$;
        }

    }

}
