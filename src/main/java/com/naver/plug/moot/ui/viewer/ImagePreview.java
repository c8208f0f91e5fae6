/*
 * Wraps a single image URL in a media item that holds only a photo, with no video and no media
 * number. It opens the viewer on that item in PROFILE mode, at index 0.
 */
package com.naver.plug.moot.ui.viewer;

import com.naver.plug.moot.api.response.MootResponses;

import java.util.Collections;

/**
 * Shows one image (a profile picture) in the media viewer.
 */
public class ImagePreview {
    public static void show(String imageUrl) {
        MootResponses.MootMediaResponse.Data data = new MootResponses.MootMediaResponse.Data();
        data.postImage = new MootResponses.MootMediaResponse.PostMedia();
        data.postImage.content = new MootResponses.MootMediaResponse.Media();
        data.postImage.content.imageUrl = imageUrl;
        MediaViewer.show(MediaViewerEvents.ViewType.PROFILE, Collections.singletonList(data), 0);
    }
}
