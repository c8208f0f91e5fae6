/*
 * Static entry points that drive the SDK overlay. Most look up the main PlugFragment by its tag in
 * PlugFragmentManager and act on it or its header view, doing nothing when none is attached.
 * Starting either adds a new PlugFragment under that tag or, when the SDK is already showing,
 * posts a StartAction. Collapsing posts a CollapseAction, so both run later through GlinkSdk.post
 * rather than inline. The channel dialog and selectChannel run the same lounge request and build
 * rows in list order, so a dialog index maps to the same lounge when it is picked, and the index
 * just past the lounges means the cafe.
 */
package com.naver.plug.cafe.ui.overlay;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.floating.FloatingView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.lifecycle.LifecycleHostFragment;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.ArrayList;
import java.util.List;

public class SdkBridge {

    private static final Logger logger = Logger.getLogger(SdkBridge.class.getSimpleName());

    public static void collapse() {
        postCollapse(true);
    }

    /**
     * Builds one row per lounge in list order, plus a trailing cafe row when a language channel
     * exists, and opens a dialog with the current channel preselected.
     */
    static void showChannelsDialog(final Context context) {
        logger.log("showChannelsDialog", new Object[0]);
        ApiCache.forMootChannelsRequest.execute(context, new RequestListener() {

            @Override
            public void onSuccess(Response response) {
                handleLounges((MootResponses.MootLoungesResponse) response);
            }

            private void handleLounges(final MootResponses.MootLoungesResponse loungesData) {
                List<String> names = new ArrayList<String>();
                // Stays -1 when no lounge matches the configured lounge number, and the dialog
                // then gets -1 unless the cafe case applies.
                int loungeIndex = -1;
                for (final Lounge lounge : loungesData.data) {
                    names.add(lounge.regionName);
                    // A non-matching lounge keeps the previous index, so the last matching lounge
                    // wins.
                    loungeIndex = lounge.loungeNo == GlinkSdk.getConfig().getLoungeNo() ? loungesData.data.indexOf(lounge) : loungeIndex;
                }
                if (GlinkSdk.getConfig().hasLanguageChannel()) {
                    names.add("한국어 - cafe");
                }
                // The cafe entry is appended last, so it is selected when no lounge is set
                if (GlinkSdk.getConfig().hasLanguageChannel() && GlinkSdk.getConfig().getLoungeNo() == -1) {
                    // With three lounges, for example, the cafe row sits at index 3, which equals
                    // data.size().
                    loungeIndex = loungesData.data.size();
                }
                ItemsDialog.showItemsWithIcon(context, "CHANNELS_DIALOG_TAG",
                        context.getString(R.string.select_channel_title), names,
                        loungeIndex, context.getResources().getDrawable(R.drawable.cf_icon_chanel_s));
            }
        });
    }

    /**
     * Switches to the channel picked in the channels dialog: the lounge of that row, or the cafe
     * for the row after the lounges, then starts the SDK again on it.
     */
    static void selectChannel(final Context context, final int position) {
        ApiCache.forMootChannelsRequest.execute(context, new RequestListener() {

            @Override
            public void onSuccess(Response response) {
                final List<Lounge> lounges = ((MootResponses.MootLoungesResponse) response).data;
                // An index at or past the lounge count, such as 3 with three lounges, is the cafe
                // row and passes null as the lounge.
                GlinkSdk.getConfig().setLounge(position < lounges.size() ? lounges.get(position) : null);
                // The channel id is copied from the lounge number just set, so both change
                // together before the restart.
                GlinkSdk.getConfig().setChannelId(GlinkSdk.getConfig().getLoungeNo());
                GlinkSdk.restart(context, true);
            }
        });
    }

    /**
     * Attaches the lifecycle fragment first. It then either reuses the visible SDK by posting the
     * target to it, or adds a new main fragment onto the back stack under the tag that
     * getSdkFragment looks up.
     */
    public static void startSdk(final Context context, final StartTo startTo) {
        attachLifecycle(context);
        if (GlinkSdk.isShowing()) {
            postStart(startTo);
        } else {
            PlugFragmentManager.getInstance().beginTransaction().add(PlugFragment.newInstance(context, startTo), "plug.sdk.main").addToBackStack("plug.sdk.main").commit();
        }
    }

