/*
 * Hosts the main SDK panel as a full-height window with a header, a bottom bar, navigation tabs
 * and a container for fullscreen web content. newInstance stores the start target in the
 * arguments, onCreate reads it back, and onViewCreated builds the views and tabs from it. The
 * panel can be collapsed to a floating widget and expanded again through openTarget; on API 24 and
 * later, both steps also shrink or restore the window itself. The back key is resolved in turn
 * from fullscreen content through write screens and the back stack down to closing the SDK.
 * Channel picks arrive over the event bus while the panel is resumed.
 */
package com.naver.plug.cafe.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.floating.FloatingView;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.ui.write.WriteActivity;
import com.naver.plug.cafe.util.InputUtils;
import com.naver.plug.cafe.util.KeyEventUtil;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.event.EventBus;

public class PlugFragment extends PlugDialog {

    private static final Logger logger = Logger.getLogger(PlugFragment.class.getSimpleName());

    /**
     * Read from the arguments in onCreate and handed to the navigation tabs in setupViews.
     */
    private StartTo startTo;

    PlugHeaderView header;
    TransparencyController bottomBar;
    ViewGroup fullscreenContainer;

    /**
     * Non-null while a custom view is shown; FullscreenCallback sets it back to null when that
     * view hides.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set through setFullscreenVideoView and dropped by releaseFullscreenVideo on back or pause.
     */
    private PlugVideoView fullscreenVideo;

    /**
     * Computed in setupViews, so it stays false until the view exists.
     */
    private boolean supportsWindowResize;
    private boolean collapsed;

    public PlugFragment(final Context context) {

        super(context);
    }

    /**
     * Depth-first search in child order that returns the first SurfaceView found, or null when the
     * tree has none.
     */
    private SurfaceView findSurfaceView(final ViewGroup parent) {

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View childAt = parent.getChildAt(i);

            if (childAt instanceof ViewGroup) {
                // A match deep inside an earlier child wins over a later sibling.
                final SurfaceView view = findSurfaceView((ViewGroup) childAt);
                if (view != null) {
                    return view;
                }
            }

            if (childAt instanceof SurfaceView) {
                return ((SurfaceView) childAt);
            }
        }

