/*
 * Central source of the hosts, S3 bucket names, file extensions and URL format strings used for
 * media, sharing and email auth. Some values are fixed literals and some are built from AppConfig
 * once, when the class initializes. The getters read AppConfig, SessionManager or DebugFlags again
 * on every call. DebugFlags.enabled chooses between the prod and dev buckets and the Lambda
 * environment name. S3 object keys built here are prefixed with the session's identity id.
 */
package com.synelix.vume.network;

import com.synelix.vume.DebugFlags;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.utils.AppConfig;

public class NetworkConfig {
    /**
     * Appended to the avatar S3 keys and avatar URL formats below, so uploaded names and download
     * URLs share the same uppercase suffix.
     */
    public static final String IMAGE_EXTENSION = ".JPG";
    public static final String IMAGE_EXTENSION_LOWERCASE = ".jpg";
    public static final String VIDEO_EXTENSION = ".MP4";
    public static final String VIDEO_EXTENSION_LOWERCASE = ".mp4";

    public static final String S3_BUCKET_RECORDED_VIDEOS = "iris-recorded-videos";
    public static final String S3_BUCKET_VIDEO_THUMBNAILS = "iristhumbs";
    /**
     * Private, and reached only through getVideoUploadBucket, which picks the prod or dev name
     * from DebugFlags.
     */
    private static final String S3_BUCKET_VIDEO_PRE_PUBLISH_PROD = "pre-publish-videos";
    private static final String S3_BUCKET_VIDEO_PRE_PUBLISH_DEV = "dev-pre-publish-videos";
    private static final String S3_PROFILES_AVATARS_BUCKET = "iris-profiles";

    /**
     * Built once when the class initializes, from AppConfig's stream host and RTMP port, so a
     * later change to either is not reflected here; call getRtmpHost() for the current value.
     */
    public static final String VIDEO_STREAM_URL_BASE =
            "rtmp://" + getStreamVideoDomain() + ":" + getRtmpPort() + "/live/";
    public static final String VIDEO_SHARE_URL_BASE = "https://share.media.example/video/%s";
    /**
     * Like the RTMP base, this is fixed at class initialization, here from AppConfig's CDN host.
     * It takes one %s, so formatting with abc gives a path ending in
     * amlst:iris-recorded-videos/abc/playlist.m3u8.
     */
    public static final String VIDEO_URL_VOD = "https://"
            + getVuVideoDomain()
            + "/mediacache/_definst_/amlst:iris-recorded-videos/%s/playlist.m3u8";
    /**
     * The single %s goes before _all, so formatting with abc gives a path ending in
     * /live/ngrp:abc_all/playlist.m3u8.
     */
    public static final String VIDEO_URL_LIVE = "https://"
            + getVuVideoDomain()
            + "/live/ngrp:%s_all/playlist.m3u8";
    public static final String THUMB_SUFFIX = "_thumb";

    /**
     * String.format(THUMB_FILENAME, "u1") gives "u1_thumb.JPG", and
     * getUploadToS3AvatarThumbFileName relies on this.
     */
    public static final String THUMB_FILENAME = "%s_thumb" + IMAGE_EXTENSION;
    /**
     * Ends in lowercase .jpg, unlike the photo and avatar formats below; the next constant holds
     * the same string.
     */
    public static final String VIDEO_THUMBNAIL_URL_FORMAT = "https://cfvodthumbs.media.example/%s.jpg";
    public static final String VIDEOTHUMBNAIL_URL_FORMAT = "https://cfvodthumbs.media.example/%s.jpg";
    private static final String S3_PROFILES_PHOTOS_BUCKET_PUBLISH_PROD = "prod-pre-publish";
    private static final String S3_PROFILES_PHOTOS_BUCKET_PUBLISH_DEV = "dev-pre-publish";


    /**
     * Takes two %s values, a path segment and then a file name stem, and the stem gains .JPG (or
     * _thumb.JPG in the next format).
     */
    public static final String AVATAR_URL_FORMAT = "https://cfavatars.media.example/%s/%s" + IMAGE_EXTENSION;
    public static final String AVATAR_THUMB_URL_FORMAT = "https://cfavatars.media.example/%s/%s_thumb" + IMAGE_EXTENSION;
    /**
     * Takes three %s path parts; the last gets .JPG here and _thumb.JPG in the thumbnail format.
     */
    public static final String PHOTO_URL_FORMAT = "https://cfphotos.media.example/%s/%s/%s.JPG";
    public static final String PHOTO_THUMBNAIL_URL_FORMAT = "https://cfphotos.media.example/%s/%s/%s_thumb.JPG";

