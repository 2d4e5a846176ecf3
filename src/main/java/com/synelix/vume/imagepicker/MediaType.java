/*
 * Each constant pairs one MIME type with its lowercase extensions. checkType decides whether a uri
 * is of that type, asking the resolver first and the name second, and ofImage groups the image
 * constants.
 */
package com.synelix.vume.imagepicker;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A media type the picker can offer: its MIME type (toString) and the file extensions that carry it.
 */
public enum MediaType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    THREEGPP2("video/3gpp2", "3g2", "3gpp2"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    private final String mimeType;
    private final Set<String> extensions;

    MediaType(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        // The extensions go into a set for fast lookups; they are all lowercase, which is why
        // checkType lowercases before it tests.
        this.extensions = new HashSet<>(Arrays.asList(extensions));
    }

    public static Set<MediaType> ofImage() {
        // EnumSet.of builds a new set on each call, so a caller that changes it affects no one
        // else.
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    /**
     * True when the resolver reports this MIME type for the uri, or, when it reports none, when
     * the uri's file extension is one of this type's.
     */
    public boolean checkType(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return false;
        }
        // A null resolver is treated the same as a resolver that reports no type.
        String type = resolver != null ? resolver.getType(uri) : null;
        if (type != null) {
            // When the resolver answers, its answer decides: a uri reported as image/png is not
            // JPEG even if its name ends in .jpg.
            return mimeType.equals(type);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Locale.US keeps lowercasing independent of the device locale; for example "clip.MOV"
        // yields "MOV", which is lowered to "mov" and matches QUICKTIME, while a name with no
        // extension yields no match.
        return extension != null && extensions.contains(extension.toLowerCase(Locale.US));
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
