/*
 * Wraps a media list reply that carries videos and photos as separate lists, plus paging metadata.
 * getItems stamps each entry with its type and exposes one list, cached after the first call.
 */
package com.naver.plug.cafe.api.media;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.ResponseMetadata;

import java.util.Collections;
import java.util.List;

public class MediaListResponse extends Response {

    private List<MediaItem> videos = Collections.emptyList();
    private List<MediaItem> photos = Collections.emptyList();
    private List<MediaItem> items;

    public Paging metadata;

    public List<MediaItem> getItems() {
        if (items == null) {
            for (MediaItem mediaItem : videos) {
                mediaItem.type = MediaItem.MediaType.VIDEO;
            }
            for (MediaItem mediaItem : photos) {
                mediaItem.type = MediaItem.MediaType.PHOTO;
            }
            // When both lists are non-empty the photos are left out; when both are empty the
            // result is the empty photos list.
            items = videos.isEmpty() ? photos : videos;
        }
        return items;
    }

    public static class Paging extends ResponseMetadata {

        public int lastArticleId;
        public boolean isLast;
        public int lastAttachId;

    }

}
