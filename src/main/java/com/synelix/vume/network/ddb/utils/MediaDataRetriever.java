/*
 * Batch-loads media records from DynamoDB by hash key for one media type and returns them as
 * DDBMedia. Photos map to DDBPhoto and other types to DDBVideo. Results are picked out of the
 * batch response by the table name CommonUtils gives for that type.
 */
package com.synelix.vume.network.ddb.utils;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.KeyPair;
import com.synelix.vume.network.ddb.models.DDBMedia;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;
import com.synelix.vume.utils.AwsClientManager;
import com.synelix.vume.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDataRetriever {

    @NonNull
    public static List<DDBMedia> getMediasFromDDB(Collection<String> ids,
                                                  int mediaType) throws Exception {
        List<DDBMedia> mediaList = new ArrayList<>();
        // Each id becomes a KeyPair with a hash key only, so the table is addressed by hash key
        // alone.
        List<KeyPair> keyPairs = new ArrayList<>();
        for (String id : ids) {
            KeyPair keyPair = new KeyPair();
            keyPair.withHashKey(id);
            keyPairs.add(keyPair);
        }

        // media type 1 is a photo, anything else is loaded as a video
        Map<Class<?>, List<KeyPair>> requestMap = new HashMap<>();
        requestMap.put(mediaType == 1
                ? DDBPhoto.class
                : DDBVideo.class, keyPairs);

        List<Object> objects = (List) AwsClientManager.getInstance()
                .getDynamoDbMapper()
                .batchLoad(requestMap, CommonUtils.getContentConfig(mediaType))
                .get(CommonUtils.getContentTableName(mediaType));
        // When the response has no entry under that table name, an empty list is returned rather
        // than null.
        if (objects == null) {
            return mediaList;
        }

        // Objects that are neither DDBVideo nor DDBPhoto are dropped, so the result may be shorter
        // than the id collection.
        for (Object object : objects) {
            if (object instanceof DDBVideo) {
                mediaList.add((DDBVideo) object);
            } else if (object instanceof DDBPhoto) {
                mediaList.add((DDBPhoto) object);
            }
        }
        return mediaList;
    }
}
