/*
 * Gson adapter that picks the concrete Media subclass from the integer "mediaType" field. A value
 * of 1 parses a Photo, 0 parses a Video, and any other value yields null. Parsing uses a separate
 * default Gson, so it does not pass back through this adapter.
 */
package com.synelix.vume.network.ddb.binder;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.reflect.Type;

@Instrumented
public class MediaJsonDeserializer implements JsonSerializer<Media>, JsonDeserializer<Media> {

    /**
     * A default Gson with no adapters, so it parses Photo and Video fields directly.
     */
    private Gson mGson = new Gson();

    public MediaJsonDeserializer() {
    }

    @Override
    public Media deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // For example, {"mediaType":0,...} gives 0 here and selects the Video branch.
        int mediaType = jsonObject.get("mediaType").getAsInt();
        switch (mediaType) {
            case 1: {
                Photo photo = mGson.fromJson(json, Photo.class);
                return photo;
            }
            case 0: {
                Video video = mGson.fromJson(json, Video.class);
                return video;
            }
        }
        // Any mediaType other than 0 or 1 ends here with null.
        return null;
    }

    @Override
    public JsonElement serialize(Media src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src);
    }

}
