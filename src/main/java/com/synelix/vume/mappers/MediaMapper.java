/*
 * Converts media between three forms: the app's Media, Video and Photo models, the DDB models sent
 * to the remote store, and the SQL models kept in the local database. It also builds a QuickBlox
 * chat dialog from a stored SQLDialog. The DDB conversions share two private copiers for the
 * common fields, copyDDBToMedia inbound and copyMediaToDDB outbound, while the SQL conversions set
 * each field directly. Every public converter except toQBChatDialog returns null for null input
 * instead of throwing, and no method keeps state.
 */
package com.synelix.vume.mappers;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.ddb.models.Location;
import com.synelix.vume.storage.database.models.SQLPhoto;
import com.synelix.vume.storage.database.models.SQLVideo;
import com.synelix.vume.storage.database.models.messages.SQLDialog;
import com.synelix.vume.utils.KeyboardUtils;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.core.Logger;

public class MediaMapper {

    /**
     * SQLDialog timestamps are passed to new Date(long), so they are treated as epoch
     * milliseconds; the occupants come from qbUsersIds, not from the row.
     */
    public static QBChatDialog toQBChatDialog(@NonNull SQLDialog sqlDialog, @NonNull List<Integer> qbUsersIds){
        QBChatDialog qbDialog = new QBChatDialog();
        qbDialog.setDialogId(sqlDialog.getDialogId());
        qbDialog.setName(sqlDialog.getName());
        // A stored 1 maps to a public group and a 2 to a group; 0 and every unknown value become
        // private.
        switch (sqlDialog.getType()) {
            case 1:
                qbDialog.setType(QBDialogType.PUBLIC_GROUP);
                break;
            case 2:
                qbDialog.setType(QBDialogType.GROUP);
                break;
            default:
                qbDialog.setType(QBDialogType.PRIVATE);
                break;
        }
        qbDialog.setRoomJid(sqlDialog.getRoomJid());
        qbDialog.setUserId(sqlDialog.getUserId());
        qbDialog.setLastMessage(sqlDialog.getLastMessage());
        qbDialog.setLastMessageDateSent(sqlDialog.getLastMessageDateSent());
        qbDialog.setLastMessageUserId(sqlDialog.getLastMessageUserId());
        qbDialog.setUnreadMessageCount(sqlDialog.getUnreadMessageCount());
        qbDialog.setOccupantsIds(qbUsersIds);
        qbDialog.setCreatedAt(new Date(sqlDialog.getCreatedAt()));
        qbDialog.setUpdatedAt( new Date(sqlDialog.getUpdatedAt()));

        return qbDialog;
    }
    /**
     * Output positions match input positions: each element yields exactly one entry, which is null
     * when the element is null or its type is neither 0 nor 1.
     */
    public static List<DDBMedia> toDDBMediaList(List<Media> items) {
        if (items == null) return null;

        List<DDBMedia> ddbList = new ArrayList<>();

        for (Media media : items) {
            DDBMedia ddbItem = null;
            if (media != null) {
                // media type 0 is a video, 1 is a photo
                switch (media.getMediaType()) {
                    case 0:
                        // The cast assumes the type code matches the runtime class; a mismatch
                        // throws ClassCastException.
                        ddbItem = videoToDDB((Video) media);
                        break;
                    // Photos have no photo-specific DDB fields here, so only the shared copy runs.
                    case 1: {
                        Photo photo = (Photo) media;
                        DDBPhoto ddbPhoto = new DDBPhoto();
                        copyMediaToDDB(photo, ddbPhoto);
                        ddbItem = ddbPhoto;
                        break;
                    }
                }
            }

            ddbList.add(ddbItem);
        }

        return ddbList;
    }

    public static Video videoFromDDB(DDBVideo ddbVideo) {
        if (ddbVideo == null) return null;

        Video video = new Video();
        copyDDBToMedia(ddbVideo, video);

        video.setDomain(ddbVideo.getDomain());

        // A null duration keeps the Video's default.
        Double d = ddbVideo.getDuration();
        if (d != null) {
            video.setDuration(d);
        }

        // A missing or zero dateCreated is recovered from the dateInterval text that videoToDDB
        // writes. For example, dateCreated 0.0 with dateInterval "1500.5" gives 1500.5.
        // Double.compare does not treat -0.0 as zero. A null or unparsable string is logged, and
        // the date stays as copyDDBToMedia left it.
        if (ddbVideo.getDateCreated() == null ||
                Double.compare(ddbVideo.getDateCreated(), 0f) == 0) {
            try {
                video.setDateCreated(Double.parseDouble(ddbVideo.getDateInterval()));
            } catch (NullPointerException | NumberFormatException e) {
                Logger.error(e);
            }
        }

        return video;
    }

