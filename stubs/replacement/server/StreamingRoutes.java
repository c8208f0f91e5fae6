/*
 * Replacement server routes (stand-in, not the real service) of live streaming, under the
 * prefixes of the CAFE and PLUG routes, with the methods the client sends: authorization and
 * agreement per member, stream keys, live streams created by a broadcast (kept in the list
 * "streams", which the cafe routes read for "live"), polling with the status and the viewer
 * count, title update, end and upload (the recording kept as a video or deleted), home and paged
 * lists of live streams and videos, likes, report types and reports (list "streamingReports"),
 * chat history with deletion. A stream on air is heard on the realtime stand-in: its chat
 * channel's messages join the history and its like counters the like count. Seeded from the
 * seed's "streaming" section. The sign-in stand-in's tokens carry no name, so a request with a
 * token (Authorization, or X-NEOID-access-token of the PLUG route) is made by the section's
 * "member".
 */
package replacement.server;

import static replacement.server.CafeRoutes.map;
import static replacement.server.CafeRoutes.same;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.KaleidoManager;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.Neoid;
import com.naver.kaleido.PublicPermission;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class StreamingRoutes {

    private static final String PREFIX = "(?:/glink/glink(?:_open)?/(?:v2|s1)|/plug/plug/v2)";
    private static final String MEMBER = "(?:/members/([\\w-]+))?";
    /** StreamingStatus codes. */
    private static final int ON_AIR = 1, STOP = 2, VIDEO = 4, DELETED_VIDEO = 5;
    private static final int ENDED = 11017, MAX_TITLE = 100, MAX_REASON = 20, VIEWER_SECONDS = 90;
    private static final AtomicLong IDS = new AtomicLong(1000);

    private StreamingRoutes() {
    }

    public static void register(ReplacementServer server) {
        Map<String, Object> seed = server.section("streaming");
        synchronized (server.list("streams")) {
            if (server.list("streams").isEmpty()) {
                for (Object stream : (List<?>) seed.getOrDefault("streams", List.of())) {
                    server.list("streams").add(new LinkedHashMap<>(map(stream)));
                }
                for (Object message : (List<?>) seed.getOrDefault("messages", List.of())) {
                    server.list("streamingMessages").add(new LinkedHashMap<>(map(message)));
                }
            }
        }
        server.route("GET", PREFIX + "/user", r -> ok(Map.of("userId", String.valueOf(member(server, r)))));
        server.route("POST", PREFIX + "/streaming/authorize", r -> ok(authorize(server, r)));
        server.route("GET", PREFIX + "/streaming/agreement", r -> new Response(200, "text/html; charset=UTF-8",
                String.valueOf(seed.get("agreementHtml")).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.route("POST", PREFIX + "/streaming/agree", r -> {
            memberSettings(server, member(server, r)).put("agree", true);
            return done("Agreed");
        });
        server.route("POST", PREFIX + "/streaming/key", r -> {
            if (!Boolean.TRUE.equals(authorize(server, r).get("authority"))) {
                return error(403, 403, "No permission to stream.");
            }
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("streamingId", String.valueOf(IDS.incrementAndGet()));
            key.put("streamKey", UUID.randomUUID().toString());
            key.put("streamUrl", "rtmp://" + server.getHost() + ":" + server.getPort() + "/live/");
            key.put("member", member(server, r));
            server.list("streamKeys").add(key);
            return ok(key);
        });
        server.route("DELETE", PREFIX + "/streamings", r -> create(server, r));
        server.route("DELETE", PREFIX + "/streamings/(\\w+)/polling", r -> withStream(server, r, s -> ok(poll(server, r, s))));
        server.route("PUT", PREFIX + "/streamings/(\\w+)/end", r -> owned(server, r, s -> {
            s.put("status", STOP);
            s.put("live", false);
            s.put("playTime", (System.currentTimeMillis() - ((Number) s.get("createTime")).longValue()) / 1000);
            return done("Ended");
        }));
        server.route("PUT", PREFIX + "/streamings/(\\w+)/upload", r -> owned(server, r, s -> {
            boolean publish = Boolean.parseBoolean(r.param("isPublish"));
            if (publish && invalidTitle(r.param("title"))) {
                return error(400, 400, "The title must have 1 to " + MAX_TITLE + " characters.");
            }
            s.put("live", false);
            s.put("status", publish ? VIDEO : DELETED_VIDEO);
            s.put("encoded", publish);
            if (publish) {
                s.put("title", r.param("title"));
            }
            return ok(Map.of("viewCount", s.getOrDefault("viewCount", 0L), "likeCount", likeCount(s)));
        }));
        server.route("PUT", PREFIX + "/streamings/(\\w+)", r -> owned(server, r, s -> {
            if (invalidTitle(r.param("title"))) {
                return error(400, 400, "The title must have 1 to " + MAX_TITLE + " characters.");
            }
            s.put("title", r.param("title"));
            return done("Title updated");
        }));
        server.route("POST", PREFIX + "/streamings/(\\w+)", r -> withStream(server, r, s -> same(s.get("status"), ON_AIR)
                ? ok(detail(server, r, s, false)) : error(400, ENDED, "The live stream has ended.")));
        server.route("GET", PREFIX + "/streamingVideos/(\\w+)", r -> withStream(server, r, s -> isVideo(s)
                ? ok(detail(server, r, s, true)) : error(404, 404, "The video has been deleted.")));
        server.route("DELETE", PREFIX + "/streamingVideos/(\\w+)", r -> owned(server, r, s -> {
            s.put("status", DELETED_VIDEO);
            return done("Deleted");
        }));
        server.route("POST", PREFIX + MEMBER + "/streaming/home", r -> ok(home(server, r)));
        server.route("POST", PREFIX + MEMBER + "/streamings", r -> ok(lives(server, r, r.param("lastStreamingId"))));
        server.route("POST", PREFIX + MEMBER + "/streamingVideos", r -> ok(videos(server, r, r.param("lastVideoId"))));
        server.route("GET", PREFIX + "/streaming/reportTypes", r -> ok(Map.of("reportTypes", seed.get("reportTypes"))));
        server.route("POST", PREFIX + "/streaming/message/reportTypes", r -> {
            Object writer = server.list("streamingMessages").stream().map(CafeRoutes::map)
                    .filter(m -> same(m.get("streamingMessageId"), r.param("streamingMessageId"))).map(m -> m.get("userId"))
                    .findFirst().orElse("");
            String id = String.valueOf(writer);
            String masked = id.length() <= 3 ? id : id.substring(0, 3) + "*".repeat(id.length() - 3);
            return ok(Map.of("messageReportTypes", seed.get("messageReportTypes"), "maskedUserId", masked));
        });
        server.route("DELETE", PREFIX + "/streamings/(\\w+)/report", r -> withStream(server, r, s -> report(server, r, s, "reportTypes")));
        server.route("DELETE", PREFIX + "/streamings/(\\w+)/message/report", r -> withStream(server, r, s -> report(server, r, s, "messageReportTypes")));
        server.route("GET", PREFIX + "/streamings/(\\w+)/messages", r -> withStream(server, r, s -> ok(messages(server, r, s))));
        server.route("POST", PREFIX + "/streamings/(\\w+)/messages/([\\w-]+)", r -> withStream(server, r, s -> deleteMessage(server, r, s)));
        server.route("POST", "/glink/like_v2_oauth2_to_cookie/v1/services/CAFE_LIVE/contents/\\d+_(\\w+)", r -> withStream(server, r, s -> like(server, r, s)));
    }

    private interface StreamHandler {
        Response handle(Map<String, Object> stream) throws Exception;
    }

    /** The member making the request: the section's member when the request has a token, else null. */
    private static String member(ReplacementServer server, Request request) {
        String token = request.headers.getOrDefault("Authorization", request.headers.get("X-NEOID-access-token"));
        return token == null || token.isEmpty() ? null : (String) server.section("streaming").get("member");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> memberSettings(ReplacementServer server, String member) {
        Map<String, Object> members = (Map<String, Object>) server.section("streaming").computeIfAbsent("members", k -> new LinkedHashMap<>());
        return (Map<String, Object>) members.computeIfAbsent(String.valueOf(member), k -> new LinkedHashMap<>());
    }

    private static Map<String, Object> authorize(ReplacementServer server, Request request) {
        String member = member(server, request);
        Map<String, Object> settings = member == null ? Map.of() : memberSettings(server, member);
        Map<String, Object> seed = server.section("streaming");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("authority", Boolean.TRUE.equals(settings.get("authority")));
        reply.put("agree", Boolean.TRUE.equals(settings.get("agree")));
        reply.put("agreementUrl", seed.get("agreementPath"));
        reply.put("selfCamera", Boolean.TRUE.equals(settings.get("selfCamera")));
        reply.put("publishActiveTime", seed.get("publishActiveTime"));
        return reply;
    }

    private static Response create(ReplacementServer server, Request request) {
        String member = member(server, request);
        Map<String, Object> key = server.list("streamKeys").stream().map(CafeRoutes::map)
                .filter(k -> same(k.get("streamingId"), request.param("streamingId")) && same(k.get("streamKey"), request.param("streamKey"))
                        && same(k.get("member"), member)).findFirst().orElse(null);
        if (key == null) {
            return error(403, 403, "Unknown stream key.");
        }
        if (invalidTitle(request.param("title"))) {
            return error(400, 400, "The title must have 1 to " + MAX_TITLE + " characters.");
        }
        server.list("streamKeys").remove(key);
        Object channelId = server.list("cafes").stream().map(CafeRoutes::map).filter(c -> same(c.get("cafeId"), request.param("cafeId")))
                .map(c -> c.get("channelId")).findFirst().orElse(null);
        Map<String, Object> stream = new LinkedHashMap<>();
        String id = String.valueOf(key.get("streamingId"));
        stream.put("streamingId", id);
        stream.put("liveId", "live" + id);
        stream.put("cafeId", Long.valueOf(request.param("cafeId")));
        stream.put("channelId", channelId);
        stream.put("title", request.param("title"));
        stream.put("streamerId", member);
        stream.put("nickName", nickName(server, member));
        stream.put("status", ON_AIR);
        stream.put("live", true);
        stream.put("viewCount", 0L);
        stream.put("createTime", System.currentTimeMillis());
        stream.put("streamUrl", key.get("streamUrl") + String.valueOf(key.get("streamKey")));
        server.list("streams").add(stream);
        return ok(Map.of("liveId", stream.get("liveId"), "linkUrl", server.getBaseUrl() + "/live/" + id, "nickName", stream.get("nickName")));
    }

    /** Answers the parts the poll's "data" asks for; a viewer's poll (oliveStat) counts it in. */
    private static Map<String, Object> poll(ReplacementServer server, Request request, Map<String, Object> stream) {
        Map<String, Object> data = ReplacementServer.GSON.fromJson(request.params.getOrDefault("data", "{}"), Map.class);
        Map<String, Object> reply = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        @SuppressWarnings("unchecked")
        Map<String, Object> viewers = (Map<String, Object>) stream.computeIfAbsent("viewers", k -> new LinkedHashMap<>());
        if (data.get("oliveStat") instanceof Map) {
            Map<String, Object> stat = map(data.get("oliveStat"));
            viewers.put(String.valueOf(stat.get("userId") != null ? stat.get("userId") : request.param("puuid")), now);
            if ("true".equals(stat.get("isFirst"))) {
                stream.put("viewCount", ((Number) stream.getOrDefault("viewCount", 0L)).longValue() + 1);
            }
        }
        if (data.containsKey("streamingStatus")) {
            Object status = stream.get("status");
            reply.put("streamingStatus", Map.of("status", status, "message",
                    map(server.section("streaming").get("statusMessages")).getOrDefault(String.valueOf(status), "")));
        }
        if (data.containsKey("count")) {
            long watching = viewers.values().stream().filter(t -> now - ((Number) t).longValue() < VIEWER_SECONDS * 1000L).count();
            reply.put("count", Map.of("cv", watching));
        }
        if (data.containsKey("title")) {
            reply.put("title", stream.get("title"));
        }
        return reply;
    }

    private static Map<String, Object> detail(ReplacementServer server, Request request, Map<String, Object> stream, boolean video) {
        String member = member(server, request);
        boolean own = member != null && same(member, stream.get("streamerId"));
        Map<String, Object> detail = new LinkedHashMap<>(item(server, stream, video));
        detail.put("streamingStatus", stream.get("status"));
        detail.put("streamerId", stream.get("streamerId"));
        detail.put("streamerProfileImageUrl", server.getBaseUrl() + "/images/streamer-" + stream.get("streamerId") + ".png");
        detail.put("own", own);
        detail.put("likeCount", likeCount(stream));
        detail.put("linkUrl", server.getBaseUrl() + "/live/" + stream.get("streamingId"));
        String url = server.getBaseUrl() + "/streaming/" + (video ? "videos/" : "live/") + stream.get("streamingId");
        detail.put("qualities", List.of(Map.of("qualityId", "720", "title", "720p", "url", url + "/720.m3u8", "defaultVideo", true),
                Map.of("qualityId", "360", "title", "360p", "url", url + "/360.m3u8", "defaultVideo", false)));
        String signIn = "Sign in first.";
        detail.put("authority", Map.of("chat", authority(member != null, signIn), "like", authority(member != null, signIn),
                "report", authority(member != null && !own, own ? "You cannot report your own stream." : signIn),
                "deletion", authority(own && video, "Only the streamer can delete the video.")));
        return detail;
    }

    private static Map<String, Object> item(ReplacementServer server, Map<String, Object> stream, boolean video) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[] {"streamingId", "liveId", "title", "nickName", "viewCount", "createTime"}) {
            item.put(key, stream.get(key));
        }
        item.put("createDateTime", String.valueOf(stream.get("createTime")));
        item.put("thumbnailImage", server.getBaseUrl() + "/images/stream-" + stream.get("streamingId") + ".png");
        item.put(video ? "videoLikeCount" : "likeCount", likeCount(stream));
        if (video) {
            item.put("playTime", stream.getOrDefault("playTime", 0L));
            item.put("encoded", stream.getOrDefault("encoded", true));
        }
        return item;
    }

    private static Map<String, Object> home(ReplacementServer server, Request request) {
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("live", lives(server, request, null));
        home.put("vod", videos(server, request, null));
        Map<String, Long> views = streams(server, request, s -> isVideo(s) || isLive(s)).stream().collect(Collectors.groupingBy(
                s -> String.valueOf(s.get("streamerId")), LinkedHashMap::new, Collectors.summingLong(s -> ((Number) s.getOrDefault("viewCount", 0L)).longValue())));
        List<Map<String, Object>> streamers = views.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(5)
                .map(e -> Map.<String, Object>of("streamerId", e.getKey(), "nickName", nickName(server, e.getKey()),
                        "profileImageUrl", server.getBaseUrl() + "/images/streamer-" + e.getKey() + ".png")).collect(Collectors.toList());
        home.put("popularStreamer", Map.of("streamers", streamers));
        return home;
    }

    private static Map<String, Object> lives(ReplacementServer server, Request request, String after) {
        List<Map<String, Object>> all = streams(server, request, StreamingRoutes::isLive);
        List<Map<String, Object>> page = page(all, after, request);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("totalCount", all.size());
        metadata.put("last", page.isEmpty() || page.get(page.size() - 1) == all.get(all.size() - 1));
        metadata.put("lastStreamingId", page.isEmpty() ? null : page.get(page.size() - 1).get("streamingId"));
        return Map.of("metadata", metadata, "streamings", page.stream().map(s -> item(server, s, false)).collect(Collectors.toList()));
    }

    /** Published videos, newest first or (sortBy 1, the general list only) by views. */
    private static Map<String, Object> videos(ReplacementServer server, Request request, String after) {
        List<Map<String, Object>> all = streams(server, request, StreamingRoutes::isVideo);
        if (request.pathArgs.get(0) == null && "1".equals(request.param("sortBy"))) {
            all.sort(Comparator.comparingLong(s -> -((Number) s.getOrDefault("viewCount", 0L)).longValue()));
        }
        List<Map<String, Object>> page = page(all, after, request);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("totalCount", all.size());
        metadata.put("last", page.isEmpty() || page.get(page.size() - 1) == all.get(all.size() - 1));
        metadata.put("lastVideoId", page.isEmpty() ? null : page.get(page.size() - 1).get("streamingId"));
        return Map.of("metadata", metadata, "streamingVideos", page.stream().map(s -> item(server, s, true)).collect(Collectors.toList()));
    }

    /** The cafe's streams that pass the filter (of the member in the path, if any), newest first. */
    private static List<Map<String, Object>> streams(ReplacementServer server, Request request, java.util.function.Predicate<Map<String, Object>> filter) {
        String streamer = request.pathArgs.isEmpty() ? null : request.pathArgs.get(0);
        synchronized (server.list("streams")) {
            List<Map<String, Object>> list = server.list("streams").stream().map(CafeRoutes::map)
                    .filter(s -> same(s.get("cafeId"), request.param("cafeId")) && (streamer == null || same(streamer, s.get("streamerId"))))
                    .filter(filter).collect(Collectors.toCollection(ArrayList::new));
            list.sort(Comparator.comparingLong(s -> -((Number) s.get("createTime")).longValue()));
            return list;
        }
    }

    /** The count entries after the one whose streamingId is after (from the start when null). */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, String after, Request request) {
        int from = 0;
        for (int i = 0; after != null && i < all.size(); i++) {
            if (same(after, all.get(i).get("streamingId"))) {
                from = i + 1;
            }
        }
        int count = request.param("count") == null ? 20 : Integer.parseInt(request.param("count"));
        return all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
    }

    private static Response report(ReplacementServer server, Request request, Map<String, Object> stream, String types) {
        String member = member(server, request);
        if (member == null) {
            return error(401, 401, "Sign in first.");
        }
        Map<String, Object> type = ((List<?>) server.section("streaming").get(types)).stream().map(CafeRoutes::map)
                .filter(t -> same(t.get("code"), request.param("reportType"))).findFirst().orElse(null);
        String reason = request.param("reportReason");
        if (type == null) {
            return error(400, 400, "Unknown report type.");
        }
        if (Boolean.TRUE.equals(type.get("reason")) && (reason == null || reason.trim().isEmpty())) {
            return error(400, 400, "Please enter a reason.");
        }
        if (reason != null && reason.length() > MAX_REASON) {
            return error(400, 400, "The reason must have at most " + MAX_REASON + " characters.");
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("streamingId", stream.get("streamingId"));
        report.put("streamingMessageId", request.param("streamingMessageId"));
        report.put("reportType", request.param("reportType"));
        report.put("reportReason", reason);
        report.put("reporter", member);
        server.list("streamingReports").add(report);
        return done("Reported");
    }

    /** Pages backwards in time: the newest count messages older than lastTimeStamp. */
    private static Map<String, Object> messages(ReplacementServer server, Request request, Map<String, Object> stream) {
        String member = member(server, request);
        long before = request.param("lastTimeStamp") == null ? Long.MAX_VALUE : Long.parseLong(request.param("lastTimeStamp"));
        List<Map<String, Object>> older;
        synchronized (server.list("streamingMessages")) {
            older = server.list("streamingMessages").stream().map(CafeRoutes::map)
                    .filter(m -> same(m.get("streamingId"), stream.get("streamingId")) && !Boolean.TRUE.equals(m.get("deleted"))
                            && ((Number) m.get("time")).longValue() < before)
                    .sorted(Comparator.comparingLong(m -> -((Number) m.get("time")).longValue())).collect(Collectors.toList());
        }
        int count = request.param("count") == null ? 20 : Integer.parseInt(request.param("count"));
        List<Map<String, Object>> page = older.subList(0, Math.min(count, older.size()));
        List<Map<String, Object>> messages = new ArrayList<>();
        for (Map<String, Object> m : page) {
            Map<String, Object> message = new LinkedHashMap<>(m);
            message.put("own", member != null && same(member, m.get("userId")));
            message.put("profileImageUrl", server.getBaseUrl() + "/images/streamer-" + m.get("userId") + ".png");
            messages.add(message);
        }
        Map<String, Object> metaData = new LinkedHashMap<>();
        metaData.put("last", page.size() == older.size());
        metaData.put("lastTimeStamp", page.isEmpty() ? null : String.valueOf(page.get(page.size() - 1).get("time")));
        return Map.of("metaData", metaData, "messages", messages);
    }

    /**
     * Deletes a member's own message. A message the history does not hold (sent on the realtime
     * channel before the server heard it) is kept as a deleted entry of the member.
     */
    private static Response deleteMessage(ReplacementServer server, Request request, Map<String, Object> stream) {
        String member = member(server, request);
        String id = request.pathArgs.get(1);
        Map<String, Object> message = server.list("streamingMessages").stream().map(CafeRoutes::map)
                .filter(m -> same(m.get("streamingMessageId"), id)).findFirst().orElse(null);
        if (member == null || message != null && !same(member, message.get("userId"))) {
            return error(403, 403, "You can only delete your own messages.");
        }
        if (message == null) {
            message = new LinkedHashMap<>(Map.of("streamingId", stream.get("streamingId"), "streamingMessageId", id, "userId", member,
                    "time", System.currentTimeMillis()));
            server.list("streamingMessages").add(message);
        }
        message.put("deleted", true);
        return ok(Map.of());
    }

    /** Like status (no _method) or a like / unlike by the signed-in member. */
    private static Response like(ReplacementServer server, Request request, Map<String, Object> stream) {
        String member = member(server, request);
        List<Object> likes = likes(stream);
        String action = request.param("_method");
        if (action != null && member == null) {
            return error(401, 401, "Sign in first.");
        }
        if ("POST".equals(action) && !likes.contains(member)) {
            likes.add(member);
        } else if ("DELETE".equals(action)) {
            likes.remove(member);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("contentsId", request.path.substring(request.path.lastIndexOf('/') + 1));
        reply.put("count", likes.size());
        reply.put("isReacted", member != null && likes.contains(member));
        reply.put("guestToken", "guest-" + request.param("puuid"));
        reply.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return ok(reply);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> likes(Map<String, Object> stream) {
        return (List<Object>) stream.computeIfAbsent("likes", k -> new ArrayList<>());
    }

    /** The likes the server keeps and those given on the realtime like counters while on air. */
    private static int likeCount(Map<String, Object> stream) {
        int count = likes(stream).size();
        for (Object counter : (List<?>) stream.getOrDefault("realtime", List.of())) {
            count += ((KaleidoIntCnt) counter).get();
        }
        return count;
    }

    /**
     * The realtime service's side of a stream, from the stream's first request on: a message
     * written on its chat channel (either mode's) is kept in the history, and its like counters
     * are kept in the stream ("realtime"). Members only may write on them.
     */
    private static void hear(ReplacementServer server, Map<String, Object> stream) {
        String id = String.valueOf(stream.get("streamingId"));
        stream.computeIfAbsent("realtime", k -> {
            KaleidoClient client = KaleidoManager.getClient(new Neoid(null, null, null, "replacement-server", null), "server", id);
            DataTypeOptions options = new DataTypeOptions.Builder().setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE)).build();
            List<KaleidoIntCnt> counters = new ArrayList<>();
            for (String mode : new String[] {"glink:", "plug:"}) {
                KaleidoVariable.attachOrCreate(client, mode + "streamingChat:" + id, options, Object.class, new DataHandler<KaleidoVariable<Object>>() {
                    @Override
                    public void onChanged(KaleidoVariable<Object> chat) {
                        Map<String, Object> message = map(ReplacementServer.GSON.fromJson(ReplacementServer.GSON.toJson(chat.get()), Map.class));
                        message.put("streamingId", id);
                        message.put("time", System.currentTimeMillis());
                        server.list("streamingMessages").add(message);
                    }
                });
                counters.add(KaleidoIntCnt.attachOrCreate(client, mode + "streamingReactionLike:" + id, options, null));
            }
            return counters;
        });
    }

    private static Response withStream(ReplacementServer server, Request request, StreamHandler handler) throws Exception {
        String id = request.pathArgs.get(0);
        Map<String, Object> stream = server.list("streams").stream().map(CafeRoutes::map)
                .filter(s -> same(id, s.get("streamingId")) || same(id, s.get("liveId"))).findFirst().orElse(null);
        if (stream != null && isLive(stream)) {
            hear(server, stream);
        }
        return stream == null ? error(404, 404, "No stream " + id) : handler.handle(stream);
    }

    private static Response owned(ReplacementServer server, Request request, StreamHandler handler) throws Exception {
        String member = member(server, request);
        return withStream(server, request, s -> member != null && same(member, s.get("streamerId"))
                ? handler.handle(s) : error(403, 403, "Only the streamer can do this."));
    }

    private static boolean isLive(Map<String, Object> stream) {
        return same(stream.get("status"), ON_AIR);
    }

    private static boolean isVideo(Map<String, Object> stream) {
        return same(stream.get("status"), VIDEO);
    }

    private static boolean invalidTitle(String title) {
        return title == null || title.trim().isEmpty() || title.length() > MAX_TITLE;
    }

    private static String nickName(ReplacementServer server, String member) {
        return server.list("members").stream().map(CafeRoutes::map).filter(m -> same(m.get("memberId"), member))
                .map(m -> String.valueOf(m.get("nickname"))).findFirst().orElse(member);
    }

    private static Map<String, Object> authority(boolean able, String message) {
        Map<String, Object> authority = new LinkedHashMap<>();
        authority.put("able", able);
        authority.put("errorMessage", able ? null : message);
        return authority;
    }

    private static Response ok(Object value) {
        return Response.json(200, value);
    }

    private static Response done(String message) {
        return ok(Map.of("success", true, "message", message));
    }

    private static Response error(int status, int code, String message) {
        return Response.json(status, Map.of("error", Map.of("errorCode", code, "errorMessage", message)));
    }
}
