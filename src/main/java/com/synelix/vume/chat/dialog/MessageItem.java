/*
 * Wraps a QBChatMessage for the conversation list. It keeps a text that is written back into the
 * message body, plus the media links parsed from that text. setText is the only place either is
 * updated, so the two stay in step. isIncoming compares the sender with the signed-in id from
 * SessionManager, and getTimestamp serves day grouping through TimestampProvider.
 */
package com.synelix.vume.chat.dialog;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.synelix.vume.callbacks.TimestampProvider;
import com.synelix.vume.prefs.SessionManager;
import com.quickblox.chat.model.QBChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One chat message in a conversation list: its text, the media its share links point at, and
 * whether it is highlighted for the action mode. Items are equal when their message ids are.
 */
public class MessageItem implements TimestampProvider {

    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    private final QBChatMessage message;
    private final boolean showSenderInfo;
    private String text;
    private List<MediaLoader> links;
    private boolean highlighted;

    public MessageItem(@NonNull QBChatMessage message, boolean showSenderInfo) {
        this.message = message;
        this.showSenderInfo = showSenderInfo;
        // Runs in the constructor so the links exist from the start; a null body becomes "".
        setText(message.getBody());
    }

    public QBChatMessage getMessage() {
        return message;
    }

    @NonNull
    public String getText() {
        return text;
    }

    /** Replaces the shown text (after an edit) and the media links read from it. */
    public void setText(String text) {
        this.text = text != null ? text : "";
        message.setBody(this.text);
        // New loaders replace the old ones, so media already loaded for earlier links is dropped
        // on every edit.
        links = parseLinks(this.text);
    }

    /** One loader per share link of the form .../photo/{id} or .../video/{id} in the text. */
    public List<MediaLoader> getLinks() {
        return links;
    }

    public boolean isIncoming() {
        // A message with no sender id counts as outgoing.
        return message.getSenderId() != null
                && !TextUtils.equals(String.valueOf(message.getSenderId()), SessionManager.getInstance().getQbId());
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public long getTimestamp() {
        return message.getDateSent();
    }

    private static List<MediaLoader> parseLinks(String text) {
        List<MediaLoader> loaders = new ArrayList<>();
        Matcher matcher = LINK.matcher(text);
        while (matcher.find()) {
            // Only the first two path segments count, and the host is ignored. A path of
            // /video/abc gives a video loader for abc, while a one-segment path such as /abc is
            // skipped.
            List<String> segments = Uri.parse(matcher.group()).getPathSegments();
            if (segments.size() < 2) {
                continue;
            }
            // Media type codes: 0 video, 1 photo
            if ("video".equals(segments.get(0))) {
                loaders.add(new MediaLoader(segments.get(1), 0));
            } else if ("photo".equals(segments.get(0))) {
                loaders.add(new MediaLoader(segments.get(1), 1));
            }
        }
        return loaders;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageItem)) return false;
        // Equality by id only, so an edited message equals its earlier item, and two items with
        // null ids are equal.
        return TextUtils.equals(message.getId(), ((MessageItem) o).message.getId());
    }

    @Override
    public int hashCode() {
        return message.getId() != null ? message.getId().hashCode() : 0;
    }
}
