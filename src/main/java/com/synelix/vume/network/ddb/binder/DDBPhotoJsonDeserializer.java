/*
 * Gson deserializer that turns a JSON object into a DDBPhoto by passing it to a separate plain
 * Gson instance. It returns null instead of throwing when the object is empty or when parsing
 * fails.
 */
package com.synelix.vume.network.ddb.binder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.newrelic.agent.android.instrumentation.Instrumented;

import logging.core.Logger;

import java.lang.reflect.Type;

@Instrumented
public class DDBPhotoJsonDeserializer implements JsonDeserializer<DDBPhoto> {

    /**
     * No adapters are registered here, so the nested fromJson does not call back into this
     * deserializer.
     */
    private final Gson gson = new GsonBuilder().create();

    @Override
    public DDBPhoto deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // Gson's getAsJsonObject throws IllegalStateException if the element is not an object.
        JsonObject item = json.getAsJsonObject();
        // An object with no entries yields null here, before the try block.
        if (item.entrySet().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, DDBPhoto.class);
        } catch (Exception e) {
            Logger.debug("Parse exception item: %s, %s",
                    item.get("id").getAsString(), e.getMessage());
            return null;
        }
    }
}
