/*
 * Holds the paged photo or video items for one menu type and drives their loading. reload()
 * cancels any pending request, empties the items and asks for the first page. Its success and
 * error listeners write latestResponse and mediaItems back into this object and notify the
 * registered MediaListeners. getItem() starts the next-page request when the last loaded item is
 * read; MediaPageListener appends those pages, and MediaErrorHandler handles their failures.
 */
package com.naver.plug.moot.ui.media;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
    private final Context context;
    final Menu.Type menuType;

    /**
     * Null until the first page arrives. getItem reads its paging whenever the last item is
     * touched, so paging needs a first page to have been loaded.
     */
    MootResponses.MootMediaResponse latestResponse;
    List<MootResponses.MootMediaResponse.Data> mediaItems;
    private List<MediaListener> listeners;

    private MootRequest<MootResponses.MootMediaResponse> pendingRequest;
    /**
     * Paging object of the last next-page request, compared by identity. Repeated reads of the
     * last item therefore send one request per page: rendering item 19 of 20 twice issues a single
     * request.
     */
    private Object requestedPaging;

    MediaList(Context context, Menu.Type type) {
        this.context = context;
        this.menuType = type;

        this.mediaItems = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Called from the request listeners: a null response comes with an error, and a null error
     * comes with a response.
     */
    final void notifyListeners(MootResponses.MootMediaResponse response, PlugError error) {
        for (MediaListener listener : listeners) {
            listener.onResult(response, error);
        }
    }

    private String getApiPath() {
        return isImages() ? "/photos" : "/videos";
    }

    /**
     * Returns -1 when the item is not in the list, a value that getItem maps to null.
     */
    int indexOfItem(MootResponses.MootMediaResponse.Data item) {
        return mediaItems.indexOf(item);
    }

    public MootResponses.MootMediaResponse.Data getItem(int index) {
        if (index == -1) {
            return null;
        }

        // Reaching the last item loads the next page, if there is one.
        if (getItemCount() <= index + 1) {
            // With 20 items loaded, reading index 19 gives 20 <= 20 and reaches this check, while
            // index 18 does not. A request is sent only if the page has a next page and that same
            // paging object was not already requested.
            if (latestResponse.paging.hasNextPage() && requestedPaging != latestResponse.paging) {
                requestedPaging = latestResponse.paging;
                // Overwrites pendingRequest, so reload() cancels only the most recent request.
                this.pendingRequest = MootApi.requestNextMediaList(
                        GlinkSdk.getContext(),
                        getApiPath(),
                        latestResponse.paging,
                        MediaPageListener.create(this),
                        error -> {
                            // A failed page may be asked for again.
                            requestedPaging = null;
                            MediaErrorHandler.getInstance().onError(error);
                        }
                );
            }
        }

        // The current item is returned at once; the next page arrives later through
        // MediaPageListener.
        return mediaItems.get(index);
    }

    public void addListener(MediaListener listener) {
        // Duplicate registrations are ignored, so each listener is notified once per result.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public boolean isVideos() {
        return this.menuType == Menu.Type.VIDEOS;
    }

    public void removeListener(MediaListener listener) {
        this.listeners.remove(listener);
    }

    public boolean isImages() {
        return this.menuType == Menu.Type.IMAGES;
    }

    public int getItemCount() {
        return mediaItems.size();
    }

    boolean isEmpty() {
        return mediaItems.isEmpty();
    }

    void reload() {
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }

        // Items are emptied at once, so getItemCount() is 0 until MediaFirstPageListener fills the
        // list.
        this.mediaItems.clear();

        this.pendingRequest = MootApi.requestMediaList(
                GlinkSdk.getContext(),
                getApiPath(),
                MediaFirstPageListener.create(this),
                MediaErrorListener.create(this)
        );
    }

    // Nested Classes
    public interface MediaListener {
        void onResult(MootResponses.MootMediaResponse response, PlugError error);
    }
}
