/*
 * Carries one timeline page of media sections with live media ids, a has-more flag and a session
 * id, or else an error. The two constructors fill separate fields. An error response therefore
 * returns null sections, ids and session, and false for hasMore. isSuccess checks only whether an
 * error was stored. setMediaSections lets a caller replace the sections after construction.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.models.media.MediaSection;

import java.util.ArrayList;
import java.util.List;

public class UserVuTimelineResponse {

    private Throwable mError;
    private List<MediaSection> mMediaSections;
    private ArrayList<String> mLiveMediaIds;
    private boolean hasMore;
    private String mSessionId;

    public UserVuTimelineResponse(List<MediaSection> medias, ArrayList<String> liveMediaIds, boolean hasMore, String sessionId) {
        mMediaSections = medias;
        mLiveMediaIds = liveMediaIds;
        this.hasMore = hasMore;
        mSessionId = sessionId;
    }

    public UserVuTimelineResponse(Throwable e) {
        mError = e;
    }

    public Throwable getError() {
        return mError;
    }

    public ArrayList<String> getLiveMediaIds() {
        return mLiveMediaIds;
    }

    public List<MediaSection> getMediaSections() {
        return mMediaSections;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public void setMediaSections(List<MediaSection> mediaSections) {
        mMediaSections = mediaSections;
    }
}
