/*
 * Screen and microphone capture for live streaming: start connects the RTMP publisher, builds an
 * H.264 encoder fed by a virtual display of the MediaProjection, and, when audio is enabled, an
 * AAC encoder fed from an AudioRecord. One thread per encoder loops while running, and drain
 * copies encoded buffers to the publisher with millisecond timestamps measured from the service's
 * creation. The static methods, all synchronized, act on the single current instance; pause and
 * mute are volatile flags read by the encoder threads. stop clears running, waits for the threads,
 * then releases display, encoders, recorder, projection and connection in turn.
 */
package com.naver.plug.cafe.ui.streaming.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.naver.plug.cafe.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.plug.cafe.util.Logger;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The running publish: the captured screen goes through an H.264 encoder and the microphone through
 * an AAC encoder, and both are written to the RTMP publisher. At most one runs at a time.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PublishService {
    private static final Logger logger = Logger.getLogger(PublishService.class.getSimpleName());

    private static final int SAMPLE_RATE = 44100;
    /**
     * Wait for each dequeue call, in microseconds (10 ms), so the loops notice a cleared running
     * flag soon.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * The one active publish; only read and replaced inside the synchronized static methods.
     */
    private static PublishService current;

    private final PublisherConfigure configure;
    private final MediaProjection projection;
    private final RTMPPublisher publisher = new RTMPPublisher();
    /**
     * Shared time origin: audio timestamps count from here and video timestamps are shifted to it.
     */
    private final long startNanos = System.nanoTime();

    private MediaCodec videoEncoder;
    private VirtualDisplay display;
    private MediaCodec audioEncoder;
    private AudioRecord audioRecord;
    private Thread videoThread;
    private Thread audioThread;

    /**
     * Cleared by release or by the projection's onStop; both encoder loops exit when it is false.
     */
    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean muted;

    private PublishService(PublisherConfigure configure, MediaProjection projection) {
        this.configure = configure;
        this.projection = projection;
    }

    /**
     * Stops any earlier publish, then starts capturing into a new one.
     */
    static synchronized void start(Context context, PublisherConfigure configure, MediaProjection projection) throws IOException {
        stop();
        PublishService service = new PublishService(configure, projection);
        // Set before begin so that a failed begin is released by the stop in the finally block.
        current = service;
        boolean started = false;
        try {
            service.begin(context.getResources().getDisplayMetrics().densityDpi);
            started = true;
        } finally {
            if (!started) {
                // Undoes whatever begin had set up before it threw, including the connection and
                // the projection.
                stop();
            }
        }
    }

    static synchronized void stop() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    /**
     * While paused the capture keeps running but nothing is written to the stream.
     */
    static synchronized void setPaused(boolean paused) {
        if (current != null) {
            current.paused = paused;
        }
    }

    /**
     * Mutes (silence is sent) or unmutes the microphone of the running publish.
     */
    public static synchronized void sendAudioMute(Context context, boolean mute) {
        if (current != null) {
            current.muted = mute;
        }
    }

    private void begin(int densityDpi) throws IOException {
        if (!publisher.connect(configure.url)) {
            throw new IOException("cannot open stream " + configure.url);
        }
        // Set before the threads start, since their loops test it on entry.
        running = true;

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, configure.width, configure.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, configure.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // Ingest stops a stream whose key frames are 4 s or more apart.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Android 14 and later refuse to capture for a projection without a callback.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                running = false;
            }
        }, null);
        // The virtual display draws straight into the encoder's input surface, so video frames
        // need no copying by this code.
        display = projection.createVirtualDisplay("plug-streaming", configure.width, configure.height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, videoEncoder.createInputSurface(), null, null);
        // The encoder is started after the display exists, so the surface has a producer once
        // frames are requested.
        videoEncoder.start();
        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                try {
                    while (running) {
                        drain(videoEncoder, info, true);
                    }
                } catch (RuntimeException e) {
                    logger.error(e);
                }
            }
        }, "streaming-video");
        videoThread.start();

        if (configure.audioEnabled) {
            startAudio();
        }
    }

    private void startAudio() throws IOException {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2);

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
        // Recording starts after the encoder so the first read has somewhere to go.
        audioRecord.startRecording();

        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                try {
                    while (running) {
                        int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
                        if (index >= 0) {
                            ByteBuffer input = audioEncoder.getInputBuffer(index);
                            input.clear();
                            // Reads as much PCM as the encoder's input buffer can hold.
                            byte[] pcm = new byte[input.remaining()];
                            // A negative read (an error code) becomes 0, so an empty buffer is
                            // queued rather than a bad length.
                            int read = Math.max(audioRecord.read(pcm, 0, pcm.length), 0);
                            if (muted) {
                                // Muting zeroes the samples after reading, so the recorder is
                                // still drained and the encoder keeps getting timed silence.
                                Arrays.fill(pcm, (byte) 0);
                            }
                            input.put(pcm, 0, read);
                            // Audio timestamps are microseconds since startNanos, the same origin
                            // drain uses for video.
                            audioEncoder.queueInputBuffer(index, 0, read, elapsedUs(), 0);
                        }
                        drain(audioEncoder, info, false);
                    }
                } catch (RuntimeException e) {
                    logger.error(e);
                }
            }
        }, "streaming-audio");
        audioThread.start();
    }

    private long elapsedUs() {
        return (System.nanoTime() - startNanos) / 1000;
    }

    /**
     * Writes what the encoder has ready to the stream. The codec configuration is always written,
     * frames only while not paused.
     */
    private void drain(MediaCodec encoder, MediaCodec.BufferInfo info, boolean video) {
        int index;
        // Loops until the encoder has nothing ready within the timeout; stops at once if running
        // is cleared.
        while (running && (index = encoder.dequeueOutputBuffer(info, TIMEOUT_US)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index < 0) {
                // Negative codes other than try-again carry no data and are skipped.
                continue;   // format or buffers changed
            }
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            // Paused frames are dropped but their buffers are still released, so the encoder never
            // stalls; codec configuration is always sent so the stream stays decodable when
            // resumed.
            if (info.size > 0 && (config || !paused)) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                byte[] data = new byte[info.size];
                output.position(info.offset);
                output.get(data);
                // Surface frames carry monotonic-clock times; bring them onto the audio's time since start.
                long timestampMs = (video && !config ? info.presentationTimeUs - startNanos / 1000 : info.presentationTimeUs) / 1000;
                if (video) {
                    publisher.writeVideo(data, data.length, timestampMs,
                            config || (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
                } else {
                    publisher.writeAudio(data, data.length, timestampMs);
                }
            }
            // Every dequeued buffer is released whether written or not.
            encoder.releaseOutputBuffer(index, false);
        }
    }

    private void release() {
        running = false;
        // Waits up to one second per thread before tearing down the objects they use.
        join(videoThread);
        join(audioThread);
        try {
            // The display is released before its encoder, so nothing draws into the input surface
            // while the encoder stops.
            if (display != null) {
                display.release();
            }
            if (videoEncoder != null) {
                try {
                    videoEncoder.stop();
                } finally {
                    videoEncoder.release();
                }
            }
        } catch (RuntimeException e) {
            logger.error(e);
        }
        try {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } finally {
                    audioRecord.release();
                }
            }
        } catch (RuntimeException e) {
            logger.error(e);
        }
        try {
            if (audioEncoder != null) {
                try {
                    audioEncoder.stop();
                } finally {
                    audioEncoder.release();
                }
            }
        } catch (RuntimeException e) {
            logger.error(e);
        }
        projection.stop();
        publisher.disconnect();
        logger.log("published bytes " + publisher.getSentBytes());
    }

    private static void join(Thread thread) {
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
