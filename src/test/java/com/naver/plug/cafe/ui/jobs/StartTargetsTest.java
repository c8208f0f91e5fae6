/*
 * Checks that Glink.start, called from the host activity, opens each StartTo target as a new page
 * that shows an expected text, for the cafe flavor and the lounge ("moot") flavor. targets starts
 * the replacement server and dismisses the panel, so only the first target opens with the panel
 * closed. It then opens five targets in order through open and stops the server in the finally
 * block. open looks up the page under a tag and waits until another page under that tag shows the
 * text.
 */
package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;

/** A3: each StartTo target opens its page from the host's call, with the panel closed or open. */
@RunWith(RobolectricTestRunner.class)
public class StartTargetsTest {

    @Test
    public void cafeTargets() throws Exception {
        // The second argument is the menu id given to both StartTo.menu and StartTo.write.
        targets("cafe", 4);
    }

    /** The lounge's pages show the server's posts. */
    @Test
    public void mootTargets() throws Exception {
        targets("moot", 114);
    }

    private void targets(String flavor, int board) throws Exception {
        ReplacementServer server = StartExample.start(flavor);
        try {
            Activity host = GlinkSdk.getActivity();
            GlinkSdk.dismiss(host, false);
            // Only the lounge's article and list pages must show the seeded subject; an empty
            // string is contained in any text, so elsewhere only a new page is required.
            String post = "moot".equals(flavor) ? "Which class do you play?" : "";
            open(host, StartTo.article(2), "plug.sdk.child.article", post);
            open(host, StartTo.menu(board), "plug.sdk.child.articles", post);
            // Both media targets share the allMedia tag, so the video call passes only if it
            // replaces the page the images call left.
            open(host, StartTo.allImages(), "plug.sdk.child.allMedia", "");
            open(host, StartTo.allVideos(), "plug.sdk.child.allMedia", "");
            open(host, StartTo.write(board), "plug.sdk.child.write", "Save");
        } finally {
            StartExample.stop(server);
        }
    }

    private static void open(Activity host, StartTo target, String tag, String shown) throws Exception {
        // Capturing the current page keeps a page left by an earlier call from satisfying the
        // wait.
        PlugFragment before = Jobs.page(tag);
        Glink.start(host, target);
        // Polls for up to 20 s, and the target's type name becomes the failure message.
        assertTrue(target.type.name(), await(20000, () -> Jobs.page(tag) != null && Jobs.page(tag) != before && Jobs.texts(Jobs.page(tag)).contains(shown)));
    }
}
