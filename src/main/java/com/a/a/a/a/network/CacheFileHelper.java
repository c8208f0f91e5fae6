/*
 * Maps a cache type, an optional subdirectory and a name to a file under root/sos, creating
 * directories along the way, and reads, writes, lists and deletes those files through FileUtil. A
 * path is first built relative to the root, as sos/group/sub/name.ext, and then resolved against
 * the root. One static read-write lock lets reads run together while each write runs alone, but
 * only readCacheData and writeCacheData take it. Building a path creates directories as a side
 * effect, even during existence checks and deletes.
 */
package com.a.a.a.a.network;

import android.text.TextUtils;

import com.app.sos.sdk.core.common.CacheType;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class CacheFileHelper
{
    private static final String logTag = CacheFileHelper.class.getSimpleName();
    /**
     * The lock is non-fair and static, so a single lock covers every cache type.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock(false);
    private static final Lock readLock = lock.readLock();
    private static final Lock writeLock = lock.writeLock();
    
    private CacheFileHelper(){}

    /**
     * Returns a path relative to paramFile, not an absolute one. Example: group G and sub name S
     * give sos/G/S, and root/sos/G and root/sos/G/S are created if missing. An empty group name
     * gives just sos plus a separator and ignores the sub name, and an empty sub name stops at
     * sos/G.
     */
    private static String buildCacheDirPath(File paramFile, CacheType cacheType, String paramString)
    {
        File localFile1 = ensureSosDir(paramFile);
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("sos");
        localStringBuffer.append(File.separator);
        if (!TextUtils.isEmpty(cacheType.getGroupDirName()))
        {
            File localFile2 = new File(localFile1, cacheType.getGroupDirName());
            // mkdir is enough here because ensureSosDir has already made the parent. Its result is
            // not checked.
            if (!localFile2.exists())
                localFile2.mkdir();
            localStringBuffer.append(cacheType.getGroupDirName());
            if (!TextUtils.isEmpty(paramString))
            {
                File localFile3 = new File(localFile2, paramString);
                if (!localFile3.exists())
                    localFile3.mkdir();
                localStringBuffer.append(File.separator);
                localStringBuffer.append(paramString);
            }
        }

        return localStringBuffer.toString();
    }

    /**
     * Appends the name and, when the type has an extension, a dot and that extension, giving for
     * example sos/G/S/name.ext, which is then resolved against paramFile.
     */
    private static File buildCacheFilePath(File paramFile, CacheType cacheType, String paramString1, String paramString2)
    {
        StringBuffer localStringBuffer = new StringBuffer(buildCacheDirPath(paramFile, cacheType, paramString1));
        localStringBuffer.append(File.separator);
        localStringBuffer.append(paramString2);
        if (!TextUtils.isEmpty(cacheType.getFileExtension()))
        {
            localStringBuffer.append(".");
            localStringBuffer.append(cacheType.getFileExtension());
        }
        File localFile = new File(paramFile, localStringBuffer.toString());
        return localFile;
    }

    /**
     * Building the path also creates its directories.
     */
    public static boolean cacheDataExists(File paramFile, CacheType cacheType, String paramString1, String paramString2)
    {
        return FileUtil.isExistingFile(buildCacheFilePath(paramFile, cacheType, paramString1, paramString2));
    }

    /**
     * Deletes only regular files directly inside the directory and returns how many were removed.
     */
    public static int deleteCacheFiles(File paramFile, CacheType resultType, String paramString)
    {
        return FileUtil.deleteFilesIn(new File(paramFile, buildCacheDirPath(paramFile, resultType, paramString)));
    }

    public static void deleteCacheData(File paramFile, CacheType resultType, String paramString1, String paramString2)
    {
        FileUtil.deleteFileIfExists(buildCacheFilePath(paramFile, resultType, paramString1, paramString2));
    }

    /**
     * paramString is a path relative to the sos directory. Returns true if it did not exist or was
     * fully removed.
     */
    public static boolean deleteCacheDir(File paramFile, String paramString)
    {
        File localFile1 = ensureSosDir(paramFile);
        File localFile2 = new File(localFile1, paramString);
        return !localFile2.exists() || FileUtil.deleteRecursively(localFile2);
    }

    /**
     * paramString is a regular expression that must match a whole file name inside the sos
     * directory. Returns true only when the number deleted equals the number matched, so a
     * matching subdirectory, which deleteFiles skips, makes the result false.
     */
    public static boolean deleteFilesMatching(File paramFile, String paramString)
    {
        File localFile = ensureSosDir(paramFile);
        File[] arrayOfFile = FileUtil.listFilesMatching(localFile, paramString);
        int deletedCount = FileUtil.deleteFiles(arrayOfFile);
        return arrayOfFile.length == deletedCount;
    }

    private static File ensureSosDir(File paramFile)
    {
        File localFile = new File(paramFile, "sos");
        if (!localFile.exists())
            localFile.mkdirs();
        return localFile;
    }

    /**
     * Lists the names of the subdirectories of the type's group directory. Returns null rather
     * than an empty list when there are none or the listing fails.
     */
    public static List<String> listCacheDirNames(File paramFile, CacheType cacheType)
    {
        File localFile1 = new File(paramFile, buildCacheDirPath(paramFile, cacheType, null));
        File[] arrayOfFile = localFile1.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File paramFile)
            {
                return paramFile.isDirectory();
            }
        });
        List<String> localList = null;
        if (arrayOfFile != null)
        {
            int i = arrayOfFile.length;
            if (i == 0)
                return localList;
            localList = new ArrayList<String>();
            int j = arrayOfFile.length;
            int k = 0;
            while (true)
            {
                if (k >= j)
                    return localList;
                File localFile2 = arrayOfFile[k];
                String str = localFile2.getName();
                localList.add(str);
                k += 1;
            }
        }

        return localList;
    }

    /**
     * Reads the whole file, from byte 0 to its length minus 1, under the read lock, in requests of
     * at most paramInt bytes. A missing file makes readFileRange throw, which is why callers check
     * cacheDataExists first.
     */
    public static byte[] readCacheData(File paramFile, CacheType cacheType, String paramString1, String paramString2, int paramInt)
    {
        readLock.lock();
        try
        {
            File localFile = buildCacheFilePath(paramFile, cacheType, paramString1, paramString2);
            long l1 = 0L;
            // For an empty file this is -1, and readFileRange raises it to 0.
            long l2 = localFile.length() - 1L;
            byte[] arrayOfByte = FileUtil.readFileRange(localFile, l1, l2, paramInt);
            return arrayOfByte;
        }
        finally
        {
            readLock.unlock();
        }

    }

    /**
     * Holding the write lock keeps readers from seeing the file while it is truncated and
     * rewritten. Any existing content is replaced.
     */
    public static void writeCacheData(File paramFile, CacheType cacheType, String paramString1, String paramString2, byte[] paramArrayOfByte)
    {
        writeLock.lock();
        try
        {
            File localFile = buildCacheFilePath(paramFile, cacheType, paramString1, paramString2);
            FileUtil.writeFile(localFile, paramArrayOfByte);
        }
        finally
        {
            writeLock.unlock();
        }
    }
}
