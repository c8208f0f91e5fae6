/*
 * Replacement server routes (stand-in, not the real service) of the video upload library, at the
 * paths of its RequestType: a session gives a new upload key, chunks are stored per key, the
 * validate query reports DONE with a cover once every chunk arrived and the assembled size is the
 * declared one, and error logs are kept in the list "logs". Limits come from the seed's "upload".
 */
package replacement.server;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadRoutes {

    private static final Pattern QUERY_KEY = Pattern.compile("key:\\s*\"([^\"]*)\"");

    /** One upload session and the chunks received for it. */
    public static final class Upload {
        final String key;
        final long fileSize;
        final Map<Integer, byte[]> chunks = new TreeMap<>();
        long chunkSize;
        String videoId;

        Upload(String key, long fileSize) {
            this.key = key;
            this.fileSize = fileSize;
        }

        synchronized boolean allArrived() {
            return chunkSize > 0 && chunks.size() == (int) ((fileSize + chunkSize - 1) / chunkSize);
        }

        public synchronized byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            chunks.values().forEach(chunk -> out.write(chunk, 0, chunk.length));
            return out.toByteArray();
        }
    }

    private UploadRoutes() {
    }

    public static void register(ReplacementServer server) {
        Map<String, Upload> uploads = uploads(server);
        AtomicInteger ids = new AtomicInteger();
        Map<String, Object> limits = server.section("upload");

        server.route("POST", "/video/session", request -> {
            String key = "upload-" + ids.incrementAndGet();
            uploads.put(key, new Upload(key, request.longParam("fileSize")));
            long now = System.currentTimeMillis() / 1000L;
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("key", key);
            reply.put("serviceId", limits.get("serviceId"));
            reply.put("sessionTime", now);
            reply.put("sessionExpireTime", now + ((Number) limits.get("sessionSeconds")).longValue());
            return Response.json(200, reply);
        });

        server.route("POST", "/video/chunk/([^/]+)", request -> {
            Upload upload = uploads.get(request.pathArgs.get(0));
            int index = Integer.parseInt(request.param("chunkIndex"));
            byte[] data = request.files.get("file");
            String refusal = upload == null ? "unknown key"
                    : data == null || data.length != request.longParam("currentChunkSize") ? "chunk size mismatch"
                    : data.length > ((Number) limits.get("maxChunkSize")).longValue() ? "chunk too large" : null;
            if (refusal == null) {
                synchronized (upload) {
                    upload.chunkSize = request.longParam("chunkSize");
                    upload.chunks.put(index, data);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("result", refusal == null);
            reply.put("chunkIndex", index);
            reply.put("chunkSize", data == null ? 0 : data.length);
            if (refusal != null) {
                reply.put("message", refusal);
            }
            return Response.json(refusal == null ? 200 : 400, reply);
        });

        server.route("POST", "/video/graphql", request -> {
            Matcher key = QUERY_KEY.matcher(request.text());
            Upload upload = key.find() ? uploads.get(key.group(1)) : null;
            Map<String, Object> video = new LinkedHashMap<>();
            if (upload != null) {
                video.put("status", status(upload));
                if (upload.videoId != null) {
                    Map<String, Object> cover = new LinkedHashMap<>();
                    cover.put("type", "COVER");
                    cover.put("videoId", upload.videoId);
                    cover.put("path", server.getBaseUrl() + "/video/cover/" + upload.videoId + ".jpg");
                    video.put("data", Collections.singletonList(cover));
                }
            }
            Map<String, Object> data = Collections.singletonMap("video",
                    upload == null ? Collections.emptyList() : Collections.singletonList(video));
            return Response.json(200, Collections.singletonMap("data", data));
        });

        server.route("POST", "/log/([a-z]+)", request -> {
            Map<String, Object> log = new LinkedHashMap<>(request.json);
            log.put("level", request.pathArgs.get(0));
            server.list("logs").add(log);
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("ipAddr", request.remoteAddress);
            message.put("countryCode", limits.get("countryCode"));
            message.put("udServer", server.getHost());
            message.put("expireTime", limits.get("sessionSeconds"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", 200);
            reply.put("sos", true);
            reply.put("message", message);
            return Response.json(200, reply);
        });
    }

    /** The uploads of this server by key. */
    @SuppressWarnings("unchecked")
    public static Map<String, Upload> uploads(ReplacementServer server) {
        return (Map<String, Upload>) server.getState().computeIfAbsent("uploads", k -> new ConcurrentHashMap<String, Upload>());
    }

    /** The finished upload that got this video id, or null. */
    public static Upload byVideoId(ReplacementServer server, String videoId) {
        return uploads(server).values().stream().filter(u -> videoId.equals(u.videoId)).findFirst().orElse(null);
    }

    private static String status(Upload upload) {
        synchronized (upload) {
            if (!upload.allArrived()) {
                return "PROCESSING";
            }
            if (upload.bytes().length != upload.fileSize) {
                return "FAILED";
            }
            if (upload.videoId == null) {
                upload.videoId = "video-" + upload.key.substring(upload.key.indexOf('-') + 1);
            }
            return "DONE";
        }
    }
}
