/*
 * Static helpers for posting video: measuring a video's frame size and uploading files through
 * UploadManager. getVideoSize tries a full-screen thumbnail first and falls back to
 * MediaMetadataRetriever. uploadVideos starts one upload per path, each with a ForwardingCallback
 * holding that path's index. Every upload first passes through prepareUpload, which initializes
 * the manager once with an Environment chosen from the configured host or the server mode, and
 * sets the bucket as service user id.
 */
package com.naver.plug.moot.sos.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.a.a.a.a.callback.TaskCallback;
import com.media.upload.android.sdk.config.Defaults;
import com.upload.sdk.android.core.common.ExecutionMode;
import com.a.a.a.a.core.UploadManager;
import com.media.upload.android.sdk.model.Environment;
import com.media.upload.android.sdk.task.support.Cancellable;
import com.media.upload.android.sdk.task.support.ForwardingCallback;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.storage.FileType;
import com.naver.plug.cafe.util.storage.StorageFactory;
import com.naver.plug.moot.sos.worker.listener.UploadListener;

import java.util.ArrayList;

public class UploadHelper {
    private static final Logger LOG = Logger.getLogger("UploadHelper");

    public static Point getVideoSize(String url) {
        Point size = null;
        // A decoded thumbnail gives the size directly; for example, a 1920x1080 frame yields
        // Point(1920, 1080).
        Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (videoBitmap != null) {
            size = new Point(videoBitmap.getWidth(), videoBitmap.getHeight());
        } else {
            // The fallback reads width and height from metadata and returns null when the file
            // can't be read or reports sizes that are not positive.
            size = getVideoSizeFromRetriever(url);
            if (size != null) {
                // Logged only when the thumbnail failed but the fallback found a size; a null
                // result is returned without this log.
                LOG.error("MediaHelper::getVideoSize error thumbnail is null, retriever[%s]", size);
            }
        }
        return size;
    }

    /**
     * The upload service at the SDK's video infra host (R.string.host_video_infra, or the hosts
     * GlinkSdk.setHosts gives); without one, development wins over staging and anything else uses
     * production.
     */
    private static Environment getUploadConfig() {
        Uri host = Uri.parse(GlinkSdk.getConfig().hosts.videoInfraHost);
        // An empty host, including one that fails to parse, falls through to the preset
        // environments.
        if (!TextUtils.isEmpty(host.getHost())) {
            // The same host name fills all three host slots, with region "KR" and the URI's own
            // scheme and port; Uri.getPort gives -1 when no port is written.
            return new Environment(host.getHost(), host.getHost(), host.getHost(), "KR", host.getScheme(), host.getPort());
        }
        Environment environment;
        if (GlinkSdk.isTestServer()) {
            environment = Defaults.DEVELOPMENT;
        } else if (GlinkSdk.isStageServer()) {
            environment = Defaults.STAGING;
        } else {
            environment = Defaults.PRODUCTION;
        }
        return environment;
    }

    private static void uploadVideo(String bucket, String key, String uploadToken, String filePath, TaskCallback callback, Cancellable cancellable) {
        // When preparation fails, the callback receives an IllegalStateException and no upload
        // starts.
        if (prepareUpload(bucket)) {
            UploadManager.uploadVideo(key, uploadToken, filePath, ExecutionMode.PARALLEL, callback, cancellable);
        } else {
            callback.onFailure(new IllegalStateException("upload library not initialized"));
        }
    }

    /**
     * Each callback carries its path's index, so results can be matched to videoPaths order. When
     * preparation fails, that path's callback is told of the failure.
     */
    static void uploadVideos(String bucket, String key, String uploadToken, ArrayList<String> videoPaths, UploadListener uploadTask, Cancellable cancelTask) {
        // An empty path list makes no calls, so the listener hears nothing.
        for (int i = 0; i < videoPaths.size(); ++i) {
            ForwardingCallback callback = new ForwardingCallback(i, uploadTask);
            uploadVideo(bucket, key, uploadToken, videoPaths.get(i), callback, cancelTask);
        }
    }

    /**
     * Initializes the upload manager on first use only, and sets the bucket (the uploading member)
     * as service user id on every upload. Returns false with no context or when initialization
     * throws, and true when already initialized.
     */
    private static boolean prepareUpload(String bucket) {
        boolean success = false;
        // Skipped once the manager reports itself initialized, so the environment and storage
        // chosen on the first call stay in effect.
        if (!UploadManager.isInitialized()) {
            try {
                Context context = GlinkSdk.getContext();
                if (context == null) {
                    return success;
                }
                Environment environment = getUploadConfig();
                StorageFactory instance = StorageFactory.getInstance();
                // The cast picks the FileType overload of getFile. The app's versionName is passed
                // as the client version.
                UploadManager.initialize(context, environment, instance.getFile((FileType) null), "bang",
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                // Any failure here, including a package-name lookup error, returns false without
                // logging.
                return success;
            }
        }
        // Set on every call, so the latest bucket applies to the uploads that follow.
        UploadManager.setServiceUserId(bucket);

        return true;
    }

    private static Point getVideoSizeFromRetriever(String fileName) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            // extractMetadata returns null when a key is absent, and Integer.parseInt(null) throws
            // NumberFormatException, which the IllegalArgumentException handler catches.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            if (height <= 0 || width <= 0) {
                LOG.error("MediaHelper::getVideoSize error negative value");
            } else {
                return new Point(width, height);
            }
        } catch (IllegalArgumentException e) {
            LOG.logException(e, "MediaHelper::getVideoSize error");
        } catch (RuntimeException e2) {
            LOG.logException(e2, "MediaHelper::getVideoSize error");
        } finally {
            // Released in finally, so the retriever is freed on every path, including the
            // successful return.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
