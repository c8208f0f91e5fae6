/*
 * Holds one page of media: separate video and photo lists plus paging fields, merged on demand
 * into one typed list.
 */
package com.naver.plug.cafe.api.media;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.BaseModel;

import java.util.Collections;
import java.util.List;

public class CafeApiRequest extends Response {

    public MediaPaging metadata;
    private List<ImageItem> videos = Collections.emptyList();
    private List<ImageItem> photos = Collections.emptyList();
    private List<ImageItem> items;

    /**
     * Computed once, then cached. Both lists get their MediaType, then the video list is returned
     * if it is non-empty, else the photo list, so the result is always one of the two lists.
     */
    public List<ImageItem> getItems() {
        if (items == null) {
            for (ImageItem item : videos) {
                item.type = ImageItem.MediaType.VIDEO;
            }
            for (ImageItem item : photos) {
                item.type = ImageItem.MediaType.PHOTO;
            }
            items = videos.isEmpty() ? photos : videos;
        }
        return items;
    }

    public static class MediaPaging extends BaseModel {
        public boolean isLast;
        public int lastArticleId;
        public int lastAttachId;
    }
}
