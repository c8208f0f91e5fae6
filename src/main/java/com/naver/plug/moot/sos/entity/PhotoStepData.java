/*
 * Step data for the photo-upload phase. It carries the post's new photos, keyed by their content
 * index as text. The map is kept as given, without a copy.
 */
package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

import java.util.Map;

/**
 * The photos of a post to upload, by key.
 */
public class PhotoStepData extends StepBaseData {
    private final Map<String, Post.Content.Photo> photos;

    public PhotoStepData(Map<String, Post.Content.Photo> photos) {
        super(PostingPhase.PHOTO_UPLOAD);
        this.photos = photos;
    }

    public Map<String, Post.Content.Photo> getPhotos() {
        return photos;
    }
}