    public static Video videoFromSQL(SQLVideo sqliteMedia) {
        if (sqliteMedia == null) return null;

        Video ddbVideo = new Video();
        ddbVideo.setId(sqliteMedia.getId());
        // The SQL dateInterval holds the creation date, mirroring videoToSQL.
        ddbVideo.setDateCreated(sqliteMedia.getDateInterval());
        ddbVideo.setDuration(sqliteMedia.getDuration());
        ddbVideo.setLocalFilePath(sqliteMedia.getLocalFilePath());
        // A Location is always built, even from a row's default coordinates.
        ddbVideo.setLocation(new Location(sqliteMedia.getLatitude(), sqliteMedia.getLongitude()));
        ddbVideo.setMediaDescription(sqliteMedia.getDescription());
        ddbVideo.setIdentityId(sqliteMedia.getOwnerIdentityId());
        ddbVideo.setTitle(sqliteMedia.getTitle());
        ddbVideo.setMediaDisplayTypeOffline();
        ddbVideo.setUsername(sqliteMedia.getUserName());
        ddbVideo.setPrivacy(sqliteMedia.getPrivacyType());
        return ddbVideo;
    }

    public static Photo photoFromDDB(DDBPhoto ddbPhoto) {
        if (ddbPhoto == null) return null;

        Photo photo = new Photo();
        copyDDBToMedia(ddbPhoto, photo);

        return photo;
    }

    public static Photo photoFromSQL(SQLPhoto ddbPhoto) {
        if (ddbPhoto == null) return null;

        Photo photo = new Photo();
        photo.setId(ddbPhoto.getId());
        photo.setDateCreated(ddbPhoto.getDateCreated());
        photo.setIdentityId(ddbPhoto.getOwnerIdentityId());
        photo.setLocation(new Location(ddbPhoto.getLatitude(), ddbPhoto.getLongitude()));
        photo.setMediaDescription(ddbPhoto.getDescription());
        photo.setPrivacy(ddbPhoto.getTypePrivacy());
        // Photos read from SQL get the fixed display type 2, while videos use
        // setMediaDisplayTypeOffline.
        photo.setMediaDisplayType(2);
        photo.setTitle(ddbPhoto.getTitle());
        photo.setUsername(ddbPhoto.getUsername());
        photo.setVideoId(ddbPhoto.getVideoId());
        return photo;
    }

    public static DDBVideo videoToDDB(Video video) {
        if (video == null) return null;

        DDBVideo ddbVideo = new DDBVideo();
        copyMediaToDDB(video, ddbVideo);

        ddbVideo.setDomain(video.getDomain());
        ddbVideo.setDuration(video.getDuration());
        // The creation date is also written as text so videoFromDDB can recover it when the
        // numeric field is zero.
        ddbVideo.setDateInterval(String.valueOf(video.getDateCreated()));

        return ddbVideo;
    }
    /**
     * uploadStatus is stored as given, and the SQL type is always "1".
     */
    public static SQLVideo videoToSQL(Video video, int uploadStatus) {
        if (video == null) return null;

        SQLVideo ddbVideo = new SQLVideo();
        ddbVideo.setId(video.getId());
        ddbVideo.setDateInterval(video.getDateCreated());
        ddbVideo.setLocalFilePath(video.getLocalFilePath());
        ddbVideo.setDuration(video.getDuration());
        // Coordinates are written only when a location exists; otherwise the SQL object keeps its
        // defaults.
        if(video.getLocation() != null) {
            ddbVideo.setLatitude(video.getLocation().getLatitude());
            ddbVideo.setLongitude(video.getLocation().getLongitude());
        }
        ddbVideo.setDescription(video.getMediaDescription());
        ddbVideo.setOwnerIdentityId(video.getIdentityId());
        ddbVideo.setTitle(video.getTitle());
        ddbVideo.setType("1");
        ddbVideo.setUserName(video.getUsername());
        ddbVideo.setStatus(uploadStatus);
        ddbVideo.setPrivacyType(video.getPrivacyType());

        return ddbVideo;
    }
    public static SQLPhoto photoToSQL(Photo photo) {
        if (photo == null) return null;

        SQLPhoto sqLitePhoto = new SQLPhoto();
        sqLitePhoto.setId(photo.getId());
        sqLitePhoto.setDateCreated(photo.getDateCreated());
        sqLitePhoto.setDescription(photo.getMediaDescription());
        if(photo.getLocation() != null) {
            sqLitePhoto.setLatitude(photo.getLocation().getLatitude());
            sqLitePhoto.setLongitude(photo.getLocation().getLongitude());
        }
        sqLitePhoto.setOwnerIdentityId(photo.getIdentityId());
        sqLitePhoto.setTitle(photo.getTitle());
        sqLitePhoto.setTypePrivacy(photo.getPrivacyType());
        sqLitePhoto.setUsername(photo.getUsername());
        sqLitePhoto.setVideoId(photo.getVideoId());
        return sqLitePhoto;
    }

