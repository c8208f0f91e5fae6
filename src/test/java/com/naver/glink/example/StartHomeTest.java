package com.naver.glink.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** A1: the host's call shows the overlay with its tabs and the home banners from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

    @Test
    public void cafeHome() throws Exception {
        home("cafe", 5); // seed: cafe 1 channel 101 has 2 main and 3 small banners
    }

    @Test
    public void mootHome() throws Exception {
        home("moot", 3); // seed: lounge 11 has 1 main and 2 small banners
    }

    private void home(String flavor, int banners) throws Exception {
        ReplacementServer server = StartExample.start(flavor);
        try {
            assertTrue(StartExample.await(20000, () -> StartExample.bannerRows() > 0));
            assertTrue(GlinkSdk.isShowing());
            ViewGroup tabs = (ViewGroup) SdkNavigator.getTabs().findViewById(R.id.tabs_view);
            assertEquals(SdkNavigator.getTabTypes("cafe".equals(flavor)).size(), tabs.getChildCount()); // the cafe has live streams
            assertEquals(TabItem.TabType.BANNERS, SdkNavigator.getTabs().getSelectedTabType());
            assertEquals(banners, StartExample.bannerRows());
        } finally {
            StartExample.stop(server);
        }
    }
}
