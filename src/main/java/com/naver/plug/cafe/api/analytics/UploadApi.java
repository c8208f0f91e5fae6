/*
 * Builds the requests of a chunked video upload service: obtaining an upload key, posting chunks
 * as multipart data, completing the upload with a chunk list, reading video info, and sending a
 * logo image. All of them go to the static host set through setHost, under /upload/, with a
 * User-Agent header and Connection: close. Every request also carries the mode-based sid, and
 * every request except the chunk uploads is built from getBaseParams. The later calls take a key
 * argument, the same field UploadKeyResponse returns. Timeouts grow with the payload: 10 seconds
 * for reads, 60 seconds per chunk and 5 minutes for the logo.
 */
package com.naver.plug.cafe.api.analytics;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.FileUtils;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.BytePart;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestHelper;
import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;
import com.navercorp.volleyextensions.volleyer.multipart.FilePart;
import com.navercorp.volleyextensions.volleyer.multipart.StringPart;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadApi {
    /**
     * Static and shared by every request; it stays null until setHost is called, and buildRequest
     * uses it as it is.
     */
    private static String host;

    public static class ChunkUploadResponse extends Response {
        public ChunkUploadData data;
        public String key;
        public boolean resultCode;

        public class ChunkUploadData {
        }
    }

    public static class CompleteUploadResponse extends Response {
        public boolean resultCode;
    }

    public static class LogoUploadResponse extends Response {
        public LogoUploadData data;
        public boolean resultCode;

        public static class LogoUploadData {
            public String fileSize;
            public String logoImage;
            public String playTime;
            public String sourceHeight;
            public String sourceWidth;
            public String videoId;
        }
    }

    public static class UploadKeyResponse extends Response {
        public String key;
        public boolean resultCode;
    }

    public static class VideoInfoResponse extends Response {
        public VideoInfoData data;
        public boolean resultCode;

        public static class VideoInfoData {
            public List<String> thumbnailList;
        }
    }

    public static Request<UploadKeyResponse> getUploadKey(long fileSize, String fileName) {
        Map baseParams = getBaseParams();
        // The fixed value 5242880 (5 × 1024 × 1024) is sent as cs here and in both chunk uploads,
        // so all three agree. fs is the whole file size in bytes.
        baseParams.put("cs", String.valueOf(5242880));
        baseParams.put("fs", String.valueOf(fileSize));
        baseParams.put("fn", fileName);
        baseParams.put("userId", "plug");
        return getRequest("getUploadKey.nhn", baseParams, UploadKeyResponse.class);
    }

    public static Request<VideoInfoResponse> getVideoInfo(String key, String fileName) {
        Map baseParams = getBaseParams();
        baseParams.put("key", key);
        baseParams.put("fn", fileName);
        baseParams.put("encodeType", "normal");
        baseParams.put("userId", "plug");
        return getRequest("getVideoInfo.nhn", baseParams, VideoInfoResponse.class);
    }

    public static Request<CompleteUploadResponse> completeUpload(String key, String fileName, String chunkList) {
        Map baseParams = getBaseParams();
        baseParams.put("key", key);
        baseParams.put("fn", fileName);
        baseParams.put("userId", "plug");
        baseParams.put("chunkList", chunkList);
        return getRequest("completeUploadFile.nhn", baseParams, CompleteUploadResponse.class);
    }

    private static <T extends Response> Request<T> getRequest(String path, Map<String, String> map, Class<T> cls) {
        // 0 is Volley's GET; read calls get a 10-second timeout.
        return buildRequest(0, path, map, null, cls, 10000);
    }

    private static <T extends Response> Request<T> postChunk(List<AbstractPart> list, Class<T> cls) {
        // POST (1) with multipart parts only, no form parameters, and a 60-second timeout per
        // chunk.
        return buildRequest(1, "multipartChunk.nhn", null, list, cls, 60000);
    }

    private static <T extends Response> Request<T> uploadLogo(Map<String, String> map, Class<T> cls) {
        // POST with form parameters only; the timeout is 300000 ms, five minutes.
        return buildRequest(1, "sendLogoImage.nhn", map, null, cls, 300000);
    }

    public static Request<LogoUploadResponse> uploadLogoImage(String key, String fileName, String logoImage) {
        Map baseParams = getBaseParams();
        baseParams.put("key", key);
        baseParams.put("fn", fileName);
        baseParams.put("logoImage", logoImage);
        baseParams.put("userId", "plug");
        return uploadLogo(baseParams, LogoUploadResponse.class);
    }

    public static Request<ChunkUploadResponse> uploadChunk(int chunkNumber, long chunkSize, String key, File file) {
        List arrayList = new ArrayList();
        arrayList.add(new StringPart("key", key));
        arrayList.add(new StringPart("sid", String.valueOf(getSid())));
        // fs is the full file length, while ccs below carries this chunk's own size.
        arrayList.add(new StringPart("fs", String.valueOf(file.length())));
        arrayList.add(new StringPart("fn", file.getName()));
        arrayList.add(new StringPart("cn", String.valueOf(chunkNumber)));
        arrayList.add(new StringPart("cs", String.valueOf(5242880)));
        arrayList.add(new StringPart("ccs", String.valueOf(chunkSize)));
        arrayList.add(new StringPart("userId", "plug"));
        // The FilePart attaches the given file; chunkSize appears only through ccs, unlike
        // uploadChunkBytes, which slices by offset.
        arrayList.add(new FilePart("file", file, ContentType.createContentType(FileUtils.getMimeType(file))));
        return postChunk(arrayList, ChunkUploadResponse.class);
    }

    public static Request<ChunkUploadResponse> uploadChunkBytes(int chunkNumber, long chunkSize, String key, File file, int offset) {
        List arrayList = new ArrayList();
        arrayList.add(new StringPart("key", key));
        arrayList.add(new StringPart("sid", String.valueOf(getSid())));
        arrayList.add(new StringPart("fs", String.valueOf(file.length())));
        arrayList.add(new StringPart("fn", file.getName()));
        arrayList.add(new StringPart("cn", String.valueOf(chunkNumber)));
        arrayList.add(new StringPart("cs", String.valueOf(5242880)));
        arrayList.add(new StringPart("ccs", String.valueOf(chunkSize)));
        arrayList.add(new StringPart("userId", "plug"));
        // BytePart takes chunkSize bytes of the file starting at offset. Offset 5242880 with
        // chunkSize 5242880 covers bytes 5242880 to 10485759. The length is cast to int.
        arrayList.add(new BytePart("file", ContentType.createContentType(FileUtils.getMimeType(file)), file, offset, (int) chunkSize));
        return postChunk(arrayList, ChunkUploadResponse.class);
    }

    public static void setHost(String host) {
        UploadApi.host = host;
    }

    /**
     * Stays true until setHost receives a non-null host.
     */
    public static boolean isHostMissing() {
        return host == null;
    }

    private static Map<String, String> getBaseParams() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("sid", String.valueOf(getSid()));
        return hashMap;
    }

    private static int getSid() {
        // Same mode-based service id as PlayCountApi.
        return GlinkSdk.isPlugMode() ? 22027 : 2027;
    }

    private static <T extends Response> Request<T> buildRequest(int method, String path, Map<String, String> map, List<AbstractPart> list, Class<T> cls, int timeoutMs) {
        // Every call lands at host + /upload/ + path, so getUploadKey.nhn becomes
        // /upload/getUploadKey.nhn, and it gets a fresh header map each time.
        return new RequestBuilder<>().method(method).host(host).path("/upload/" + path).headers(getHeaders()).parameters(map).parts(list).responseClass(cls).timeoutMs(timeoutMs).toRequest();
    }

    private static Map<String, String> getHeaders() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("User-Agent", RequestHelper.getUserAgent());
        // Connection: close asks the server to close the connection after each response.
        hashMap.put("Connection", "close");
        return hashMap;
    }
}
