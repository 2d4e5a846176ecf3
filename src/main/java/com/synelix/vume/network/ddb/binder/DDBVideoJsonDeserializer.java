/*
 * Gson deserializer producing a DDBVideo from a JSON object by delegating to its own plain Gson.
 * An empty object or a parse failure yields null rather than an exception.
 */
package com.synelix.vume.network.ddb.binder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.newrelic.agent.android.instrumentation.Instrumented;

import logging.core.Logger;

import java.lang.reflect.Type;

@Instrumented
public class DDBVideoJsonDeserializer implements JsonDeserializer<DDBVideo> {

    /**
     * This is a fresh Gson with default settings and no registered DDBVideo adapter, which
     * prevents recursion into deserialize.
     */
    private final Gson gson = new GsonBuilder().create();

    @Override
    public DDBVideo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // Throws IllegalStateException from Gson when the element is an array, primitive or JSON
        // null.
        JsonObject item = json.getAsJsonObject();
        // An object with no entries has nothing to parse, so it becomes null.
        if (item.entrySet().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, DDBVideo.class);
        } catch (Exception e) {
            Logger.debug("Parse exception item: %s, %s",
                    item.get("id").getAsString(), e.getMessage());
            return null;
        }
    }
}
