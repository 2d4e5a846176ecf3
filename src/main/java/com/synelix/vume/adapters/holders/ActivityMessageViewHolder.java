/*
 * Shows one activity-feed entry in a chat list. bind fills in the author, a message sentence with
 * the subject highlighted, a date and an avatar, plus either a thumbnail or a marker button chosen
 * from the message's follow and media flags. Each clickable view is tagged with the bound message,
 * and onClick reads that tag to open the author's profile or to open the message. openMessage
 * shows a progress dialog and hands this holder to the message's openScreen. onScreenClosed later
 * dismisses that dialog and asks the adapter to redraw this row.
 */
package com.synelix.vume.adapters.holders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synelix.vume.R;
import com.synelix.vume.adapters.ChatMessageAdapter;
import com.synelix.vume.binding.MessageBindable;
import com.synelix.vume.listeners.EmptyToken;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;
import com.synelix.vume.models.pubnub.PubNubMessageUtil;
import com.synelix.vume.models.pubnub.PubNubProfile;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.KeyboardUtils;
import com.synelix.vume.utils.glide.VumeGlideModule;
import com.synelix.vume.views.ProgressHelper;
import com.synelix.vume.views.avatar.AvatarView;

import logging.core.Logger;

import java.lang.ref.WeakReference;

public class ActivityMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MessageBindable {
    /**
     * Held weakly so the holder does not keep the adapter alive; onScreenClosed skips the redraw
     * once the adapter is gone.
     */
    private final WeakReference<EmptyToken> adapterRef;
    private AvatarView avatarView;
    private TextView authorText, messageText, infoText;
    private ImageView thumbnailView;
    private View activityContainer, avatarClickView;

    private View markerButton, markerButtonImage;
    private TextView markerButtonText;

    private ProgressHelper progressHelper;

    private ActivityMessageViewHolder(View itemView, EmptyToken adapter) {
        super(itemView);
        activityContainer = itemView.findViewById(R.id.layout_activity_container);

        avatarView = itemView.findViewById(R.id.layout_message_author_avatar);
        avatarClickView = itemView.findViewById(R.id.v_avatar_click);
        authorText = itemView.findViewById(R.id.text_message_author);
        messageText = itemView.findViewById(R.id.dialog_message);
        infoText = itemView.findViewById(R.id.text_message_info);
        thumbnailView = itemView.findViewById(R.id.iv_media_thumbnail);

        markerButton = itemView.findViewById(R.id.marker_button);
        markerButtonImage = itemView.findViewById(R.id.marker_button_image);
        markerButtonText = itemView.findViewById(R.id.marker_button_text);

        // All four views share onClick, which tells them apart by id and casts each view's tag,
        // set in bind, to the message.
        activityContainer.setOnClickListener(this);
        avatarClickView.setOnClickListener(this);
        authorText.setOnClickListener(this);
        markerButton.setOnClickListener(this);

        adapterRef = new WeakReference<>(adapter);
    }

    public static ActivityMessageViewHolder create(LayoutInflater inflater, ViewGroup parent, EmptyToken adapter) {
        View view = inflater.inflate(R.layout.list_item_activity, parent, false);
        return new ActivityMessageViewHolder(view, adapter);
    }

    /**
     * Undoes openMessage: it dismisses the progress if one was created, then redraws this row at
     * the holder's current adapter position.
     */
    public void onScreenClosed() {
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        EmptyToken myAdapter = adapterRef.get();
        if (myAdapter != null) {
            int position = getAdapterPosition();
            ((ChatMessageAdapter) myAdapter).notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_activity_container:
                PubNubActivityMessage activityMessage = (PubNubActivityMessage) v.getTag();

                // Follow messages are handled by the marker button only
                Boolean isFollow = PubNubMessageUtil.isFollow(activityMessage);
                if (isFollow != null) {
                    break;
                }

                openMessage(v, activityMessage);
                break;
            case R.id.text_message_author:
            case R.id.v_avatar_click:
                activityMessage = (PubNubActivityMessage) v.getTag();
                KeyboardUtils.openUserProfile(v.getContext(), activityMessage.getProfile().getDecodedUserId());
                break;
            case R.id.marker_button:
                openMessage(v, (PubNubActivityMessage) v.getTag());
                break;
        }
    }

