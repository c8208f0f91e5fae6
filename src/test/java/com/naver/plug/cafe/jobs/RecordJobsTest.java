/*
 * Tests screen recording from two entry points: the SDK's floating widget opened by
 * Glink.startRecord, and a RecordController driven by a fragment of the host. Robolectric shadows
 * replace MediaProjectionManager, MediaProjection and VirtualDisplay. With them, an OK consent
 * gives a projection, and each virtual display reports resumed just after it is made and stopped
 * when it is released. start grants storage and audio permissions and collects the saved recording
 * URIs that the SDK reports. consent answers the capture request the SDK started for a result. The
 * tests wait with await because the display callbacks are posted to the main looper instead of
 * running inline.
 */
package com.naver.plug.cafe.jobs;

import static com.naver.plug.cafe.jobs.CafeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.record.RecordController;
import com.naver.plug.cafe.ui.record.RecordSettings;
import com.naver.plug.cafe.ui.record.RecordWidgetFragment;
import com.naver.plug.cafe.ui.record.ScreenRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import replacement.server.ReplacementServer;

/** C7: screen recording from the SDK's widget and from the host's own controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordJobsTest.ScreenCapture.class, RecordJobsTest.Projection.class, RecordJobsTest.Display.class})
public class RecordJobsTest {

    // Set before each test and stopped after it.
    private ReplacementServer server;
    // URIs from onRecordSaved in arrival order; JUnit makes a new test instance per test, so each
    // test starts with an empty list.
    private final List<String> saved = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = CafeJobs.start();
        // Grants both permissions up front, so no permission prompt is left for the test to
        // answer.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Glink.setOnSdkEventListener(new Glink.OnSdkEventListener() {
            @Override
            public void onRecordSaved(String uri) {
                saved.add(uri);
            }
        });
    }

    @After
    public void stop() {
        CafeJobs.stop(server);
    }

    @Test
    public void recordFromTheWidget() throws Exception {
        Activity host = GlinkSdk.getActivity();
        // Opens the record settings dialog; choosing 720 and OK replaces it with the widget
        // fragment.
        Glink.startRecord(host);
        await(() -> settingsView(host) != null);
        ((android.widget.RadioButton) settingsView(host).findViewById(R.id.rb_resolution_720)).setChecked(true);
        settingsView(host).findViewById(R.id.record_setting_ok).performClick();
        await(() -> widget(host) != null && widget(host).getView() != null);

        // The first tap starts a recording, and the SDK then asks for capture consent, which
        // consent grants.
        tap(widget(host).getView());
        consent(host);
        // The timer reading 00:01 to 00:09 proves the recording has run at least one second, not
        // just begun.
        await(() -> ScreenRecorder.getInstance().isRecording(ScreenRecorder.RecordMode.WIDGET)
                && ((TextView) widget(host).getView().findViewById(R.id.record_timer)).getText().toString().matches("00:0[1-9]"));
        // The second tap stops the recording; the SDK reports one saved URI and removes the
        // widget.
        tap(widget(host).getView());
        await(() -> saved.size() == 1 && widget(host) == null);
        // A file: URI under Movies, named NCR_ followed by an eight-digit group, an underscore and
        // a six-digit group, ending in .mp4.
        assertTrue(saved.get(0), saved.get(0).matches("file://.*/Movies/NCR_\\d{8}_\\d{6}\\.mp4"));
        assertFalse(ScreenRecorder.getInstance().isRecording(ScreenRecorder.RecordMode.WIDGET));
    }

    @Test
    public void recordFromTheHostsController() throws Exception {
        Activity host = GlinkSdk.getActivity();
        HostRecordFragment controls = new HostRecordFragment();
        // commitNow attaches the fragment at once, so it is in place before controller.start uses
        // it.
        host.getFragmentManager().beginTransaction().add(controls, "host-record").commitNow();
        RecordController controller = Glink.getRecordController();
        List<String> events = new ArrayList<>();
        // Ticks are ignored, so a run without errors leaves exactly two events: resumed, then the
        // stop path.
        controller.setListener(new ScreenRecorder.RecordListener() {
            public void onRecordResumed() {
                events.add("resumed");
            }

            public void onRecordTick(long seconds) {
            }

            public void onRecordStopped(String path) {
                events.add(path);
            }

            public void onRecordError() {
                events.add("error");
            }
        });
        // The host fragment is passed in so that its onActivityResult carries the consent back to
        // Glink.
        controller.start(controls, new RecordSettings(360, 900000, false));
        consent(host);
        // isRecording turns true after the posted onResumed from the Projection shadow.
        await(controller::isRecording);
        controller.stop();
        await(() -> events.size() == 2);
        assertEquals("resumed", events.get(0));
        assertTrue(events.get(1), events.get(1).matches(".*/Movies/NCR_\\d{8}_\\d{6}\\.mp4"));
        // Reads the private recorder field by reflection, so the shadow can report where it wrote
        // and whether it was released.
        android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(ScreenRecorder.getInstance(), "recorder");
        assertEquals(events.get(1), Shadows.shadowOf(recorder).getOutputPath()); // the file the recorder wrote and released
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, Shadows.shadowOf(recorder).getState());
        assertFalse(controller.isRecording());
    }

    /** The host's fragment that starts the recording and hands the consent on, as Glink.onActivityResult asks. */
    public static class HostRecordFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Passes each result on to Glink unchanged; the controller's consent reaches it only
            // through this path.
            Glink.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Found by the dialog's class name as its tag; null until the dialog is shown.
    private static View settingsView(Activity host) {
        android.app.DialogFragment dialog = (android.app.DialogFragment) host.getFragmentManager()
                .findFragmentByTag(com.naver.plug.cafe.ui.record.RecordSettingsDialog.class.getName());
        return dialog == null ? null : dialog.getView();
    }

    // Found by its class name as its tag; null once the widget has been removed after a stop.
    private static RecordWidgetFragment widget(Activity host) {
        return (RecordWidgetFragment) host.getFragmentManager().findFragmentByTag(RecordWidgetFragment.class.getName());
    }

    // Sends a raw down and up 50 ms apart at (20, 20) instead of performClick, so the widget's own
    // touch handling decides.
    private static void tap(View view) throws InterruptedException {
        await(view::isEnabled); // the start animation disables the widget for a while
        SystemClock.sleep(900); // taps closer than 800 ms count once
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /** The user allows the screen capture the SDK asked for. */
    private static void consent(Activity host) {
        // Takes the next activity started for result, checks that it carries the SDK's capture
        // request code, and answers RESULT_OK with an empty intent.
        ShadowActivity activity = Shadows.shadowOf(host);
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(88641, started.requestCode);
        activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    /** Device stand-in: screen capture consent and projections, as the system grants them. */
    @Implements(MediaProjectionManager.class)
    public static class ScreenCapture {
        @Implementation
        protected Intent createScreenCaptureIntent() {
            // A plain intent with the capture action is enough for startActivityForResult to
            // record it, with no system screen behind it.
            return new Intent("android.media.projection.action.CAPTURE");
        }

        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Only RESULT_OK yields a projection; any other result gives null, which counts as a
            // refusal.
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    /** Device stand-in: a projection whose virtual displays resume at once and stop when released. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Maps each created display to its callback, so that Display.release can find it and fire
         * onStopped.
         */
        static final Map<VirtualDisplay, VirtualDisplay.Callback> CALLBACKS = new ConcurrentHashMap<>();

        /**
         * Does nothing, so registering callbacks has no effect here.
         */
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        @Implementation
        protected void stop() {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            VirtualDisplay display = Shadow.newInstanceOf(VirtualDisplay.class);
            if (callback != null) {
                CALLBACKS.put(display, callback);
                // Posting instead of calling returns the display to the caller before onResumed
                // runs, which matches the order the recorder is awaited in.
                new Handler(Looper.getMainLooper()).post(callback::onResumed);
            }
            return display;
        }
    }

    @Implements(VirtualDisplay.class)
    public static class Display {
        @RealObject
        private VirtualDisplay real;

        @Implementation
        protected void release() {
            // Removing the entry means a second release of the same display finds no callback and
            // posts nothing more.
            VirtualDisplay.Callback callback = Projection.CALLBACKS.remove(real);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(callback::onStopped);
            }
        }
    }
}
