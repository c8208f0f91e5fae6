/*
 * Opens the image viewer for an article's attachments or for a single profile image URL. Both
 * paths turn their input into ImageItem objects, pick an ad type and a start index, and call
 * showViewer. showViewer wraps the list in an ImageList, builds an ImageViewerIntent on the SDK
 * context and passes it to openViewer, which shows it under a fixed tag.
 */
package com.naver.plug.cafe.ui.imageviewer;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.ui.article.ArticleViewData;
import com.naver.plug.cafe.ui.imageviewer.source.ImageList;
import com.naver.plug.cafe.ui.write.model.Attachment;

import java.util.Collections;
import java.util.List;

public class ImageViewerLauncher {

    public static void showAttachmentViewer(ArticleViewData articleViewData, Attachment selectedItem) {
        final List<Attachment> attachments = articleViewData.getAttachments();
        final List<ImageItem> images = ImageItem.fromAttachments(attachments);
        // No viewer opens when none of the attachments converts to an image.
        if (!images.isEmpty()) {
            final ImageViewerIntent.AdType adType = ImageViewerIntent.AdType.ARTICLE;
            // The image index counts the viewable attachments before the selection. A selection
            // that is not found starts at the first image.
            int position = ImageItem.fromAttachments(
                    attachments.subList(0, Math.max(attachments.indexOf(selectedItem), 0))).size();
            showViewer(adType, images, position);
        }
    }

    public static void showProfileImage(final String url) {
        final List<ImageItem> images = ImageItem.fromUrls(Collections.singletonList(url));
        // A profile has exactly one image, so the viewer starts at index 0.
        showViewer(ImageViewerIntent.AdType.PROFILE, images, 0);
    }

    public static void showViewer(final ImageViewerIntent.AdType type, final List<ImageItem> images,
            final int itemIndex) {
        final ImageList items = new ImageList(images);
        // The intent is built on the SDK context, not on a context from the caller.
        final ImageViewerIntent intent = ImageViewerIntent.newInstance(GlinkSdk.getContext(), type, items, itemIndex);
        openViewer(intent);
    }

    public static void openViewer(ImageViewerIntent viewerIntent) {
        viewerIntent.show("com.naver.glink.image-viewer");
    }
}
