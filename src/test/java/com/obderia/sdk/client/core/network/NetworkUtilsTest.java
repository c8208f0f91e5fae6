/*
 * Runs under Robolectric and gives a shadow ConnectivityManager a chosen active network to check
 * what NetworkUtils reports from it. The first test covers the connected state and the
 * description, first with a connected mobile network and then with none. The second test checks
 * how telephony network types map to generation labels.
 */
package com.obderia.sdk.client.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void connectedStateAndDescriptionFollowTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network of type HSPA, so the description must carry the 3G label.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isConnected(context));
        String d = NetworkUtils.getNetworkDescription(context);
        // Passing d as the message makes a failure show the whole description.
        assertTrue(d, d.contains("[3G:"));

        // With no active network, isConnected must be false and the description null rather than
        // an empty string.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected(context));
        assertNull(NetworkUtils.getNetworkDescription(context));
    }

    @Test
    public void generationMapping() {
        assertEquals("2G", NetworkUtils.getNetworkGeneration(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", NetworkUtils.getNetworkGeneration(TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals("4G", NetworkUtils.getNetworkGeneration(TelephonyManager.NETWORK_TYPE_LTE));
        // NR is expected to fall under Other, not a generation label of its own.
        assertEquals("Other", NetworkUtils.getNetworkGeneration(TelephonyManager.NETWORK_TYPE_NR));
    }
}
