/*
 * Represents one photo or video in a media list, built either from server replies or from
 * write-screen attachments through the two static factories. The type field drives the branching
 * methods: isPhoto decides whether URIs come from url with a size query parameter or from the
 * separate logo and thumbnail fields. The deleted, scraped and hasAuthority flags feed both
 * isUnavailable and getStatusMessage. The formatted date is computed on first use and then cached.
 */
package com.naver.plug.cafe.api.media;

import android.net.Uri;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaItem {

    public enum MediaType {
        PHOTO, VIDEO, NONE
    }

    public MediaType type;

    /**
     * -1 marks an item not tied to any article, and items built by the factories keep this value.
     */
    public int articleId = -1;

    public String url;
    public boolean gif;
    public String vid;
    public float playTime;
    public int width;
    public int height;
    public String logoImage;

    public String subject;
    public String writerNickname;
    private String writeDateTime;
    private String formattedWriteDate;
    private String thumbnailImage;

    private boolean deleted;
    private boolean scraped;
    private boolean hasAuthority = true;

    /**
     * Each URL becomes a PHOTO item with only url set; other fields keep their defaults, including
     * hasAuthority true. An empty list gives an empty result.
     */
    public static List<MediaItem> fromUrls(List<String> urls) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (String url : urls) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.type = MediaType.PHOTO;
            mediaItem.url = url;
            mediaItems.add(mediaItem);
        }
        return mediaItems;
    }

    /**
     * Attachments of other classes are skipped, as are images with an empty viewer URL and videos
     * missing either vid or logo image, so the result can be shorter than the input.
     */
    public static List<MediaItem> fromAttachments(List<Attachment> attachments) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (Attachment attachment : attachments) {
            if (attachment instanceof ImageAttachment) {
                ImageAttachment imageAttachment = (ImageAttachment) attachment;
                String viewerUrl = imageAttachment.getViewerImageUri().toString();

                if (!TextUtils.isEmpty(viewerUrl)) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.type = MediaType.PHOTO;
                    mediaItem.url = viewerUrl;
                    mediaItems.add(mediaItem);
                }
            } else if (attachment instanceof VideoAttachment) {
                VideoAttachment videoAttachment = (VideoAttachment) attachment;
                String vid = videoAttachment.getArticleVid();
                String logoImage = videoAttachment.getArticlelogoImage();

                if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(logoImage)) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.type = MediaType.VIDEO;
                    mediaItem.vid = videoAttachment.getArticleVid();
                    mediaItem.logoImage = videoAttachment.getArticlelogoImage();
                    mediaItems.add(mediaItem);
                }
            }
        }
        return mediaItems;
    }

    public boolean isPhoto() {
        return type == MediaType.PHOTO;
    }

    public boolean isVideo() {
        return type == MediaType.VIDEO;
    }

    /**
     * gridMode matters only for the permission case. With hasAuthority false and neither scraped
     * nor deleted set, this returns false for a detail view and true in grid mode.
     */
    public boolean isUnavailable(boolean gridMode) {
        return scraped || deleted || (!hasAuthority && gridMode);
    }

    public boolean getHasAuthority() {
        return hasAuthority;
    }

    /**
     * Checks the same conditions as isUnavailable, with the permission case first. An item without
     * authority in grid mode therefore shows the permission message even if it is also scraped or
     * deleted, and an item with none of these conditions gets an empty string.
     */
    public String getStatusMessage(boolean gridMode) {
        if (!hasAuthority && gridMode) {
            return GlinkSdk.getString(R.string.all_media_no_permissions);
        }

        if (scraped) {
            return gridMode ? "목록에서 재생할 수 없는 동영상입니다." : "Scrapped";
        }

        if (deleted) {
            return "Deleted";
        }

        return "";
    }

    public String getFormattedWriteDate() {
        // The result is cached after the first call, but if the formatter returns null the next
        // call formats again.
        if (formattedWriteDate == null) {
            formattedWriteDate = DateFormatter.format(writeDateTime);
        }
        return formattedWriteDate;
    }

    public Uri getLogoUri() {
        // Photos derive the URI from url plus a "type" query parameter of wa1280, while videos use
        // logoImage unchanged.
        return isPhoto() ?
                ImageUrlUtil.toUri(url).buildUpon().appendQueryParameter("type", "wa1280").build() :
                ImageUrlUtil.toUri(logoImage);
    }

    public Uri getThumbnailUri() {
        // Same split as getLogoUri, but photos ask for ff159_159 and videos use thumbnailImage.
        return isPhoto() ?
                ImageUrlUtil.toUri(url).buildUpon().appendQueryParameter("type", "ff159_159").build() :
                ImageUrlUtil.toUri(thumbnailImage);
    }

}
