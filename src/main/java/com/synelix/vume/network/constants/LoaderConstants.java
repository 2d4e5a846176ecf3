/*
 * Integer IDs for data loaders, plus a helper that turns an ID back into a readable label for
 * logs. Each ID from TIMELINE onward is the previous one plus one, giving the consecutive values 0
 * to 38, while AVATAR_USER_LOADER stands apart at 1000. toString maps every one of these constants
 * to its name through a switch. Any new constant therefore needs a matching case there, or it
 * prints as unknown.
 */
package com.synelix.vume.network.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public class LoaderConstants {

    private LoaderConstants() {
    }

    /**
     * String key under which an identity id is stored; shared so writer and reader use the same
     * literal.
     */
    public static final String BUNDLE_KEY_IDENTITY_ID = "identityId";

    /**
     * With SOURCE retention this annotation is dropped by the compiler and never reaches class
     * files, so it can only mark int parameters for tools reading source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaLoadType {}

    /**
     * Chain start: changing this base shifts every chained value after it by the same amount.
     */
    public static final int TIMELINE = 0;
    /**
     * Inserting a constant anywhere in the chain renumbers everything after it by one, so add new
     * IDs at the end, chained from MEDIA_FAVORITE_LIST.
     */
    public static final int GALLERY = TIMELINE + 1;
    public static final int USER_MEDIA = GALLERY + 1;
    public static final int POINT_OF_VIEW = USER_MEDIA + 1;
    public static final int LIVE_VIDEOS = POINT_OF_VIEW + 1;
    public static final int RECENT_VIDEOS = LIVE_VIDEOS + 1;
    public static final int RECENT_PHOTOS = RECENT_VIDEOS + 1;
    public static final int SEARCH_ALL_PHOTOS = RECENT_PHOTOS + 1;
    public static final int SEARCH_ALL_VIDEOS = SEARCH_ALL_PHOTOS + 1;
    public static final int SEARCH_PHOTO_CREATORS = SEARCH_ALL_VIDEOS + 1;
    public static final int SEARCH_VIDEO_CREATORS = SEARCH_PHOTO_CREATORS + 1;
    public static final int SEARCH = SEARCH_VIDEO_CREATORS + 1;
    public static final int CREATE_MEDIA = SEARCH + 1;
    public static final int UPDATE_MEDIA = CREATE_MEDIA + 1;
    public static final int DELETE_MEDIA = UPDATE_MEDIA + 1;
    public static final int BULK_DELETE_MEDIA = DELETE_MEDIA + 1;
    public static final int BULK_CHANGE_MEDIA_PRIVACY = BULK_DELETE_MEDIA + 1;
    public static final int OFFLINE_MEDIA = BULK_CHANGE_MEDIA_PRIVACY + 1;
    /**
     * Continues the chain, so this resolves to 18 (TIMELINE 0, GALLERY 1, ... OFFLINE_MEDIA 17).
     */
    public static final int USER_QUERY_LOADER_ID = OFFLINE_MEDIA + 1;
    public static final int USER_UPDATE_LOADER_ID = USER_QUERY_LOADER_ID + 1;
    public static final int USER_CREATE_LOADER_ID = USER_UPDATE_LOADER_ID + 1;
    public static final int USER_FOLLOW_STATE = USER_CREATE_LOADER_ID + 1;
    public static final int USER_FOLLOW_SET = USER_FOLLOW_STATE + 1;
    public static final int USER_FOLLOW_DELETE = USER_FOLLOW_SET + 1;
    public static final int FOLLOW_USER_LOADER_ID = USER_FOLLOW_DELETE + 1;
    public static final int UN_FOLLOW_USER_LOADER_ID = FOLLOW_USER_LOADER_ID + 1;
    public static final int FOLLOWED_USERS_LOADER_ID = UN_FOLLOW_USER_LOADER_ID + 1;
    public static final int LIVE_MEDIA_THUMBNAIL_LOADER = FOLLOWED_USERS_LOADER_ID + 1;
    public static final int FOLLOWERS_LOADER_ID = LIVE_MEDIA_THUMBNAIL_LOADER + 1;
    public static final int LIKES_ACTION_LOADER = FOLLOWERS_LOADER_ID + 1;
    public static final int LIKES_QUERY_BY_USER_LOADER = LIKES_ACTION_LOADER + 1;
    public static final int LIKES_QUERY_BY_MEDIA_LOADER = LIKES_QUERY_BY_USER_LOADER + 1;
    public static final int PUSH_GHOST_ACTIVITY_USER_LOADER = LIKES_QUERY_BY_MEDIA_LOADER + 1;
    public static final int PUB_NUB_HISTORY_LOADER = PUSH_GHOST_ACTIVITY_USER_LOADER + 1;
    /**
     * The favorite group below resumes the chain after this value, so MEDIA_FAVORITE_STATE is 35
     * and MEDIA_FAVORITE_LIST is 38.
     */
    public static final int PUB_NUB_MORE_HISTORY_LOADER = PUB_NUB_HISTORY_LOADER + 1;
    // FAVORITE
    public static final int MEDIA_FAVORITE_STATE = PUB_NUB_MORE_HISTORY_LOADER + 1;
    public static final int MEDIA_FAVORITE_SET = MEDIA_FAVORITE_STATE + 1;
    public static final int MEDIA_FAVORITE_DELETE = MEDIA_FAVORITE_SET + 1;
    public static final int MEDIA_FAVORITE_LIST = MEDIA_FAVORITE_DELETE + 1;

    /**
     * Fixed outside the chain; the chain would need 961 more entries to reach it. A chained value
     * equal to 1000 would make two case labels in toString identical, which Java rejects at
     * compile time.
     */
    public static final int AVATAR_USER_LOADER = 1000;


    /**
     * Returns the constant's name followed by its numeric value, and is meant for logging. For
     * example, toString(11) gives "SEARCH with id = 11" and toString(1000) gives
     * "AVATAR_USER_LOADER with id = 1000".
     */
    public static String toString(int mediaType) {
        String type;
        // Every case must be a compile-time constant and distinct, which the chained final ints
        // satisfy.
        switch (mediaType) {
            // Although it is written first, default only runs when no case matches. So
            // toString(500) gives "UNKNOWN LOADER :( with id = 500".
            default:
                type = "UNKNOWN LOADER :(";
                break;
            case AVATAR_USER_LOADER:
                type = "AVATAR_USER_LOADER";
                break;
            case SEARCH:
                type = "SEARCH";
                break;
            case SEARCH_ALL_PHOTOS:
                type = "SEARCH_ALL_PHOTOS";
                break;
            case SEARCH_ALL_VIDEOS:
                type = "SEARCH_ALL_VIDEOS";
                break;
            case SEARCH_PHOTO_CREATORS:
                type = "SEARCH_PHOTO_CREATORS";
                break;
            case SEARCH_VIDEO_CREATORS:
                type = "SEARCH_VIDEO_CREATORS";
                break;
            case USER_MEDIA:
                type = "USER_MEDIA";
                break;
            case TIMELINE:
                type = "TIMELINE";
                break;
            case GALLERY:
                type = "GALLERY";
                break;
            case POINT_OF_VIEW:
                type = "POINT_OF_VIEW";
                break;
            case LIVE_VIDEOS:
                type = "LIVE_VIDEOS";
                break;
            case RECENT_VIDEOS:
                type = "RECENT_VIDEOS";
                break;
            case RECENT_PHOTOS:
                type = "RECENT_PHOTOS";
                break;
            case CREATE_MEDIA:
                type = "CREATE_MEDIA";
                break;
            case UPDATE_MEDIA:
                type = "UPDATE_MEDIA";
                break;
            case DELETE_MEDIA:
                type = "DELETE_MEDIA";
                break;
            case BULK_DELETE_MEDIA:
                type = "BULK_DELETE_MEDIA";
                break;
            case BULK_CHANGE_MEDIA_PRIVACY:
                type = "BULK_CHANGE_MEDIA_PRIVACY";
                break;
            case OFFLINE_MEDIA:
                type = "OFFLINE_MEDIA";
                break;
            case USER_QUERY_LOADER_ID:
                type = "USER_QUERY_LOADER_ID";
                break;
            case USER_UPDATE_LOADER_ID:
                type = "USER_UPDATE_LOADER_ID";
                break;
            case USER_CREATE_LOADER_ID:
                type = "USER_CREATE_LOADER_ID";
                break;
            case USER_FOLLOW_STATE:
                type = "USER_FOLLOW_STATE";
                break;
            case USER_FOLLOW_SET:
                type = "USER_FOLLOW_SET";
                break;
            case USER_FOLLOW_DELETE:
                type = "USER_FOLLOW_DELETE";
                break;
            case FOLLOW_USER_LOADER_ID:
                type = "FOLLOW_USER_LOADER_ID";
                break;
            case UN_FOLLOW_USER_LOADER_ID:
                type = "UN_FOLLOW_USER_LOADER_ID";
                break;
            case FOLLOWED_USERS_LOADER_ID:
                type = "FOLLOWED_USERS_LOADER_ID";
                break;
            case LIVE_MEDIA_THUMBNAIL_LOADER:
                type = "LIVE_MEDIA_THUMBNAIL_LOADER";
                break;
            case FOLLOWERS_LOADER_ID:
                type = "FOLLOWERS_LOADER_ID";
                break;
            case LIKES_ACTION_LOADER:
                type = "LIKES_ACTION_LOADER";
                break;
            case LIKES_QUERY_BY_USER_LOADER:
                type = "LIKES_QUERY_BY_USER_LOADER";
                break;
            case LIKES_QUERY_BY_MEDIA_LOADER:
                type = "LIKES_QUERY_BY_MEDIA_LOADER";
                break;
            case PUSH_GHOST_ACTIVITY_USER_LOADER:
                type = "PUSH_GHOST_ACTIVITY_USER_LOADER";
                break;
            case PUB_NUB_HISTORY_LOADER:
                type = "PUB_NUB_HISTORY_LOADER";
                break;
            case PUB_NUB_MORE_HISTORY_LOADER:
                type = "PUB_NUB_MORE_HISTORY_LOADER";
                break;

            // The four favorite cases cover values 35 to 38, closing the chain.
            case MEDIA_FAVORITE_STATE:
                type = "MEDIA_FAVORITE_STATE";
                break;
            case MEDIA_FAVORITE_SET:
                type = "MEDIA_FAVORITE_SET";
                break;
            case MEDIA_FAVORITE_DELETE:
                type = "MEDIA_FAVORITE_DELETE";
                break;
            case MEDIA_FAVORITE_LIST:
                type = "MEDIA_FAVORITE_LIST";
                break;
        }
        // The numeric value is appended in every branch, so even an unknown ID stays identifiable
        // in logs.
        return type + " with id = " + mediaType;
    }

}
