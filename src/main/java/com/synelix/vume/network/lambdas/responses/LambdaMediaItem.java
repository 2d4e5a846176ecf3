/*
 * Wraps either a photo or a video converted through MediaMapper from its DDB record. Each
 * constructor fills only one field, and getItem returns the video when it is present and otherwise
 * the photo. So if the video mapping gave null, getItem returns the unset photo, which is null.
 */
package com.synelix.vume.network.lambdas.responses;

import com.synelix.vume.mappers.MediaMapper;
import com.synelix.vume.models.media.Media;
import com.synelix.vume.models.media.Photo;
import com.synelix.vume.models.media.Video;
import com.synelix.vume.network.ddb.models.DDBPhoto;
import com.synelix.vume.network.ddb.models.DDBVideo;

@SuppressWarnings("unused")
public class LambdaMediaItem {

    protected Photo photo;
    protected Video video;

    public LambdaMediaItem(DDBPhoto ddbPhoto) {
        photo = MediaMapper.photoFromDDB(ddbPhoto);
    }

    public Media getItem() {
        return video == null ? photo : video;
    }

    public LambdaMediaItem(DDBVideo ddbVideo) {
        video = MediaMapper.videoFromDDB(ddbVideo);
    }
}
