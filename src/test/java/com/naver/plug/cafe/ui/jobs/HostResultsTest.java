/*
 * Checks that results delivered to the host activity reach the writer screen that asked for them.
 * The writer is opened on menu 114 over the "moot" data set. Its attach click asks for storage
 * permission; the test grants it and hands the system's answer back through the host. The writer
 * then asks for a gallery chooser, and the picked image URI, on the server, must become one
 * thumbnail.
 */
package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.example.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import replacement.server.ReplacementServer;

/** A14: the host activity's permission and activity results reach the SDK screen that asked (the writer). */
@RunWith(RobolectricTestRunner.class)
public class HostResultsTest {

    @Test
    public void writerGetsPermissionThenPickedImage() throws Exception {
        ReplacementServer server = StartExample.start("moot");
        try {
            assertTrue(await(20000, () -> StartExample.bannerRows() > 0));
            Activity host = GlinkSdk.getActivity();
            Glink.start(host, StartTo.write(114));
            // Waits for the writer page to exist and be shown before clicking attach.
            assertTrue(await(20000, () -> Jobs.page("plug.sdk.child.write") != null && Jobs.page("plug.sdk.child.write").isShown()));
            Jobs.page("plug.sdk.child.write").findViewById(R.id.write_attach_image).performClick();

            // The system asks the player for the permission, and answers "granted".
            ShadowActivity system = Shadows.shadowOf(host);
            // The permission request is started on the host activity, so its shadow holds the
            // intent.
            ShadowActivity.IntentForResult ask = system.getNextStartedActivityForResult();
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
            // Granted in the app's shadow as well as in the result sent back.
            Shadows.shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // The names and results arrays pair up by index: READ_EXTERNAL_STORAGE is granted.
            system.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.READ_EXTERNAL_STORAGE})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
            // The condition is never true, so this is a fixed 500 ms pause for the writer to act
            // on the grant.
            await(500, () -> false);

            // Granted, the writer opens the gallery; the player picks an image.
            ShadowActivity.IntentForResult pick = system.getNextStartedActivityForResult();
            // Only after the grant does the writer start a chooser.
            assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
            // The picked URI points at the server's image, so loading it goes through the
            // ReplacementServer.
            system.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(server.getBaseUrl() + "/images/picked.png")));
            ViewGroup thumbnails = Jobs.page("plug.sdk.child.write").findViewById(R.id.write_attachments);
            // Exactly one thumbnail shows the picked image.
            assertTrue(await(5000, () -> thumbnails.getChildCount() == 1));
        } finally {
            StartExample.stop(server);
        }
    }
}
