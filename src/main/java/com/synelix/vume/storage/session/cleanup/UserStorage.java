/*
 * Static access to the local DBFlow tables for users, blocked ids, followers, videos, photos and
 * likes, keyed mostly by identity id and, for the current user, by SessionManager's identity. Most
 * lookups run synchronously and return a row, null or a list. Follower cleanup and loadOwnMedia
 * run asynchronously and report through ResultCallback. Stale follower removal chains
 * queryFollowers, RemoveFollowersCallback and DeleteFollowersCallback, with a static set keeping
 * the weakly referenced callback alive in between.
 */
package com.synelix.vume.storage.session.cleanup;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.storage.database.models.SQLFollowers;
import com.synelix.vume.storage.database.models.SQLFollowers_Table;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.storage.database.models.SQLPhotoLike;
import com.synelix.vume.storage.database.models.SQLPhotoLike_Table;
import com.synelix.vume.storage.database.models.SQLPhoto_Table;
import com.synelix.vume.storage.database.models.SQLUser;
import com.synelix.vume.storage.database.models.SQLUserAdapter;
import com.synelix.vume.storage.database.models.SQLUser_Table;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.storage.database.models.SQLVideoLike;
import com.synelix.vume.storage.database.models.SQLVideoLike_Table;
import com.synelix.vume.storage.database.models.SQLVideo_Table;
import com.synelix.vume.storage.database.models.messages.SQLBlockedUsersIds;
import com.synelix.vume.storage.database.models.messages.SQLBlockedUsersIds_Table;
import com.synelix.vume.storage.database.models.messages.SQLDialog;
import com.synelix.vume.storage.database.models.messages.SQLDialogOccupantsIds;
import com.synelix.vume.storage.database.models.messages.SQLMessage;
import com.synelix.vume.storage.database.models.messages.SQLMessageProperties;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * SQL Under the wrapper
 *
 */
public class UserStorage {

    /**
     * Strong references to follower callbacks waiting for their query; each entry removes itself
     * when its result arrives.
     */
    private static final Set<ResultCallback<List<String>>> PENDING_FOLLOWER_CALLBACKS =
            Collections.synchronizedSet(new HashSet<ResultCallback<List<String>>>());

    /**
     * Saves each user as an SQLUser row and, for each non-null user, replaces that user's blocked
     * id rows with the current blocked list. Blocked ids are written per user inside the loop,
     * while the user rows are saved together after it.
     */
    public static void saveUsers(@NonNull Collection<? extends User> users) {
        List<SQLUser> sqlUsers = new ArrayList<>();
        for (User user : users) {
            SQLUser sqlUser;
            // A null user adds no blocked rows but still puts a null entry into the list given to
            // saveAll.
            if (user == null) {
                sqlUser = null;
            } else {
                sqlUser = new SQLUser();
                sqlUser.setIdentityId(user.getIdentityId());
                sqlUser.setUsername(user.getUsername());
                sqlUser.setCreatedAt(user.getCreatedAt());
                sqlUser.setLastInsertedAt(user.getLastInsertedAt() == null ? 0.0 : user.getLastInsertedAt().doubleValue());
                sqlUser.setQbValidUser(user.getQbValidUser());
                sqlUser.setQbId(user.getQbId());
                sqlUser.setBio(user.getBio());
                sqlUser.setCity(user.getCity());
                sqlUser.setCountry(user.getCountry());
                sqlUser.setVideosCount(user.getVideosCount());
                sqlUser.setPublicVideosCount(user.getPublicVideosCount());
                sqlUser.setPublicLikesCount(user.getPublicLikesCount());
                sqlUser.setFavoritesCount(user.getFavoritesCount());
                sqlUser.setFollowedCount(user.getFollowedCount());
                sqlUser.setFollowersCount(user.getFollowersCount());
                sqlUser.setLikesCount(user.getLikesCount());
                sqlUser.setAvatarName(user.getAvatarName());
                sqlUser.setAvatarType(user.getAvatarType());
                sqlUser.setBackgroundName(user.getBackgroundName());
                sqlUser.setBackgroundType(user.getBackgroundType());
                sqlUser.setUserUUID(user.getUserUUID());
                sqlUser.setPro(user.isPro());
                //Blocked users
                SQLite.delete().from(SQLBlockedUsersIds.class)
                        .where(SQLBlockedUsersIds_Table.userIdentityId.eq(user.getIdentityId()))
                        .execute();
                // The delete above runs synchronously, so it completes before this save.
                List<SQLBlockedUsersIds> ids = new ArrayList<>();
                // Example: blocked users [x, y] for user u produce rows (u, x) and (u, y); an
                // empty list leaves u with no blocked rows after the delete.
                for (String uId : user.getBlockedUsers()) {
                    SQLBlockedUsersIds blockedId = new SQLBlockedUsersIds();
                    blockedId.setUserIdentityId(user.getIdentityId());
                    blockedId.setBlockedUserId(uId);
                    ids.add(blockedId);
                }
                FlowManager.getModelAdapter(SQLBlockedUsersIds.class).saveAll(ids);
            }
            sqlUsers.add(sqlUser);
        }
        // All user rows are saved in one call after the loop, so every user's blocked ids are
        // already written before any user row.
        FlowManager.getModelAdapter(SQLUser.class).saveAll(sqlUsers);
    }

