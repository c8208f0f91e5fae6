/*
 * Static entry point that configures and runs the upload SDK for the whole process. initialize
 * must succeed once before most other calls. It validates its arguments, stores the sizes, thread
 * counts and retry settings, and builds the shared executors. It then loads or creates the cached
 * server config and runs a version upgrade step. Later calls read this static state. uploadVideo
 * checks its preconditions and hands a VideoUploader to the cached pool. submitTasks routes tasks
 * to an executor chosen by upload type and execution mode. dispatchLog sends log data to the
 * server named in the config.
 */
package com.a.a.a.a.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.a.a.callback.RequestSigner;
import com.a.a.a.a.callback.TaskCallback;
import com.media.upload.android.sdk.config.Defaults;
import com.media.upload.android.sdk.constants.ErrorCode;
import com.upload.sdk.android.core.common.ExecutionMode;
import com.media.upload.android.sdk.constants.LogLevel;
import com.upload.sdk.android.core.common.SosVersion;
import com.upload.sdk.android.core.common.UploadType;
import com.a.a.a.a.model.ClientInfo;
import com.media.upload.android.sdk.model.Environment;
import com.a.a.a.a.model.ServerConfig;
import com.a.a.a.a.e.upload.UploadConfigRequest;
import com.upload.android.client.sdk.model.upload.log.LogData;
import com.a.a.a.a.network.CacheDataManager;
import com.a.a.a.a.network.CacheFileHelper;
import com.a.a.a.a.network.DeviceInfo;
import com.a.a.a.a.network.FileUtil;
import com.obderia.sdk.client.core.network.NetworkUtils;
import com.media.upload.android.sdk.task.UploadTask;
import com.media.upload.android.sdk.task.support.Cancellable;
import com.upload.android.client.sdk.task.upgrade.Upgrader;
import com.media.upload.android.sdk.task.video.VideoUploader;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {

    /**
     * Compared with the version stored in the cache to decide whether runUpgrader starts an
     * upgrade, and written back to the cache afterwards.
     */
    public static final SosVersion VERSION = SosVersion.V_1_1_0;

    private static final String TAG = UploadManager.class.getSimpleName();

    private static Context context = null;
    /**
     * Set only at the end of a successful initialize, after which further initialize calls return
     * early. A call that throws leaves it false, but fields assigned before the failing check keep
     * their new values.
     */
    private static boolean initialized = false;
    private static volatile Environment environment = null;
    private static File cacheRoot = null;
    /**
     * Null until initialize succeeds. The getters and hasServiceUserId dereference it, so they
     * need initialize to have run first.
     */
    private static volatile ClientInfo serviceInfo = null;
    /**
     * Holds the country code, upload server and expiry. It is loaded from cache or built from the
     * environment, and dispatchLog reads its upload server as the log target.
     */
    private static volatile ServerConfig geoIpLocation = null;

    /**
     * The defaults below apply when initialize gets a value outside the accepted range. 5242880 is
     * 5 × 1024 × 1024, i.e. 5 MiB.
     */
    private static int bufferSize = 1024;
    private static volatile long chunkSize = 5242880L;
    private static int maxRetryCount = 3;
    private static int uploadTypeBaseSize = 5242880;
    private static int retryDelay = 0;

    /**
     * Signer handed to every log request that dispatchLog builds.
     */
    private static volatile RequestSigner callback = null;

    /**
     * Pool sizes for the PARALLEL executors only. The SEQUENTIAL executors are single-threaded.
     */
    private static int normalThreadCount = 2;
    private static int chunkThreadCount = 2;
    private static ExecutorService cachedExecutor = null;
    /**
     * initialize fills each map with exactly SEQUENTIAL and PARALLEL entries, so getExecutor
     * returns null for any other mode.
     */
    private static Map<ExecutionMode, ExecutorService> normalExecutors = null;
    private static Map<ExecutionMode, ExecutorService> chunkExecutors = null;

    private UploadManager(){

    }

    /**
     * Builds a config with the given expiry. Only an environment that is not the default instance
     * (compared by identity) has its country code and upload server copied in. For the default
     * environment those two fields stay as a new ServerConfig leaves them.
     */
    private static ServerConfig createGeoIpLocation(final Environment environment,
                                                    long expiryTimeInMillis) {
        ServerConfig geoIpLocation = new ServerConfig();
        geoIpLocation.setExpiryTimeInMillis(expiryTimeInMillis);

        if (environment != Defaults.DEFAULT_ENVIRONMENT) {
            geoIpLocation.setCountryCode(environment.getCountryCode());
            geoIpLocation.setUdServer(environment.getUdServer());
        }

        return geoIpLocation;
    }

    /**
     * Every upload type other than NORMAL goes to the chunk executors. Before initialize the maps
     * are null, so this throws NullPointerException.
     */
    private static ExecutorService getExecutor(final UploadType uploadType,
                                               final ExecutionMode executionMode) {

        return uploadType == UploadType.NORMAL ?
                normalExecutors.get(executionMode) : chunkExecutors.get(executionMode);
    }

    /**
     * Passes -1 for every tuning value, which each range check in the full overload treats as
     * "keep the default". For example, maxRetryCount -1 fails the >= 0 test.
     */
    public static void initialize(final Context context,
                                  final Environment environment,
                                  final File cacheRoot,
                                  final String serviceCode,
                                  final String serviceVersion) {

        initialize(context,
                environment,
                cacheRoot,
                serviceCode,
                serviceVersion,
                -1,
                -1L,
                -1,
                -1,
                -1,
                -1);
    }

    public static void initialize(final Context context,
                                  final Environment environment,
                                  final File cacheRoot,
                                  final String serviceCode,
                                  final String serviceVersion,
                                  int uploadTypeBaseSize,
                                  long chunkSize,
                                  int normalThreadCount,
                                  int chunkThreadCount,
                                  int maxRetryCount,
                                  int bufferSize) {

        // A retry delay of 0 passes the >= 0 check, so this overload always sets the delay to
        // zero.
        initialize(context,
                environment,
                cacheRoot,
                serviceCode,
                serviceVersion,
                uploadTypeBaseSize,
                chunkSize,
                normalThreadCount,
                chunkThreadCount,
                maxRetryCount,
                bufferSize,
                0);
    }

    /**
     * Arguments are checked in order: context, environment, cache root, service code, service
     * version. Each value that passes is stored before the next check runs, so an
     * IllegalArgumentException leaves the earlier fields set while initialized stays false.
     */
    public static void initialize(final Context context,
                                  final Environment environment,
                                  final File cacheRoot,
                                  final String serviceCode,
                                  final String serviceVersion,
                                  int uploadTypeBaseSize,
                                  long chunkSize,
                                  int normalThreadCount,
                                  int chunkThreadCount,
                                  int maxRetryCount,
                                  int bufferSize,
                                  int retryDelay) {

        Log.d(TAG, "=> Initializing...");

        // A repeat call returns here and ignores every argument, including new sizes or a
        // different environment.
        if (initialized) {
            Log.d(TAG, "- Already Initialized. ");
            Log.d(TAG, "=> Initialized.");

            return;
        }

        if (context == null) {
            // Context 비정상
            Log.e(TAG, ErrorCode.INCORRECT_CONTEXT.getLogMessage());
            throw new IllegalArgumentException(ErrorCode.INCORRECT_CONTEXT.getMessage());
        }

        UploadManager.context = context;

        if (environment == null) {
            // Environment 비정상
            Log.e(TAG, ErrorCode.INCORRECT_ENVIRONMENT.getLogMessage());
            throw new IllegalArgumentException(ErrorCode.INCORRECT_ENVIRONMENT.getMessage());
        }

        UploadManager.environment = environment;

        if (cacheRoot == null) {
            // 캐시 루트 디렉토리 비정상
            Log.e(TAG, ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getLogMessage());
            throw new IllegalArgumentException(ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY.getMessage());
        }

        UploadManager.cacheRoot = cacheRoot;

        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(serviceCode)) {
            // Service Code 비정상
            Log.e(TAG, ErrorCode.INCORRECT_SERVICE_CODE.getLogMessage());
            throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_CODE.getMessage());
        }

        if (TextUtils.isEmpty(serviceVersion)) {
            // Service Version 비정상
            Log.e(TAG, ErrorCode.INCORRECT_SERVICE_VERSION.getLogMessage());
            throw new IllegalArgumentException(ErrorCode.INCORRECT_SERVICE_VERSION.getMessage());
        }

        // No user id is set here, and uploadVideo refuses to start until setServiceUserId supplies
        // one.
        serviceInfo = new ClientInfo(serviceCode, serviceVersion);

        // Each tuning value is applied only when in range. A chunkSize of 0 or -1 keeps 5242880,
        // while maxRetryCount and retryDelay also accept 0.
        if (uploadTypeBaseSize > 0) {
            UploadManager.uploadTypeBaseSize = uploadTypeBaseSize;
        }

        if (chunkSize > 0) {
            UploadManager.chunkSize = chunkSize;
        }

        if (normalThreadCount > 0) {
            UploadManager.normalThreadCount = normalThreadCount;
        }

        if (chunkThreadCount > 0) {
            UploadManager.chunkThreadCount = chunkThreadCount;
        }

        if (maxRetryCount >= 0) {
            UploadManager.maxRetryCount = maxRetryCount;
        }

        if (bufferSize > 0) {
            UploadManager.bufferSize = bufferSize;
        }

        if (retryDelay >= 0) {
            UploadManager.retryDelay = retryDelay;
        }

        // The executors are created only after every argument has been validated, so a call that
        // throws starts no threads.
        cachedExecutor = Executors.newCachedThreadPool();

        normalExecutors = new ConcurrentHashMap<>();
        // SEQUENTIAL runs tasks one at a time in submission order. PARALLEL runs up to the
        // configured count at once; with the defaults that is 2 normal and 2 chunk tasks.
        normalExecutors.put(ExecutionMode.SEQUENTIAL, Executors.newSingleThreadExecutor());
        normalExecutors.put(ExecutionMode.PARALLEL, Executors.newFixedThreadPool(
                UploadManager.normalThreadCount));

        chunkExecutors = new ConcurrentHashMap<>();
        chunkExecutors.put(ExecutionMode.SEQUENTIAL, Executors.newSingleThreadExecutor());
        chunkExecutors.put(ExecutionMode.PARALLEL, Executors.newFixedThreadPool(
                UploadManager.chunkThreadCount));


        // Reads the config cached under this service code, reading with the configured buffer
        // size.
        geoIpLocation = CacheDataManager.getGeoIpLocation(
                UploadManager.cacheRoot,
                serviceInfo.getCode(),
                UploadManager.bufferSize);

        if (geoIpLocation == null) {
            // No cached location: fall back to the environment's defaults for one hour
            updateGeoIpLocation(
                    UploadManager.cacheRoot,
                    serviceInfo,
                    createGeoIpLocation(UploadManager.environment, 3600000L));

        }

        // Set before runUpgrader, which catches its own exceptions, so the SDK stays usable even
        // when the upgrade step fails.
        initialized = true;

        // Compares the cached version with VERSION, then records VERSION.
        runUpgrader();

        Log.d(TAG, "- Version : " + VERSION.getVersionName() + "(" + VERSION.getVersionCode() + ")");
        Log.d(TAG, "- Context : " + UploadManager.context);
        Log.d(TAG, "- Environment : " + UploadManager.environment);
        Log.d(TAG, "- Cache Root Directory : " + UploadManager.cacheRoot);
        Log.d(TAG, "- Service : " + serviceInfo);
        Log.d(TAG, "- Upload Type Base Size : " + UploadManager.uploadTypeBaseSize);
        Log.d(TAG, "- Chunk Size : " + UploadManager.chunkSize);
        Log.d(TAG, "- Number Of Threads For Normal Parallel Executor : " +
                UploadManager.normalThreadCount);
        Log.d(TAG, "- Number Of Threads For Chunk Parallel Executor : " +
                UploadManager.chunkThreadCount);
        Log.d(TAG, "- Max Retry Count : " + UploadManager.maxRetryCount);
        Log.d(TAG, "- Buffer Size : " + UploadManager.bufferSize);
        // Not null here: the config was either loaded from cache or just assigned by
        // updateGeoIpLocation.
        Log.d(TAG, "- GeoIpLocation : " + geoIpLocation.toString());

        Log.d(TAG, "=> Initialized.");
    }

    /**
     * Builds a request for the log level's path on the configured upload server and runs it on the
     * cached pool without waiting for it. Any exception while building or submitting is only
     * logged, including the NullPointerException raised when the config or pool is null before
     * initialize.
     */
    public static void dispatchLog(final LogLevel logLevel,
                                   final Map<String, Object> contents) {
        try {
            UploadConfigRequest request = new UploadConfigRequest(
                    null,
                    logLevel.getPath(),
                    new LogData(logLevel, contents),
                    geoIpLocation.getUdServer(),
                    0,
                    callback,
                    null);

            cachedExecutor.submit(new UploadTask(request, null));
        } catch (Exception e) {
            Log.w(TAG, "Cannot Dispatch Log. Exception = " + DeviceInfo.getStackTrace(e));
        }
    }

    /**
     * A null or empty list does nothing. Otherwise every task goes to the same executor, so under
     * SEQUENTIAL the tasks run in list order. The returned Futures are discarded, so exceptions
     * thrown by tasks do not surface here.
     */
    public static void submitTasks(final UploadType uploadType,
                                   final ExecutionMode executionMode,
                                   final List<UploadTask> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            final ExecutorService executor = getExecutor(uploadType, executionMode);

            for (UploadTask task : tasks) {
                executor.submit(task);
            }
        }
    }

    /**
     * A failure to persist is logged and swallowed, so runUpgrader's finally block cannot throw
     * from here.
     */
    private static void saveVersion(final SosVersion version) {
        try {
            CacheDataManager.saveSosVersionInfo(cacheRoot, version);
        } catch (Exception e) {
            Log.w(TAG, "Setting Version Info Error. Exception = " + DeviceInfo.getStackTrace(e));
        }
    }

    /**
     * Sets the in-memory config before saving it, so the new config is in use even if the save
     * fails. Any exception from the save reaches the caller: refreshGeoIpLocation catches it,
     * initialize does not.
     */
    private static void updateGeoIpLocation(final File cacheRoot,
                                            final ClientInfo serviceInfo,
                                            final ServerConfig geoIpLocation) {
        UploadManager.geoIpLocation = geoIpLocation;

        Log.d(TAG, "Set GeoIpLocation = "
                + UploadManager.geoIpLocation);

        CacheDataManager.saveGeoIpLocation(
                cacheRoot,
                serviceInfo.getCode(),
                UploadManager.geoIpLocation);
    }

    /**
     * Preconditions are checked in order: initialized, network connected, user id present, chunk
     * size positive, source file exists. The first one that fails is logged and reported through
     * onFailure when a callback is given, and nothing is started.
     */
    public static void uploadVideo(final String subtitlePath,
                                   final String videoTitle,
                                   final String videoSourcePath,
                                   final ExecutionMode mode,
                                   final TaskCallback callback,
                                   final Cancellable cancellable) {

        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getLogMessage());

            if (callback != null) {
                callback.onFailure(new IllegalStateException(
                        ErrorCode.INIT_REQUIRED.getMessage()));
            }

        } else if (!NetworkUtils.isConnected(context)) {
            Log.e(TAG, ErrorCode.NETWORK_CONNECTION_REQUIRED.getLogMessage());

            if (callback != null) {
                callback.onFailure(new IllegalStateException(
                        ErrorCode.NETWORK_CONNECTION_REQUIRED.getMessage()));
            }
        } else if (!hasServiceUserId()) {
            Log.e(TAG, ErrorCode.SERVICE_USER_ID_REQUIRED.getLogMessage());

            if (callback != null) {
                callback.onFailure(new IllegalStateException(
                        ErrorCode.SERVICE_USER_ID_REQUIRED.getMessage()));
            }

        } else if (chunkSize <= 0) {
            Log.e(TAG, ErrorCode.INCORRECT_CHUNK_SIZE.getLogMessage() + "(" + chunkSize + ")");

            if (callback != null) {
                callback.onFailure(new IllegalStateException(
                        ErrorCode.INCORRECT_CHUNK_SIZE.getMessage()));
            }

        } else if (!FileUtil.isExistingFile(new File(videoSourcePath))) {
            Log.e(TAG, ErrorCode.FILE_NOT_EXIST.getLogMessage() + "(" + videoSourcePath + ")");

            if (callback != null) {
                callback.onFailure(new IllegalArgumentException(
                        ErrorCode.FILE_NOT_EXIST.getMessage()));
            }
        } else {

            // execute is used rather than submit, so an exception thrown by the uploader goes to
            // the pool thread instead of being held in a Future. The long chunk size is cast to
            // int: the default 5242880 passes through unchanged, but values above 2147483647 would
            // wrap.
            cachedExecutor.execute(
                    new VideoUploader(
                            cacheRoot,
                            getEnvironment(),
                            subtitlePath,
                            videoTitle,
                            videoSourcePath,
                            new File(videoSourcePath).length(),
                            (int) chunkSize,
                            null,
                            callback,
                            cancellable));
        }
    }


    /**
     * Calls cancel(true) on each task. A null or empty list does nothing.
     */
    public static void cancelAll(final List<UploadTask> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            for (UploadTask task : tasks) {
                task.cancel(true);
            }
        }
    }

    /**
     * Cancels every list in the map through the list overload, which skips null or empty lists.
     */
    public static void cancelAll(final Map<Integer, List<UploadTask>> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            for (List<UploadTask> list : tasks.values()) {
                cancelAll(list);
            }
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Throws IllegalStateException before initialize. Otherwise deletes the matching files under
     * the cache root and returns the helper's result.
     */
    public static boolean deleteCache(final String path) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getLogMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getMessage());
        }

        return CacheFileHelper.deleteFilesMatching(
                cacheRoot,
                path);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Same initialize guard as deleteCache, applied to a whole directory under the cache root.
     */
    public static boolean deleteCacheDir(final String cacheDir) {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getLogMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getMessage());
        }

        return CacheFileHelper.deleteCacheDir(
                cacheRoot,
                cacheDir);
    }

    /**
     * Returns the code and version combined, whereas getServiceName returns the code alone.
     */
    public static String getServiceCode() {
        return serviceInfo.toCodeVersionString();
    }

    /**
     * Changes the shared ClientInfo. uploadVideo tests this value with TextUtils.isEmpty, so a
     * null or empty id blocks uploads.
     */
    public static void setServiceUserId(final String userId) {
        serviceInfo.setUserId(userId);
    }

    public static String getServiceName() {
        return serviceInfo.getCode();
    }

    public static String getServiceVersion() {
        return serviceInfo.getVersion();
    }

    public static String getServiceUserId() {
        return serviceInfo.getUserId();
    }

    public static Environment getEnvironment() {
        return environment;
    }

    /**
     * Replaces the config with one built from the environment that expires after 3000 ms (3 s),
     * compared with 3600000 ms (one hour) in initialize. Any exception is only logged, including
     * the NullPointerException raised when the environment is null before initialize.
     */
    public static void refreshGeoIpLocation() {

        try {
            updateGeoIpLocation(
                    cacheRoot,
                    serviceInfo,
                    createGeoIpLocation(
                            environment,
                            3000L));

        } catch (Exception e) {
            Log.w(TAG, "Setting GeoIpLocation By SOS Error. Exception = "
                    + DeviceInfo.getStackTrace(e));
        }
    }

    /**
     * Requires initialize and returns whatever int CacheDataManager.clearMetaData reports for the
     * cache root.
     */
    public static int clearMetaData() {
        if (!initialized) {
            Log.e(TAG, ErrorCode.INIT_REQUIRED.getLogMessage());
            throw new IllegalStateException(ErrorCode.INIT_REQUIRED.getMessage());
        }

        return CacheDataManager.clearMetaData(cacheRoot);
    }

    /**
     * Starts an Upgrader when no version is cached or the cached one compares lower than VERSION.
     * The finally block records VERSION even when reading the version or running the upgrade
     * throws.
     */
    private static void runUpgrader() {
        try {
            final SosVersion previousVersion = readVersion();

            if (previousVersion == null || previousVersion.compareTo(VERSION) < 0) {
                new Upgrader(previousVersion, VERSION).start();
            }
        } catch (Exception e) {
            Log.w(TAG, "Running Upgrader Error. Exception = " + DeviceInfo.getStackTrace(e));
        } finally {
            saveVersion(VERSION);
        }
    }

    private static SosVersion readVersion() {
        return CacheDataManager.getSosVersionInfo(cacheRoot, bufferSize);
    }

    /**
     * True only for a non-null, non-empty user id. Like the getters, it needs serviceInfo, which
     * initialize creates.
     */
    private static boolean hasServiceUserId() {
        return !TextUtils.isEmpty(serviceInfo.getUserId());
    }
}
