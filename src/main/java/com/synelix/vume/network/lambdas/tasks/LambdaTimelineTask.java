/*
 * Loads one page of a user's timeline from a remote function and regroups the flat media list into
 * carousels (media sections), caching the result through LambdaCachedLoader. invokeLambdaFunction
 * builds the request, calls the function and hands the items to sortIntoCarousels. That method
 * splits the items by owner, collects the ids of live items and sorts everything with MediaSorter.
 * Any exception yields a response that wraps the error instead of propagating.
 */
package com.synelix.vume.network.lambdas.tasks;

import com.synelix.vume.chat.sort.MediaSorter;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.MediaSection;
import com.synelix.vume.network.ddb.binder.LambdaGsonBinder;
import com.synelix.vume.network.lambdas.factory.VuMeLambdaInvokerFactory;
import com.synelix.vume.network.lambdas.interfaces.timeline.LambdaTimelineInterface;
import com.synelix.vume.network.lambdas.requests.LambdaTimelineRequest;
import com.synelix.vume.network.lambdas.responses.LambdaMediaResponse;
import com.synelix.vume.network.lambdas.responses.UserVuTimelineResponse;
import com.synelix.vume.prefs.SessionManager;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LambdaTimelineTask extends LambdaCachedLoader<UserVuTimelineResponse> {
    private static final String TAG = LambdaTimelineTask.class.getName();

    private String mIdentityId;
    private String mCurrentUserIdentityId;
    private String mSessionId;
    private Integer mPage;
    private Integer mLimit;

    public LambdaTimelineTask(String identityId, String sessionId, Integer page, Integer limit) {
        mIdentityId = identityId;
        // The signed-in user's id is read once at construction and used only in the cache key, so
        // two accounts viewing the same timeline never share a cached page.
        mCurrentUserIdentityId = SessionManager.getInstance().getIdentityId();
        mSessionId = sessionId;
        mPage = page;
        mLimit = limit;
    }

    @Override
    public String getCacheKey() {
        // The page number is part of the key, though the request below carries only the identity,
        // session and limit.
        return formatCacheKey(getId(), mCurrentUserIdentityId, mIdentityId, mSessionId, mPage);
    }

    @Override
    public UserVuTimelineResponse invokeLambdaFunction() {
        try {
            LambdaTimelineRequest params = new LambdaTimelineRequest(mIdentityId, mSessionId, mLimit);
            LambdaTimelineInterface lambda = VuMeLambdaInvokerFactory.build(LambdaTimelineInterface.class, LambdaGsonBinder.getInstance());

            LambdaMediaResponse response = lambda.getTimeline(params);

            // The session id returned by the function is passed through to the result.
            return sortIntoCarousels(response.getItems(), response.hasMore(), response.getSessionId());
        } catch (Exception e) {
            Logger.logException(e, TAG);
            // Failures become an error-carrying response rather than a thrown exception, so
            // callers must check the response for an error.
            return new UserVuTimelineResponse(e);

        }
    }

    //separates medias into live, own medias, and medias grouped by usersIds
    private UserVuTimelineResponse sortIntoCarousels(List<Media> medias, boolean hasMore, String sessionId) {
        List<Media> ownMedias = new ArrayList<>();
        ArrayList<String> liveMediasIDs = new ArrayList<>();
        Map<String, List<Media>> mediasByUserId = new HashMap<>();

        Media rawMedia;

        //loop through raw media
        for (int i = 0; i < medias.size(); i++) {
            rawMedia = medias.get(i);

            // Null entries in the server list are skipped, so they never reach a section or the
            // live id list.
            if (rawMedia == null) {
                continue;
            }

            // Live ids are collected from every owner, including the timeline's own user, so a
            // live item also appears in its normal carousel.
            if (rawMedia.isLive()) {
                liveMediasIDs.add(rawMedia.getId());
            }

            String identityId = rawMedia.getIdentityId();
            //separate based on identityId
            if (identityId.equals(mIdentityId)) {
                ownMedias.add(rawMedia);
            } else if (mediasByUserId.containsKey(identityId)) {
                mediasByUserId.get(identityId).add(rawMedia);
            } else {
                List<Media> newList = new ArrayList<>();
                newList.add(rawMedia);
                mediasByUserId.put(identityId, newList);
            }
        }

        //sort data
        MediaSorter.sortMedia(ownMedias);

        // Other users' media are grouped into sections here, presumably one per owner, and own
        // media are added after this list is built.
        List<MediaSection> sortedMedias = MediaSorter.buildSections(mediasByUserId);

        //one carousel per own media
        MediaSection ownCarousel;
        // Each own item becomes a one-item section. For own items A and B and other-user items x
        // and y from u1, the list before the final sort holds three sections: the one built from
        // u1's items, then [A], then [B].
        for (Media current : ownMedias) {
            List<Media> single = new ArrayList<>();
            single.add(current);
            ownCarousel = new MediaSection(single);
            sortedMedias.add(ownCarousel);
        }

        // The final sort reorders own and other-user sections together, so their insertion order
        // does not decide where they appear.
        MediaSorter.sortSections(sortedMedias);

        return new UserVuTimelineResponse(sortedMedias, liveMediasIDs, hasMore, sessionId);
    }
}
