/*
 * Static helpers that order media by getComparatorDate, newest first, and build and order per-user
 * sections. buildSections sorts each list in place, so the lists in the caller's map are
 * reordered.
 */
package com.synelix.vume.chat.sort;

import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.MediaSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Orders timeline media newest first (by Media.getComparatorDate) and groups it into sections.
 */
public class MediaSorter {

    /**
     * The arguments to Long.compare are swapped to get descending order; Collections.sort is
     * stable, so media with equal dates keep their relative order.
     */
    private static final Comparator<Media> NEWEST_FIRST =
            (first, second) -> Long.compare(second.getComparatorDate(), first.getComparatorDate());

    public static void sortMedia(List<Media> medias) {
        Collections.sort(medias, NEWEST_FIRST);
    }

    /** One section per user, each sorted newest first. */
    public static List<MediaSection> buildSections(Map<String, List<Media>> mediasByUserId) {
        List<MediaSection> sections = new ArrayList<>();
        // Sections follow the map's iteration order; sortSections orders them afterwards.
        for (List<Media> medias : mediasByUserId.values()) {
            sortMedia(medias);
            sections.add(new MediaSection(medias));
        }
        return sections;
    }

    /** Sections whose newest media is newer come first; empty sections go last. */
    public static void sortSections(List<MediaSection> sections) {
        Collections.sort(sections, (first, second) -> Long.compare(newest(second), newest(first)));
    }

    private static long newest(MediaSection section) {
        // An empty section keeps Long.MIN_VALUE, which sorts after any real date.
        long newest = Long.MIN_VALUE;
        for (Media media : section.getMedias()) {
            newest = Math.max(newest, media.getComparatorDate());
        }
        return newest;
    }
}