    /**
     * Synchronous query on the calling thread for videos owned by the current session identity.
     */
    public static List<SQLVideo> getOwnVideos() {
        return SQLite.select().from(SQLVideo.class)
                .where(SQLVideo_Table.identityId.is(SessionManager.getInstance().getIdentityId()))
                .queryList();
    }

    /**
     * Makes the stored followers of userIdentityId equal to identities. The follower query result
     * reaches the holder, which removes itself from PENDING_FOLLOWER_CALLBACKS and passes the list
     * to RemoveFollowersCallback. That callback's delete then leads to DeleteFollowersCallback
     * re-adding every requested id. Returns before any of this work runs.
     */
    public static void removeStaleFollowers(@NonNull final String userIdentityId, @NonNull final List<String> identities) {
        final FollowerRemovalRequest completion = new FollowerRemovalRequest(identities, userIdentityId);
        // The query holds the callback only weakly, so it is kept in a static set until the
        // result arrives.
        final ResultCallback<List<String>> removal = new RemoveFollowersCallback(userIdentityId, identities, completion);
        ResultCallback<List<String>> holder = new ResultCallback<List<String>>() {
            @Override
            public void onResult(List<String> result) {
                // Removing first keeps the set from holding callbacks that already ran.
                PENDING_FOLLOWER_CALLBACKS.remove(this);
                removal.onResult(result);
            }
        };
        // Added before the query starts, so the holder cannot be collected while only the weak
        // reference points to it.
        PENDING_FOLLOWER_CALLBACKS.add(holder);
        WeakReference<ResultCallback<List<String>>> weakCallback = new WeakReference<ResultCallback<List<String>>>(holder);
        queryFollowers(userIdentityId, weakCallback);
    }

    /**
     * Deletes every row of these five tables; the follower, media, like and blocked id tables are
     * left as they are.
     */
    public static void clearUserTables() {
        Delete.tables(SQLUser.class, SQLDialog.class, SQLDialogOccupantsIds.class, SQLMessage.class, SQLMessageProperties.class);
    }

    public static String getCurrentUsername() {
        User user = SessionManager.getInstance().getUser();
        if (user == null) {
            // With no session user the name is the empty string, not null.
            return "";
        }
        return user.getUsername();
    }

    /**
     * True when the current session user has a blocked row for blockedUserId.
     */
    public static boolean isUserBlocked(String blockedUserId) {
        return SQLite.select().from(SQLBlockedUsersIds.class)
                .where(SQLBlockedUsersIds_Table.blockedUserId.eq(blockedUserId),
                        SQLBlockedUsersIds_Table.userIdentityId.eq(SessionManager.getInstance().getIdentityId()))
                .querySingle() != null;
    }

    /**
     * Null when no stored video has this id.
     */
    public static SQLVideo getVideo(String videoId) {
        return SQLite.select().from(SQLVideo.class)
                .where(SQLVideo_Table.videoId.is(videoId)).querySingle();
    }

    /**
     * Stores one follower pair; DeleteFollowersCallback calls it once for each requested id.
     */
    public static void addFollower(@NonNull String userIdentityId, @NonNull String followerIdentityId) {
        SQLFollowers followers = new SQLFollowers();
        followers.setUserIdentityId(userIdentityId);
        followers.setFollowerIdentityId(followerIdentityId);
        followers.async();
        followers.save();
    }

    /**
     * Null when this identity has no like stored for this photo.
     */
    public static SQLPhotoLike getPhotoLike(String photoId, String identityId) {
        return SQLite.select().from(SQLPhotoLike.class)
                .where(SQLPhotoLike_Table.identityId.is(identityId))
                .and(SQLPhotoLike_Table.photoId.is(photoId)).querySingle();
    }

    /**
     * Synchronous counterpart of loadOwnMedia: all videos come before all photos in the returned
     * list, each mapped through MediaMapper.
     */
    public static List<Media> getOwnMedia() {
        String identityId = SessionManager.getInstance().getIdentityId();
        List<SQLVideo> videos = SQLite.select().from(SQLVideo.class)
                .where(SQLVideo_Table.identityId.is(identityId)).queryList();
        List<SQLPhoto> photos = SQLite.select().from(SQLPhoto.class)
                .where(SQLPhoto_Table.identityId.is(identityId)).queryList();
        List<Media> mediaList = new ArrayList<>();
        for (SQLVideo video : videos) {
            mediaList.add(MediaMapper.videoFromSQL(video));
        }
        for (SQLPhoto photo : photos) {
            mediaList.add(MediaMapper.photoFromSQL(photo));
        }
        return mediaList;
    }

