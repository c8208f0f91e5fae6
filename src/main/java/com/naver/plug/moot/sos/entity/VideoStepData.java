package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

import java.util.Map;

/**
 * The videos of a post to upload, by key, and the user the upload server files them under.
 */
public class VideoStepData extends StepBaseData {
    private final Map<String, Post.Content.Video> videos;
    private final String serviceUserId;

    public VideoStepData(Map<String, Post.Content.Video> videos, String serviceUserId) {
        super(PostingPhase.VIDEO_UPLOAD);
        this.videos = videos;
        this.serviceUserId = serviceUserId;
    }

    public Map<String, Post.Content.Video> getVideos() {
        return videos;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }
}
