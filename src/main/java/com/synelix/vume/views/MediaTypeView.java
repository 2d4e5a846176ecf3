/*
 * Horizontal strip of media details: privacy icon, view count, live badge or creation date,
 * media-type icon and, for recorded videos, duration. bindMedia sets every child's content and
 * visibility from one Media object.
 */
package com.synelix.vume.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.synelix.vume.R;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.utils.KeyboardUtils;

public class MediaTypeView extends LinearLayout {

    private TextView durationLabel;
    private ImageView mediaTypeIcon;
    private ImageView privacyIcon;
    private TextView dateLabel;
    private TextView viewCountLabel;
    private TextView liveBox;

    public MediaTypeView(Context context) {
        super(context);
        initViews();
    }

    public MediaTypeView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews();
    }

    public MediaTypeView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MediaTypeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {

        setOrientation(HORIZONTAL);

        inflate(getContext(), R.layout.merge_media_types_view, this);
        durationLabel = findViewById(R.id.duration_label);
        mediaTypeIcon = findViewById(R.id.media_type);
        liveBox = findViewById(R.id.live_box);
        privacyIcon = findViewById(R.id.privacy_type);
        dateLabel = findViewById(R.id.date_label);
        viewCountLabel = findViewById(R.id.view_count_label);

    }


    public void bindMedia(@NonNull Media media) {
        // Type 0 is treated as video, and such media must then be a Video instance, since it is
        // cast for the duration. Example: a live video shows the live box and hides the date, type
        // icon and duration; a non-live video shows date and duration but no type icon.
        boolean isVideo = media.getMediaType() == 0;
        boolean isLive = media.isLive();

        // Local media gets the cloud icon whatever its privacy. Otherwise only-me or private media
        // gets the only-me icon and the rest get the public icon.
        int privacyIconRes = media.isLocal() ? R.drawable.ic_cloud : media.isOnlyMeOrPrivate() ? R.drawable.ic_privacy_only_me : R.drawable.ic_privacy_public;
        privacyIcon.setImageResource(privacyIconRes);

        viewCountLabel.setText(media.getViewsCountString());

        if (isLive) {
            liveBox.setVisibility(VISIBLE);
            dateLabel.setVisibility(GONE);
        } else {
            liveBox.setVisibility(GONE);
            dateLabel.setText(KeyboardUtils.formatDate(media.getDateCreatedMilliseconds()));
            dateLabel.setVisibility(VISIBLE);
        }

        // The type icon appears for every non-video item.
        mediaTypeIcon.setVisibility(isVideo ? GONE : VISIBLE);

        if (!isLive && isVideo) {
            durationLabel.setVisibility(VISIBLE);
            Video video = (Video) media;
            durationLabel.setText(video.getDurationForDisplay());
            durationLabel.setVisibility(VISIBLE);
        } else {
            durationLabel.setVisibility(GONE);
        }
    }
}
