package com.naver.glink.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.alarm.LiveAlarms;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.config.CafeSettings;
import com.naver.plug.cafe.config.HostConfig;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import replacement.server.CafeArticleRoutes;
import replacement.server.CafeRoutes;
import replacement.server.MootRoutes;
import replacement.server.ReplacementServer;
import replacement.server.StreamingRoutes;

/**
 * The start: the host game opens the SDK's home against the replacement server, in the flavour
 * named by -Dflavor (cafe or moot); prints the screen's visible texts and writes
 * target/start-{flavor}.png. Run: mvn -q test-compile surefire:test -Dtest=StartExample -Dflavor=moot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    /** Starts the server, points the SDK's hosts at it, sets the flavour and taps the host's Community button. */
    public static ReplacementServer start(String flavor) throws Exception {
        ReplacementServer server = new ReplacementServer().start();
        CafeArticleRoutes.register(server);
        CafeRoutes.register(server);
        MootRoutes.register(server);
        StreamingRoutes.register(server);
        GlinkSdk.setHosts(HostConfig.forHost(server.getBaseUrl()));
        ApiCache.clearAllCaches();
        HostGameActivity host = Robolectric.buildActivity(HostGameActivity.class).setup().get();
        GlinkSdk.init(host);
        GlinkSdk.getConfig().mode = "moot".equals(flavor) ? CafeSettings.Mode.MOOT : CafeSettings.Mode.PLUG;
        host.findViewById(android.R.id.button1).performClick();
        return server;
    }

    public static void stop(ReplacementServer server) {
        GlinkSdk.dismiss(GlinkSdk.getActivity(), false);
        // What the game's end drops and the next start must not find: the SDK's windows left
        // open (an image viewer), the live alarms' subscription (both go with the game's
        // activity) and the live state of the cafe seen last.
        PlugFragmentManager.getInstance().dismiss();
        LiveAlarms.setStopped(true);
        GlinkSdk.setLive(GlinkSdk.getContext(), false);
        ShadowLooper.idleMainLooper();
        server.stop();
    }

    /** Runs the main looper until done holds, for millis at most. */
    public static boolean await(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The rows of the home's banner list. */
    public static int bannerRows() {
        PlugFragment home = PlugFragmentManager.getInstance().findFragment(TabItem.TabType.BANNERS.tag);
        ListView list = home == null ? null : (ListView) home.findViewById(R.id.list_view);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void run() throws Exception {
        String flavor = System.getProperty("flavor", "cafe");
        ReplacementServer server = start(flavor);
        long started = System.currentTimeMillis();
        boolean reached = await(20000, () -> bannerRows() > 0);
        System.out.println("home reached: " + reached + " in " + (System.currentTimeMillis() - started) + " ms, banners: " + bannerRows());
        await(2000, () -> false); // lets the images arrive
        View screen = SdkBridge.getSdkFragment().getRootView();
        printTexts(screen);
        try (OutputStream out = new FileOutputStream(new File("target", "start-" + flavor + ".png"))) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screenshot: target/start-" + flavor + ".png");
        } catch (Exception | LinkageError e) {
            System.out.println("no screenshot: " + e);
        }
        stop(server);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
