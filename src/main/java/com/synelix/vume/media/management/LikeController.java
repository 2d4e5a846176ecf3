/*
 * Starts the like-related loaders and keeps the local like tables in step with them. createLike
 * and queryLikes hand their work to LikeLoaderCallbacks and LikeQueryLoaderCallbacks under loader
 * ids 29 and 30, passing the caller's callback along as the pending target. The static helpers
 * write and delete rows in the video and photo like tables. A type of 0 selects the video table
 * and 1 the photo table; any other type does nothing.
 */
package com.synelix.vume.media.management;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import com.synelix.vume.chat2.BaseLoaderManager;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.storage.database.models.SQLPhotoLike;
import com.synelix.vume.storage.database.models.SQLVideoLike;
import com.synelix.vume.storage.session.cleanup.UserStorage;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

import logging.core.Logger;

public class LikeController extends BaseLoaderManager {
    public LikeController(LoaderManager manager) {
        super(manager);
    }

    /**
     * Looks up the row for this media and user in the table chosen by type and deletes it. When no
     * row is found, or type is neither 0 nor 1, nothing is deleted.
     */
    public static void deleteLike(int type, String userIdentityId, String mediaId) {
        // Delete from local storage
        BaseModel likeModel = null;
        if (type == 0) {
            likeModel = UserStorage.getVideoLike(mediaId, userIdentityId);
        } else if (type == 1) {
            likeModel = UserStorage.getPhotoLike(mediaId, userIdentityId);
        }

        if (likeModel != null) {
            likeModel.delete();
        }
    }

    public void queryLikes(LikeQueryCallback callback) {
        Logger.info("** Likes request submitted for logged in user.");
        // A null callback starts no loader at all.
        if (callback != null) {
            startLoader(30, new LikeQueryLoaderCallbacks(this), callback, true);
        }
    }

    public void createLike(MediaLikeCallback callback, Media media) {
        Logger.info("attempting to create like loader");

        Bundle args = new Bundle();
        // The flag is the inverse of the current liked state, so a liked media sends false and an
        // unliked one sends true.
        boolean toInsert = !media.isLikedByLoggedInUser();
        args.putBoolean("do_i_like_it", toInsert);
        // Media type 0 maps to 0 and every other media type maps to 1, which are the same type
        // codes the static helpers use.
        args.putInt("type_of_media_i_like", media.getMediaType() == 0 ? 0 : 1);
        args.putParcelable("media_that_i_like", media);
        startLoader(29, args, new LikeLoaderCallbacks(this), callback, true);
    }

    /**
     * Type 0 saves a video like row and type 1 a photo like row, each holding the user identity
     * and media id. Any other type saves nothing.
     */
    public static void saveLike(int type, String mediaId, String userIdentityId) {
        if (type == 0) {
            SQLVideoLike sqlVideoLike = new SQLVideoLike();
            sqlVideoLike.setUserIdentityId(userIdentityId);
            sqlVideoLike.setVideoId(mediaId);
            sqlVideoLike.save();
        } else if (type == 1) {
            SQLPhotoLike sqlPhotoLike = new SQLPhotoLike();
            sqlPhotoLike.setUserIdentityId(userIdentityId);
            sqlPhotoLike.setPhotoId(mediaId);
            sqlPhotoLike.save();
        }
    }

    /**
     * Remove previous like and replace them with new ones.
     */
    public static void replaceLikes(int type, String userIdentityId, List<String> mediaLikes) {
        // Remove previous like
        if (type == 0) {
            // Delete.table clears the whole table, not just the rows of userIdentityId. For
            // example, replacing type 1 with ids "a" and "b" leaves exactly two photo like rows.
            Delete.table(SQLVideoLike.class);
        } else if (type == 1) {
            Delete.table(SQLPhotoLike.class);
        }

        // An empty list leaves the chosen table empty.
        for (String id : mediaLikes) {
            saveLike(type, id, userIdentityId);
        }
    }

    /**
     * Receives the media returned by the like loader, along with an Error that is non-null only
     * when that media is null.
     */
    public interface MediaLikeCallback {
        void onLikeResult(Media unLikedMedia, Error error);
    }

    /**
     * Declares no methods; LikeQueryLoaderCallbacks casts the instance it receives to
     * ProfileFragment.
     */
    public interface LikeQueryCallback {

    }

}
