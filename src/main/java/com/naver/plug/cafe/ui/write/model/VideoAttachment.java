package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A video block: the uploaded video id and its logo (thumbnail) image. videoUri is the local file
 * while it is written.
 */
public class VideoAttachment extends Attachment {
    public transient Uri videoUri;
    private String vid;
    private String logoImage;

    public VideoAttachment(Uri videoUri) {
        super(VIDEO, videoUri);
        this.videoUri = videoUri;
    }

    public void setUploaded(String vid, String logoImage) {
        this.vid = vid;
        this.logoImage = logoImage;
    }

    @Override
    public boolean isUploaded() {
        return !TextUtils.isEmpty(vid);
    }

    public String getArticleVid() {
        return vid;
    }

    public String getArticlelogoImage() {
        return logoImage;
    }
}
