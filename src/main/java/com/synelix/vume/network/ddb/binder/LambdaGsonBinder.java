/*
 * Lambda data binder that turns response bytes into objects and objects into request bytes. Both
 * directions go through one Gson configured with the project's media deserializers. A single
 * shared instance lives in a lazily loaded holder class, so the adapters are registered once.
 */
package com.synelix.vume.network.ddb.binder;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaDataBinder;
import com.amazonaws.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.network.lambdas.LambdaMediaJsonDeserializer;
import com.synelix.vume.network.lambdas.responses.LambdaMediaItem;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

@Instrumented
public class LambdaGsonBinder implements LambdaDataBinder {

    private final Gson gson;

    /**
     * Private, so getInstance is the only way to obtain the binder. The constructor registers
     * custom deserializers for DDBVideo, DDBPhoto, Media and LambdaMediaItem.
     */
    private LambdaGsonBinder() {
        gson = new GsonBuilder().registerTypeAdapter(DDBVideo.class, new DDBVideoJsonDeserializer())
                .registerTypeAdapter(DDBPhoto.class, new DDBPhotoJsonDeserializer()).
                        registerTypeAdapter(Media.class, new LambdaMediaJsonDeserializer()).
                        registerTypeAdapter(LambdaMediaItem.class, new MediaItemJsonDeserializer()).create();
    }

    public static LambdaGsonBinder getInstance() {
        return LambdaGsonBinder.SingletonHolder.lambdaGsonBinder;
    }

    @Override
    public <T> T deserialize(byte[] content, Class<T> clazz) {
        // A null payload maps straight to null instead of reaching the reader.
        if (content == null) {
            return null;
        }
        // Bytes are decoded as UTF-8, matching the encoding serialize uses.
        Reader reader = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream(content), StringUtils.UTF8));
        return gson.fromJson(reader, clazz);
    }

    @Override
    public byte[] serialize(Object object) {
        // The object is written to a JSON string and then encoded as UTF-8 bytes.
        return gson.toJson(object).getBytes(StringUtils.UTF8);
    }

    /**
     * Initialization-on-demand holder: the JVM initializes this class on the first getInstance
     * call, and class initialization is thread-safe.
     */
    private static class SingletonHolder {
        private static LambdaGsonBinder lambdaGsonBinder = new LambdaGsonBinder();
    }
}
