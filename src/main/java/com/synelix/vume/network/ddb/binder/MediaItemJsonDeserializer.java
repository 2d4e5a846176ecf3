/*
 * Gson deserializer that wraps a media JSON object in a LambdaMediaItem, choosing between video
 * and photo from its "media_type" string. The inner Gson registers the DDBVideo and DDBPhoto
 * deserializers, so the chosen type is parsed through them and keeps their null-on-failure
 * behavior. Null input, an empty object, a missing or unrecognized type, or a thrown exception all
 * yield null. All of these except the type cases are logged.
 */
package com.synelix.vume.network.ddb.binder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.lambdas.responses.LambdaMediaItem;
import com.newrelic.agent.android.instrumentation.Instrumented;

import logging.core.Logger;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

@Instrumented
public class MediaItemJsonDeserializer implements JsonDeserializer<LambdaMediaItem> {

    private final Gson gson;

    /**
     * Builds the inner Gson once per deserializer instance rather than on each call.
     */
    public MediaItemJsonDeserializer() {
        gson = new GsonBuilder()
                .registerTypeAdapter(DDBVideo.class, new DDBVideoJsonDeserializer())
                .registerTypeAdapter(DDBPhoto.class, new DDBPhotoJsonDeserializer())
                .create();
    }

    @Override
    public LambdaMediaItem deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // A null element cannot be converted to an object, so it is rejected and logged first.
        if (json == null) {
            Logger.error("Timeline Lambda Media json object is null.");
            return null;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        try {
            Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator();
            // An object with no entries has no type to read; it is logged and becomes null.
            if (!iterator.hasNext()) {
                Logger.error("Timeline Lambda Media json object is empty = " + jsonObject);
                return null;
            }
            Map.Entry<String, JsonElement> mediaEntry = iterator.next();
            if (mediaEntry == null) {
                Logger.error("Timeline Lambda Media json entry is null.");
                return null;
            }
            JsonObject jsonMedia = json.getAsJsonObject();
            // The type key is read from the top-level object itself.
            if (jsonMedia.has("media_type")) {
                String strMediaType = jsonMedia.get("media_type").getAsString();
                // Matching is exact and case-sensitive. {"media_type":"video",...} becomes a
                // wrapped DDBVideo, "photo" becomes a DDBPhoto, and "Video" falls through to null.
                if (strMediaType.equals("video")) {
                    // The object is re-serialized to a string and parsed with the inner Gson,
                    // which routes it through DDBVideoJsonDeserializer.
                    DDBVideo ddbVideo = gson.fromJson(jsonMedia.toString(), DDBVideo.class);
                    return new LambdaMediaItem(ddbVideo);
                } else if (strMediaType.equals("photo")) {
                    DDBPhoto ddbPhoto = gson.fromJson(jsonMedia.toString(), DDBPhoto.class);
                    return new LambdaMediaItem(ddbPhoto);
                }
            }
            // Reached when "media_type" is absent or holds any other value. This case is not
            // logged.
            return null;
        } catch (Exception e) {
            // The log shows the item's "id" (null when absent), the exception message and the full
            // object.
            Logger.error("Parse exception item: %s %s\n%s",
                    jsonObject == null || jsonObject.get("id") == null ? null : jsonObject.get("id").getAsString(),
                    e.getMessage(),
                    jsonObject);
            return null;
        }
    }
}
