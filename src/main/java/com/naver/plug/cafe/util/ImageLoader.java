package com.naver.plug.cafe.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.glink.android.sdk.GlinkSdk;

/**
 * Shared state of the current channel: what a share of it shows (title, description, link, icon),
 * image prefetching, and the one-shot credential the next lounge request carries.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();
    private static final Logger log = Logger.getLogger(ImageLoader.class.getSimpleName());

    private String title;
    private String description;
    private String link;
    private String iconUrl;
    private String credential = "";

    public static ImageLoader getInstance() {
        return instance;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** Loads the image into Glide's disk cache so it shows at once later. */
    public void prefetch(String url) {
        Context context = GlinkSdk.getContext();
        if (context != null && !TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
        }
    }

    public void debug(String message) {
        log.debug(message);
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }
}