        return null;
    }

    public static PlugFragment newInstance(final Context context, final StartTo startTo) {

        final PlugFragment fragment = new PlugFragment(context);

        final Bundle arguments = new Bundle();
        arguments.putParcelable("com.naver.glink.ARG_START_TO", startTo);
        fragment.setArguments(arguments);

        return fragment;
    }

    private void setupViews(final View rootView) {

        header = new PlugHeaderView(rootView);
        header.bind(getContext(), GlinkSdk.getScreenLayout());

        bottomBar = new TransparencyController(this);
        bottomBar.bind(getContext(), GlinkSdk.getScreenLayout());

        fullscreenContainer = (ViewGroup) rootView.findViewById(R.id.custom_view_layout);

        SdkNavigator.showTabs(getContext(), rootView, startTo);

        // from API 24 on, the window itself is resized when collapsing or expanding
        supportsWindowResize = Build.VERSION_CODES.N <= Build.VERSION.SDK_INT;
    }

    private void releaseFullscreenVideo() {

        // Switches the video out of fullscreen before dropping the reference; does nothing when no
        // video is set.
        if (fullscreenVideo != null) {

            fullscreenVideo.setFullscreen(false);
            fullscreenVideo = null;
        }
    }

    private void closeOrGoBack() {

        // A single remaining entry closes the whole SDK; with more entries the top one is popped,
        // so a count of 3 becomes 2.
        if (PlugFragmentManager.getInstance().getBackStackCount() == 1) {
            GlinkSdk.close(getContext());
        } else {
            PlugFragmentManager.getInstance().popBackStack();
        }
    }

    /**
     * Stores the flag that getCollapsed reads.
     */
    private void setCollapsed(final boolean collapsed) {

        this.collapsed = collapsed;

        // Hides or shows the dialog to match; expanding also hides the floating widget that
        // collapse shows.
        setDialogHidden(collapsed);
        if (!collapsed) {
            FloatingView.hide();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(final LayoutInflater inflater) {

        return inflater.inflate(R.layout.fragment_main, null, false);
    }

    public void hideCustomView() {

        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            startTo = arguments.getParcelable("com.naver.glink.ARG_START_TO");
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        logger.debug("onViewCreated");

        setupViews(view);
    }

    public void showCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {

        // Only one custom view is shown at a time. While one is up, a new one is declined at once
        // by telling its callback it is hidden.
        if (customViewCallback != null) {
            callback.onCustomViewHidden();
        } else {
            final SurfaceView surfaceView = findSurfaceView((ViewGroup) view);
            if (surfaceView != null) {
                // Puts the video surface above the window, so it is not drawn behind it.
                surfaceView.setZOrderOnTop(true);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);

            fullscreenContainer.addView(view);
            // The wrapper is stored in place of the raw callback, so hiding also clears this state
            // and empties the container.
            customViewCallback = FullscreenCallback.create(this, view, callback);
        }
    }

    @Override
    protected void applyDefaultParams(final WindowManager.LayoutParams windowParam) {

        if (windowParam != null) {
            windowParam.x = 0;
            windowParam.y = 0;

            windowParam.width = -1;
            // Height is one less than the device height, so 1920 gives 1919; resizeWindow and
            // openTarget use the same value.
            windowParam.height = GlinkSdk.getScreenLayout().getDeviceSize().y - 1;
            windowParam.gravity = 17;

            windowParam.dimAmount = 0.0f;
            windowParam.format = PixelFormat.TRANSPARENT;
            windowParam.windowAnimations = android.R.style.Animation_Dialog;
            windowParam.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            windowParam.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            // The keyboard pans this window instead of resizing it, unlike in the comment input.
            windowParam.softInputMode = windowParam.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }
    }

    /**
     * The target opens before expanding.
     */
    public void openTarget(final StartTo target) {

        // A null target only expands the panel; target types not listed in the switch open
        // nothing.
        if (target != null) {
            switch (target.type) {
                case ARTICLE:
                    SdkNavigator.openArticle(target.articleId);
                    break;
                case WRITE:
                    SdkNavigator.openWritingWith(target.writing, false, false);
                    break;
                case MENU:
                    SdkNavigator.openArticles(target.menu, false, false);
                    break;
                case ALL_VIDEOS:
                    SdkNavigator.openAllMedia(Menu.allVideos(null));
                    break;
                case ALL_IMAGES:
                    SdkNavigator.openAllMedia(Menu.allImages(null));
                    break;
            }
        }

        setCollapsed(false);

        // Undoes collapse: the decor view becomes visible, and the window returns to full width
        // and to the height set in applyDefaultParams.
        if (supportsWindowResize) {
            plugDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
            final WindowManager.LayoutParams attr = plugDialog.getWindow().getAttributes();
            attr.width = -1;
            attr.height = GlinkSdk.getScreenLayout().getDeviceSize().y - 1;
            final WindowManager wm = plugDialog.getWindow().getWindowManager();
            if (wm != null) {
                wm.updateViewLayout(plugDialog.getWindow().getDecorView(), attr);
            }
        }
    }

    /**
     * Keeps the current width and changes only the height: match parent in landscape, otherwise
     * the device height minus one, as in applyDefaultParams.
     */
    public void resizeWindow(final boolean landscape) {

        int updatedWidth = getWindowParam().width;
        int updatedHeight = landscape ? WindowManager.LayoutParams.MATCH_PARENT : GlinkSdk.getScreenLayout().getDeviceSize().y - 1;

        setDialogSize(updatedWidth, updatedHeight);
    }

    @Override
    public void resume() {

        super.resume();

        // Registered only while resumed, so onEvent gets channel picks only then; pause
        // unregisters.
        EventBus.register(this);
    }

    @Override
    public void pause() {

        super.pause();

        // A paused panel never keeps a fullscreen video.
        releaseFullscreenVideo();

        EventBus.unregister(this);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {

        // Back closes the innermost thing first: a custom view, then a fullscreen video, then a
        // write screen or back stack entry, and, with an empty back stack, the whole SDK.
        if (KeyEventUtil.isBackKey(event)) {
            if (customViewCallback != null) {
                hideCustomView();
            } else if (fullscreenVideo != null) {
                releaseFullscreenVideo();
            } else if (PlugFragmentManager.getInstance().getBackStackCount() > 0) {
                // Cafe and non-cafe modes look up different write screens; a write screen that is
                // present handles back itself.
                if (GlinkSdk.isCafeMode()) {
                    final WriteActivity writeActivity = SdkNavigator.getWriteFragment();
                    if (writeActivity != null) {
                        writeActivity.handleBack();
                    } else {
                        closeOrGoBack();
                    }
                } else {
                    final com.naver.plug.moot.ui.write.WriteActivity writeActivity = SdkNavigator.getMootWriteFragment();
                    if (writeActivity != null) {
                        writeActivity.handleBack();
                    } else {
                        closeOrGoBack();
                    }
                }
            } else {
                // Nothing is left to go back to, so the window is hidden and the SDK is closed.
                hide();
                GlinkSdk.close(getContext());
            }
        } else {
            return super.dispatchKeyEvent(event);
        }

        // Every back key that reaches this point is consumed; other keys took the super call
        // above.
        return true;
    }

    public void collapse() {

        setCollapsed(true);
        // While collapsed, the floating widget stands for the panel.
        FloatingView.show(GlinkSdk.getActivity());
        InputUtils.toggleSoftInput(getContext(), this);
        // On API 24 and later, the window is also made invisible and shrunk to 0 by 0; openTarget
        // restores it.
        if (supportsWindowResize) {
            plugDialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);

            final WindowManager.LayoutParams attr = plugDialog.getWindow().getAttributes();
            attr.width = 0;
            attr.height = 0;
            final WindowManager wm = plugDialog.getWindow().getWindowManager();
            if (wm != null)
                wm.updateViewLayout(plugDialog.getWindow().getDecorView(), attr);
        }
    }

    public boolean getCollapsed() {

        return collapsed;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        Log.d("plug", "plug plug onAttachedToWindow");
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {

        // Outside plug mode, any configuration change closes the overlay and starts home. In plug
        // mode, the SDK restarts only when the orientation differs from the one it was shown in.
        if (!GlinkSdk.isPlugMode()) {
            GlinkSdk.close(getContext());
            Glink.startHome(getContext());
        }

        if (GlinkSdk.isPlugMode() && (newConfig.orientation != orientation)) {
            GlinkSdk.restart(getContext(), false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        Log.d("plug", "plug plug onDetachedFromWindow");
    }

    /**
     * A row picked in the channels dialog switches the channel.
     */
    public void onEvent(final ItemsDialog.ItemClickEvent event) {

        // Item clicks from other dialogs arrive here too and fail the tag check; the clicked row
        // position is passed on as the channel index.
        if ("CHANNELS_DIALOG_TAG".equals(event.tag)) {
            SdkBridge.selectChannel(getContext(), event.position);
        }
    }

    public void setFullscreenVideoView(final PlugVideoView plugVideoView) {

        // Once set, the back key and pause end this video's fullscreen mode through
        // releaseFullscreenVideo.
        this.fullscreenVideo = plugVideoView;
    }
}
