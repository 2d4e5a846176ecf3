/*
 * An immutable holder created only through create, which draws a fresh UUID from CommonUtils as
 * the key, so two descriptions with identical texts still get different keys.
 */
package com.synelix.vume.chat4;

import com.synelix.vume.utils.CommonUtils;

/**
 * Title and description for a media item about to be saved, with the new media id (key) it will
 * be saved under.
 */
public class ShareDescription {

    /**
     * Fixed at creation, with no setter, so the media id stays the same for the object's lifetime.
     */
    private final String key;
    private final String hint;
    private final String text;
    private final boolean photo;

    private ShareDescription(String key, String hint, String text, boolean photo) {
        this.key = key;
        this.hint = hint;
        this.text = text;
        this.photo = photo;
    }

    public static ShareDescription create(String hint, String text, boolean photo) {
        return new ShareDescription(CommonUtils.generateUuid(), hint, text, photo);
    }

    public String getKey() {
        return key;
    }

    public String getHint() {
        return hint;
    }

    public String getText() {
        return text;
    }
}
