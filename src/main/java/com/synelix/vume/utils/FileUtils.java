/*
 * Supplies the app's file paths and media helpers. Every path getter builds a name under a fixed
 * folder of the external cache directory and creates that folder on the way. The media helpers
 * classify MIME types against MediaType and read a video's thumbnail or duration in stages. The
 * first stage is the media store or ThumbnailUtils, then the platform metadata retriever, then the
 * FFmpeg one, and each later stage runs only when the previous one gave nothing. The save, copy
 * and stream helpers log IO errors instead of throwing them.
 */
package com.synelix.vume.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.imagepicker.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.core.Logger;

import org.apache.commons.io.IOUtils;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class FileUtils {
    /**
     * Relative folders under the external cache directory, each starting with the separator. The
     * thumbnail folders nest under THUMBNAILS_DIR, for example Thumbnails/Photo_Thumbs.
     */
    public static final String THUMBNAILS_DIR = File.separator + "Thumbnails";
    public static final String TMP_DIR = File.separator + "Tmp";
    public static final String PHOTO_THUMBS_DIR = THUMBNAILS_DIR + File.separator + "Photo_Thumbs";
    public static final String VIDEO_THUMBS_DIR = THUMBNAILS_DIR + File.separator + "Video_Thumbs";
    public static final String PHOTO_DIR = File.separator + "Photo";
    public static final String VIDEO_DIR = File.separator + "Video";
    public static final String CHAT_DIR = File.separator + "Chat";

    /**
     * Reads the DATA column for the URI; when the resolver returns no cursor, the URI's own string
     * serves as the path.
     */
    public static String getFilePath(Uri fileUri, int connectionType) {
        String path;

        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = AppUtils.getContentResolver().query(fileUri, filePathColumn, null, null, null);

        if (cursor == null) {
            path = fileUri.toString();
        } else {
            // Throws IllegalArgumentException when the provider offers no DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty cursor gives the URI string, as when the query gives no cursor.
            path = cursor.moveToFirst() ? cursor.getString(columnIndex) : fileUri.toString();
            cursor.close();
        }

        return path;
    }

    /**
     * Context.getExternalCacheDir returns null when shared storage is unavailable, and every path
     * below is built on this value.
     */
    public static File getExternalCacheDir() {
        return VuMeApplication.Companion.getInstance().getExternalCacheDir();
    }

    /**
     * Calls mkdirs on every call and returns the absolute path whether or not the folder could be
     * made. Because every path getter below goes through here, building a path also creates its
     * folder.
     */
    public static String getDirectoryPath(String path) {
        File file = new File(getExternalCacheDir(), path);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    /**
     * Always uses the same crop_tmp name in Tmp, so each crop overwrites the last one; for
     * example, "png" gives <cache>/Tmp/crop_tmp.png.
     */
    public static Uri getCropTmpUri(String extension) {
        return Uri.fromFile(new File(getDirectoryPath(TMP_DIR)
                + String.format(Locale.US, "/crop_tmp.%s", extension)));
    }

    public static String getPhotoPath(String fileName) {
        return getDirectoryPath(PHOTO_DIR) + String.format(Locale.US, "/%s.jpg", fileName);
    }

    public static String getPhotoThumbPath(String fileName) {
        return getDirectoryPath(PHOTO_THUMBS_DIR) + String.format(Locale.US, "/%s.jpg", fileName);
    }

    /**
     * Differs from getVideoThumbPath only by the _thumb suffix. For "clip" this gives
     * Video_Thumbs/clip_thumb.jpg and that one gives Video_Thumbs/clip.jpg, so they name two
     * different files in the same folder.
     */
    public static String getVideoThumbnailPath(String fileName) {
        return getDirectoryPath(VIDEO_THUMBS_DIR) +
                String.format(Locale.US, "/%s_thumb.jpg", fileName);
    }

    public static File getVideoThumbnailFile(String fileName) {
        return new File(getVideoThumbnailPath(fileName));
    }

    /**
     * Names always end in .mp4, whatever the source format; getVideoFile and getVideoFileUrl build
     * on this path.
     */
    public static String getVideoPath(String fileName) {
        return getDirectoryPath(VIDEO_DIR) + String.format(Locale.US, "/%s.mp4", fileName);
    }

    public static File getVideoFile(String fileName) {
        return new File(getVideoPath(fileName));
    }

    /** The file: URL of a video kept on the device, as the player loads it. */
    public static String getVideoFileUrl(String fileName) {
        return Uri.fromFile(getVideoFile(fileName)).toString();
    }


    public static String getVideoThumbPath(String fileName) {
        return getDirectoryPath(VIDEO_THUMBS_DIR) + String.format(Locale.US, "/%s.jpg", fileName);
    }

    public static File getVideoThumbFile(String fileName) {
        return new File(getVideoThumbPath(fileName));
    }

    /**
     * Every chat image gets a .jpg name in Chat, and saveStream writes to this same path.
     */
    public static String getChatImagePath(String fileName) {
        return getDirectoryPath(CHAT_DIR) + String.format(Locale.US, "/%s.jpg", fileName);
    }

    public static File getChatImageFile(String fileName) {
        return new File(getChatImagePath(fileName));
    }

    /**
     * An exact, case-sensitive match against the MediaType string, so "IMAGE/GIF" gives false;
     * null also gives false.
     */
    public static boolean isGifMimeType(String mimeType) {
        if (mimeType == null)
            return false;

        return mimeType.equals(MediaType.GIF.toString());
    }

    /**
     * GIF also counts as an image here, so test isGifMimeType first wherever GIFs need their own
     * handling.
     */
    public static boolean isImageMimeType(String mimeType) {
        if (mimeType == null)
            return false;

        return mimeType.equals(MediaType.JPEG.toString()) ||
                mimeType.equals(MediaType.PNG.toString()) ||
                mimeType.equals(MediaType.GIF.toString()) ||
                mimeType.equals(MediaType.BMP.toString()) ||
                mimeType.equals(MediaType.WEBP.toString());
    }

    public static boolean isVideoMimeType(String mimeType) {
        if (mimeType == null)
            return false;

        return mimeType.equals(MediaType.MPEG.toString()) ||
                mimeType.equals(MediaType.MP4.toString()) ||
                mimeType.equals(MediaType.QUICKTIME.toString()) ||
                mimeType.equals(MediaType.THREEGPP.toString()) ||
                mimeType.equals(MediaType.THREEGPP2.toString()) ||
                mimeType.equals(MediaType.MKV.toString()) ||
                mimeType.equals(MediaType.WEBM.toString()) ||
        mimeType.equals(MediaType.TS.toString()) ||
        mimeType.equals(MediaType.AVI.toString());
    }

    /**
     * Returns the first frame any of three stages yields, or null when all of them fail; an
     * exception in a stage is logged and the next stage runs.
     */
    public static Bitmap createVideoThumbnail(Uri uri) {
        // Only the path part of the URI is passed here, so a content URI relies on the next two
        // stages, which take the URI itself.
        Bitmap src = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);

        if (src == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                retriever.setDataSource(VuMeApplication.Companion.getInstance(), uri);
                // A negative time asks the retriever for any frame it considers representative, so
                // the option is not applied.
                src = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST);
                retriever.release();
            } catch (Exception exception) {
                ErrorReporter.logException(exception);
            }
        }

        if (src == null) {
            // This is the last stage, using the FFmpeg-based retriever with the platform's
            // OPTION_CLOSEST constant.
            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();

            try {
                retriever.setDataSource(VuMeApplication.Companion.getInstance(), uri);
                src = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST);
                retriever.release();
            } catch (Exception exception) {
                ErrorReporter.logException(exception);
            }
        }

        return src;
    }

    // Duration in seconds; falls back to the metadata retrievers when the media store gives none.
    public static long getVideoDuration(Uri uri) {
        // Stays 0 when the media store returns no row for the URI.
        long ms = 0;

        Cursor cursor = MediaStore.Video.query(AppUtils.getContentResolver(), uri, new String[]{MediaStore.Video.VideoColumns.DURATION});

        if (cursor != null && cursor.moveToFirst()) {
            ms = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            cursor.close();
        }

        // Integer division truncates, so 1999 ms gives 1 s. 999 ms gives 0 and, like a missing
        // value, triggers the retriever fallbacks.
        long seconds = ms / 1000;

        if (seconds == 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                retriever.setDataSource(VuMeApplication.Companion.getInstance(), uri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A null or non-numeric duration throws NumberFormatException, which is logged and
                // leaves seconds at 0 for the next stage.
                ms = Long.parseLong(duration);
                retriever.release();
                seconds = ms / 1000;
            } catch (Exception exception) {
                ErrorReporter.logException(exception);
            }
        }

        if (seconds == 0) {
            FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();

            try {
                retriever.setDataSource(VuMeApplication.Companion.getInstance(), uri);
                String duration = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
                ms = Long.parseLong(duration);
                retriever.release();
                seconds = ms / 1000;
            } catch (Exception exception) {
                ErrorReporter.logException(exception);
            }
        }

        // 0 when all three sources fail or the clip is shorter than one second.
        return seconds;
    }

    /**
     * Content URIs are resolved through their MIME type, for example image/jpeg gives jpg. Other
     * URIs are read from the file name in their path. Either branch can return null or an empty
     * string when no extension is known.
     */
    public static String getFileExtension(Uri uri) {
        String extension;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(VuMeApplication.Companion.getInstance().getContentResolver().getType(uri));
        } else {
            String url = Uri.fromFile(new File(uri.getPath())).toString();
            extension = MimeTypeMap.getFileExtensionFromUrl(url);
        }

        return extension;
    }

    /**
     * Reads every image row of external storage, because no sort order or selection is given.
     * Returns the DATA path of the last row in the provider's default order, or null when there
     * are no rows or no resolver.
     */
    public static File getLastImageFile() {
        File file = null;
        List<String> imageFiles = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor cursor;

        ContentResolver contentResolver = VuMeApplication.Companion.getInstance().getContentResolver();

        if (contentResolver != null) {
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    imageFiles.add(cursor.getString(columnIndex));
                }
                cursor.close();
            }
        }

        int count = imageFiles.size();
        if (count == 0)
            return null;

        file = new File(imageFiles.get(count - 1));

        return file;
    }

    /**
     * Writes JPEG at quality 90. An open failure is logged rather than thrown, and the stream is
     * flushed before it is closed.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String path) {
        if (bitmap != null) {
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException exception) {
                Logger.logError(exception);
            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException exception) {
                    Logger.logError(exception);
                }
            }
        } else {
            Logger.logWarning("Bitmap was null");
        }
    }

    /**
     * Copies the stream to the chat image path for fileName and closes both streams. It returns
     * the File even when the copy failed, so callers may get a missing or partial file.
     */
    public static File saveStream(InputStream stream, String fileName) {
        File file = new File(getChatImagePath(fileName));

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            IOUtils.copy(stream, fos);
        } catch (IOException exception) {
            Logger.logError(exception);
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException exception) {
                Logger.logError(exception);
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException exception) {
                Logger.logError(exception);
            }
        }

        return file;
    }

    /**
     * Copies source over target; a failed copy is only logged.
     */
    public static void copyFile(File source, File target) {
        try {
            org.apache.commons.io.FileUtils.copyFile(source, target);
        } catch (IOException exception) {
            Logger.logError(exception);
        }
    }

    /**
     * False when nothing was deleted, which includes a missing file and a directory that is not
     * empty.
     */
    public static boolean deleteFile(final String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Depth-first: children are deleted before their directory. The first failure stops the walk,
     * and whatever was already deleted stays gone.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursively(new File(file, child))) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
