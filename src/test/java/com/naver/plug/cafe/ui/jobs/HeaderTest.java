/*
 * Tests of the overlay header against a ReplacementServer, each stopped in finally. They cover
 * collapse to the floating widget and back, the host's startWidget, the close button, and the
 * channel dialog's lounge switch. Collapse is checked four ways: the dialog stops showing and its
 * window height becomes 0, the host listener hears it once, and the server's statistics record it.
 * The lounge test resets the default lounge because the setting outlives it.
 */
package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static com.naver.glink.example.StartExample.bannerRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.floating.FloatingView;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.server.ReplacementServer;

/** A2 and A6: the widget, the header's close, collapse / expand and channel dialog. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {

    /** Collapse rule: the window shrinks to nothing, the host hears it, the server counts it, the widget stands in. */
    @Test
    public void collapseThenWidgetTapExpandsThenClose() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            assertTrue(await(20000, () -> bannerRows() > 0));
            List<String> heard = new ArrayList<>();
            // Registered only after the home loaded, so the list holds only what the collapse
            // causes.
            Glink.setOnSdkEventListener(new Glink.OnSdkEventListener() {
                @Override
                public void onSdkCollapsed() {
                    heard.add("collapsed");
                }
            });
            // Fully qualified because the import PlugFragment names the other class, the one used
            // by dialogList.
            com.naver.plug.cafe.ui.overlay.PlugFragment panel = SdkBridge.getSdkFragment();
            panel.findViewById(R.id.collapse).performClick();
            assertTrue(await(5000, () -> FloatingView.getWidget() != null));
            assertTrue(SdkBridge.isCollapsed());
            assertFalse(panel.getPlugDialog().isShowing());
            // A collapsed window has height 0.
            assertEquals(0, panel.getPlugDialog().getWindow().getAttributes().height);
            // Exactly one "collapsed" event, and nothing else.
            assertEquals(List.of("collapsed"), heard);
            // The collapse reaches the server's statistics list, whose text must contain "GSP".
            assertTrue(await(5000, () -> server.list("statistics").toString().contains("GSP")));

            FloatingView.getWidget().performClick();
            assertTrue(await(5000, () -> !SdkBridge.isCollapsed()));
            assertTrue(panel.getPlugDialog().isShowing());
            assertTrue(panel.getPlugDialog().getWindow().getAttributes().height > 0);
            // Expanding removes the widget.
            assertEquals(null, FloatingView.getWidget());

            panel.findViewById(R.id.close).performClick();
            assertFalse(GlinkSdk.isShowing());
        } finally {
            StartExample.stop(server);
        }
    }

    /** A2: the host's startWidget shows the widget; its tap opens the overlay. */
    @Test
    public void startWidget() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            // Dismissed first, so that startWidget starts from no overlay.
            GlinkSdk.dismiss(GlinkSdk.getActivity(), false);
            Glink.startWidget(GlinkSdk.getActivity());
            assertTrue(await(5000, () -> FloatingView.getWidget() != null));
            assertTrue(SdkBridge.isCollapsed());
            FloatingView.getWidget().performClick();
            // The widget's tap expands the overlay and loads the home.
            assertTrue(await(20000, () -> !SdkBridge.isCollapsed() && bannerRows() > 0));
            assertTrue(SdkBridge.getSdkFragment().getPlugDialog().isShowing());
        } finally {
            StartExample.stop(server);
        }
    }

    /** The channel dialog lists the server's lounges; picking one switches the lounge. */
    @Test
    public void channelDialogSwitchesLounge() throws Exception {
        ReplacementServer server = StartExample.start("moot");
        try {
            assertTrue(await(20000, () -> bannerRows() == 3));
            assertTrue(Jobs.texts(SdkBridge.getSdkFragment()).startsWith("V1.0.0|Global - English|Info|")); // version, lounge, cafe info
            TextView channel = SdkBridge.getSdkFragment().findViewById(R.id.channel_name);
            assertEquals("Global - English", channel.getText().toString());
            channel.performClick();
            // The dialog lists the server's two lounges; position 1 is Japan.
            assertTrue(await(5000, () -> dialogList() != null && dialogList().getCount() == 2));
            assertEquals("Japan - Japanese", ((TextView) dialogList().getAdapter().getView(1, null, dialogList()).findViewById(R.id.name)).getText().toString());
            // Passes no view, only position 1 and id 1.
            dialogList().performItemClick(null, 1, 1);
            // Lounge 12 is switched in when its pager shows two pages.
            assertTrue(await(20000, () -> GlinkSdk.getConfig().getLoungeNo() == 12 && Jobs.bannerPages() == 2));
            assertEquals("Japan - Japanese", ((TextView) SdkBridge.getSdkFragment().findViewById(R.id.channel_name)).getText().toString());
        } finally {
            Jobs.defaultLounge();
            StartExample.stop(server);
        }
    }

    private static ListView dialogList() {
        // The channel dialog is found by its tag; null while it is not open.
        PlugFragment dialog = Jobs.page("CHANNELS_DIALOG_TAG");
        return dialog == null ? null : (ListView) dialog.findViewById(R.id.item_dialog_list);
    }
}
