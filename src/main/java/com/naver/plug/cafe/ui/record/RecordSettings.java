/*
 * Holds one recording's choices: output height, a bit-rate-derived value kept as videoWidth, frame
 * rate and mic use. The constructor accepts only heights 360, 480 and 720 paired with bit rates
 * 900000, 2200000 and 4000000; any other pair falls back to the static defaults. getVideoSize
 * turns the height into an encoder size using the device screen's aspect, and getOutputPath fixes
 * a timestamped file in the public Movies folder the first time it is called.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordSettings {

    /**
     * These are public and non-final, and applyDefaults reads them at call time, so changing them
     * alters later fallbacks; createDefault uses its own literals instead.
     */
    public static int defaultHeight = 480;
    public static int defaultBitRate = 2200000;
    public static int defaultFrameRate = 30;

    private String outputPath;
    private boolean withMic;
    private int videoWidth;
    private int height;
    private int frameRate;

    public RecordSettings(int height, int bitRate, boolean withMic) {
        this.height = height;
        this.withMic = withMic;
        this.frameRate = defaultFrameRate;

        // This is computed before the pair is checked, and applyDefaults overwrites it when the
        // pair is rejected. For example, (480, 1000000) ends with height 480 and videoWidth
        // 1540000.
        setDimensions(height, bitRate);

        if (height == 480 || height == 720 || height == 360) {
            if (bitRate != 900000 && bitRate != 2200000 && bitRate != 4000000) {
                applyDefaults();
            }
        } else {
            applyDefaults();
        }
    }

    public static RecordSettings createDefault() {
        return new RecordSettings(480, 2200000, false);
    }

    private String formatTimestamp(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String result = format.format(date);

        return result;
    }

    /**
     * The second argument is a bit rate: 720 keeps it, 360 halves it, and 480 or any other height
     * takes 70%. For example, 2200000 at 480 gives 1540000.
     */
    private void setDimensions(int height, int width) {
        if (height == 720) {
            this.videoWidth = width;
        } else if (height == 480) {
            this.videoWidth = (int) (width * 0.7f);
        } else if (height == 360) {
            this.videoWidth = (int) (width * 0.5f);
        } else {
            this.videoWidth = (int) (width * 0.7f);
        }
    }

    private void applyDefaults() {
        this.height = defaultHeight;
        this.frameRate = defaultFrameRate;

        setDimensions(this.height, defaultBitRate);
    }

    private String buildFileName() {
        return "/NCR_" + formatTimestamp(System.currentTimeMillis()) + ".mp4";
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public Point getVideoSize() {
        Point size = new Point();

        boolean isLandscape = GlinkSdk.isLandscape();
        Point maximum = GlinkSdk.getScreenLayout().getDeviceSize();

        if (maximum == null) {
            size = null;
        } else {
            if (isLandscape) {
                // The height is scaled by the screen's aspect: on a 1920x1080 landscape screen,
                // height 480 gives x = 853, which the rounding below raises to 864.
                size.x = (int) ((double) height / maximum.y * maximum.x);
                size.y = height;
            } else {
                size.x = height;
                size.y = (int) ((double) height / maximum.x * maximum.y);
            }

            // 인코더를 위해 16의 배수로 올림
            if (size.x % 16 != 0) {
                size.x = (size.x / 16 + 1) * 16;
            }
            if (size.y % 16 != 0) {
                size.y = (size.y / 16 + 1) * 16;
            }
        }

        return size;
    }

    public boolean hasMic() {
        return this.withMic;
    }

    public String getOutputPath() {
        // The path is cached, so the recorder's output file and the path reported when recording
        // stops name the same file.
        if (outputPath == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!dir.exists()) {
                dir.mkdir();
            }

            outputPath = dir + buildFileName();
        }

        return outputPath;
    }
}
