/*
 * Options dialog for one Media item, offering favorite, report and cancel actions. It is built
 * through WatchMoreOptionsBuilder, which stores the media under the "media" argument. onCreate
 * restores that media, and onCreateView inflates the layout when the superclass gives no view.
 * onViewCreated fires the binder, which calls onViewChanged to find the buttons through
 * internalFindViewById and attach their listeners. The favorite label and color follow
 * media.isAddedToFavorite(), and the report action leads to a block confirmation handled by
 * MediaOptionsDialog.blockUser.
 */
package com.synelix.vume.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synelix.vume.R;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.dialogs.DialogHelper;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The type Watch more options dialog.
 */
public final class WatchMoreOptionsDialog extends MediaOptionsDialog implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this dialog; onCreate registers the dialog as its listener, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    private View rootView;

    public static WatchMoreOptionsBuilder builder() {
        return new WatchMoreOptionsBuilder();
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups at those times find
        // nothing.
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier points at this dialog's binder only while onCreate runs and is then
        // restored, so the listener registration lands on this binder alone.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(binder);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle arguments = getArguments();
        if (null != arguments) {
            if (arguments.containsKey("media")) {
                // Media is restored before super.onCreate; onViewChanged later reads it, so the
                // dialog must be built with media set.
                media = arguments.getParcelable("media");
            }
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_watch_more_options, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, which drops the action listener, so internalFindViewById and
        // favoriteButton no longer refer to the destroyed view.
        rootView = null;
        favoriteButton = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binder.notifyViewChanged(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewChanged(HasViews finder) {
        // A missing report or cancel button only skips attaching its listener.
        favoriteButton = finder.internalFindViewById(R.id.btn_add_to_favorite);
        View reportButton = finder.internalFindViewById(R.id.btn_report);
        View cancelButton = finder.internalFindViewById(R.id.btn_cancel);

        if (null != favoriteButton) {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFavoriteClicked();
                }
            });
        }

        if (null != reportButton) {
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WatchMoreOptionsDialog dialog = WatchMoreOptionsDialog.this;
                    final Activity activity = dialog.getActivity();
                    if (null != activity) {
                        // This dialog is dismissed first and the confirmation uses the captured
                        // activity. Its positive button calls blockUser, which, unless the
                        // activity is finishing, enqueues the block, dismisses and finishes the
                        // activity; the negative button only dismisses.
                        dialog.dismiss();
                        DialogHelper.showTwoButtonDialog(activity, dialog.getString(R.string.app_name),
                                dialog.getString(R.string.block_user),
                                dialog.getString(R.string.button_block),
                                dialog.getString(R.string.button_cancel),
                                (dialog1, which) -> dialog.blockUser(activity, dialog1, which),
                                MediaOptionsDialog::dismissDialog);
                    }
                }
            });
        }

        if (null != cancelButton) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }

        boolean isAddedToFavorite = media.isAddedToFavorite();
        int resId = R.string.favorite_dialog_add_to_save_list;
        int color = AppUtils.getColor(R.color.watch_favorite_text_color);
        // Example: media already in favorites shows the remove text in the remove color; otherwise
        // it shows the add text in the favorite color.
        if (isAddedToFavorite) {
            resId = R.string.favorite_dialog_remove_from_save_list;
            color = AppUtils.getColor(R.color.watch_remove_text_color);
        }
        favoriteButton.setText(resId);
        favoriteButton.setTextColor(color);
    }

    public static class WatchMoreOptionsBuilder extends FragmentBuilder<WatchMoreOptionsBuilder, MediaOptionsDialog> {
        @NonNull
        @Override
        public MediaOptionsDialog build() {
            // Arguments collected by setMedia are attached before returning, for onCreate to read.
            WatchMoreOptionsDialog dialog = new WatchMoreOptionsDialog();
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Sets media.
         *
         * @param media
         *         the media
         *
         * @return the media
         */
        public WatchMoreOptionsBuilder setMedia(Media media) {
            args.putParcelable("media", media);
            return this;
        }
    }
}
