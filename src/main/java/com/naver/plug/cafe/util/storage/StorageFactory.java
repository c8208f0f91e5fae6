/*
 * Finds a cache directory for each file type, preferring the app's external cache when storage is
 * mounted and write permission is granted, and falling back to the internal cache otherwise. init
 * must run before getInstance, which otherwise throws. Each init call replaces the shared
 * instance.
 */
package com.naver.plug.cafe.util.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.naver.plug.cafe.util.Logger;

import java.io.File;
import java.io.IOException;

public class StorageFactory {
    private static final Logger logger = Logger.getLogger("StorageFactory");

    private Context context;

    private static StorageFactory instance;

    private StorageFactory(Context context) {
        this.context = context;
    }

    public static StorageFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("StorageFactory#init must be called!");
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new StorageFactory(context);
    }

    /**
     * Tries the external base first and, if that directory cannot be made, the internal one. The
     * result is null only if both fail.
     */
    public File getFile(FileType fileType) {
        File directory = resolveDirectory(fileType, true);
        if (directory == null) {
            directory = resolveDirectory(fileType, false);
        }
        return directory;
    }

    private File resolveDirectory(FileType fileType, boolean isUseExternalCache) {
        // For PHOTO the directory is <base>/PHOTO; a null type gives the base itself.
        File directory = fileType != null
                ? new File(resolveBaseDirectory(isUseExternalCache), fileType.name()) :
                resolveBaseDirectory(isUseExternalCache);
        if (!directory.exists() && !directory.mkdirs()) {
            directory = null;
        }
        return directory;
    }

    private File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // The .nomedia marker is written only when this call creates the directory, and a failure
        // to write it is ignored.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                appCacheDir = null;

            } else {
                try {
                    new File(appCacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return appCacheDir;
    }

    @SuppressLint("SdCardPath")
    private File resolveBaseDirectory(boolean isUseExternalCache) {
        File directory = null;
        // Starting from an empty state means a NullPointerException from the state query counts as
        // not mounted.
        String mountedState = "";

        try {
            mountedState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // ignored
        }

        if (isUseExternalCache && Environment.MEDIA_MOUNTED.equals(mountedState) && hasStoragePermission(context)) {
            directory = getExternalCacheDir(context);
        }

        if (directory == null) {
            directory = context.getCacheDir();
        }

        if (directory == null) {
            // Used only when getCacheDir returns null: the conventional internal cache path built
            // from the package name.
            String cachePath = "/data/data/" + context.getPackageName() + "/cache/";
            directory = new File(cachePath);
        }
        return directory;
    }

    private boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
