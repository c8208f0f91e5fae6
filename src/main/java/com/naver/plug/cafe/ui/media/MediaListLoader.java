/*
 * Holds the growing list of photo or video items for one menu type and fetches them from the cafe
 * API in pages of 20. reload throws everything away and starts again from the first page. getItem
 * calls loadNextPage as reads near the end of the list, and the next page continues from the
 * metadata of the last response. One request is tracked in the request field; it is cleared when
 * that request finishes, and loadNextPage does nothing while it is set. Each page that loads is
 * appended and reported to the registered LoadListeners, and so is a failure of the first page.
 */
package com.naver.plug.cafe.ui.media;

import android.content.Context;

import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.media.CafeApiRequest;
import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class MediaListLoader {

    private final Context context;
    /**
     * lastResponse is the newest page, and its metadata is the paging cursor. It is null before
     * the first page arrives, which stops paging.
     */
    private CafeApiRequest lastResponse;
    private Request<CafeApiRequest> request;
    private List<ImageItem> items;
    private List<LoadListener> listeners;
    final Menu.Type type;

    MediaListLoader(Context context, Menu.Type type) {
        this.context = context;
        this.type = type;
        this.items = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    private Request<CafeApiRequest> createRequest(CafeApiRequest.MediaPaging metadata) {
        // Without metadata both cursors are -1, which requests the first page.
        int afterArticleId = metadata != null ? metadata.lastArticleId : -1;
        int afterImageId = metadata != null ? metadata.lastAttachId : -1;
        switch (type) {
            case VIDEOS:
                return CafeApi.getVideos(20, afterArticleId, afterImageId);
            case IMAGES:
                return CafeApi.getPhotos(20, afterArticleId, afterImageId);
            default:
                // Any menu type other than VIDEOS and IMAGES cannot be paged and throws here.
                throw new IllegalStateException("지원하지 않는 메뉴 타입입니다.");
        }
    }

    public interface LoadListener {
        void onLoaded(CafeApiRequest response, PlugError error);
    }

    private void notifyListeners(CafeApiRequest response, PlugError error) {
        for (LoadListener listener : listeners) {
            listener.onLoaded(response, error);
        }
    }

    int indexOf(ImageItem image) {
        return items.indexOf(image);
    }

    public ImageItem getItem(int i) {
        // start loading the next page when close to the end of the loaded items
        if (size() < i + 10) {
            loadNextPage();
        }
        // i must be below size(); items.get throws for any index outside the list.
        return items.get(i);
    }

    public void addListener(LoadListener listener) {
        // A duplicate registration is ignored, so the same listener is never told twice about one
        // load.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isVideo() {
        return type == Menu.Type.VIDEOS;
    }

    public int size() {
        return items.size();
    }

    public void removeListener(LoadListener l) {
        listeners.remove(l);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    void reload() {
        // Any in-flight page request is cancelled before the list is emptied.
        if (request != null) {
            request.cancel();
            request = null;
        }
        // Clearing lastResponse makes loadNextPage do nothing until the new first page arrives.
        lastResponse = null;
        items.clear();

        request = createRequest(null);
        request.execute(context, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                onItems((CafeApiRequest) response);
            }

            @Override
            public void onFailure(PlugError error) {
                notifyListeners(null, error);
            }

            @Override
            public void onFinally(Response response, PlugError error) {
                // onFinally runs for both outcomes and clears request, which lets loadNextPage
                // start again.
                onRequestFinished((CafeApiRequest) response, error);
            }

            public void onItems(CafeApiRequest response) {
                lastResponse = response;
                items.addAll(response.getItems());
                notifyListeners(response, null);
            }

            public void onRequestFinished(CafeApiRequest response, PlugError error) {
                request = null;
            }
        });
    }

    private void loadNextPage() {
        // Nothing is fetched when there is no page yet, the page has no metadata, a request is in
        // flight, or the last page has been reached.
        if (lastResponse == null || lastResponse.metadata == null || request != null || lastResponse.metadata.isLast) {
            return;
        }

        request = createRequest(lastResponse.metadata);
        // A failed next page is not reported to listeners; onFinally still clears request, so a
        // later getItem can try again.
        request.execute(context, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                onItems((CafeApiRequest) response);
            }

            @Override
            public void onFinally(Response response, PlugError error) {
                onRequestFinished((CafeApiRequest) response, error);
            }

            public void onItems(CafeApiRequest response) {
                lastResponse = response;
                items.addAll(response.getItems());
                notifyListeners(response, null);
            }

            public void onRequestFinished(CafeApiRequest response, PlugError error) {
                request = null;
            }
        });
    }
}
