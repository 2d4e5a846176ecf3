/*
 * Maps a follow relation between two ids to a DynamoDB item, with followerId as the table hash key
 * and followedId as its range key. The global secondary index named in GSI_NAME uses followedId as
 * its hash key, so the followers of one id can be queried. The object also travels in a Parcel as
 * three strings.
 */
package com.synelix.vume.network.ddb.records;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

@DynamoDBTable(
        tableName = "DYNAMICALLY_GENERATED_BY_PROPERTIES_FILE"
)
public class FollowerObject implements Parcelable {

    public static final String GSI_NAME = "followedId-followerId-index";
    public static final String FOLLOWED_ID_COLUMN = "followedId";
    public static final Creator<FollowerObject> CREATOR = new Creator<FollowerObject>() {
        @Override
        public FollowerObject createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public FollowerObject[] newArray(int size) {
            return new FollowerObject[size];
        }
    };
    /**
     * Stored under the attribute name createdAt, although the Java property is createdDate.
     */
    @DynamoDBAttribute(attributeName = "createdAt")
    private String createdDate;
    @DynamoDBIndexHashKey(globalSecondaryIndexName = GSI_NAME)
    @DynamoDBRangeKey()
    private String followedId;
    @DynamoDBHashKey()
    private String followerId;

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing only one of
     * the two orders swaps the values.
     */
    private static FollowerObject readFromParcel(Parcel in) {
        FollowerObject object = new FollowerObject();
        object.setCreatedDate(in.readString());
        object.setFollowedId(in.readString());
        object.setFollowerId(in.readString());
        return object;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getFollowedId() {
        return followedId;
    }

    public void setFollowedId(String followedId) {
        this.followedId = followedId;
    }

    public String getFollowerId() {
        return followerId;
    }

    public void setFollowerId(String followerId) {
        this.followerId = followerId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createdDate);
        dest.writeString(followedId);
        dest.writeString(followerId);
    }
}