    /**
     * The matching row, or null when none is stored, is passed to CognitoJWTParser.toUser together
     * with the detailed flag.
     */
    public static User getUser(String identityId, boolean detailed) {
        return CognitoJWTParser.toUser(new Select().from(SQLUser.class)
                .where(SQLUser_Table.identityId.is(identityId)).querySingle(), detailed);
    }

    /**
     * Runs the follower query asynchronously and reports through FollowersListCallback. Only a
     * weak reference is kept, so the caller must hold the callback strongly until it runs, or the
     * result is dropped.
     */
    public static void queryFollowers(@NonNull String userIdentityId, @NonNull WeakReference<ResultCallback<List<String>>> callbackReference) {
        FollowersListCallback listCallback = new FollowersListCallback(callbackReference);
        SQLite.select().from(SQLFollowers.class).where(SQLFollowers_Table.userIdentityId.is(userIdentityId))
                .async().queryListResultCallback(listCallback).execute();
    }

    public static SQLVideoLike getVideoLike(String videoId, String identityId) {
        return SQLite.select().from(SQLVideoLike.class)
                .where(SQLVideoLike_Table.identityId.is(identityId))
                .and(SQLVideoLike_Table.videoId.is(videoId)).querySingle();
    }

    /**
     * Returns only users whose userUUID is among the given ones; unknown uuids are left out.
     */
    public static List<SQLUser> getSqlUsersByUuids(List<String> userUuids) {
        return new Select().from(SQLUser.class).where(SQLUser_Table.userUUID.in(userUuids))
                .queryList();
    }

    /**
     * Null when no stored user has this userUUID.
     */
    public static SQLUser getSqlUserByUuid(String userUuid) {
        return new Select().from(SQLUser.class)
                .where(SQLUser_Table.userUUID.is(userUuid)).querySingle();
    }

    /** The stored user with this QuickBlox id, or null. */
    public static SQLUser getSqlUser(String qbId) {
        return new Select().from(SQLUser.class)
                .where(SQLUserAdapter.qbIdProperty.is(qbId)).querySingle();
    }

    /** The stored users among these QuickBlox ids; ids with no stored user are left out. */
    public static List<SQLUser> getUsersByIds(List<String> qbIds) {
        return new Select().from(SQLUser.class)
                .where(SQLUserAdapter.qbIdProperty.in(qbIds)).queryList();
    }

    /**
     * Queries the current user's videos and photos asynchronously and calls callback once, with
     * both mapped into one list, after the second query reports.
     */
    public static void loadOwnMedia(@NonNull final ResultCallback<List<Media>> callback) {
        // counts finished queries; the result is delivered after both video and photo queries
        final int[] finishedQueries = new int[1];
        // Shared by both callbacks. Videos and photos appear in the order their queries finish,
        // unlike getOwnMedia, where videos always come first.
        final List<Media> mediaList = new ArrayList<>();
        ResultCallback videoCallback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                for (SQLVideo video : (List<SQLVideo>) result) {
                    mediaList.add(MediaMapper.videoFromSQL(video));
                }
                int[] counter = finishedQueries;
                counter[0]++;
                // Example: if the photo query reports first, the counter goes from 0 to 1 there
                // and from 1 to 2 here, and this branch delivers the list.
                if (counter[0] == 2) {
                    callback.onResult(mediaList);
                }
            }
        };
        SQLite.select().from(SQLVideo.class)
                .where(SQLVideo_Table.identityId.is(SessionManager.getInstance().getIdentityId()))
                .async().queryListResultCallback(new VideoListCallback(videoCallback)).execute();
        ResultCallback photoCallback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                for (SQLPhoto photo : (List<SQLPhoto>) result) {
                    mediaList.add(MediaMapper.photoFromSQL(photo));
                }
                int[] counter = finishedQueries;
                counter[0]++;
                // Whichever callback raises the count to 2 delivers the list, so callback runs
                // once.
                if (counter[0] == 2) {
                    callback.onResult(mediaList);
                }
            }
        };
        SQLite.select().from(SQLPhoto.class)
                .where(SQLPhoto_Table.identityId.is(SessionManager.getInstance().getIdentityId()))
                .async().queryListResultCallback(new PhotoListCallback(photoCallback)).execute();
    }

    /**
     * Marker interface with no methods; DeleteFollowersCallback casts it to FollowerRemovalRequest
     * to read the ids.
     */
    public interface CompletionListener {
    }

    /**
     * Receives one result from an asynchronous query.
     */
    public interface ResultCallback<T> {

        void onResult(T result);

    }

}
