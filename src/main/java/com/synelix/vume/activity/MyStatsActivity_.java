/*
 * Extends SingleFragmentActivity to set up a toolbar action bar and the hosted fragment for a
 * stats screen. onCreate makes its own notifier the current one, registers itself and runs the
 * base onCreate. It then restores the earlier notifier and sets activity_my_stats. Setting the
 * layout makes the notifier call onViewChanged, which sets up the action bar and then calls
 * setupFragment. A nested builder creates and starts intents for this activity and takes no
 * extras.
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
import com.synelix.vume.utils.actionbar.ToolbarUtils;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class MyStatsActivity_
    extends SingleFragmentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during onCreate, and fires them after each setContentView
     * overload.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call is what leads to onViewChanged, so the toolbar and fragment are set up only
        // after the base onCreate.
        setContentView(R.layout.activity_my_stats);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    public static MyStatsActivity_ .MyStatsActivityBuilder intentBuilder(Context context) {
        return new MyStatsActivity_ .MyStatsActivityBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Sets the toolbar as the action bar, with the flag passed as true and the title from
        // label_stats. A layout without R.id.toolbar passes null.
        ToolbarUtils.setupActionBar(this, (Toolbar) finder.internalFindViewById(R.id.toolbar), true, getString(R.string.label_stats));
        // Runs after the action bar setup, because the fragment is attached only once the layout
        // exists.
        setupFragment();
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

    public static class MyStatsActivityBuilder
        extends ActivityIntentBuilder<MyStatsActivityBuilder>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public MyStatsActivityBuilder(Context context) {
            super(context, MyStatsActivity_.class);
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
