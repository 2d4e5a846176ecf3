/*
 * Extends SearchResultsActivity to bind its toolbar after a layout is set, and offers a builder
 * for launching it. onCreate makes injector the current notifier and registers this activity. It
 * then runs the base onCreate and restores the earlier notifier, without setting a layout itself.
 * Whenever a setContentView overload finishes, injector calls onViewChanged, which binds the
 * toolbar and calls setupToolbar. The builder adds no extras of its own.
 */
package com.synelix.vume.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.synelix.vume.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class SearchMediaActivity_
    extends SearchResultsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes injector the current notifier during the base onCreate, so a layout set there
        // leads to onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    /**
     * Returns a new builder each time; call start or startForResult on it to launch.
     */
    public static SearchMediaActivity_ .SearchMediaActivityBuilder intentBuilder(Context context) {
        return new SearchMediaActivity_ .SearchMediaActivityBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Binding happens on every setContentView call, so a later call finds and sets up the
        // toolbar again.
        toolbar = ((Toolbar) finder.internalFindViewById(R.id.toolbar));
        setupToolbar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static class SearchMediaActivityBuilder
        extends ActivityIntentBuilder<SearchMediaActivityBuilder>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public SearchMediaActivityBuilder(Context context) {
            super(context, SearchMediaActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter((context));
        }

    }

}
