/*
 * Supplies one shared Gson, built once in a static initializer. It writes ByteBuffer fields as
 * Base64 strings and reads them back, and it parses dates from a fixed US-English text pattern.
 */
package com.synelix.vume.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import timber.log.Timber;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GsonUtil {
    private static final Gson gson;

    /**
     * NO_WRAP is used in both directions, so the encoded text never contains line breaks.
     */
    private static class ByteArrayToBase64TypeAdapter implements JsonSerializer<ByteBuffer>, JsonDeserializer<ByteBuffer> {
        public ByteBuffer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return ByteBuffer.wrap(Base64.decode(json.getAsString(), Base64.NO_WRAP));
        }

        public JsonElement serialize(ByteBuffer src, Type typeOfSrc, JsonSerializationContext context) {
            // Encodes the whole backing array, ignoring position and limit; a buffer with no
            // accessible array, such as a read-only one, throws.
            return new JsonPrimitive(Base64.encodeToString(src.array(), Base64.NO_WRAP));
        }
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseDate(json);
        }

        public Date parseDate(JsonElement json) {
            String dateToParse = json.getAsString();
            // A new formatter is made for each call because SimpleDateFormat holds mutable state.
            // The pattern expects an abbreviated English month, the day, a four-digit year and
            // 24-hour time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy HH:mm:ss", Locale.US);
            Date returnVal = null;
            try {
                returnVal = simpleDateFormat.parse(dateToParse);
            } catch (ParseException ex) {
                // Unparseable text is logged and yields a null Date instead of failing the whole
                // parse.
                Timber.e(ex);
            }
            return returnVal;
        }
    }

    static {
        // The hierarchy adapter also covers ByteBuffer subclasses, such as the heap buffer that
        // ByteBuffer.wrap returns. The Date adapter only deserializes, so dates are written in
        // Gson's default format.
        gson = new GsonBuilder().registerTypeHierarchyAdapter(ByteBuffer.class, new ByteArrayToBase64TypeAdapter())
                .registerTypeAdapter(Date.class, new DateDeserializer()).create();
    }

    public static Gson getGson() {
        return gson;
    }
}
