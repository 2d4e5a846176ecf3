/*
 * Turns a JSON object into a Photo or Video, chosen by its "media_type" field, acting as a Gson
 * JsonDeserializer for Media. The concrete type is parsed by a separate plain Gson instance with
 * no adapters of its own, so that parse does not call back into this deserializer and loop. An
 * object without the field yields null rather than an exception.
 */
package com.synelix.vume.network.lambdas;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.reflect.Type;

@Instrumented
public class LambdaMediaJsonDeserializer implements JsonDeserializer<Media> {

    private static final String MEDIA_VIDEO = "video";
    private static final String MEDIA_PHOTO = "photo";
    private static final String MEDIA_TYPE = "media_type";

    private Gson mGson;

    public LambdaMediaJsonDeserializer() {
        mGson = new Gson();
    }

    @Override
    public Media deserialize(JsonElement element, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        Media result = null;
        JsonObject asJsonObject = element.getAsJsonObject();
        // get returns null only when the key is absent, which the next check turns into a null
        // Media.
        JsonElement jsonElement = asJsonObject.get(MEDIA_TYPE);
        if (jsonElement == null){
            return null;
        }else{
            String s = jsonElement.getAsString();
            // Any other value, for example "audio", matches no case and leaves result null.
            switch(s){
                case MEDIA_PHOTO:
                    result = mGson.fromJson(element, Photo.class);
                    break;
                case MEDIA_VIDEO:
                    result = mGson.fromJson(element, Video.class);
                    break;
            }
        }

        if (result != null){
            result.setGroups(result.getGroups());
        }
        return result;
    }
}