    /**
     * Lets the host activity's lifecycle, results and permission answers reach the SDK, through
     * one LifecycleHostFragment per activity.
     */
    private static void attachLifecycle(final Context context) {
        // Only an Activity has a FragmentManager here; any other context gets no lifecycle
        // fragment.
        if (context instanceof Activity) {
            final FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            // The tag check keeps repeated starts from adding a second host fragment to the same
            // activity.
            if (fragmentManager.findFragmentByTag("plug.sdk.lifecycle") == null) {
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state, where commit would throw.
                fragmentManager.beginTransaction().add(LifecycleHostFragment.newInstance(), "plug.sdk.lifecycle")
                        .commitAllowingStateLoss();
            }
        }
    }

    public static void showCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
        final PlugFragment fragment = getSdkFragment();
        if (fragment != null) {
            fragment.showCustomView(view, callback);
        }
    }

    public static void setFullscreenVideoView(final PlugVideoView videoView) {
        final PlugFragment fragment = getSdkFragment();
        if (fragment != null) {
            fragment.setFullscreenVideoView(videoView);
        }
    }

    /**
     * The cover image is prefetched even when no header exists yet. The header text changes only
     * when both are present, hiding the channel icon that showLanguageLabel shows.
     */
    public static void updateLounge(final Lounge lounge) {
        if (lounge != null) {
            ImageLoader.getInstance().prefetch(lounge.coverUrl);
        }
        final PlugHeaderView header = getSdkHeader();
        if (header != null && lounge != null) {
            header.channelIcon.setVisibility(View.GONE);
            // Concatenating with an empty string turns a null regionName into the text "null"
            // rather than passing null to setText.
            header.channelNameText.setText(lounge.regionName + "");
        }
    }

    /**
     * Runs the collapse later through GlinkSdk.post rather than immediately; collapse() passes
     * true, which also restores the saved state.
     */
    public static void postCollapse(final boolean collapsed) {
        GlinkSdk.post(CollapseAction.create(collapsed));
    }

    private static void postStart(final StartTo startTo) {
        GlinkSdk.post(StartAction.create(startTo));
    }

    /**
     * Only resizes the fragment's window; unlike CollapseAction it sends no statistics,
     * notification or event.
     */
    public static void setCollapsed(final boolean collapsed) {
        final PlugFragment fragment = getSdkFragment();
        if (fragment != null) {
            fragment.resizeWindow(collapsed);
        }
    }

    /**
     * Reports false when no main fragment is attached.
     */
    public static boolean isCollapsed() {
        final PlugFragment fragment = getSdkFragment();
        return fragment != null ? fragment.getCollapsed() : false;
    }

    /**
     * The floating view is hidden even when no fragment is attached, and the fragment found before
     * the hide is the one removed.
     */
    public static void close() {
        final PlugFragment fragment = getSdkFragment();
        FloatingView.hide();
        if (fragment != null) {
            PlugFragmentManager.getInstance().remove(fragment);
        }
    }

    /**
     * Applies only in cafe mode with a language channel, and undoes updateLounge's header change
     * by showing the channel icon next to the language label.
     */
    public static void showLanguageLabel() {
        if (GlinkSdk.getConfig().hasLanguageChannel() && GlinkSdk.isCafeMode()) {
            final PlugHeaderView header = getSdkHeader();
            if (header != null) {
                header.channelNameText.setText("한국어");
                header.channelIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dark overlay is part of the header view, so this and hideOverlay do nothing before the
     * main fragment exists.
     */
    public static void showOverlay() {
        final PlugHeaderView header = getSdkHeader();
        if (header != null) {
            header.blackOverlay.setVisibility(View.VISIBLE);
        }
    }

    public static void hideOverlay() {
        final PlugHeaderView header = getSdkHeader();
        if (header != null) {
            header.blackOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when nothing is registered under the main tag; the cast assumes any fragment
     * there is a PlugFragment.
     */
    public static PlugFragment getSdkFragment() {
        return (PlugFragment) PlugFragmentManager.getInstance().findFragmentByTag("plug.sdk.main");
    }

    private static PlugHeaderView getSdkHeader() {
        final PlugFragment fragment = getSdkFragment();
        return fragment != null ? fragment.header : null;
    }
}
