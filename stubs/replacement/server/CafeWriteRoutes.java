/*
 * Replacement server routes (stand-in, not the real service) of cafe writing and media: saving
 * and editing an article (POST /articles with a subject, PUT /articles/{id}; other POST /articles
 * pass on to the article list) and reading one (GET /articles/{id}) into the list "articles"
 * (contents as the client sends its blocks); image uploads (CAFE /attach/auth then
 * /glink/AttachImage.nhn and /glink/AttachMovie.nhn; PLUG /uploader/photo/key then
 * /{key}/simpleUpload/{n}, answered in XML, other keys passing on); the chunked video upload of the hosts listed by
 * /gpop/v1/connections.json (/upload/getUploadKey.nhn, multipartChunk.nhn, completeUploadFile.nhn,
 * getVideoInfo.nhn, sendLogoImage.nhn), which joins the chunks into the stored file; the photos
 * and videos of the articles (POST /photos, /videos, cursor lastArticleId + lastAttachId); play
 * URLs (POST /playurl/video) and play counts (/rmcnmv/rmcnmv/PlayCount.json). Uploaded files are
 * kept in the section "files" and served at /files/{name}; videos in the list "cafeVideos".
 */
package replacement.server;

import com.google.gson.reflect.TypeToken;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static replacement.server.CafeMemberRoutes.PREFIX;
import static replacement.server.CafeMemberRoutes.error;

public final class CafeWriteRoutes {

    private static final AtomicLong NUMBERS = new AtomicLong(5000);

    private CafeWriteRoutes() {
    }

