/*
 * Represents one photo or video entry for display, built either from response data or from local
 * URLs and write attachments. The type field decides which fields matter: photos derive their
 * image URIs from url plus a type query parameter, while other types use logoImage and
 * thumbnailImage directly. Status text and hiding both read the same scraped, deleted and
 * authority flags.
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

public class ImageItem {

    public enum MediaType {
        PHOTO, VIDEO, NONE
    }

    public MediaType type;
    /**
     * for video
     */
    public String vid;
    public float playTime;

    /**
     * for photo
     */
    public boolean gif;
    public String url;
    public int width;
    public int height;

    public String logoImage;

    private String thumbnailImage;

    /**
     * Stays -1 unless it is set; the factory methods here never assign it.
     */
    public int articleId = -1;
    public String subject;
    public String writerNickname;

    private String writeDateTime;

    private boolean scraped;
    private boolean deleted;
    /**
     * Defaults to true, so an item whose authority is never set counts as permitted.
     */
    private boolean hasAuthority = true;

    private String formattedWriteDate;

    public boolean isPhoto() {
        return type == MediaType.PHOTO;
    }

    public boolean isVideo() {
        return type == MediaType.VIDEO;
    }

    public boolean hasAuthority() {
        return hasAuthority;
    }

    /**
     * Checks in a fixed order: missing authority first, and only for videos, then scraped, then
     * deleted. A scraped video gives a fixed Korean notice and a scraped photo gives "Scrapped". A
     * photo lacking authority, or an item with none of these flags, gives the empty string.
     */
    public String getStatusMessage(boolean isVideo) {
        if (!hasAuthority && isVideo) {
            return GlinkSdk.getString(R.string.all_media_no_permissions);
        } else if (scraped) {
            return isVideo ? "목록에서 재생할 수 없는 동영상입니다." : "Scrapped";
        } else if (deleted) {
            return "Deleted";
        }
        return "";
    }

    public String getFormattedWriteDate() {
        // Formatted once and cached. If DateFormatter returns null, the cache stays empty and the
        // next call formats again.
        if (formattedWriteDate == null) {
            formattedWriteDate = DateFormatter.format(writeDateTime);
        }
        return formattedWriteDate;
    }

    public boolean shouldHide(boolean isVideo) {
        // Hides the item in the same cases where getStatusMessage chooses a message.
        return scraped || deleted || (!hasAuthority && isVideo);
    }

    public Uri getLogoUri() {
        // Photos reuse url with a type query parameter. Any other type, including NONE or an unset
        // type, uses logoImage.
        return isPhoto()
                ? ImageUrlUtil.toUri(url).buildUpon().appendQueryParameter("type", "wa1280").build()
                : ImageUrlUtil.toUri(logoImage);
    }

    public Uri getThumbnailUri() {
        return isPhoto()
                ? ImageUrlUtil.toUri(url).buildUpon().appendQueryParameter("type", "ff159_159").build()
                : ImageUrlUtil.toUri(thumbnailImage);
    }

    /**
     * Each URL becomes a PHOTO item; no URL is checked or skipped.
     */
    public static List<ImageItem> fromUrls(List<String> photoUrl) {
        List<ImageItem> items = new ArrayList<>();
        for (String url : photoUrl) {
            ImageItem item = new ImageItem();
            item.type = MediaType.PHOTO;
            item.url = url;
            items.add(item);
        }
        return items;
    }

    public static List<ImageItem> fromAttachments(List<Attachment> attachments) {
        List<ImageItem> items = new ArrayList<>();
        // Only image and video attachments become items, kept in input order. An image whose
        // viewer URI is empty is dropped, and so is a video lacking either its vid or its logo
        // image.
        for (Attachment attachment : attachments) {
            if (attachment instanceof ImageAttachment) {
                String url = ((ImageAttachment) attachment).getViewerImageUri().toString();
                if (!TextUtils.isEmpty(url)) {
                    ImageItem item = new ImageItem();
                    item.type = MediaType.PHOTO;
                    item.url = url;
                    items.add(item);
                }
            } else if (attachment instanceof VideoAttachment) {
                VideoAttachment videoAttach = (VideoAttachment) attachment;
                String vid = videoAttach.getArticleVid();
                String logoImage = videoAttach.getArticlelogoImage();
                if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(logoImage)) {
                    ImageItem item = new ImageItem();
                    item.type = MediaType.VIDEO;
                    item.vid = videoAttach.getArticleVid();
                    item.logoImage = videoAttach.getArticlelogoImage();
                    items.add(item);
                }
            }
        }
        return items;
    }
}
