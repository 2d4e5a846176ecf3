/*
 * Fills a media card in a chat with the owner's avatar and name, the title, view count, date,
 * privacy, live and type markers, duration and thumbnail. onMediaUpdated stores the media in the
 * inherited media field, makes the whole card clickable and registers the inherited receiver.
 * onDismiss undoes both, so the two calls must be paired. A tap opens the stored media with this
 * holder's dialog id, and for a public user the stats, date, privacy and type views are hidden
 * after everything else is set.
 */
package com.synelix.vume.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.holders.BaseMediaViewHolder;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.glide.VumeGlideModule;
import com.synelix.vume.views.avatar.AvatarView;

public class MediaCardViewHolder extends BaseMediaViewHolder
        implements View.OnClickListener
{

    private AvatarView avatar;
    private TextView userName;
    private TextView proButton;
    private ImageView thumbnail;
    private TextView mediaTitle;
    private TextView liveBox;
    private TextView viewCountLabel;
    private TextView dateLabel;
    private TextView durationLabel;
    private ImageView mediaTypeIcon;
    private ImageView privacyIcon;

    /**
     * Passed unchanged to KeyboardUtils.openMedia when the card is tapped.
     */
    private String dialogId;

    public MediaCardViewHolder(CardView container, String dialogId) {
        super(container);

        avatar = container.findViewById(R.id.user_profile_picture);
        userName = container.findViewById(R.id.user_name);
        proButton = container.findViewById(R.id.pro_button);
        thumbnail = container.findViewById(R.id.thumbnail);
        mediaTitle = container.findViewById(R.id.media_title);
        liveBox = container.findViewById(R.id.live_box);
        viewCountLabel = container.findViewById(R.id.view_count_label);
        dateLabel = container.findViewById(R.id.date_label);
        durationLabel = container.findViewById(R.id.duration_label);
        mediaTypeIcon= container.findViewById(R.id.media_type);
        privacyIcon = container.findViewById(R.id.privacy_type);

        this.dialogId = dialogId;
    }

    @Override
    public void onMediaUpdated(Media mediaObject, boolean publicUser) {
        // Must be assigned first, because the avatar, live check, thumbnail, duration and click
        // handler all read the field rather than the parameter.
        media = mediaObject;
        itemView.setOnClickListener(this);

        avatar.loadAvatar(this.media.getIdentityId(), this.media.getAvatarName());

        userName.setText(this.media.getUsername());
        mediaTitle.setText(mediaObject.getTitle());
        viewCountLabel.setText(mediaObject.getViewsCountString());

        long dateCreated = mediaObject.getDateCreatedMilliseconds();
        String dateString =  KeyboardUtils.formatDate(dateCreated);
        dateLabel.setText(dateString);

        // True gives the only-me icon, false the public one.
        boolean onlyMeOrPrivate = mediaObject.isOnlyMeOrPrivate();

        privacyIcon.setImageResource(onlyMeOrPrivate
                             ? R.drawable.ic_privacy_only_me
                             : R.drawable.ic_privacy_public);

        boolean isLive = this.media.isLive();
        // Media type 1 shows the type icon; every other non-live type is a Video with a duration
        boolean showTypeIcon = mediaObject.getMediaType() == 1;

        // Example: a live item shows the live box and hides the date and duration; a non-live
        // type-1 item shows the type icon and date with no duration; any other non-live item shows
        // the date and duration.
        liveBox.setVisibility(isLive ? View.VISIBLE : View.GONE);
        dateLabel.setVisibility(isLive ? View.GONE : View.VISIBLE);
        mediaTypeIcon.setVisibility(showTypeIcon ? View.VISIBLE : View.GONE);

        Context context = thumbnail.getContext();
        // Skipped when the context is no longer alive, which leaves the previous image in place.
        if (VumeGlideModule.isContextAlive(context)) {
            // Loads the small thumbnail with a 0.1-scale preview while it arrives, and falls back
            // to the full thumbnail URL if the small one fails.
            AppUtils.getGlideRequests(context)
                    .load(media.getSmallThumbnailUrl())
                    .thumbnail(0.1f)
                    .error(AppUtils.getGlideRequests(context)
                                                     .load(media.getThumbnailUrl())
                                                     )
                    .into(thumbnail);
        }

        if (!isLive && !showTypeIcon) {
            // Relies on the media being a Video in this branch.
            durationLabel.setText(((Video)media).getDurationForDisplay());
            durationLabel.setVisibility(View.VISIBLE);
        } else {
            durationLabel.setVisibility(View.GONE);
        }

        proButton.setVisibility(View.GONE);

        registerReceiver();

        // Runs after the visibility rules above, so for a public user these views end up hidden
        // whatever those rules chose.
        if (publicUser) {
            if (viewCountLabel != null) {
                viewCountLabel.setVisibility(View.GONE);
            }
            if (dateLabel != null) {
                dateLabel.setVisibility(View.GONE);
            }
            if (privacyIcon != null) {
                privacyIcon.setVisibility(View.GONE);
            }
            if (mediaTypeIcon != null) {
                mediaTypeIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.openMedia(v.getContext(), media, dialogId, false);
    }

    @Override
    public void onDismiss() {
        // Clearing the click listener stops a dismissed card from opening its last media.
        itemView.setOnClickListener(null);
        unregisterReceiver();
    }

}