    public static void register(ReplacementServer server) {
        server.route("POST", PREFIX + "/articles", r -> r.param("subject") == null ? null
                : CafeMemberRoutes.withMe(server, r, me -> save(server, r, me, null)));
        server.route("PUT", PREFIX + "/articles/(\\d+)", r -> CafeMemberRoutes.withMe(server, r, me -> save(server, r, me, article(server, r.pathArgs.get(0)))));
        server.route("GET", PREFIX + "/articles/(\\d+)", r -> read(server, r));
        server.route("GET", PREFIX + "/attach/auth", r -> CafeMemberRoutes.withMe(server, r, me -> Response.json(200, Map.of("key", newKey(server, "attach")))));
        server.route("POST", "/glink/AttachImage\\.nhn", r -> !issued(server, r.param("key")) ? error(403, 403, "Bad key")
                : Response.json(200, storeImage(server, r.files.get("file"), "png")));
        server.route("POST", "/glink/AttachMovie\\.nhn", r -> !issued(server, r.param("key")) ? error(403, 403, "Bad key")
                : Response.json(200, storeVideo(server, r.files.get("file"), "movie.mp4")));
        server.route("GET", PREFIX + "/uploader/photo/key", r -> CafeMemberRoutes.withMe(server, r,
                me -> Response.json(200, Map.of("key", newKey(server, "photo"), "index", 0))));
        server.route("POST", "/([\\w-]+)/simpleUpload/(\\d+)", r -> !issued(server, r.pathArgs.get(0)) ? null : photoXml(server, r)); // other keys: the lounge's
        server.route("GET", "/gpop/v1/connections\\.json", r -> Response.json(200,
                Map.of("optional", Map.of("apis", Map.of("video", List.of(server.getBaseUrl()))))));
        server.route("GET", "/upload/getUploadKey\\.nhn", r -> {
            Map<String, Object> upload = new LinkedHashMap<>();
            upload.put("fn", r.param("fn"));
            upload.put("fs", r.longParam("fs"));
            upload.put("chunks", new java.util.concurrent.ConcurrentHashMap<String, byte[]>());
            String key = "upload-" + NUMBERS.incrementAndGet();
            server.section("videoUploads").put(key, upload);
            return Response.json(200, Map.of("key", key, "resultCode", true));
        });
        server.route("POST", "/upload/multipartChunk\\.nhn", r -> withUpload(server, r, upload -> {
            byte[] chunk = r.files.get("file");
            if (chunk == null || chunk.length != Long.parseLong(r.param("ccs"))) {
                return error(400, 400, "Chunk " + r.param("cn") + " is not " + r.param("ccs") + " bytes");
            }
            chunks(upload).put(r.param("cn"), chunk);
            return Response.json(200, Map.of("key", r.param("key"), "resultCode", true));
        }));
        server.route("GET", "/upload/completeUploadFile\\.nhn", r -> withUpload(server, r, upload -> complete(server, r, upload)));
        server.route("GET", "/upload/getVideoInfo\\.nhn", r -> withUpload(server, r, upload -> Response.json(200, Map.of("resultCode", true,
                "data", Map.of("thumbnailList", List.of(server.getBaseUrl() + "/images/" + upload.get("vid") + ".png"))))));
        server.route("POST", "/upload/sendLogoImage\\.nhn", r -> withUpload(server, r, upload -> {
            Map<String, Object> video = video(server, String.valueOf(upload.get("vid")));
            video.put("logoImage", r.param("logoImage"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("videoId", video.get("vid"));
            data.put("logoImage", r.param("logoImage"));
            data.put("fileSize", String.valueOf(upload.get("fs")));
            data.put("playTime", "10");
            return Response.json(200, Map.of("resultCode", true, "data", data));
        }));
        server.route("POST", PREFIX + "/(photos|videos)", r -> media(server, r, "videos".equals(r.pathArgs.get(0))));
        server.route("POST", PREFIX + "/playurl/video", r -> {
            Map<String, Object> video = video(server, r.param("videoId"));
            return video == null ? error(404, 404, "No video " + r.param("videoId"))
                    : Response.json(200, Map.of("isEncodingComplete", true, "playUrl", server.getBaseUrl() + "/files/" + video.get("file")));
        });
        server.route("POST", "/rmcnmv/rmcnmv/PlayCount\\.json", r -> {
            Map<String, Object> p = ReplacementServer.GSON.fromJson(r.param("p"), new TypeToken<Map<String, Object>>() { }.getType());
            Map<String, Object> video = video(server, String.valueOf(p.get("vid")));
            if (video == null) {
                return error(404, 404, "No video " + p.get("vid"));
            }
            synchronized (video) {
                video.put("playCount", ((Number) video.getOrDefault("playCount", 0L)).longValue() + 1);
            }
            return Response.json(200, Map.of("playCount", video.get("playCount")));
        });
        server.route("GET", "/files/([\\w.-]+)", r -> {
            byte[] data = (byte[]) server.section("files").get(r.pathArgs.get(0));
            String name = r.pathArgs.get(0);
            return data == null ? error(404, 404, "No file " + name) : new Response(200, name.endsWith(".mp4") ? "video/mp4"
                    : name.endsWith(".gif") ? "image/gif" : name.endsWith(".png") ? "image/png" : "image/jpeg", data);
        });
    }

    interface UploadAnswer {
        Response answer(Map<String, Object> upload) throws Exception;
    }

    private static String newKey(ReplacementServer server, String kind) {
        String key = kind + "-" + NUMBERS.incrementAndGet();
        server.list("uploadKeys").add(key);
        return key;
    }

    private static boolean issued(ReplacementServer server, String key) {
        return key != null && server.list("uploadKeys").contains(key);
    }

    private static Map<String, Object> article(ReplacementServer server, String articleId) {
        return CafeMemberRoutes.articles(server).stream().filter(a -> CafeRoutes.same(a.get("articleId"), articleId)).findFirst().orElse(null);
    }

    /** A new article (article null) or an edit of the writer's own; the subject must not be blank. */
    private static Response save(ReplacementServer server, Request request, Map<String, Object> me, Map<String, Object> article) {
        if (article == null && !request.method.equals("POST") || article != null && !CafeRoutes.same(article.get("writerId"), me.get("memberId"))) {
            return error(403, 403, "Only the writer can edit this article.");
        }
        Map<String, Object> sent = request.param("jSonResolvedArticle") == null ? Map.of("contents", String.valueOf(request.param("contents")))
                : ReplacementServer.GSON.fromJson(request.param("jSonResolvedArticle"), new TypeToken<Map<String, Object>>() { }.getType());
        Object contents = sent.get("contents") instanceof String
                ? ReplacementServer.GSON.fromJson((String) sent.get("contents"), List.class) : sent.get("contents");
        String subject = request.param("subject");
        Map<String, Object> cafe = server.list("cafes").stream().map(CafeRoutes::map)
                .filter(c -> CafeRoutes.same(c.get("cafeId"), request.param("cafeId"))).findFirst().orElse(null);
        boolean menuKnown = cafe != null && ((List<?>) cafe.get("menus")).stream()
                .anyMatch(m -> CafeRoutes.same(CafeRoutes.map(m).get("menuId"), request.param("menuId")));
        if (subject.trim().isEmpty() || !menuKnown) {
            return error(400, 400, subject.trim().isEmpty() ? "Enter a subject." : "No board " + request.param("menuId"));
        }
        List<Map<String, Object>> blocks = new ArrayList<>();
        for (Object block : contents instanceof List ? (List<?>) contents : List.of()) {
            Map<String, Object> copy = new LinkedHashMap<>(CafeRoutes.map(block));
            copy.remove("localUri");
            blocks.add(copy);
        }
        Map<String, Object> target = article != null ? article : new LinkedHashMap<>();
        if (article == null) {
            target.put("cafeId", cafe.get("cafeId"));
            target.put("channelId", request.param("channelId") == null ? cafe.get("channelId") : Long.parseLong(request.param("channelId")));
            target.put("articleId", CafeMemberRoutes.articles(server).stream()
                    .mapToLong(a -> Long.parseLong(String.valueOf(a.get("articleId")))).max().orElse(0) + 1);
            target.put("writerId", me.get("memberId"));
            target.put("writeDateTime", String.valueOf(System.currentTimeMillis()));
        }
        target.put("menuId", Long.parseLong(request.param("menuId")));
        target.put("subject", subject);
        target.put("writerNickname", me.get("nickname"));
        target.put("contents", blocks);
        Map<String, Object> image = blocks.stream().filter(b -> "image".equals(b.get("type"))).findFirst().orElse(null);
        Map<String, Object> video = blocks.stream().filter(b -> "video".equals(b.get("type"))).findFirst().orElse(null);
        target.put("thumbnailImage", image != null ? image.get("url") : video != null ? video.get("logoImage") : null);
        target.put("gif", image != null && Boolean.TRUE.equals(image.get("gif")));
        target.put("movie", video != null);
        if (article == null) {
            server.list("articles").add(target);
        }
        return Response.json(200, Map.of("articleId", target.get("articleId")));
    }

    private static Response read(ReplacementServer server, Request request) {
        Map<String, Object> article = article(server, request.pathArgs.get(0));
        if (article == null) {
            return error(404, 404, "No article " + request.pathArgs.get(0));
        }
        Map<String, Object> reply = new LinkedHashMap<>(article);
        Map<String, Object> me = CafeMemberRoutes.me(server, request);
        reply.put("isWriter", me != null && CafeRoutes.same(me.get("memberId"), article.get("writerId")));
        server.list("cafes").stream().map(CafeRoutes::map).filter(c -> CafeRoutes.same(c.get("cafeId"), article.get("cafeId")))
                .flatMap(c -> ((List<?>) c.get("menus")).stream()).map(CafeRoutes::map)
                .filter(m -> CafeRoutes.same(m.get("menuId"), article.get("menuId"))).findFirst()
                .ifPresent(m -> reply.put("menuName", m.get("menuName")));
        if (!(reply.get("contents") instanceof List)) {
            reply.put("contents", List.of(Map.of("type", "text", "text", String.valueOf(reply.getOrDefault("content", "")))));
        }
        return Response.json(200, reply);
    }

    /** Keeps the image and gives its url, size, name and frame count (above 1 for an animated GIF). */
    private static Map<String, Object> storeImage(ReplacementServer server, byte[] data, String defaultExtension) throws Exception {
        Map<String, Object> info = new LinkedHashMap<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new IllegalArgumentException("Not an image");
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            String extension = reader.getFormatName().toLowerCase().replace("jpeg", "jpg");
            String name = "image-" + NUMBERS.incrementAndGet() + "." + (extension.isEmpty() ? defaultExtension : extension);
            server.section("files").put(name, data);
            info.put("url", server.getBaseUrl() + "/files/" + name);
            info.put("fileName", name);
            info.put("width", reader.getWidth(0));
            info.put("height", reader.getHeight(0));
            info.put("fileSize", data.length);
            info.put("animatedCnt", "gif".equals(extension) ? reader.getNumImages(true) : 0);
        }
        return info;
    }

    private static Response photoXml(ReplacementServer server, Request request) throws Exception {
        byte[] data = request.files.get("image");
        if (data == null) {
            return error(400, 400, "No image part");
        }
        Map<String, Object> info = storeImage(server, data, "png");
        info.put("index", request.pathArgs.get(1));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><item>");
        info.forEach((k, v) -> xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
        xml.append("</item>");
        return new Response(200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> storeVideo(ReplacementServer server, byte[] data, String fileName) {
        String vid = "vid-" + NUMBERS.incrementAndGet();
        String file = vid + ".mp4";
        server.section("files").put(file, data);
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("vid", vid);
        video.put("file", file);
        video.put("fileName", fileName);
        video.put("size", data.length);
        video.put("logoImage", server.getBaseUrl() + "/images/" + vid + ".png");
        video.put("playCount", 0L);
        server.list("cafeVideos").add(video);
        return video;
    }

    static Map<String, Object> video(ReplacementServer server, String vid) {
        synchronized (server.list("cafeVideos")) {
            return server.list("cafeVideos").stream().map(CafeRoutes::map).filter(v -> v.get("vid").equals(vid)).findFirst().orElse(null);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> chunks(Map<String, Object> upload) {
        return (Map<String, byte[]>) upload.get("chunks");
    }

    private static Response withUpload(ReplacementServer server, Request request, UploadAnswer answer) throws Exception {
        Map<String, Object> upload = CafeRoutes.map(server.section("videoUploads").get(request.param("key")));
        return upload == null ? error(404, 404, "No upload " + request.param("key")) : answer.answer(upload);
    }

    /** The chunk list must name every stored chunk, in order, with its size; the whole must be the file's size. */
    private static Response complete(ReplacementServer server, Request request, Map<String, Object> upload) {
        List<Map<String, Object>> list = ReplacementServer.GSON.fromJson(request.param("chunkList"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (Map<String, Object> chunk : list) {
            byte[] data = chunks(upload).get(String.valueOf(chunk.get("chunkNum")));
            if (data == null || data.length != Long.parseLong(String.valueOf(chunk.get("chunkSize")))) {
                return Response.json(200, Map.of("resultCode", false, "message", "Chunk " + chunk.get("chunkNum") + " missing"));
            }
            file.write(data, 0, data.length);
        }
        if (list.size() != chunks(upload).size() || file.size() != ((Number) upload.get("fs")).longValue()) {
            return Response.json(200, Map.of("resultCode", false, "message", "Chunks do not make the file"));
        }
        upload.put("vid", storeVideo(server, file.toByteArray(), String.valueOf(upload.get("fn"))).get("vid"));
        upload.put("chunkSizes", list.stream().map(c -> Long.parseLong(String.valueOf(c.get("chunkSize")))).collect(Collectors.toList()));
        chunks(upload).clear();
        return Response.json(200, Map.of("resultCode", true));
    }

    /** Photos or videos of the cafe's articles: newest article first, then in body order. */
    private static Response media(ReplacementServer server, Request request, boolean videos) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> article : CafeMemberRoutes.articles(server)) {
            if (!CafeRoutes.same(article.get("cafeId"), request.param("cafeId")) || !(article.get("contents") instanceof List)) {
                continue;
            }
            int attachId = 0;
            for (Object block : (List<?>) article.get("contents")) {
                Map<String, Object> b = CafeRoutes.map(block);
                if (!(videos ? "video" : "image").equals(b.get("type"))) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>(b);
                item.remove("type");
                item.put("attachId", ++attachId);
                for (String key : new String[] {"articleId", "subject", "writerNickname", "writeDateTime"}) {
                    item.put(key, article.get(key));
                }
                if (videos) {
                    item.put("thumbnailImage", b.get("logoImage"));
                    item.put("playTime", 10);
                }
                items.add(item);
            }
        }
        int from = 0;
        if (request.param("lastArticleId") != null) {
            String last = request.param("lastArticleId") + "/" + request.param("lastAttachId");
            for (int i = 0; i < items.size(); i++) {
                if (last.equals(items.get(i).get("articleId") + "/" + items.get(i).get("attachId"))) {
                    from = i + 1;
                }
            }
        }
        int count = Integer.parseInt(request.param("count"));
        List<Map<String, Object>> page = items.subList(Math.min(from, items.size()), Math.min(from + count, items.size()));
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("isLast", from + count >= items.size());
        if (!page.isEmpty()) {
            metadata.put("lastArticleId", page.get(page.size() - 1).get("articleId"));
            metadata.put("lastAttachId", page.get(page.size() - 1).get("attachId"));
        }
        return Response.json(200, Map.of(videos ? "videos" : "photos", page.stream().collect(Collectors.toList()), "metadata", metadata));
    }
}
