/*
 * A process-wide singleton that captures the screen through MediaProjection into a MediaRecorder
 * file. start is refused while any of the started, requestingPermission, stopping or active flags
 * is set; otherwise it stores settings and mode and either launches the capture-permission intent
 * (request 88641) or reuses an existing projection. A granted result must be passed to
 * onActivityResult to continue. startRecording prepares a fresh MediaRecorder, creates the virtual
 * display feeding its surface, starts it and starts a CountTimer that reports elapsed seconds.
 * stop tears down recorder, display and projection, and the display's onStopped callback then
 * reports the output path and clears the flags so a new start is allowed.
 */
package com.naver.plug.cafe.ui.record;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 스크린레코더
 */
@TargetApi(21)
public class ScreenRecorder {

    /**
     * The single shared instance, created lazily by getInstance; the static methods all act on it.
     */
    private static ScreenRecorder instance;

    private MediaProjectionManager projectionManager;
    /**
     * This is replaced by a new MediaRecorder each time prepareRecorder runs.
     */
    private MediaRecorder recorder = new MediaRecorder();
    private MediaProjection mediaProjection;

    private VirtualDisplay virtualDisplay;
    /**
     * A 1x1 display with no surface, made only when the Unity player class is present and no
     * presentation displays were counted. The next startRecording releases it.
     */
    private VirtualDisplay mirrorDisplay;
    /**
     * The number of presentation-category displays counted at the last start.
     */
    private int displayCount;

    /**
     * started is set once the recorder is prepared; requestingPermission runs from the permission
     * intent to its result; stopping runs from stop to the display's onStopped; active runs from
     * the display's onResumed to onStopped or any recorder info event.
     */
    private boolean started;
    private boolean requestingPermission;
    private boolean stopping;
    private boolean active;

    private ProjectionStopCallback projectionCallback = new ProjectionStopCallback();
    private RecordListener listener;
    private RecordSettings settings;

    /**
     * Read from the starting activity's default display on the first start and reused afterwards;
     * 0 means it has not been read yet.
     */
    private int densityDpi = 0;

    private CountTimer timer;

    /**
     * The mode of the current or last start; reset sets it to null, and stopIfMode and isRecording
     * compare against it.
     */
    private RecordMode mode;

    public enum RecordMode {
        WIDGET, CUSTOM
    }

    private ScreenRecorder() {
        reset();
    }

    /**
     * The display is sized from the settings, or 1x1 for the mirror. The recording display draws
     * into the recorder's surface, so the recorder must already be prepared. Returns null when
     * getVideoSize is null because the device size is unknown.
     */
    private VirtualDisplay createVirtualDisplay(boolean isMirror) {
        Point videoSize = getSettings().getVideoSize();
        if (isMirror && videoSize != null) {
            videoSize.x = 1;
            videoSize.y = 1;
        }
        if (videoSize != null) {
            return mediaProjection.createVirtualDisplay("naverRecord" + isMirror,
                    videoSize.x,
                    videoSize.y,
                    densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    isMirror ? null : recorder.getSurface(),
                    isMirror ? null : new VirtualDisplay.Callback() {
                        @Override
                        public void onPaused() {
                            super.onPaused();
                            Log.i("naverRecord", "record callback onPaused");
                        }

                        @Override
                        public void onResumed() {
                            super.onResumed();
                            Log.i("naverRecord", "record callback onResumed");
                            // isRecording only turns true here, once the display has resumed, not
                            // when start is called.
                            active = true;

                            if (listener != null) {
                                listener.onRecordResumed();
                            }
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            Log.i("naverRecord", "record callback onStopped");

                            active = false;

                            // The projection is dropped here, so the next start has to ask for
                            // capture permission again.
                            try {
                                if (mediaProjection != null) {
                                    mediaProjection.unregisterCallback(projectionCallback);
                                    mediaProjection = null;
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                Log.e("naverRecord", "record stop error!");
                            }

                            if (listener != null) {
                                listener.onRecordStopped(getSettings().getOutputPath());
                            }

                            // The flags are cleared here rather than in stop, so stop's stopping
                            // guard holds until the display has actually stopped; reset then also
                            // clears mode and requestingPermission.
                            instance.started = false;
                            instance.stopping = false;

                            reset();
                        }
                    },
                    null);
        } else {
            return null;
        }
    }

    /**
     * Clears only the four flags and the mode; projection, settings, listener, recorder, timer and
     * density are kept.
     */
    public static void reset() {
        if (instance != null) {
            instance.started = false;
            instance.requestingPermission = false;
            instance.stopping = false;
            instance.active = false;
            instance.mode = null;
        }
    }

    /**
     * The intent is started from the fragment, so its result arrives at that fragment, which must
     * forward it to onActivityResult. The call is ignored if the activity is null, any flag is set
     * or there is no DisplayManager.
     */
    public static synchronized void start(Fragment activity, RecordSettings settings, RecordMode mode) {
        getInstance();
        if (instance != null && activity != null && !instance.started && !instance.requestingPermission && !instance.stopping && !instance.active) {
            DisplayManager display = (DisplayManager) activity.getActivity().getSystemService(Context.DISPLAY_SERVICE);

            if (display != null) {
                Display[] displays = display.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

                instance.displayCount = displays.length;

                setSettings(settings);
                setMode(mode);

                // The density is cached across starts.
                if (instance.densityDpi == 0) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    instance.densityDpi = metrics.densityDpi;
                }

                if (instance.projectionManager == null) {
                    instance.projectionManager = (MediaProjectionManager) activity.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                }

                // With no projection the permission path runs; otherwise the existing projection
                // gets the callback registered again and recording begins at once.
                if (instance.mediaProjection == null) {
                    activity.startActivityForResult(instance.projectionManager.createScreenCaptureIntent(), 88641);
                    instance.requestingPermission = true;
                } else {
                    instance.requestingPermission = false;
                    instance.mediaProjection.registerCallback(instance.projectionCallback, null);
                    instance.startRecording();
                }
            }
        }
    }

