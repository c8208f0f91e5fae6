package com.naver.plug.cafe.ui.overlay;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.config.ScreenLayout;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;

class PlugHeaderView {

    private static final Logger logger = Logger.getLogger(PlugHeaderView.class.getSimpleName());

    final TextView versionText;
    final TextView channelNameText;
    final ImageView channelIcon;

    private final View closeButton;
    private final View collapseButton;
    private final ImageView copyrightIcon;
    private final View glinkView;
    private final TextView cafeInfoText;
    private final View topLayout;

    final View blackOverlay;

    PlugHeaderView(final View view) {

        closeButton = view.findViewById(R.id.close);
        collapseButton = view.findViewById(R.id.collapse);
        topLayout = view.findViewById(R.id.top_layout);
        versionText = (TextView) view.findViewById(R.id.version);
        channelNameText = (TextView) view.findViewById(R.id.channel_name);
        channelIcon = (ImageView) view.findViewById(R.id.channel_cafe_icon);
        copyrightIcon = (ImageView) view.findViewById(R.id.copyright);
        glinkView = view.findViewById(R.id.glink);
        blackOverlay = view.findViewById(R.id.black_overlay_for_video_viewer);
        cafeInfoText = (TextView) view.findViewById(R.id.cafe_info);
    }

    private boolean shouldShowChannel(final Context context) {

        // Shown only when the preference allows it and either the config has a user channel or the
        // SDK is in moot mode.
        return (GlinkSdk.getConfig().hasUserChannel() || GlinkSdk.isMoot()) && CafePrefs.isChannelVisible(context);
    }

    private String buildVersionText() {

        // Release builds show V plus the version, as in V1.2.0. Other builds add a dash and the
        // first letter of the phase name, so a phase named DEV gives V1.2.0-D.
        String versionText = String.format("V%s", GlinkSdk.getConfig().version);
        if (!GlinkSdk.isReleaseBuild()) {
            versionText = versionText + "-" + GlinkSdk.getConfig().phase.name().charAt(0);
        }

        return versionText;
    }

    /**
     * Runs last in bind, so in the plug cafe it hides the channel name even after
     * shouldShowChannel showed it; lounges keep their channel name.
     */
    private void bindCopyright(final Context context, final ScreenLayout layout) {

        if (GlinkSdk.isPlugMode() && !GlinkSdk.isMoot()) {
            copyrightIcon.setVisibility(View.VISIBLE);
            layout.setMargins(copyrightIcon, 102, 14);
            copyrightIcon.setOnClickListener(new SafeClickListener() {

                @Override
                public void onSafeClick(final View v) {
                    // NO OP
                }
            });
            channelNameText.setVisibility(View.GONE);

            // Glide loads the image from a fixed remote address into the icon.
            Glide.with(context)
                .load("http://cafeimgs.naver.net/plug/default_image/with_naver_cafe.png")
                .into(copyrightIcon);
        }
    }

    void bind(final Context context, final ScreenLayout layout) {

        // The glink view takes the width and height of the screen layout.
        DisplayUtil.setSize(glinkView, layout.width, layout.height);

        layout.setMargins(closeButton, 24, 24);
        closeButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(final View v) {

                GlinkSdk.close(context);
            }
        });

        // Collapse is offered only when the collapse preference is on; the button still gets
        // margins and a listener while hidden.
        collapseButton.setVisibility(CafePrefs.isCollapseEnabled(context) ? View.VISIBLE : View.GONE);

        layout.setMargins(collapseButton, 24, 24);
        collapseButton.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(final View v) {

                SdkBridge.collapse();
            }
        });

        // Landscape adds left and right padding to the top bar; portrait leaves its padding
        // unchanged.
        if (layout.isLandscape) {
            DisplayUtil.setPadding(topLayout, DisplayUtil.dpToPx(6.0F), 0, layout.scale(6), 0);
        }

        versionText.setText(buildVersionText());

        // Only a name made visible here gets the click listener that opens the channels dialog.
        if (shouldShowChannel(context)) {
            channelNameText.setVisibility(View.VISIBLE);
            channelNameText.setOnClickListener(new SafeClickListener() {

                @Override
                public void onSafeClick(final View v) {

                    logger.debug("onSafeClick");
                    SdkBridge.showChannelsDialog(context);
                }
            });
        } else {
            channelNameText.setVisibility(View.GONE);
        }

        // Uses the plug info string in plug mode and the cafe info string otherwise.
        cafeInfoText.setText(new StringBuilder().append("").append(context.getResources().getString(GlinkSdk.isPlugMode() ? R.string.plug_info : R.string.cafe_info))
            .toString());
        cafeInfoText.setOnClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(final View v) {

                SdkNavigator.openCafeInfo();
            }
        });

        bindCopyright(context, layout);
    }
}
