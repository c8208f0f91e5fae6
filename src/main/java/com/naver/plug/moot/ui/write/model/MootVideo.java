package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.model.VideoAttachment;

/**
 * A video block of a lounge post; the uri is its cover image.
 */
public class MootVideo extends VideoAttachment {
    public MootVideo(Uri uri) {
        super(uri);
    }
}
