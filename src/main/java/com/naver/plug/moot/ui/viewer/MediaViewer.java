/*
 * Full-screen PlugDialog over a ViewPager of media pages. The static open and show methods store
 * the view type, a MediaSource over the items and a start index, then show the dialog under one
 * tag. PageAdapter builds a VideoMediaViewer for items with a postVideo and an ImageViewer
 * otherwise, and keeps the live pages by position. selectPage binds the leaving page with false
 * and the arriving page with true, then updates the "n / total" indicator. While resumed, the
 * dialog takes VisibilityEvent and CloseEvent from the bus. Destroying the view releases every
 * live page.
 */
package com.naver.plug.moot.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleViewData;
import com.naver.plug.moot.ui.viewer.adapter.MediaAdapter;
import com.naver.plug.moot.ui.viewer.adapter.MediaSource;
import com.naver.plug.moot.ui.viewer.media.ImageViewer;
import com.naver.plug.moot.ui.viewer.media.VideoMediaViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the photos and videos of a lounge post: one page per item (a zoomable
 * photo or a video), under a top bar with the position and a close button that a photo tap shows or
 * hides.
 */
public class MediaViewer extends PlugDialog {
    private static final String TAG = "com.naver.glink.moot-media-viewer";

    /**
     * viewType, source and startIndex are set by show before the dialog is displayed and read when
     * the view is built; the argument bundle stays empty.
     */
    private MediaViewerEvents.ViewType viewType;
    private MediaSource source;
    private int startIndex;

    private View topLayout;
    private TextView indicator;
    /**
     * Live page objects keyed by pager position, filled in instantiateItem and emptied in
     * destroyItem and onDestroyView.
     */
    private final SparseArray<com.naver.plug.moot.ui.viewer.media.MediaViewer> pages = new SparseArray<>();
    /**
     * -1 means no page is selected yet, so the first selectPage is never skipped, and
     * pages.get(-1) finds nothing.
     */
    private int currentIndex = -1;

    public MediaViewer(Context context) {
        super(context);
    }

    /**
     * Opens the post's media at the item shown with url (the built photo url or the video cover
     * url); the first item when none matches.
     */
    public static void open(ArticleViewData article, String url) {
        List<MootResponses.MootMediaResponse.Data> items = new ArrayList<>();
        int index = 0;
        List<Post.Content> contents = article.getContents();
        // Only photo and video blocks become items, and mediaNo is the block's index in the post,
        // not its index among the items. For contents [text, photo A, video B], the items are A
        // (mediaNo 1) and B (mediaNo 2); a url equal to B's cover gives index 1.
        for (int i = 0; contents != null && i < contents.size(); i++) {
            Object content = contents.get(i).getContent();
            MootResponses.MootMediaResponse.Data data = new MootResponses.MootMediaResponse.Data();
            MootResponses.MootMediaResponse.PostMedia media = new MootResponses.MootMediaResponse.PostMedia();
            media.content = new MootResponses.MootMediaResponse.Media();
            if (content instanceof Post.Content.Photo) {
                media.content.imageUrl = ((Post.Content.Photo) content).getImageUrl();
                data.postImage = media;
            } else if (content instanceof Post.Content.Video) {
                media.content.imageUrl = ((Post.Content.Video) content).getImageUrl();
                media.content.videoId = ((Post.Content.Video) content).getVideoId();
                data.postVideo = media;
            } else {
                continue;
            }
            data.mediaNo = i;
            String raw = media.content.imageUrl;
            // The url may match either the raw image url or its ARTICLE_CONTENT form; if several
            // items match, the last one wins.
            if (raw != null && (raw.equals(url) || UrlBuilder.build(raw, ImageType.ARTICLE_CONTENT).equals(url))) {
                index = items.size();
            }
            items.add(data);
        }
        // A post with no photo or video opens nothing.
        if (!items.isEmpty()) {
            show(MediaViewerEvents.ViewType.ARTICLE, items, index);
        }
    }

    /**
     * Opens a list of media (the media tab's) at index.
     */
    public static void show(List<MootResponses.MootMediaResponse.Data> items, int index) {
        show(MediaViewerEvents.ViewType.ARTICLE, items, index);
    }

