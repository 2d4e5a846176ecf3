/*
 * Binds the attachments media layout to MessageAttachmentsMediaFragment. onCreate makes this
 * fragment's OnViewChangedNotifier current while the base class is created. onCreateView keeps any
 * view the base class returns and otherwise inflates the layout. onViewCreated then fires the
 * notifier, and onViewChanged looks up the stateful container and recycler view and calls
 * setupGrid. Builder produces this subclass carrying the collected arguments.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.views.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageAttachmentsVuMediaFragment extends MessageAttachmentsMediaFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public static MessageAttachmentsVuMediaFragment.Builder builder() {
        return new MessageAttachmentsVuMediaFragment.Builder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // register this fragment for view binding while the base class is created
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("mBundle")) {
            arguments.getBundle("mBundle");
        }
        // Base creation runs with this fragment's notifier current; the previous one is restored
        // afterwards so other fragments are unaffected.
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        contentView = super.onCreateView(inflater, group, bundle);
        // A view returned by the base class takes precedence; the layout is inflated only when the
        // base returns null.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_attachments_vume_media, group, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // The base fields are cleared with the view, so callbacks arriving later find null instead
        // of a stale view. MediaLoadCallback checks statefulLayout for this.
        statefulLayout = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        statefulLayout = hasViews.internalFindViewById(R.id.message_attachment_vume_media_root);
        recyclerView = hasViews.internalFindViewById(R.id.message_attachment_vume_media_recycler_view);
        // setupGrid needs both fields set first, because it configures recyclerView and may call
        // statefulLayout.showLoading.
        setupGrid();
    }

    public static class Builder extends FragmentBuilder<MessageAttachmentsVuMediaFragment.Builder, MessageAttachmentsMediaFragment> {
        @Override
        public MessageAttachmentsMediaFragment build() {
            MessageAttachmentsVuMediaFragment fragment = new MessageAttachmentsVuMediaFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
