/*
 * Photo variant of the media record; its constructor fixes the ignored media type to "photo".
 */
package com.synelix.vume.network.ddb.models;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE")
public class DDBPhoto extends DDBMedia {

    public DDBPhoto() {
        this.setMediaType("photo");
    }
}
