package com.naver.plug.cafe.ui.streaming.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.login.LoginManager;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import replacement.server.ReplacementServer;

/** The host opens the cafe SDK against the replacement server; each live job's test starts there. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveJobTest {

    ReplacementServer server;

    @Before
    public void openSdk() throws Exception {
        server = StartExample.start("cafe");
        assertTrue(await(20000, () -> StartExample.bannerRows() > 0));
    }

    @After
    public void closeSdk() {
        StartExample.stop(server);
    }

    /**
     * Signs in through the SDK's login, whose sign-in screen (the stand-in) completes at once. The
     * realtime connection, made anonymous at the start, follows by itself once the server has said
     * who signed in.
     */
    static void signIn() throws InterruptedException {
        LoginManager.getInstance().logout(GlinkSdk.getActivity()); // a session of an earlier test lives on in static state
        LoginManager.getInstance().login(GlinkSdk.getActivity(), null).execute();
        Robolectric.buildActivity(OAuthLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue(await(5000, () -> ApiCache.userRequest.getCachedResponse() != null)); // the member the realtime client is made for
    }

    /** The server's stream (live or video) of that id. */
    @SuppressWarnings("unchecked")
    Map<String, Object> stream(String id) {
        for (Object stream : server.list("streams")) {
            if (id.equals(String.valueOf(((Map<String, Object>) stream).get("streamingId")))) {
                return (Map<String, Object>) stream;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> stored(String list) {
        return (List<Map<String, Object>>) (List<?>) server.list(list);
    }

    /** Lets the screens' timers run that much later (a poll every 30 s, the widget every second). */
    static void later(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }
}