    /**
     * Dates are copied only when non-null, so a missing value keeps the model's default rather
     * than overwriting it with null.
     */
    private static void copyDDBToMedia(DDBMedia ddbMedia, Media media) {
        media.setAvatarName(ddbMedia.getAvatarName());
        media.setContentUrl(ddbMedia.getContentUrl());

        Double d = ddbMedia.getDateCreated();
        if (d != null) {
            media.setDateCreated(d);
        }

        d = ddbMedia.getDateIngested();
        if (d != null) {
            media.setDateIngested(d);
        }

        media.setGroups(ddbMedia.getGroups());

        media.setId(ddbMedia.getId());
        media.setIdentityId(ddbMedia.getIdentityId());
        media.setLocation(ddbMedia.getLocation());

        media.setMediaDescription(ddbMedia.getMediaDescription());
        media.setMediaDisplayType(CognitoJWTParser.toMediaDisplayType(ddbMedia.getType()));
        media.setTags(ddbMedia.getTags());
        media.setTitle(ddbMedia.getTitle());

        media.setTotalLikesCount(ddbMedia.getTotalLikesCount());
        media.setTotalMessagesCount(ddbMedia.getTotalMessagesCount());
        media.setTotalViewsCount(ddbMedia.getTotalViewsCount());

        media.setUsername(ddbMedia.getUsername());
        media.setViewersCount(ddbMedia.getViewersCount());
        media.setQbDialogId(ddbMedia.getQbDialogId());
    }

    @SuppressWarnings("ConstantConditions")
    private static void copyMediaToDDB(Media<?> media, DDBMedia ddbMedia) {
        ddbMedia.setAvatarName(media.getAvatarName());
        ddbMedia.setContentUrl(media.getContentUrl());

        ddbMedia.setDateCreated(media.getDateCreated());
        ddbMedia.setDateIngested(media.getDateIngested());

        // The description and its lowercase copy are set together, only when KeyboardUtils.isEmpty
        // reports the text as non-empty; otherwise both stay unset.
        if (!KeyboardUtils.isEmpty(media.getMediaDescription())) {
            ddbMedia.setMediaDescription(media.getMediaDescription());
            ddbMedia.setDescriptionLowercase(
                    media.getMediaDescription() == null ? null : media.getMediaDescription().toLowerCase());
        }

        ddbMedia.setGroups(media.getGroups());

        ddbMedia.setId(media.getId());
        ddbMedia.setIdentityId(media.getIdentityId());

        // display type 0 is stored as "1", 1 as "0"
        String type;
        switch (media.getMediaDisplayType()) {
            case 0:
                type = "1";
                break;
            case 1:
                type = "0";
                break;
            default:
                type = null;
                break;
        }
        // Any other display type also ends as "1", so the stored type is never null; for example,
        // display type 2 is stored as "1".
        if (type == null) {
            type = "1";
        }
        ddbMedia.setType(type);

        ddbMedia.setLocation(media.getLocation());
        ddbMedia.setTags(media.getTags());
        // The lowercase list drops null tags, so it can be shorter than the tags list; for
        // example, ["Cat", null] gives ["cat"]. A null list stays null.
        List<String> lowerCaseTags = media.getTags();
        if (lowerCaseTags != null) {
            List<String> tempList = new ArrayList<>(lowerCaseTags.size());
            for (String tag : lowerCaseTags) {
                if (tag != null) {
                    tempList.add(tag.toLowerCase());
                }
            }

            lowerCaseTags= tempList;
        }
        ddbMedia.setTagsLowercase(lowerCaseTags);

        ddbMedia.setTitle(media.getTitle());

        ddbMedia.setTotalLikesCount(media.getTotalLikesCount());
        ddbMedia.setTotalMessagesCount(media.getTotalMessagesCount());
        ddbMedia.setTotalViewsCount(media.getTotalViewsCount());

        // The username and its lowercase form follow the same non-empty rule as the description.
        if (!KeyboardUtils.isEmpty(media.getUsername())) {
            ddbMedia.setUsername(media.getUsername());
            ddbMedia.setUsernameLowercase(media.getUsername().toLowerCase());
        }

        ddbMedia.setViewersCount(media.getViewersCount());

        ddbMedia.setQbDialogId(media.getQbDialogId());
    }
}
