/*
 * Fetches the signed-in user's activity messages from PubNub history on a loader background thread
 * and enriches them with data from DynamoDB. loadInBackground builds a history request, which
 * subclasses can override, and converts the returned items, fetching another page when many fail
 * to convert. It then sorts the messages newest first, and loadAdditionData attaches users, follow
 * status and video or photo records to each one. Failures in PubNub or DynamoDB calls are
 * reported, and the loader returns whatever it gathered, possibly an empty list.
 */
package com.synelix.vume.network.pubnub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.pubnub.PubNubActivityMessage;
import com.synelix.vume.models.pubnub.PubNubMedia;
import com.synelix.vume.models.pubnub.PubNubMetadata;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.records.FollowerObject;
import com.synelix.vume.network.ddb.tasks.BaseAsyncTaskLoader;
import com.synelix.vume.network.ddb.utils.MediaDataRetriever;
import com.synelix.vume.network.ddb.utils.UsersDataRetriever;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;
import com.synelix.vume.utils.ErrorReporter;
import com.pubnub.api.PubNub;
import com.pubnub.api.PubNubException;
import com.pubnub.api.endpoints.Endpoint;
import com.pubnub.api.endpoints.History;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* package */ class PubNubHistoryLoader extends BaseAsyncTaskLoader<List<PubNubActivityMessage>> {

    /**
     * Orders by date descending because the arguments are swapped in Long.compare, so a date of
     * 200 sorts before 100.
     */
    private static final Comparator<PubNubActivityMessage> ACTIVITIES_COMPARATOR =
            (activity1, activity2) -> Long.compare(activity2.getDate(), activity1.getDate());

    /**
     * Queries the follower table with userID as the hash key, using a strongly consistent read,
     * and returns the followed id of every matching row. PaginatedList fetches further result
     * pages as the loop iterates, and exceptions pass to the caller.
     */
    private static List<String> getFollowingByUserId(@NonNull String userID) throws Exception {
        DynamoDBMapperConfig config = CommonUtils.getFollowersConfig();
        FollowerObject followerObject = new FollowerObject();
        followerObject.setFollowerId(userID);
        DynamoDBQueryExpression<FollowerObject> followingByQueryExpression =
                new DynamoDBQueryExpression<>();
        followingByQueryExpression.setHashKeyValues(followerObject);
        followingByQueryExpression.setConsistentRead(true);
        PaginatedList<FollowerObject> followingByResult =
                AwsClientManager.getInstance()
                                .getDynamoDbMapper()
                                .query(FollowerObject.class, followingByQueryExpression, config);
        List<String> followedIds = new ArrayList<>();
        for (FollowerObject follower : followingByResult) {
            String followedId = follower.getFollowedId();
            followedIds.add(followedId);
        }
        return followedIds;
    }

    /**
     * Appends each item that converts; items for which convert returns null are skipped.
     */
    private void getMessages(List<PubNubActivityMessage> activities, PNHistoryResult result) {

        List<PNHistoryItemResult> messages = result.getMessages();

        for (PNHistoryItemResult message : messages) {
            PubNubActivityMessage activityMessage = PubNubActivityMessage.convert(message);
            if (activityMessage != null) {
                activities.add(activityMessage);
            }
        }

        // Pages again only when this page was full and held more items than the running total of
        // converted messages. Because activities accumulates across calls, a first page of 50 with
        // 48 converted recurses (50 > 48), but a second page of 50 that brings the total to 93
        // stops (50 > 93 is false). The next request starts at this page's first timetoken.
        if (messages.size() > activities.size()
                && messages.size() == PubNubHistoryCallback.HISTORY_COUNT_LIMIT) {
            try {
                getMessages(activities, createHistoryRequest().start(messages.get(0)
                                                                             .getTimetoken())
                                                              .sync());
            } catch (PubNubException e) {
                ErrorReporter.recordException("Pubnub", e, null, null);
            }
        }
    }

    /**
     * Picks the media nested under the metadata section that matches the event type. "message" and
     * "mention" share the message section, and "share" and "sharing" share the share section.
     * Returns null when metadata is absent or the type is not listed.
     */
    @Nullable
    private static PubNubMedia getPubNubMedia(PubNubActivityMessage activityMessage) {

        PubNubMetadata metadata = activityMessage.getMetadata();

        PubNubMedia pubNubMedia = null;
        if (metadata != null) {
            switch (activityMessage.getEventType()) {
                case "message": {
                    pubNubMedia = activityMessage.getMetadata()
                                                 .getMessage()
                                                 .getMedia();
                    break;
                }

                case "mention": {
                    pubNubMedia = activityMessage.getMetadata()
                                                 .getMessage()
                                                 .getMedia();
                    break;
                }

                case "like": {
                    pubNubMedia = activityMessage.getMetadata()
                                                 .getLike()
                                                 .getMedia();
                    break;
                }

                case "post": {
                    pubNubMedia = activityMessage.getMetadata()
                                                 .getPost()
                                                 .getMedia();
                    break;
                }

                case "favorite": {
                    pubNubMedia = activityMessage.getMetadata()
                                                 .getFavorite()
                                                 .getMedia();
                    break;
                }

                case "share":
                case "sharing": {
                    pubNubMedia = activityMessage.getMetadata()
                                                 .getShare()
                                                 .getMedia();
                    break;
                }
            }
        }

        return pubNubMedia;
    }

    /**
     * Enriches the messages in place in three steps: gather distinct ids, fetch users, media and
     * the current user's follow list in bulk, then write the results back onto each message.
     */
    public static void loadAdditionData(List<PubNubActivityMessage> activities) {

        // Sets collapse repeated ids, so each user or media item is requested once.
        Set<String> userIds = new HashSet<>();
        Set<String> videoIds = new HashSet<>();
        Set<String> photosIds = new HashSet<>();

        for (PubNubActivityMessage activity : activities) {
            userIds.add(activity.getProfile()
                                .getDecodedUserId());

            PubNubMedia pubNubMedia = getPubNubMedia(activity);
            if (pubNubMedia != null) {
                // media type 0 is a video, 1 is a photo
                switch (pubNubMedia.getDDBMediaType()) {
                    case 0: {
                        videoIds.add(pubNubMedia.getId());
                        break;
                    }

                    case 1: {
                        photosIds.add(pubNubMedia.getId());
                        break;
                    }
                }
            }
        }

        Map<String, User> users = UsersDataRetriever.getUsersByIds(userIds);

        List<DDBMedia> ddbMedias = new ArrayList<DDBMedia>(videoIds.size() + photosIds.size());
        List<String> followingIds = new ArrayList<String>();

        // The media and follow-list fetches share one try block, so a failure partway keeps what
        // was already added. If the photo fetch throws, the videos stay, but the follow list stays
        // empty and every user is marked as not followed.
        try {
            ddbMedias.addAll(MediaDataRetriever.getMediasFromDDB(videoIds, 0));
            ddbMedias.addAll(MediaDataRetriever.getMediasFromDDB(photosIds, 1));

            followingIds.addAll(getFollowingByUserId(SessionManager.getInstance()
                                                                   .getIdentityId()));
        } catch (Exception e) {
            ErrorReporter.recordException("Pubnub", e, null, null);
        }

        for (PubNubActivityMessage activityMessage : activities) {

            User user = users.get(activityMessage.getProfile()
                                                 .getDecodedUserId());
            // The user is set even when the lookup returned null, so a profile can end up without
            // a user.
            activityMessage.getProfile()
                    .setUser(user);

            if (user != null) {
                user.setIsInFollowList(followingIds.contains(user.getIdentityId()));
            }

            // Finds the first DDB record whose id matches this message's media and converts it by
            // its media type; any other type clears the media's DB record. The break stops the
            // loop after the first match.
            for (DDBMedia ddbMedia : ddbMedias) {
                PubNubMedia pubNubMedia = getPubNubMedia(activityMessage);

                if (pubNubMedia != null) {
                    if (pubNubMedia.getId()
                                   .equals(ddbMedia.getId())) {

                        switch (ddbMedia.getMediaType()) {
                            case 0: {
                                pubNubMedia.setDBMedia(MediaMapper.videoFromDDB((DDBVideo) ddbMedia));
                                break;
                            }

                            case 1: {
                                pubNubMedia.setDBMedia(MediaMapper.photoFromDDB((DDBPhoto) ddbMedia));
                                break;
                            }

                            default: {
                                pubNubMedia.setDBMedia(null);
                                break;
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a request on the channel named by the current user's UUID for up to
     * HISTORY_COUNT_LIMIT items, with timetokens included. Returns null when no PubNub client
     * exists or building throws, and subclasses extend the request before it is sent.
     */
    protected History createHistoryRequest() {
        PubNub pubnub = VuMeApplication.Companion.getInstance()
                                          .getPubNub();
        if (pubnub == null) {
            return null;
        }
        try {
            return pubnub.history()
                         .channel(SessionManager.getInstance()
                                                .getUserUuid())
                         .count(PubNubHistoryCallback.HISTORY_COUNT_LIMIT)
                         .reverse(false)
                         .includeTimetoken(true);
        } catch (Exception e) {
            ErrorReporter.recordException("Pubnub", e, null, null);
        }

        return null;
    }

    @Override
    public List<PubNubActivityMessage> loadInBackground() {
        List<PubNubActivityMessage> activities = new ArrayList<>();

        try {
            Endpoint request = createHistoryRequest();

            if (request == null) {
                return activities;
            }

            // sync runs the request on this background thread, and every extra page is fetched
            // inside getMessages, so the sort below covers all pages.
            getMessages(activities, (PNHistoryResult) request.sync());

            Collections.sort(activities, ACTIVITIES_COMPARATOR);

            // Enrichment runs after sorting and mutates the same objects, so the returned list
            // keeps its newest-first order.
            loadAdditionData(activities);
        } catch (PubNubException e) {
            // Only PubNub exceptions are caught here, and the list is returned as built so far.
            ErrorReporter.recordException("Pubnub", e, null, null);
        }
        return activities;
    }
}
