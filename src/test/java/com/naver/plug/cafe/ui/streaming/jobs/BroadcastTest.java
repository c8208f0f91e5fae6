package com.naver.plug.cafe.ui.streaming.jobs;

import static com.naver.glink.example.StartExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.streaming.chatting.ChattingController;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Map;

/** D5: a broadcast from the Live tab: authorize, agree once, settings, live, widget, title, mute, end and upload. */
@SuppressWarnings("unchecked")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the upload, last, leaves the SDK as the host's widget
public class BroadcastTest extends LiveJobTest {

    @Test
    public void wholeBroadcastIsUploaded() throws Exception {
        server.section("streaming").put("publishActiveTime", 2); // a recording of 2 s or more may be published
        Activity host = goLive(true);
        String id = (String) live().get("streamingId");
        assertTrue(Screens.find(R.id.self_camera) != null); // the self camera, on by the member's setting

        assertTrue(await(4000, () -> Screens.text(R.id.streamer_streaming_time).compareTo("00:00:02") >= 0)); // time on air
        String viewers = String.valueOf(Integer.parseInt(Screens.text(R.id.streamer_viewer_count)) + 1);
        ChattingController viewer = new ChattingController(host, id, false); // a viewer joins
        viewer.connect();
        assertTrue(await(3000, () -> Screens.text(R.id.streamer_viewer_count).equals(viewers)));
        viewer.notifyReactionCount();
        assertTrue(await(3000, () -> Screens.text(R.id.streamer_like_count).equals("1")));

        tap(Screens.find(R.id.streamer_touch_move)); // the widget opens the settings of the running broadcast
        assertTrue(await(3000, () -> Screens.find(R.id.streaming_title_update) != null));
        ((EditText) Screens.find(R.id.streaming_title)).setText("Boss fight now");
        Screens.find(R.id.streaming_title_update).performClick();
        assertTrue(await(3000, () -> "Boss fight now".equals(live().get("title"))));
        Screens.find(R.id.mic_layout).performClick();
        assertFalse(StreamingFragments.getStreamerSettings(host.getFragmentManager()).audioEnabled);

        int[] finished = new int[1];
        Glink.setOnSdkEventListener(new Glink.OnSdkEventListener() {
            @Override
            public void onRecordFinished(int viewCount, int likeCount) {
                finished[0] = viewCount + 1;
            }
        });
        later(1);
        Screens.find(R.id.streamer_create_or_finish).performClick();
        assertTrue(await(5000, () -> Screens.find(R.id.upload) != null));
        assertEquals(2L, ((Number) stream(id).get("status")).longValue());
        Screens.find(R.id.upload).performClick();
        assertTrue(await(5000, () -> finished[0] > 0));
        assertEquals(4L, ((Number) stream(id).get("status")).longValue()); // kept as a video
        assertTrue(StreamingFragments.findStreamerFragment(host.getFragmentManager()) == null);
        viewer.disconnect();
        Glink.setOnSdkEventListener(null);
    }

    @Test
    public void shortBroadcastIsNotPublished() throws Exception {
        goLive(false); // the agreement is kept: no agreement page the second time
        tap(Screens.find(R.id.streamer_touch_move));
        assertTrue(await(3000, () -> Screens.find(R.id.streamer_create_or_finish) != null));
        Screens.find(R.id.streamer_create_or_finish).performClick(); // under the publish time (60 s): asks first
        assertTrue(await(3000, () -> Screens.click("OK")));
        assertTrue(await(5000, () -> ((Number) live().get("status")).longValue() == 5)); // the recording is deleted
    }

    @Test
    public void droppedBroadcastEnds() throws Exception {
        Activity host = goLive(false);
        live().put("status", 10000); // the ingest drops the stream
        later(10); // the streamer's next poll
        assertTrue(await(3000, () -> "The stream was dropped for lack of capacity.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(StreamingFragments.findStreamerFragment(host.getFragmentManager()) == null);
    }

    /** From the Live tab's button to the widget of a live broadcast; agreeing first when asked. */
    private Activity goLive(boolean agree) throws Exception {
        if (!agree) {
            member().put("agree", true);
        }
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA);
        SdkNavigator.selectTab(TabItem.TabType.STREAMING);
        assertTrue(await(5000, () -> Screens.find(R.id.create_streaming) != null));
        // what the button does, with the host's current activity (the tab's list keeps the activity of its first test)
        StreamingFragments.startStreaming(GlinkSdk.getActivity(), false);
        if (agree) {
            assertTrue(ShadowToast.getTextOfLatestToast(), await(5000, () -> Screens.find(R.id.agree) != null));
            Screens.find(R.id.agree).performClick();
        }
        assertTrue(await(5000, () -> Screens.find(R.id.streamer_create_or_finish) != null));
        assertEquals(true, member().get("agree"));

        Screens.find(R.id.streamer_create_or_finish).performClick(); // an empty title starts nothing
        later(1);
        assertTrue(stored("streamKeys").isEmpty());
        ((EditText) Screens.find(R.id.streaming_title)).setText("My first broadcast");
        Screens.find(R.id.streamer_create_or_finish).performClick();
        Activity host = GlinkSdk.getActivity();
        Intent capture = host.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertTrue(await(5000, () -> shadowOf(host).peekNextStartedActivityForResult() != null // not the sign-in screen's start
                && capture.filterEquals(shadowOf(host).peekNextStartedActivityForResult().intent)));
        Intent consent = shadowOf(host).getNextStartedActivityForResult().intent; // the screen capture consent
        shadowOf(host).receiveResult(consent, Activity.RESULT_OK, grantedCapture());
        assertTrue(await(15000, () -> live() != null && Screens.find(R.id.streamer_streaming_time) != null));
        return host;
    }

    private Map<String, Object> member() {
        return (Map<String, Object>) ((Map<String, Object>) server.section("streaming").get("members")).get("player01");
    }

    private Map<String, Object> live() {
        return stored("streams").stream().filter(s -> s.get("streamUrl") != null).findFirst().orElse(null); // made by a broadcast
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The system consent screen's answer when the user allows the capture: a projection token
     * (Robolectric has no screen capture shadow; the token grants everything and records nothing).
     */
    private static Intent grantedCapture() {
        Binder[] token = new Binder[1];
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token[0]
                        : method.getName().equals("applyVirtualDisplayFlags") ? args[0]
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null);
        token[0] = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token[0]);
        return new Intent().putExtras(extras);
    }
}