    /**
     * Writes to instance without a null check, so it may be called only after getInstance.
     */
    public static void setMode(RecordMode mode) {
        instance.mode = mode;
    }

    public static void setSettings(RecordSettings settings) {
        if (instance != null) {
            // Null settings become the default: height 480, bit rate 2200000, no mic.
            if (settings == null) {
                instance.settings = RecordSettings.createDefault();
            } else {
                instance.settings = settings;
            }
        }
    }

    /**
     * Returns true only for request 88641 with RESULT_OK while not started, after which recording
     * begins. A denial, or any other code, is logged and returns false, as does a call before any
     * instance exists.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (instance != null) {
            switch (requestCode) {
                default:
                    Log.e("naverRecord", "Unknown request code: " + requestCode);
                    break;
                case 88641:
                    instance.requestingPermission = false;
                    if (resultCode != Activity.RESULT_OK) {
                        Log.e("naverRecord", "Screen Cast Permission Denied " + requestCode);
                    } else if (!instance.started) {
                        instance.mediaProjection = instance.projectionManager.getMediaProjection(resultCode, data);
                        instance.mediaProjection.registerCallback(instance.projectionCallback, null);
                        instance.startRecording();

                        result = true;
                    }
                    break;
            }
        }

        return result;
    }

    public static ScreenRecorder getInstance() {

        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }

        return instance;
    }

    /**
     * When the modes differ this does nothing; for example, a CUSTOM controller cannot end a
     * WIDGET recording.
     */
    public static void stopIfMode(RecordMode mode) {
        if (instance != null && instance.mode == mode) {
            stop();
        }
    }

    /**
     * stopping is set first so repeated calls are ignored; it is cleared only by the display's
     * onStopped through reset. A failed recorder stop is logged and the rest still runs; if another
     * step throws, the later steps are skipped.
     */
    public static synchronized void stop() {
        if (instance != null && instance.started && !instance.stopping) {
            try {
                instance.stopping = true;
                if (instance.recorder != null) {
                    try {
                        instance.recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    // After release this recorder object cannot be used again; prepareRecorder
                    // builds a new one for the next start.
                    instance.recorder.reset();
                    instance.recorder.release();
                }
                instance.releaseVirtualDisplay();
                instance.stopProjection();

                instance.timer.cancel();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e("naverRecord", "record stop error!");
            }
        }
    }

    private void startRecording() {
        // started is set before the displays are created, so a second start is refused while this
        // one sets up.
        if (instance.prepareRecorder()) {
            instance.started = true;

            if (mirrorDisplay != null) {
                // The runnable releases the previous mirror display 100 ms later.
                final VirtualDisplay oldMirror = mirrorDisplay;
                mirrorDisplay = null;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        oldMirror.release();
                    }
                }, 100);
            }

