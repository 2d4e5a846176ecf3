/*
 * Binds a LikeObject for a video to the DynamoDB mapper. identityId is the hash key and videoId
 * the range key. videoId also serves as the hash key of videoId-identityId-index, which lets the
 * likes of one video be queried. Mapping comes only from getter annotations; the setters assign
 * the inherited fields.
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
public class VideoLikeObject extends LikeObject {

    @DynamoDBAttribute(attributeName = "location")
    @Override
    public Map<String, Double> getLocation() {
        return this.location;
    }

    @DynamoDBHashKey(attributeName = "identityId")
    @Override
    public String getIdentityId() {
        return identityId;
    }

    @DynamoDBIndexHashKey(globalSecondaryIndexName = INDEX_VIDEO_ID)
    @DynamoDBRangeKey(attributeName = "videoId")
    @Override
    public String getMediaId() {
        return mediaId;
    }

    @DynamoDBAttribute(attributeName = "videoCreatedAt")
    @Override
    public String getMediaCreatedAt() {
        return mediaCreatedAt;
    }

    @DynamoDBAttribute(attributeName = "createdAt")
    @Override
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
