/*
 * Binds a LikeObject for a photo to the DynamoDB mapper. identityId is the hash key and photoId
 * the range key. photoId is also the hash key of photoId-identityId-index, so likes of one photo
 * can be queried. Only the getters carry annotations; the setters just assign the inherited
 * fields.
 */
package com.synelix.vume.network.ddb.records;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBVersionAttribute;

import java.util.Map;

@DynamoDBTable(
        tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE"
)
public class PhotoLikeObject extends LikeObject {

    @Override
    @DynamoDBAttribute(attributeName = "location")
    public Map<String, Double> getLocation() {
        return this.location;
    }

    @Override
    @DynamoDBHashKey(attributeName = "identityId")
    public String getIdentityId() {
        return identityId;
    }

    @Override
    @DynamoDBIndexHashKey(globalSecondaryIndexName = INDEX_PHOTO_ID)
    @DynamoDBRangeKey(attributeName = "photoId")
    public String getMediaId() {
        return mediaId;
    }

    @Override
    @DynamoDBAttribute(attributeName = "photoCreatedAt")
    public String getMediaCreatedAt() {
        return mediaCreatedAt;
    }

    @Override
    @DynamoDBAttribute(attributeName = "createdAt")
    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    @DynamoDBVersionAttribute
    public Long getVersion() {
        return version;
    }

    @Override
    public void setLocation(Map<String, Double> location) {
        this.location = location;
    }

    @Override
    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public void setMediaCreatedAt(String mediaCreatedAt) {
        this.mediaCreatedAt = mediaCreatedAt;
    }

    @Override
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void setVersion(Long version) {
        this.version = version;
    }
}
