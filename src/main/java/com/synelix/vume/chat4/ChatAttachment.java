/*
 * A plain mutable holder with no logic: every field is null or zero until its setter runs, and
 * nothing checks what the setters store.
 */
package com.synelix.vume.chat4;

import com.synelix.vume.network.ddb.models.Location;

/**
 * A favorite record in transit between the favorites query and its removal: title holds the
 * identity id, subtitle the media id, caption the date it was added, footer the media's creation
 * date, and count the media type (0 video, 1 photo).
 */
public class ChatAttachment {

    private String title;
    private String subtitle;
    private String caption;
    private String footer;
    private Location location;
    /**
     * A record whose count was never set reads as 0, the same value as the video code.
     */
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