            try {
                // Probes for the Unity player class; the mirror display is made only when that
                // class loads.
                Class.forName("com.unity3d.player.UnityPlayer");
                Log.d("naverRecord", "This is unity.");

                if (displayCount == 0) {
                    instance.mirrorDisplay = createVirtualDisplay(true);
                }

            } catch (ClassNotFoundException e) {
                Log.d("naverRecord", "This is not unity. normal action.");
            }

            instance.virtualDisplay = createVirtualDisplay(false);

            // The recorder starts only if the recording display was created, and any previous
            // timer is cancelled so that only one timer ticks.
            if (instance.virtualDisplay != null) {
                instance.recorder.start();

                if (instance.timer != null) {
                    instance.timer.cancel();
                }

                instance.timer = new CountTimer();
                instance.timer.start();
            }
        }
    }

    /**
     * Falls back to the defaults lazily when start was never given settings.
     */
    private RecordSettings getSettings() {
        if (settings == null) {
            settings = RecordSettings.createDefault();
        }

        return settings;
    }

    /**
     * The calls keep MediaRecorder's required order: sources, then output format, then encoders,
     * size and file, then prepare. Audio is added only when RECORD_AUDIO is granted and the
     * settings ask for the mic, and the same check guards the audio encoder so source and encoder
     * stay paired. The encoding bit rate is getVideoWidth; for 480 at standard quality that is
     * 1540000. Returns false when the video size is unknown, skipping prepare, or on any
     * exception, which also releases the recorder, clears the flags and reports onRecordError.
     */
    private synchronized boolean prepareRecorder() {
        boolean result = true;
        try {
            recorder = new MediaRecorder();

            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            if (GlinkSdk.hasPermission(Manifest.permission.RECORD_AUDIO) && getSettings().hasMic()) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoFrameRate(getSettings().getFrameRate());
            recorder.setVideoEncodingBitRate(getSettings().getVideoWidth());
            if (GlinkSdk.hasPermission(Manifest.permission.RECORD_AUDIO) && getSettings().hasMic()) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setAudioEncodingBitRate(128000);
            }

            Point videoSize = getSettings().getVideoSize();
            if (videoSize != null) {
                recorder.setVideoSize(videoSize.x, videoSize.y);
                recorder.setOutputFile(getSettings().getOutputPath());
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                        Log.i("naverRecord", "record onInfo" + what + " " + extra);
                        // Any info event clears active, so isRecording reports false from then on.
                        active = false;
                    }
                });

                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                        Log.i("naverRecord", "record onError" + what + " " + extra);
                        // On an error the teardown runs first, then the flags are cleared, then
                        // the listener is told.
                        stop();
                        reset();

                        if (listener != null) {
                            listener.onRecordError();
                        }
                    }
                });

                // prepare has to succeed before createVirtualDisplay asks the recorder for its
                // surface.
                this.prepare();
            } else {
                result = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            recorder.release();
            reset();

            if (listener != null) {
                listener.onRecordError();
            }
            result = false;
        }

        return result;
    }

    private void prepare() throws IOException {
        if (recorder != null) {
            recorder.prepare();
        }
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * This only logs; cleanup runs from the virtual display's onStopped.
     */
    private class ProjectionStopCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            Log.i("naverRecord", "record MediaProjectionCallback onStop");
        }
    }

    public boolean isRecording(RecordMode mode) {
        // This reads active, not started, so it is false between start and the display's resume.
        return instance != null && instance.mode == mode ? active : false;
    }

    public interface RecordListener {

        void onRecordResumed();

        void onRecordTick(long seconds);

        void onRecordStopped(String path);

        void onRecordError();
    }

    private class TickHandler extends Handler {

        /**
         * A Handler built without a looper uses the looper of the thread that creates it, so ticks
         * arrive on the thread that ran startRecording rather than on the Timer thread.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onRecordTick(msg.arg1);
            }
        }
    }

    /**
     * 1초마다 경과 시간을 리스너에 전달하는 타이머
     */
    private class CountTimer extends Timer {

        Handler handler = new TickHandler();
        int tickCount = 0;

        public void start() {
            // The first tick comes after 1 ms with count 0, then one tick every 1000 ms: 0, 1, 2
            // seconds.
            this.scheduleAtFixedRate(task, 1, 1000);
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Once there is no instance or started is false, the task cancels itself, yet this
                // run still posts its count.
                if (instance == null) {
                    cancel();
                } else if (!instance.started) {
                    cancel();
                }

                Message msg = new Message();
                msg.arg1 = tickCount++;
                handler.sendMessage(msg);
            }
        };
    }
}