    public void bind(PubNubActivityMessage message) {
        PubNubProfile profile = message.getProfile();

        authorText.setText(profile.getUsername());

        String commentText = message.getMessageText();
        String subtitleText = message.getMessageSuffix();
        String subjectText = message.getSubjectTitle();
        // Comment, subject and suffix are joined by single spaces, so the span offsets below can
        // be derived from the part lengths.
        SpannableString text = new SpannableString(new StringBuilder().append(commentText).append(" ").append(subjectText)
                .append(" ").append(subtitleText).toString());
        // For comment "liked" (5), subject "Clip" (4) and suffix "today" (5), the text has 16
        // characters and the span covers indices 6 to 10, which is "Clip" plus its trailing space;
        // colour and bold share that range.
        text.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.colorPrimary)), commentText.length() + 1, text.length() - subtitleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), commentText.length() + 1, text.length() - subtitleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageText.setText(text);

        infoText.setText(KeyboardUtils.formatDate(message.getRealDate() * 1000));

        // A profile that loadAvatar rejects with IllegalArgumentException gets the generic user
        // icon and a log entry, and the bind carries on.
        try {
            avatarView.loadAvatar(profile.getDecodedUserId(), profile.getAvatarName());
        } catch (IllegalArgumentException ex) {
            avatarView.setImageResource(R.drawable.ic_user_large);
            Logger.logError(ex);
        }

        //Bind thumbnail media content image
        Boolean isFollow = PubNubMessageUtil.isFollow(message);

        // A non-null flag marks a follow entry: the thumbnail is hidden but keeps its space, and
        // the marker button shows the follow hint and icon, or the unfollow pair when the flag is
        // true.
        if (isFollow != null) {
            thumbnailView.setVisibility(View.INVISIBLE);
            markerButton.setVisibility(View.VISIBLE);
            markerButtonImage.setVisibility(View.VISIBLE);
            int textId = R.string.follow_button_hint;
            int imageId = R.drawable.ic_follow_enabled;
            if (isFollow) {
                textId = R.string.unfollow_button_hint;
                imageId = R.drawable.ic_unfollow_enabled;
            }
            markerButtonText.setText(textId);
            markerButtonImage.setBackgroundResource(imageId);
            markerButton.setTag(message);
        } else {
            // Because rows are recycled, each branch resets the visibility of the thumbnail and
            // the marker button; a null media flag takes the thumbnail path just like true.
            Boolean isItemMessage = PubNubMessageUtil.isMediaContent(message);
            if (isItemMessage == null || isItemMessage) {
                thumbnailView.setVisibility(View.VISIBLE);
                markerButton.setVisibility(View.GONE);

                String thumbnailUrl = PubNubMessageUtil.getThumbnailUrl(message);

                // A remote URL is cropped to fill; failing that, a nonzero drawable id is centred
                // inside, and with neither the thumbnail is removed from the layout.
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    thumbnailView.setBackgroundColor(PubNubMessageUtil.getBackgroundColor(message));
                    thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Context context = thumbnailView.getContext();
                    // The Glide load is skipped when isContextAlive returns false for the
                    // thumbnail's context.
                    if (VumeGlideModule.isContextAlive(context)) {
                        AppUtils.getGlideRequests(context)
                                .load(thumbnailUrl).into(thumbnailView);
                    }
                } else {
                    int resource = PubNubMessageUtil.getThumbnailId(message);
                    if (resource != 0) {
                        thumbnailView.setBackgroundColor(PubNubMessageUtil.getBackgroundColor(message));
                        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        thumbnailView.setImageResource(resource);
                    } else {
                        thumbnailView.setVisibility(View.GONE);
                    }
                }
            } else {
                // A false media flag turns the marker button into a text-only notice built from
                // the media type; openMessage ignores such entries.
                thumbnailView.setVisibility(View.INVISIBLE);
                markerButton.setVisibility(View.VISIBLE);
                markerButtonImage.setVisibility(View.GONE);
                markerButtonText.setText(String.format(AppUtils.getString(R.string.media_is_not_available), message.getMediaType()));
            }
        }

        // Tags are set on every bind because onClick casts them back to PubNubActivityMessage.
        activityContainer.setTag(message);
        avatarClickView.setTag(message);
        authorText.setTag(message);

        markerButton.setTag(message);

    }

    private void openMessage(View view, PubNubActivityMessage message) {

        Boolean isItem = PubNubMessageUtil.isMediaContent(message);
        // Only an explicit false stops here; null is treated like true, as in bind.
        if (isItem != null && !isItem) {
            return;
        }

        // The progress dialog is created on first use and then reused, and it stays up until
        // onScreenClosed dismisses it.
        if (progressHelper == null) {
            progressHelper = new ProgressHelper(view.getContext());
        }

        progressHelper.showProgress();

        message.openScreen(this);
    }
}
