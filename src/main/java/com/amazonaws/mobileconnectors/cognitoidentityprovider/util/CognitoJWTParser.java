/*
 * Groups stateless static helpers used across the app. They decode JSON Web Token payloads and
 * claims, compute an HMAC-SHA256 secret hash, and classify AWS and interruption errors. They also
 * convert users between the app, DynamoDB record and SQLite models, probe image headers through
 * Glide parsers, and build GLES shader programs and a quad vertex buffer. Claim reads flow from
 * getClaim to readClaim to getPayload, which runs validateJWT before decoding; createProgram
 * builds on compileShader, and toUsers on toUser(SQLUser, boolean). Every local broadcast goes
 * through LocalBroadcastManager on the application context, and each sender is tied to its
 * register method only by a shared action string.
 */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.core.Logger;

import com.amazonaws.AbortedException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.exceptions.CognitoInternalErrorException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.exceptions.CognitoParameterInvalidException;
import com.amazonaws.util.StringUtils;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.synelix.vume.VuMeApplication;
import com.synelix.vume.chat4.ChatAttachment;
import com.synelix.vume.prefs.SessionManager;
import com.synelix.vume.listeners.loading.LoadingView;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.user.User;
import com.synelix.vume.network.ddb.records.DDBPhotoFavoriteObject;
import com.synelix.vume.network.ddb.records.DDBUser;
import com.synelix.vume.network.ddb.records.DDBVideoFavoriteObject;
import com.synelix.vume.storage.database.models.SQLUser;
import com.synelix.vume.storage.database.models.messages.SQLBlockedUsersIds;
import com.synelix.vume.storage.database.models.messages.SQLBlockedUsersIdsAdapter;
import com.synelix.vume.fragments.ExploreRootFragment;
import com.synelix.vume.attachments.DialogContainerFragment;
import com.synelix.vume.attachments.DialogHostFragment;
import com.synelix.vume.profile.myvu.ProfileFragment2;
import com.synelix.vume.utils.KeyboardUtils;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class CognitoJWTParser {
    /**
     * Throws IllegalArgumentException carrying errorMessage when expression is false; the caller
     * builds the message string even when the check passes.
     */
    public static void checkArgument(boolean expression, @NonNull String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static DDBVideoFavoriteObject toVideoFavoriteObject(ChatAttachment attachment) {
        // getCount() must be 0, the code getMediaTypeCode gives "video". Otherwise the attachment
        // is rejected.
        if (attachment.getCount() != 0) {
            throw new IllegalArgumentException("wrong media type!");
        }
        // The attachment fields map across crosswise: subtitle becomes the media ID, caption the
        // created date, title the identity ID and footer the media creation time, while location
        // is copied straight. toPhotoFavoriteObject uses the same mapping and differs only in the
        // count it accepts.
        DDBVideoFavoriteObject videoFavoriteObject = new DDBVideoFavoriteObject();
        videoFavoriteObject.setMediaId(attachment.getSubtitle());
        videoFavoriteObject.setCreatedDate(attachment.getCaption());
        videoFavoriteObject.setIdentityId(attachment.getTitle());
        videoFavoriteObject.setLocation(attachment.getLocation());
        videoFavoriteObject.setMediaCreatedAt(attachment.getFooter());
        return videoFavoriteObject;
    }

    /**
     * Undoes registrations made by registerMediaListReceiver, registerMediaChangedReceiver or
     * registerLiveUserCountReceiver, because all of them use the same LocalBroadcastManager
     * instance for the application context; a null receiver is ignored.
     */
    public static void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).unregisterReceiver(broadcastReceiver);
        }
    }

    // True only when automatic photo uploads and cellular uploads are both switched on.
    public static boolean isPhotoUploadViaCellularAllowed() {
        boolean allowPhotoUploadsViaLte = true;
        if (!SessionManager.getInstance().isAutoPhotoUploadsOn()) {
            allowPhotoUploadsViaLte = false;
        } else if (!SessionManager.getInstance().isCellularUploadsOn()) {
            allowPhotoUploadsViaLte = false;
        }
        return allowPhotoUploadsViaLte;
    }

    /**
     * Reads two hex digits per byte with radix 16 and narrows each to a byte, so "0aff" gives {10,
     * -1} because 255 wraps to -1. Input length must be even, since with an odd length the last
     * substring(j, j + 2) runs past the end and throws StringIndexOutOfBoundsException; a non-hex
     * digit throws NumberFormatException. bytesToHex produces the matching format.
     */
    public static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[((str.length() + 1) / 2)];
        int i = 0;
        for (int j = 0; j < str.length(); j += 2) {
            bytes[i] = (byte) Integer.parseInt(str.substring(j, j + 2), 16);
            i++;
        }
        return bytes;
    }

    /**
     * A QBResponseException is logged and turned into null, so callers must check for null; other
     * runtime exceptions pass through unchanged.
     */
    public static QBChatDialog getDialogById(@NonNull String dialogId) {
        Logger.debug("getDialogById: dialogId=[%s]", dialogId);
        try {
            return (QBChatDialog) QBRestChatService.getChatDialogById(dialogId).perform();
        } catch (QBResponseException e) {
            Logger.error(e);
            return null;
        }
    }

    // Decodes the payload part of a JSON Web Token.
    public static JSONObject getPayload(String jwt) {
        JSONObject jsonObject;
        try {
            // validateJWT must run first: it guarantees three dot-separated segments, so index [1]
            // below always exists.
            validateJWT(jwt);
            // Splits on a literal dot (split takes a regex, hence the escape), Base64-decodes the
            // middle segment, reads the bytes as UTF-8 and parses them as JSON; for "a.b.c" only
            // "b" is decoded.
            jsonObject = JSONObjectInstrumentation.init(new String(Base64.decode(jwt.split("\\.")[1], 8), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CognitoParameterInvalidException(e.getMessage());
        } catch (JSONException e2) {
            throw new CognitoParameterInvalidException(e2.getMessage());
        } catch (Exception e3) {
            // Everything else, such as a NullPointerException from a null jwt or a Base64 decoding
            // failure, ends up here and loses its original message.
            throw new CognitoParameterInvalidException("error in parsing JSON");
        }
        return jsonObject;
    }

    // Maps a media type name to its numeric code: video metadata -1, video 0, anything else 1.
    public static int getMediaTypeCode(@NonNull String media) {
        switch (media) {
            case "video_metadata":
                return -1;
            case "video":
                return 0;
            case "photo":
            // "photo" falls through to the default, so any unrecognised name is treated as a
            // photo; a null name throws NullPointerException, as every string switch does.
            default:
                return 1;
        }
    }

    /**
     * Null, "" and whitespace-only text such as " \t" all count as blank, because trim() strips
     * leading and trailing characters up to the space character.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Only the segment count is checked, not the content. String.split drops trailing empty
     * strings, so "a.b." yields two parts and is rejected, while "a..c" yields three and passes.
     */
    public static void validateJWT(String jwt) {
        if (jwt.split("\\.").length != 3) {
            throw new CognitoParameterInvalidException("not a JSON Web Token");
        }
    }

    /**
     * Action codes: 0 shows the loading state, 1 shows the error state and 2 hides loading; any
     * other value does nothing.
     */
    public static void applyLoadingAction(@NonNull LoadingView loadingView, int action) {
        switch (action) {
            case 0:
                loadingView.showLoading();
                return;
            case 1:
                loadingView.showError();
                return;
            case 2:
                loadingView.hideLoading();
                return;
            default:
                return;
        }
    }

    /**
     * The share data travels in the fragment's argument bundle under "shareUrlData", which the
     * framework restores when the fragment is recreated, unlike constructor fields.
     */
    public static Fragment newExploreRootFragment(String shareUrlData) {
        Bundle args = new Bundle();
        args.putString("shareUrlData", shareUrlData);
        Fragment fragment = new ExploreRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The string is handed to the builder as the user identity ID; it is not parsed.
     */
    public static Fragment newProfileFragment(String url) {
        ProfileFragment2.Builder builder = ProfileFragment2.newBuilder();
        builder.setUserIdentityId(url);
        return builder.build();
    }

    // Full-screen quad: x, y, z followed by u, v for each of the four vertices.
    public static FloatBuffer createQuadVertexBuffer() {
        float[] quadVertices = new float[]{-1.0f, 1.0f, .0f, .0f, 1.0f, -1.0f, -1.0f, .0f, .0f, .0f, 1.0f, 1.0f, .0f, 1.0f, 1.0f, 1.0f, -1.0f, .0f, 1.0f, .0f};
        // 20 floats times 4 bytes gives 80 bytes in a direct buffer in native byte order, the form
        // GL reads vertex data from. The vertices run top-left, bottom-left, top-right,
        // bottom-right, which covers the whole quad as a four-vertex triangle strip.
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(quadVertices.length * 4);
        bbVertices.order(ByteOrder.nativeOrder());
        FloatBuffer quadVerticesBuffer = bbVertices.asFloatBuffer();
        quadVerticesBuffer.put(quadVertices);
        // put() leaves the position at 20, so it is rewound; otherwise GL would start reading past
        // the data.
        quadVerticesBuffer.position(0);
        return quadVerticesBuffer;
    }

    /**
     * Returns false when there is no active network, and also when one exists but is not connected
     * yet; "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo activeNetwork = ((ConnectivityManager) VuMeApplication.Companion.getContext().getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Returns obj unchanged, so the check can sit inline in an assignment.
     */
    @NonNull
    public static <T> T checkNotNull(@Nullable T obj, @NonNull String message) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(message);
    }

    /**
     * Asks each parser in list order and returns the first answer that isn't UNKNOWN. It returns
     * UNKNOWN without calling any parser when the stream is null, and also when the list is empty
     * or no parser recognises the header.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Parsers need mark/reset to re-read the header, so a stream without it is wrapped in a
        // RecyclableBufferedInputStream that borrows buffers from byteArrayPool.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // The mark limit is 5,242,880 bytes (5 MiB), so a parser that reads further than that
        // before the reset can make reset() fail.
        is.mark(5242880);
        for (int i = 0; i < parsers.size(); i++) {
            try {
                ImageHeaderParser.ImageType type = parsers.get(i).getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // The finally block resets after every parser, including the one that answered, so
                // each parser and the caller see the stream back at the mark.
                is.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static User toUser(DDBUser ddbUser) {
        if (ddbUser == null) {
            return null;
        }
        User user = new User();
        user.setIdentityId(ddbUser.getIdentityId());
        user.setUsername(ddbUser.getUsername());
        user.setCreatedAt(ddbUser.getCreatedAt());
        user.setLastInsertedAt(ddbUser.getLastInsertedAt());
        user.setQbValidUser(ddbUser.getQbValidUser());
        user.setQbId(ddbUser.getQbId());
        user.setBio(ddbUser.getBio());
        user.setCity(ddbUser.getCity());
        user.setCountry(ddbUser.getCountry());
        user.setVideosCount(ddbUser.getVideosCount());
        user.setPublicVideosCount(ddbUser.getPublicVideosCount());
        user.setPublicLikesCount(ddbUser.getPublicLikesCount());
        user.setFavoritesCount(ddbUser.getFavoritesCount());
        user.setFollowedCount(ddbUser.getFollowedCount());
        user.setFollowersCount(ddbUser.getFollowersCount());
        user.setLikesCount(ddbUser.getLikesCount());
        user.setAvatarName(ddbUser.getAvatarName());
        user.setAvatarType(ddbUser.getAvatarType());
        user.setBackgroundName(ddbUser.getBackgroundName());
        user.setBackgroundType(ddbUser.getBackgroundType());
        user.setUserUUID(ddbUser.getUserUUID());
        // A null blocked-user list becomes an empty ArrayList, and a non-null one is copied, so
        // the User always holds its own mutable list.
        user.setBlockedUsers(ddbUser.getBlockedUsers() == null ? new ArrayList<>() : new ArrayList<>(ddbUser.getBlockedUsers()));
        user.setPro(ddbUser.getIsPro());
        return user;
    }

    /**
     * True only for an exact, case-sensitive match of one of the three error codes; a null
     * exception or a null error code gives false.
     */
    public static boolean isThrottlingException(AmazonServiceException e) {
        boolean z = false;
        if (e == null) {
            return false;
        }
        String errorCode = e.getErrorCode();
        if ("Throttling".equals(errorCode) || "ThrottlingException".equals(errorCode) || "ProvisionedThroughputExceededException".equals(errorCode)) {
            z = true;
        }
        return z;
    }

    // Maps "0" to 1, "1" to 0 and anything else to 2.
    public static int toMediaDisplayType(String booleanFlag) {
        int i = 1;
        if (KeyboardUtils.isEmpty(booleanFlag)) {
            return 2;
        }
        // This is a string switch in expanded form: 48 and 49 are the hash codes of "0" and "1",
        // because a one-character string hashes to its char code, and equals() guards against hash
        // collisions. i becomes 0 for "0", stays 1 for "1" and becomes -1 otherwise. For example,
        // "1" hashes to 49, matches, keeps i = 1 and returns 0, while "10" goes to the default and
        // returns 2.
        switch (booleanFlag.hashCode()) {
            case 48:
                if (booleanFlag.equals("0")) {
                    i = 0;
                    break;
                }
                i = -1;
                break;
            case 49:
                if (booleanFlag.equals("1")) {
                    break;
                }
                i = -1;
                break;
            default:
                i = -1;
                break;
        }
        switch (i) {
            case 0:
                return 1;
            case 1:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Receives the intents sent by sendMediaListUpdatedBroadcast; a null receiver is ignored.
     */
    public static void registerMediaListReceiver(BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("media_list_was_updated"));
        }
    }

    public static String readClaim(String jwt, String claimName) {
        try {
            // JSONObject.get throws JSONException when the name is missing, so a missing claim,
            // like any failure in getPayload, comes out as "invalid token". A non-string claim is
            // turned into a string through toString(), so a numeric claim 3600 becomes "3600".
            Object claim = getPayload(jwt).get(claimName);
            return claim == null ? null : claim.toString();
        } catch (Exception e) {
            throw new CognitoParameterInvalidException("invalid token");
        }
    }

    // The SDK's own name of readClaim(jwt, claim): this class shadows the SDK's, whose tokens
    // call it.
    public static String getClaim(String jwt, String claimName) {
        return readClaim(jwt, claimName);
    }

    /**
     * May return null when no network is active.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        return ((ConnectivityManager) VuMeApplication.Companion.getContext().getSystemService("connectivity")).getActiveNetworkInfo();
    }

    @NonNull
    public static String checkNotEmpty(@Nullable String reference) {
        if (!TextUtils.isEmpty(reference)) {
            return reference;
        }
        throw new IllegalArgumentException("Must not be null or empty");
    }

    /**
     * The null counterpart of checkArgument: the second argument becomes the message of the
     * IllegalArgumentException.
     */
    public static void checkArgumentNotNull(Object object, String invalidCredentialsException) {
        if (object == null) {
            throw new IllegalArgumentException(invalidCredentialsException);
        }
    }

    /**
     * Taking the shorter side makes portrait and landscape sizes agree: 1080x1920 gives 1080, and
     * getFrameSize(1080) turns that back into 1920x1080.
     */
    public static int getResolution(Size size) {
        return Math.min(size.getHeight(), size.getWidth());
    }

    /**
     * Must run on a thread with a current GL context. It compiles both shaders with compileShader,
     * attaches and links them, and treats a link status of 1 (GL_TRUE) as success. On failure it
     * logs the info log, deletes the program and returns 0.
     */
    public static int createProgram(String vertexShaderSource, String fragmentShaderSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkSuccess = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkSuccess, 0);
        if (linkSuccess[0] == 1) {
            return program;
        }
        Logger.error("Could not link program:");
        Logger.error(GLES20.glGetProgramInfoLog(program));
        GLES20.glDeleteProgram(program);
        return 0;
    }

    /**
     * Integer.toHexString sign-extends a byte, so every negative byte gives 8 characters (-1
     * becomes "ffffffff"), and only the last two are kept. A single-digit value is padded, so 10
     * becomes "0a". Thus {10, -1} becomes "0aff", the inverse of hexToBytes.
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            String toHex = Integer.toHexString(data[i]);
            if (toHex.length() == 1) {
                sb.append("0");
            } else if (toHex.length() == 8) {
                toHex = toHex.substring(6);
            }
            sb.append(toHex);
        }
        return StringUtils.lowerCase(sb.toString());
    }

    public static DDBPhotoFavoriteObject toPhotoFavoriteObject(ChatAttachment attachment) {
        // getCount() must be 1, the code getMediaTypeCode gives "photo" and unknown names.
        if (attachment.getCount() != 1) {
            throw new IllegalArgumentException("wrong media type!");
        }
        DDBPhotoFavoriteObject photoFavoriteObject = new DDBPhotoFavoriteObject();
        photoFavoriteObject.setMediaId(attachment.getSubtitle());
        photoFavoriteObject.setCreatedDate(attachment.getCaption());
        photoFavoriteObject.setIdentityId(attachment.getTitle());
        photoFavoriteObject.setLocation(attachment.getLocation());
        photoFavoriteObject.setMediaCreatedAt(attachment.getFooter());
        return photoFavoriteObject;
    }

    /**
     * Maps a resolution to a frame size: 224 to 400x224, 360 to 640x360, 480 to 854x480, 720 to
     * 1280x720, 1080 to 1920x1080 and 2160 to 3840x2160. Any other value gives Size(0, 0).
     */
    public static Size getFrameSize(int resolution) {
        return resolution != 224 ? resolution != 360 ? resolution != 480 ? resolution != 720 ? resolution != 1080 ? resolution == 2160 ? new Size(3840, 2160) : new Size(0, 0) : new Size(1920, 1080) : new Size(1280, 720) : new Size(854, 480) : new Size(640, 360) : new Size(400, 224);
    }

    public static URI toURI(String endpoint, ClientConfiguration clientConfig) {
        if (clientConfig == null) {
            throw new IllegalArgumentException("ClientConfiguration cannot be null");
        }
        Protocol protocol = clientConfig.getProtocol();
        if (endpoint == null) {
            throw new IllegalArgumentException("endpoint cannot be null");
        }
        if (!endpoint.contains("://")) {
            endpoint = protocol.toString() + "://" + endpoint;
        }
        try {
            return new URI(endpoint);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Checks userId, then clientId, then the secret. A blank secret yields null, meaning no hash,
     * so callers must handle null. Otherwise it returns the Base64 text of an HMAC-SHA256 keyed
     * with the UTF-8 client secret over the UTF-8 bytes of userId followed by clientId. update()
     * then doFinal() equals one MAC over the concatenation, so swapping the two inputs changes the
     * hash.
     */
    public static String getSecretHash(String userId, String clientId, String clientSecret) {
        if (userId == null) {
            throw new CognitoParameterInvalidException("user ID cannot be null");
        } else if (clientId == null) {
            throw new CognitoParameterInvalidException("client ID cannot be null");
        } else if (StringUtils.isBlank((CharSequence) clientSecret)) {
            return null;
        } else {
            SecretKeySpec signingKey = new SecretKeySpec(clientSecret.getBytes(StringUtils.UTF8), "HmacSHA256");
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(signingKey);
                mac.update(userId.getBytes(StringUtils.UTF8));
                return new String(com.amazonaws.util.Base64.encode(mac.doFinal(clientId.getBytes(StringUtils.UTF8))));
            } catch (Exception e) {
                // Any failure from the Mac calls is reported as this single internal error,
                // without the original cause.
                throw new CognitoInternalErrorException("errors in HMAC calculation");
            }
        }
    }

    public static void sendMediaChangedBroadcast(Media media) {
        // The action includes the media ID, so only receivers registered for that ID through
        // registerMediaChangedReceiver(BroadcastReceiver, String) get it.
        Intent intent = new Intent("media_was_changed" + media.getId());
        intent.putExtra("media", media);
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).sendBroadcast(intent);
    }

    /**
     * Builds a DialogHostFragment from params and returns it as its DialogContainerFragment type.
     */
    public static DialogContainerFragment newDialogHostFragment(DialogContainerFragment.DialogParameters params) {
        DialogHostFragment.DialogHostFragmentBuilder builder = DialogHostFragment.builder();
        builder.dialogParameters(params);
        return builder.build();
    }

    /**
     * Matches only the exact action string, so mediaId must equal the string form of the sender's
     * media.getId(): for ID 42 both sides use "media_was_changed42". Unlike
     * registerMediaListReceiver, a null receiver is not filtered out.
     */
    public static void registerMediaChangedReceiver(BroadcastReceiver broadcastReceiver, String mediaId) {
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("media_was_changed" + mediaId));
    }

    /**
     * Returns the shader handle when the compile status is nonzero. Otherwise it logs the shader
     * type and info log, deletes the shader and returns 0.
     */
    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileSuccess = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileSuccess, 0);
        if (compileSuccess[0] != 0) {
            return shader;
        }
        Logger.error("Could not compile shader(TYPE=" + shaderType + "):");
        Logger.error(GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        return 0;
    }

    public static void sendFavoriteListUpdatedBroadcast(boolean idFavorite, Media... media) {
        Intent intent = new Intent("favorite_list_was_updated");
        // event_type is 1 when idFavorite is true and 0 otherwise. The varargs are copied into an
        // ArrayList because the extra needs one, so a call with no media sends an empty list.
        intent.putExtra("event_type", idFavorite ? 1 : 0);
        intent.putParcelableArrayListExtra("media_list", new ArrayList<>(Arrays.asList(media)));
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).sendBroadcast(intent);
    }

    /**
     * Treats the time-skew codes and the two signature-mismatch codes as clock skew. A null
     * exception or error code gives false.
     */
    public static boolean isClockSkewError(AmazonServiceException e) {
        boolean z = false;
        if (e == null) {
            return false;
        }
        String errorCode = e.getErrorCode();
        if ("RequestTimeTooSkewed".equals(errorCode) || "RequestExpired".equals(errorCode) || "InvalidSignatureException".equals(errorCode) || "SignatureDoesNotMatch".equals(errorCode)) {
            z = true;
        }
        return z;
    }

    /**
     * Uses the same probing and reset discipline as getImageType, but parsers also get
     * byteArrayPool, and the fallback is UNKNOWN_ORIENTATION.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        is.mark(5242880);
        for (int i = 0; i < parsers.size(); i++) {
            try {
                int orientation = parsers.get(i).getOrientation(is, byteArrayPool);
                if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                    return orientation;
                }
            } finally {
                is.reset();
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    public static boolean isAbortedOrInterrupted(Throwable exception) {
        if (exception instanceof AbortedException) {
            return true;
        }
        // Only the immediate cause is checked, not the deeper chain. SocketTimeoutException
        // extends InterruptedIOException but is excluded, so a timeout cause gives false while a
        // plain InterruptedIOException cause gives true.
        if (exception.getCause() != null) {
            Throwable cause = exception.getCause();
            if ((cause instanceof InterruptedException) || ((cause instanceof InterruptedIOException) && !(cause instanceof SocketTimeoutException))) {
                return true;
            }
        }
        return false;
    }

    public static void sendMediaListUpdatedBroadcast(boolean isRemove, ArrayList<Media> media) {
        Intent intent = new Intent("media_list_was_updated");
        // event_type is 1 for removal. Receivers registered through
        // registerMediaListReceiver(BroadcastReceiver) get this action.
        intent.putExtra("event_type", isRemove ? 1 : 0);
        intent.putParcelableArrayListExtra("media_list", media);
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).sendBroadcast(intent);
    }

    /**
     * Cuts text to at most maxTextLength characters and appends "..." only if something was cut.
     * ("abcdef", 3, true) gives "abc...", while ("abc", 3, true) gives "abc", so the result can be
     * up to maxTextLength + 3 long. A negative maxTextLength makes substring throw.
     */
    public static String truncate(String text, int maxTextLength, boolean addEllipsis) {
        String truncated = text.substring(0, Math.min(maxTextLength, text.length()));
        if (addEllipsis && truncated.length() < text.length()) {
            return truncated + "...";
        }
        return truncated;
    }

    @Nullable
    public static User toUser(SQLUser sqlUser, boolean withBlockedUsers) {
        Double d = null;
        if (sqlUser == null) {
            return null;
        }
        User user = new User();
        user.setIdentityId(sqlUser.getIdentityId());
        user.setUsername(sqlUser.getUsername());
        user.setCreatedAt(sqlUser.getCreatedAt());
        // A stored 0.0 is read as "not set" and becomes null; any other value is boxed.
        if (sqlUser.getLastInsertedAt() != 0.0d) {
            d = Double.valueOf(sqlUser.getLastInsertedAt());
        }
        user.setLastInsertedAt(d);
        user.setQbValidUser(sqlUser.getQbValidUser());
        user.setQbId(sqlUser.getQbId());
        user.setAvatarType(sqlUser.getAvatarType());
        user.setBio(sqlUser.getBio());
        user.setCity(sqlUser.getCity());
        user.setCountry(sqlUser.getCountry());
        user.setVideosCount(sqlUser.getVideosCount());
        user.setPublicVideosCount(sqlUser.getPublicVideosCount());
        user.setPublicLikesCount(sqlUser.getPublicLikesCount());
        user.setFavoritesCount(sqlUser.getFavoritesCount());
        user.setFollowedCount(sqlUser.getFollowedCount());
        user.setFollowersCount(sqlUser.getFollowersCount());
        user.setLikesCount(sqlUser.getLikesCount());
        user.setAvatarName(sqlUser.getAvatarName());
        user.setAvatarType(sqlUser.getAvatarType());
        user.setBackgroundName(sqlUser.getBackgroundName());
        user.setBackgroundType(sqlUser.getBackgroundType());
        user.setUserUUID(sqlUser.getUserUUID());
        // With the flag set, blocked IDs are loaded by a separate DBFlow query on userIdentityId.
        // Without it the list is Collections.emptyList(), which is immutable, unlike the ArrayList
        // that toUser(DDBUser) produces.
        if (withBlockedUsers) {
            List<SQLBlockedUsersIds> uBs = SQLite.select().from(SQLBlockedUsersIds.class).where(SQLBlockedUsersIdsAdapter.userIdentityId.eq(sqlUser.getIdentityId())).queryList();
            List<String> idsList = new ArrayList<>();
            for (SQLBlockedUsersIds blockedUsersIds : uBs) {
                idsList.add(blockedUsersIds.getBlockedUserId());
            }
            user.setBlockedUsers(idsList);
        } else {
            user.setBlockedUsers(Collections.emptyList());
        }
        user.setPro(sqlUser.isPro());
        return user;
    }

    @Nullable
    public static List<QBChatDialog> getDialogs(@NonNull QBDialogType type, @NonNull QBRequestGetBuilder builder) {
        try {
            return (List) QBRestChatService.getChatDialogs(type, builder).perform();
        } catch (Exception e) {
            Logger.error("getDialogs: catched exception = %s", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * Listens for the "UPDATE_LIVE_USER_COUNT_ACTION" action; remove the receiver with
     * unregisterLocalReceiver.
     */
    public static void registerLiveUserCountReceiver(@NonNull BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).registerReceiver(broadcastReceiver, new IntentFilter("UPDATE_LIVE_USER_COUNT_ACTION"));
    }

    /**
     * True for CognitoInternalErrorException and its subclasses, such as the one getSecretHash
     * throws when the HMAC fails.
     */
    public static boolean isCognitoInternalError(Exception e) {
        return e instanceof CognitoInternalErrorException;
    }

    /**
     * A null list gives null, and a null element gives a null entry. With withBlockedUsers set,
     * each element runs its own blocked-users query, so n users cost n queries.
     */
    public static List<User> toUsers(List<SQLUser> sqlUsers, boolean withBlockedUsers) {
        if (sqlUsers == null) {
            return null;
        }
        List<User> users = new ArrayList<>();
        for (SQLUser sqlUser : sqlUsers) {
            users.add(toUser(sqlUser, withBlockedUsers));
        }
        return users;
    }

    public static DDBUser toDDBUser(User user) {
        ArrayList arrayList = null;
        if (user == null) {
            return null;
        }
        // Also fills the lowercase username and bio fields from User's getters; toUser(DDBUser)
        // does not read them back.
        DDBUser ddbUser = new DDBUser();
        ddbUser.setIdentityId(user.getIdentityId());
        ddbUser.setUsername(user.getUsername());
        ddbUser.setUsernameLowercase(user.getLowercaseUsername());
        ddbUser.setCreatedAt(user.getCreatedAt());
        ddbUser.setLastInsertedAt(user.getLastInsertedAt());
        ddbUser.setQbValidUser(user.getQbValidUser());
        ddbUser.setQbId(user.getQbId());
        ddbUser.setBio(user.getBio());
        ddbUser.setBioLowercase(user.getLowercaseBio());
        ddbUser.setCity(user.getCity());
        ddbUser.setCountry(user.getCountry());
        ddbUser.setVideosCount(user.getVideosCount());
        ddbUser.setPublicVideosCount(user.getPublicVideosCount());
        ddbUser.setPublicLikesCount(user.getPublicLikesCount());
        ddbUser.setFavoritesCount(user.getFavoritesCount());
        ddbUser.setFollowedCount(user.getFollowedCount());
        ddbUser.setFollowersCount(user.getFollowersCount());
        ddbUser.setLikesCount(user.getLikesCount());
        ddbUser.setAvatarName(user.getAvatarName());
        ddbUser.setAvatarType(user.getAvatarType());
        ddbUser.setBackgroundName(user.getBackgroundName());
        ddbUser.setBackgroundType(user.getBackgroundType());
        ddbUser.setUserUUID(user.getUserUUID());
        // getBlockedUsers() must not be null. An empty list is stored as null, so a round trip
        // through toUser(DDBUser) gives back an empty list.
        if (!user.getBlockedUsers().isEmpty()) {
            arrayList = new ArrayList(user.getBlockedUsers());
        }
        ddbUser.setBlockedUsers(arrayList);
        ddbUser.setIsPro(user.isPro());
        return ddbUser;
    }

    /**
     * Private dialogs are skipped with an error log. Failures from leave(), including
     * NullPointerException, are logged and not rethrown.
     */
    public static void exitFromDialog(@NonNull QBChatDialog dialog) {
        Logger.debug("exitFromDialog =[%s]", dialog);
        if (dialog.getType().equals(QBDialogType.PRIVATE)) {
            Logger.error("exitFromDialog called for private dialog");
            return;
        }
        try {
            dialog.leave();
        } catch (NullPointerException | XMPPException | SmackException.NotConnectedException e) {
            Logger.error(e);
        }
    }

    /**
     * Receivers read the dialog ID from "MEDIA_MESSAGES_DIALOG_ID" and the count from
     * "MEDIA_MESSAGES_COUNT".
     */
    public static void sendMediaMessagesCountBroadcast(@NonNull String dialogId, int totalCount) {
        Intent intent = new Intent("ACTION_MEDIA_MESSAGES_COUNT");
        intent.putExtra("MEDIA_MESSAGES_DIALOG_ID", dialogId);
        intent.putExtra("MEDIA_MESSAGES_COUNT", totalCount);
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).sendBroadcast(intent);
    }

    /**
     * The fragment's class name serves as both its tag and its back-stack name, so
     * findFragmentByTag with that class name finds it, and two fragments of one class share a tag.
     * replace() removes whatever is in frameId first. commit() runs asynchronously and throws
     * IllegalStateException if called after the host has saved its state.
     */
    public static void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, @IdRes int frameId, boolean addToBackStack) {
        String backStackStateName = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(backStackStateName);
        }
        transaction.replace(frameId, fragment, backStackStateName);
        transaction.commit();
    }

    public static void sendFollowChangedBroadcast(@NonNull String userIdentityId, boolean isFollow) {
        Intent intent = new Intent("follow_unfollow_user");
        intent.putExtra("USER_IDENTITY_ID", userIdentityId);
        // USER_IS_IN_FOLLOWED is true for a follow and false for an unfollow.
        intent.putExtra("USER_IS_IN_FOLLOWED", isFollow);
        // Sent through LocalBroadcastManager, where ActivityFeedFragment registers its receiver.
        LocalBroadcastManager.getInstance(VuMeApplication.Companion.getContext()).sendBroadcast(intent);
    }

    /**
     * The message goes through String.valueOf, so any object is accepted and a null message
     * becomes the text "null".
     */
    public static <T> T requireNonNull(T o, Object message) {
        if (o != null) {
            return o;
        }
        throw new NullPointerException(String.valueOf(message));
    }
}