    /*PUBLIC*/
    public static final String SHARE_PHOTO_SUFFIX = "photo";
    public static final String SHARE_VIDEO_SUFFIX = "video";
    public static final String SHARE_URL_DEV_PARAM = "?env=dev";

    private static final String SHARE_URL_END = "/%s";
    private static final String SHARE_PROFILE_SUFFIX = "profile";
    public static final String SHARE_URL_START = "https://share.media.example/";

    public final static String PHOTO_SHARE_URL_BASE =
            SHARE_URL_START + SHARE_PHOTO_SUFFIX + SHARE_URL_END;
    public static final String PROFILE_SHARE_URL =
            SHARE_URL_START + SHARE_PROFILE_SUFFIX + SHARE_URL_END;

    public static final String EMAIL_LOGIN_BASE_URL =
            "https://" + NetworkConfig.EMAIL_LOGIN_HOST_ADDRESS + "/LambdAuth/";

    public static final String DEMO_VIDEO_ID = "myStream";

    private static final String LAMBDA_ENVIRONMENT_PROD = "prod";
    public static final String LAMBDA_ENVIRONMENT_DEV = "dev";

    public static final String EMAIL_LOGIN_HOST_ADDRESS =
            "auth-gateway.example";

    public final static String SCHEME_LOCAL = "local";

    /**
     * Returns "prod" when DebugFlags.enabled is true and "dev" otherwise; the photo and video
     * bucket getters follow the same flag.
     */
    public static String getLambdaEnvironment() {
        if (DebugFlags.enabled) {
            return LAMBDA_ENVIRONMENT_PROD;
        } else {
            return LAMBDA_ENVIRONMENT_DEV;
        }
    }

    public static String getUploadToS3AvatarBucket() {
        return S3_PROFILES_AVATARS_BUCKET;
    }

    public static String getPhotoUploadBucket() {
        return DebugFlags.enabled ? S3_PROFILES_PHOTOS_BUCKET_PUBLISH_PROD
                : S3_PROFILES_PHOTOS_BUCKET_PUBLISH_DEV;
    }

    /**
     * Read from AppConfig on every call, unlike the constants that were built from it when the
     * class initialized.
     */
    private static String getStreamVideoDomain() {
        return AppConfig.getInstance().getStreamHost();
    }

    /**
     * Returns host and port without a scheme, current at call time; host stream.example and port
     * 1935 give stream.example:1935.
     */
    public static String getRtmpHost() {
        return getStreamVideoDomain() + ":" + getRtmpPort();
    }

    private static String getRtmpPort() {
        // The configured RTMP port is returned
        return String.valueOf(AppConfig.getInstance().getRtmpPort());
    }

    private static String getVuVideoDomain() {
        return AppConfig.getInstance().getCdnHost();
    }

    /**
     * The key is identity id, slash, uuid, then .JPG, so identity id1 and uuid u1 give id1/u1.JPG.
     * It depends on SessionManager already holding the identity id.
     */
    public static String getUploadToS3AvatarFileName(String avatarUUID) {
        return new StringBuilder()
                .append(SessionManager.getInstance().getIdentityId())
                .append("/").append(avatarUUID)
                .append(NetworkConfig.IMAGE_EXTENSION)
                .toString();
    }

    /**
     * Uses the same folder as the full avatar, with the name from THUMB_FILENAME, so id1 and u1
     * give id1/u1_thumb.JPG.
     */
    public static String getUploadToS3AvatarThumbFileName(String avatarUUID) {
        return new StringBuilder()
                .append(SessionManager.getInstance().getIdentityId())
                .append("/").append(String.format(NetworkConfig.THUMB_FILENAME, avatarUUID))
                .toString();
    }

    /**
     * Unlike the avatar keys, no extension is added here, so id1 and p1 give id1/p1.
     */
    public static String getUploadToS3PhotoPath(String photoId) {
        return String.format("%s/%s",
                SessionManager.getInstance().getIdentityId(),
                photoId);
    }

    public static String getVideoUploadBucket() {
        return DebugFlags.enabled ? S3_BUCKET_VIDEO_PRE_PUBLISH_PROD
                : S3_BUCKET_VIDEO_PRE_PUBLISH_DEV;
    }
}
