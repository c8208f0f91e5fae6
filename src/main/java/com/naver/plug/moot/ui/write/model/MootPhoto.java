package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.moot.model.Post.Post;

/**
 * A photo block of a lounge post, with the post content it shows.
 */
public class MootPhoto extends ImageAttachment {
    public final Post.PhotoContent photoObject;

    public MootPhoto(Uri uri, Post.PhotoContent photoObject) {
        super(uri);
        this.photoObject = photoObject;
    }
}
