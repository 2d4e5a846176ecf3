/*
 * Concrete participants fragment that binds arguments and views for the base class using the
 * AndroidAnnotations HasViews and OnViewChangedNotifier pattern. onCreate reads the "id" argument
 * into chatId before calling the base onCreate, which requires it. onCreateView inflates the
 * layout, and onViewCreated fires onViewChanged. onViewChanged looks up the views, wires the
 * search and close buttons, and finally calls setupRecyclerView. The nested builder stores the
 * chat id under the key that onCreate reads.
 */
package com.synelix.vume.attachments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatParticipantsFragment extends ChatParticipantsBaseFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Call setChatId and then build; the base class fails in onCreate without a chat id.
     */
    public static ChatParticipantsFragmentBuilder newBuilder() {
        return new ChatParticipantsFragmentBuilder();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while the base onCreate runs, so listener
        // registrations attach to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // the bundle argument is read but not kept
            if (arguments.containsKey("mBundle")) {
                arguments.getBundle("mBundle");
            }
            if (arguments.containsKey("id")) {
                // This must happen before super.onCreate, which throws when chatId is null.
                chatId = arguments.getString("id");
            }
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class returns no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_chat_participants_list, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Drops the references into the destroyed hierarchy. onViewChanged binds them again when a
        // new view is created.
        titleView = null;
        searchButton = null;
        closeSearchButton = null;
        filterEditText = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the registered listener, which is this fragment.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = hasViews.internalFindViewById(R.id.tv_fragment_chat_participants_title);
        this.searchButton = hasViews.internalFindViewById(R.id.iv_fragment_chat_participants_search);
        this.closeSearchButton = hasViews.internalFindViewById(R.id.iv_fragment_chat_participants_close);
        filterEditText = hasViews.internalFindViewById(R.id.et_fragment_chat_participants_filter);
        hasViews.internalFindViewById(R.id.search_content_container);
        recyclerView = hasViews.internalFindViewById(R.id.rv_fragment_chat_participants);
        View searchButton = this.searchButton;
        // The null checks let a layout without these buttons bind without listeners.
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatParticipantsFragment.this.showSearch();
                }
            });
        }
        View closeSearchButton = this.closeSearchButton;
        if (closeSearchButton != null) {
            closeSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatParticipantsFragment.this.hideSearch();
                }
            });
        }
        // Runs last, because it needs titleView and recyclerView already bound.
        setupRecyclerView();
    }

    @SuppressWarnings("WeakerAccess")
    public static class ChatParticipantsFragmentBuilder extends FragmentBuilder<ChatParticipantsFragmentBuilder,
            ChatParticipantsBaseFragment> {

        /**
         * Uses the "id" key that onCreate looks for.
         */
        public ChatParticipantsFragmentBuilder setChatId(String chatId) {
            args.putString("id", chatId);
            return this;
        }

        @Override
        public ChatParticipantsBaseFragment build() {
            ChatParticipantsBaseFragment fragment = new ChatParticipantsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
