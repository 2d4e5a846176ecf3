/*
 * Filled when the user picks attachments and destinations: splitLinks sorts the picked links into
 * three lists by scheme, and the sharing flow sets the remaining lists and fields. The entry is
 * stored as JSON and read back, so equality and hashing cover every field, position included.
 */
package com.synelix.vume.chat4;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One entry of the sharing queue (kept as JSON by SessionManager): media to post into chat
 * dialogs once it is uploaded.
 * textParts: device content URIs still to import; labels: ids of media waiting for their upload
 * to finish; urls: links to media already online, sent as they are; tags: ids of the dialogs to
 * post into; tagIds: QuickBlox ids of users to open a new dialog with.
 */
public class MessageLinks {

    /**
     * The lists start empty rather than null, so splitLinks and the getters work on a fresh entry;
     * the setters can still replace them with null.
     */
    private ArrayList<String> textParts = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<String> tagIds = new ArrayList<>();
    private String name;
    private String description;
    /** Privacy the imported media is saved with. */
    private int position;

    /**
     * Sorts picked attachments: device content (content:, file:) is imported, media of the
     * "local" scheme waits for its upload under its id (the last path segment), any other link is
     * sent as is.
     */
    public void splitLinks(List<String> links) {
        // Each link lands in exactly one list. A content: link goes to textParts, a local: link
        // whose path ends in 42 adds "42" to labels, and an https link goes to urls.
        for (String link : links) {
            Uri uri = Uri.parse(link);
            String scheme = uri.getScheme();
            // Scheme matching is case sensitive, and a link without a scheme has a null scheme, so
            // both cases go to urls.
            if ("content".equals(scheme) || "file".equals(scheme)) {
                textParts.add(link);
            } else if ("local".equals(scheme) && uri.getLastPathSegment() != null) {
                // Only the id is kept, not the whole link.
                labels.add(uri.getLastPathSegment());
            } else {
                urls.add(link);
            }
        }
    }

    /**
     * This and the other list getters return the live lists, so callers can add to them directly.
     */
    public ArrayList<String> getTextParts() {
        return textParts;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTagIds() {
        return tagIds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** By value: the queue is read back from JSON, so removing an entry must find its fresh copy. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageLinks)) return false;
        MessageLinks that = (MessageLinks) o;
        // Lists compare element by element in order, so the same links in a different order make a
        // different entry.
        return position == that.position && Objects.equals(textParts, that.textParts)
                && Objects.equals(labels, that.labels) && Objects.equals(urls, that.urls)
                && Objects.equals(tags, that.tags) && Objects.equals(tagIds, that.tagIds)
                && Objects.equals(name, that.name) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entries hash alike.
        return Objects.hash(textParts, labels, urls, tags, tagIds, name, description, position);
    }
}
