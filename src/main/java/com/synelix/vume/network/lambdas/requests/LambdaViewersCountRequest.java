package com.synelix.vume.network.lambdas.requests;

/**
 * Mutable payload; the setters let one instance be reused for another video or action.
 */
public class LambdaViewersCountRequest {
    private String action;
    private String stage;
    private String videoId;

    /**
     * @param stage   is aws lambda stage name
     * @param action  is action name
     * @param videoId is ID of the video whose viewers count is read
     */
    public LambdaViewersCountRequest(String stage, String action, String videoId) {
        this.stage = stage;
        this.action = action;
        this.videoId = videoId;
    }

    public String getAction() {
        return action;
    }

    public String getStage() {
        return stage;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
