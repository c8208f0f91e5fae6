/*
 * Stores and loads cached upload metadata, a geo IP lookup result and version info as JSON text in
 * files, passing path building, locking and file I/O to CacheFileHelper and conversion to
 * JsonConverter. Metadata files sit under a subdirectory named by the upload service and are named
 * by the URL-encoded upload id. The methods that take a raw id encode it themselves, while
 * readMetaData and deleteMetaData expect a name that is already encoded. The readers log a warning
 * and return null when a file is missing, unreadable or unparseable, while the save methods let
 * write errors escape unchecked. updateMetaData ties these together: it reads the metadata, marks
 * one unit as done, then either rewrites or deletes the file.
 */
package com.a.a.a.a.network;

import android.util.Log;

import com.app.sos.sdk.core.common.CacheType;
import com.upload.sdk.android.core.common.SosVersion;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.ServerConfig;
import com.a.a.a.a.e.upload.UploadInfo;
import com.upload.sdk.android.core.model.upload.param.CacheRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public final class CacheDataManager
{
    private static final String logTag = CacheDataManager.class.getSimpleName();

    private CacheDataManager()
    {
    }

    /**
     * Encodes the raw upload id with URLEncoder in UTF-8, so reserved characters such as a slash
     * cannot split the file name, then reads the metadata for that service directory. paramInt is
     * the read chunk size passed down to FileUtil.readFileRange, where zero or less reads the file
     * in one request.
     */
    public static UploadInfo getMetaData(File paramFile, String paramString1, String paramString2, int paramInt)
    {
        UploadInfo localUploadInfo;
        try
        {
            String str = URLEncoder.encode(paramString2, "UTF-8");
            localUploadInfo = readMetaData(paramFile, paramString1, str, paramInt);
        }
        catch (Exception localException)
        {
            // Any exception ends here and yields null, including one raised while the cache path
            // is built.
            Log.w(logTag, "Cache Data File Name Encoding Error. id = " + paramString2);
            localUploadInfo = null;
        }
        return localUploadInfo;
    }

    /**
     * Reads the cached geo IP result keyed by paramString, with no subdirectory below the cache
     * type's group directory. Each of three outcomes gives null after a warning: no file, a read
     * failure, or JSON that JsonConverter cannot parse.
     */
    public static ServerConfig getGeoIpLocation(File paramFile, String paramString, int paramInt)
    {
        ServerConfig localServerConfig = null;
        // Checking first keeps a missing file a quiet null, because readCacheData would otherwise
        // throw when it opens the file.
        if (!CacheFileHelper.cacheDataExists(paramFile, CacheType.GEOIPLOCATION_DATA, null, paramString))
        {
            Log.w(logTag, "GeoIpLocation Cache Data File Not Exist.");
            return localServerConfig;
        }
        byte[] arrayOfByte;
        try
        {
            arrayOfByte = CacheFileHelper.readCacheData(paramFile, CacheType.GEOIPLOCATION_DATA, null, paramString, paramInt);
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Getting GeoIpLocation Cache Data Error From Cache File.");
            return localServerConfig;
        }

        try
        {
            // Bytes are decoded with the platform default charset, the same one getBytes uses when
            // saving, so a round trip gives back the same text.
            localServerConfig = JsonConverter.parseIpInfo(new JSONObject(new String(arrayOfByte)));
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Parsing GeoIpLocation Cache Data Error.");
        }

        return localServerConfig;
    }

    /**
     * Same check, read and parse flow as getGeoIpLocation, but the file name is fixed to "sos", so
     * only one version record is cached.
     */
    public static SosVersion getSosVersionInfo(File paramFile, int paramInt)
    {
        SosVersion localSosVersion = null;
        if (!CacheFileHelper.cacheDataExists(paramFile, CacheType.SOS_VERSION_INFO_DATA, null, "sos"))
        {
            Log.w(logTag, "SOS Version Info Cache Data File Not Exist.");
            return localSosVersion;
        }
        byte[] arrayOfByte;
        try
        {
            arrayOfByte = CacheFileHelper.readCacheData(paramFile, CacheType.SOS_VERSION_INFO_DATA, null, "sos", paramInt);
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Getting SOS Version Info Cache Data Error From Cache File.");
            return localSosVersion;
        }

        try
        {
            localSosVersion = JsonConverter.parseSosVersion(new JSONObject(new String(arrayOfByte)));
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Parsing SOS Version Info Cache Data Error.");
        }
        return localSosVersion;
    }

    /**
     * Overwrites any earlier entry for the same key. Write failures from CacheFileHelper are not
     * caught here.
     */
    public static void saveGeoIpLocation(File paramFile, String paramString, ServerConfig paramServerConfig)
    {
        byte[] arrayOfByte = JsonConverter.ipInfoToJson(paramServerConfig).toString().getBytes();
        CacheFileHelper.writeCacheData(paramFile, CacheType.GEOIPLOCATION_DATA, null, paramString, arrayOfByte);
    }

    /**
     * Writes under the fixed name that getSosVersionInfo reads back.
     */
    public static void saveSosVersionInfo(File paramFile, SosVersion paramSosVersion)
    {
        byte[] arrayOfByte = JsonConverter.versionToJson(paramSosVersion).toString().getBytes();
        CacheFileHelper.writeCacheData(paramFile, CacheType.SOS_VERSION_INFO_DATA, null, "sos", arrayOfByte);
    }

    /**
     * Records that one unit of an upload finished. It loads the metadata, sets that unit's flag to
     * 1 and stores the result entry, then deletes the file once all units are uploaded or rewrites
     * it otherwise. It is synchronized on the class, so two units finishing together cannot both
     * read the same old file, where the later write would drop the other's flag. If no metadata is
     * cached nothing happens, and every exception is logged and swallowed.
     */
    public static synchronized void updateMetaData(File paramFile, CacheRequest paramCacheRequest2, ResourceEntry paramResourceEntry)
    {
        try
        {
            String i = paramCacheRequest2.getServiceName();
            String str = paramCacheRequest2.getUploadId();
            int j = paramCacheRequest2.getUnitIndex();
            int k = paramCacheRequest2.getReadChunkSize();
            // The raw upload id is passed here, because getMetaData encodes it.
            UploadInfo localUploadInfo = getMetaData(paramFile, i, str, k);
            if (localUploadInfo != null)
            {
                // An exception from setting the flag is caught below before anything is saved, so
                // the file stays as it was.
                localUploadInfo.getUnitUploadInfo().set(j, 1);
                localUploadInfo.setResult(paramResourceEntry);
                Log.i(logTag, "Updated Cached Meta Data = " + localUploadInfo.toString());
                if (localUploadInfo.isAllUnitsUploaded())
                {
                    Log.d(logTag, "All Units Are Uploaded. Removing Cached Meta Data File...");
                    // After this, getMetaData for the same upload returns null.
                    removeMetaData(paramFile, i, str);
                }
                else
                {
                    Log.d(logTag, "Some Units Still Remains. Setting Cached Meta Data To File...");
                    saveMetaData(paramFile, localUploadInfo);
                }
            }
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Arranging Cached Meta Data Error. Exception = " + DeviceInfo.getStackTrace(localException));
        }
    }

    /**
     * Serializes the upload info to JSON and writes it under the service code's subdirectory as
     * the URL-encoded upload id, replacing any earlier file. Encoding and write errors are
     * rethrown unchecked through sneakyThrow, so callers see the original exception type.
     */
    public static void saveMetaData(File paramFile, UploadInfo paramUploadInfo)
    {
        try
        {
            byte[] arrayOfByte = JsonConverter.uploadInfoToJson(paramUploadInfo).toString().getBytes();
            CacheType localCacheType = CacheType.META_DATA;
            String str = paramUploadInfo.getUploadService().getCode();
            String strUrl = URLEncoder.encode(paramUploadInfo.getUploadId(), "UTF-8");
            CacheFileHelper.writeCacheData(paramFile, localCacheType, str, strUrl, arrayOfByte);
        }
        catch (Throwable throwable)
        {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * paramString2 must already be URL-encoded, because it is used as the file name as is.
     */
    public static UploadInfo readMetaData(File paramFile, String paramString1, String paramString2, int paramInt)
    {
        UploadInfo localUploadInfo = null;
        if (!CacheFileHelper.cacheDataExists(paramFile, CacheType.META_DATA, paramString1, paramString2))
        {
            Log.w(logTag, "Cache Data File Not Exist.");
            return localUploadInfo;
        }
        byte[] arrayOfByte;
        try
        {
            arrayOfByte = CacheFileHelper.readCacheData(paramFile, CacheType.META_DATA, paramString1, paramString2, paramInt);
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Getting Cache Data Error From Cache File.");
            return localUploadInfo;
        }

        try
        {
            localUploadInfo = JsonConverter.parseUploadInfo(new JSONObject(new String(arrayOfByte)));
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Parsing Cache Data Error.");
        }
        return localUploadInfo;
    }

    /**
     * Encodes the raw id the same way saveMetaData does, so the same file is targeted. An encoding
     * failure is only logged, and then nothing is deleted.
     */
    public static void removeMetaData(File paramFile, String paramString1, String paramString2)
    {
        try
        {
            String str = URLEncoder.encode(paramString2, "UTF-8");
            deleteMetaData(paramFile, paramString1, str);
        }
        catch (Exception localException)
        {
            Log.w(logTag, "Cache Data File Name Encoding Error. id = " + paramString2);
        }
    }

    /**
     * Empties every service subdirectory of the metadata group and returns how many files were
     * deleted. Only files directly inside each subdirectory go, and the subdirectories themselves
     * stay.
     */
    public static int clearMetaData(File paramFile)
    {
        int i = 0;
        List<String> localList = CacheFileHelper.listCacheDirNames(paramFile, CacheType.META_DATA);
        // listCacheDirNames gives null rather than an empty list when it finds nothing, so the
        // count then stays 0.
        if (localList != null)
        {
            for (String str : localList)
            {
                i += CacheFileHelper.deleteCacheFiles(paramFile, CacheType.META_DATA, str);
            }
        }

        return i;
    }

    /**
     * Takes an already-encoded file name. Deleting a file that does not exist does nothing.
     */
    public static void deleteMetaData(File paramFile, String paramString1, String paramString2)
    {
        CacheFileHelper.deleteCacheData(paramFile, CacheType.META_DATA, paramString1, paramString2);
    }

    // Rethrows any throwable, including checked ones, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        // Erasure makes this cast unchecked, so no ClassCastException occurs and the original
        // throwable propagates. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) throwable;
    }
}