    static void show(MediaViewerEvents.ViewType viewType, List<MootResponses.MootMediaResponse.Data> items, int index) {
        MediaViewer viewer = new MediaViewer(GlinkSdk.getContext());
        viewer.setArguments(new Bundle());
        viewer.viewType = viewType;
        viewer.source = new MediaAdapter(items);
        viewer.startIndex = index;
        viewer.showWithTag(TAG);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_image_viewer, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLayout = view.findViewById(R.id.top_layout);
        indicator = (TextView) view.findViewById(R.id.indicator);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new PageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        // Clamps the start index into range: 7 with 3 items gives 2, and -1 gives 0. An empty
        // source gives min(…, -1), which max then raises to 0.
        int index = Math.max(0, Math.min(startIndex, source.size() - 1));
        pager.setCurrentItem(index, false);
        // Called directly as well, so the index and indicator are set even if the pager fires no
        // page-change callback; the guard in selectPage drops a repeated call for the same
        // position.
        selectPage(index);
    }

    /**
     * Tells the page that left the screen and the page now on screen. A page not built yet is
     * bound when the pager builds it.
     */
    private void selectPage(int position) {
        // Pager callbacks for the page already current are ignored.
        if (position == currentIndex) {
            return;
        }
        com.naver.plug.moot.ui.viewer.media.MediaViewer previous = pages.get(currentIndex);
        if (previous != null) {
            // false tells the page that left the screen that it is no longer shown.
            previous.bind(getContext(), viewType, source.getItem(currentIndex), false);
        }
        currentIndex = position;
        com.naver.plug.moot.ui.viewer.media.MediaViewer current = pages.get(position);
        if (current != null) {
            current.bind(getContext(), viewType, source.getItem(position), true);
        }
        // Position 0 of 5 items shows "1 / 5".
        indicator.setText((position + 1) + " / " + source.size());
    }

    @Override
    protected void applyDefaultParams(WindowManager.LayoutParams params) {
        super.applyDefaultParams(params);
        // Fills the whole window, and a dim amount of 0 leaves whatever is behind undimmed.
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0f;
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Events from the pages arrive only while the dialog is resumed.
        EventBus.register(this);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Every page still alive is released before the map is emptied. currentIndex goes back to
        // -1, so a rebuilt view binds its first page again.
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).release();
        }
        pages.clear();
        currentIndex = -1;
        super.onDestroyView();
    }

    public void onEvent(MediaViewerEvents.VisibilityEvent event) {
        if (topLayout != null) {
            int visibility = event.visibility;
            // -1 toggles the bar: a visible bar becomes GONE, and a GONE or INVISIBLE bar becomes
            // VISIBLE.
            if (visibility == -1) {
                visibility = topLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            }
            topLayout.setVisibility(visibility);
        }
    }

    public void onEvent(MediaViewerEvents.CloseEvent event) {
        dismiss();
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page objects themselves are the pager's keys; a view belongs to the page whose
            // view it is.
            return ((com.naver.plug.moot.ui.viewer.media.MediaViewer) object).getView() == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MootResponses.MootMediaResponse.Data item = source.getItem(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            com.naver.plug.moot.ui.viewer.media.MediaViewer page;
            // A null item gets an ImageViewer and is never bound.
            if (item != null && item.postVideo != null) {
                page = new VideoMediaViewer(inflater.inflate(R.layout.item_viewer_video, container, false));
            } else {
                page = new ImageViewer(inflater.inflate(R.layout.item_viewer_image, container, false));
            }
            container.addView(page.getView());
            pages.put(position, page);
            // Only the current page is bound as it is built. A neighbour that the pager builds
            // ahead stays unbound until selectPage binds it on selection.
            if (item != null && position == currentIndex) {
                page.bind(getContext(), viewType, item, true);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            com.naver.plug.moot.ui.viewer.media.MediaViewer page = (com.naver.plug.moot.ui.viewer.media.MediaViewer) object;
            // The page is released and dropped from the map, so selectPage can no longer bind a
            // destroyed page.
            page.release();
            container.removeView(page.getView());
            pages.remove(position);
        }
    }
}
