package com.naver.plug.cafe.ui.imageviewer;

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

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.media.ImageItem;
import com.naver.plug.cafe.ui.imageviewer.page.ImagePage;
import com.naver.plug.cafe.ui.imageviewer.page.VideoAdView;
import com.naver.plug.cafe.ui.imageviewer.page.ViewerPage;
import com.naver.plug.cafe.ui.imageviewer.source.ImageSource;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.util.event.EventBus;

/**
 * Full-screen viewer of an image source: one page per item, photos as zoomable ImagePages and
 * videos as VideoAdViews, with a top bar (close button and position) that a tap on a photo shows
 * or hides. Only the page on screen is shown; the others are told they are hidden.
 */
public class ImageViewerIntent extends PlugDialog {

    public enum AdType {
        ARTICLE, PROFILE, BANNER
    }

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the viewer's top bar; -1 toggles it.
     */
    public static class VisibilityEvent {
        public final int visibility;

        public VisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }

    /**
     * A banner video ad has been played to its end or closed.
     */
    public static class BannerShownEvent {
    }

    private AdType adType;
    private ImageSource source;
    private int startIndex;

    private ViewPager pager;
    private View topLayout;
    private TextView indicator;
    private final SparseArray<ViewerPage> pages = new SparseArray<>();
    private int currentIndex = -1;

    public ImageViewerIntent(Context context) {
        super(context);
    }

    public static ImageViewerIntent newInstance(Context context, AdType adType, ImageSource source,
                                                int itemIndex) {
        ImageViewerIntent viewer = new ImageViewerIntent(context);
        viewer.setArguments(new Bundle());
        viewer.adType = adType;
        viewer.source = source;
        viewer.startIndex = itemIndex;
        source.setListener(ViewerSourceListener.create(viewer));
        return viewer;
    }

    public void show(String tag) {
        showWithTag(tag);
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
        view.findViewById(R.id.close).setOnClickListener(ViewerClickListener.create(this));

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new PageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        int index = Math.max(0, Math.min(startIndex, source.size() - 1));
        pager.setCurrentItem(index, false);
        selectPage(index);
    }

    /**
     * Tells the page that left the screen and the page now on screen. A page that is not built
     * yet is shown when the pager builds it.
     */
    private void selectPage(int position) {
        if (position == currentIndex) {
            return;
        }
        ViewerPage previous = pages.get(currentIndex);
        if (previous != null) {
            previous.show(getContext(), adType, source.getImage(currentIndex), false);
        }
        currentIndex = position;
        ViewerPage current = pages.get(position);
        if (current != null) {
            current.show(getContext(), adType, source.getImage(position), true);
        }
        indicator.setText((position + 1) + " / " + source.size());
    }

    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            dismiss();
        }
    }

    @Override
    protected void applyDefaultParams(WindowManager.LayoutParams params) {
        super.applyDefaultParams(params);
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0f;
        }
    }

    @Override
    public void resume() {
        super.resume();
        EventBus.register(this);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).reset();
        }
        pages.clear();
        currentIndex = -1;
        super.onDestroyView();
    }

    /**
     * Posted by the pages: a photo tap toggles the top bar, a video shows or hides it.
     */
    public void onEvent(VisibilityEvent event) {
        if (topLayout != null) {
            int visibility = event.visibility;
            if (visibility == -1) {
                visibility = topLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            }
            topLayout.setVisibility(visibility);
        }
    }

    /**
     * A banner ad that has been shown closes the viewer.
     */
    public void onEvent(BannerShownEvent event) {
        dismiss();
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return source.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((ViewerPage) object).getView() == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageItem item = source.getImage(position);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewerPage page;
            if (item != null && item.isVideo()) {
                VideoAdView videoPage = new VideoAdView(
                        inflater.inflate(R.layout.item_viewer_video, container, false));
                // A banner ad starts playing as soon as it is on screen.
                videoPage.setPendingStart(adType == AdType.BANNER);
                page = videoPage;
            } else {
                page = new ImagePage(inflater.inflate(R.layout.item_viewer_image, container, false));
            }
            container.addView(page.getView());
            pages.put(position, page);
            if (item != null && position == currentIndex) {
                page.show(getContext(), adType, item, true);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewerPage page = (ViewerPage) object;
            page.reset();
            container.removeView(page.getView());
            pages.remove(position);
        }
    }
}
