/*
 * Replacement server routes (stand-in, not the real service) of the cafe home, under the prefixes
 * of the CAFE route (/glink/glink[_open]/v2|s1) and the PLUG route (/plug/plug/v2): the channel's
 * settings (/cafe), the cafe's info (/channel), the home banners (/banners) and boards (/menus);
 * beside them the statistics and log posts (kept in the lists "statistics" and "jackpotLogs") and
 * the one-colour PNGs of the /images/{name}.png paths the seed names. Channels come from the seed's
 * "cafes" (one entry per cafeId and channelId); counts are computed from the lists "members",
 * "articles" (cafeId, channelId, menuId, writeDateTime in epoch ms), "streams" and "visits" (one
 * per /cafe call).
 */
package replacement.server;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class CafeRoutes {

    private static final String PREFIX = "(?:/glink/glink(?:_open)?/(?:v2|s1)|/plug/plug/v2)";

    private CafeRoutes() {
    }

    public static void register(ReplacementServer server) {
        CafeMemberRoutes.register(server);
        CafeWriteRoutes.register(server);
        server.route("GET", PREFIX + "/cafe", request -> withChannel(server, request, cafe -> menuInfo(server, request, cafe)));
        server.route("GET", PREFIX + "/channel", request -> withChannel(server, request, cafe -> cafeInfo(server, cafe)));
        server.route("GET", PREFIX + "/banners", request -> withChannel(server, request, cafe -> banners(server, cafe, true)));
        server.route("POST", PREFIX + "/menus", request -> withChannel(server, request, CafeRoutes::menus));
        server.route("DELETE", PREFIX + "/statistics", request -> statistic(server, request));
        server.route("POST", "/glink(?:_open)?/plug_proxy/v1/statistics/game", request -> statistic(server, request));
        server.route("POST", "/jackpotlog(?:/test|/stage)?/v1/logs", request -> {
            List<Object> logs = server.list("jackpotLogs");
            for (Object event : (List<?>) request.json.getOrDefault("events", Collections.emptyList())) {
                Map<String, Object> log = new LinkedHashMap<>(map(event));
                log.put("client", request.json.get("client"));
                logs.add(log);
            }
            return Response.json(200, Map.of("result_code", 200, "result_data", Map.of("message", logs.size() + " events")));
        });
        server.route("GET", "/images/([\\w-]+)\\.png", request -> {
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor(Math.floorMod(request.pathArgs.get(0).hashCode() * 37, 360) / 360f, 0.55f, 0.8f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 36; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Response(200, "image/png", png.toByteArray());
        });
    }

    /** The channel of the request's cafeId, picked by channelId or cafeLangCode when given. */
    private static Response withChannel(ReplacementServer server, Request request, Function<Map<String, Object>, Object> answer) {
        String channelId = request.param("channelId");
        String langCode = request.param("cafeLangCode");
        for (Object entry : server.list("cafes")) {
            Map<String, Object> cafe = map(entry);
            if (same(cafe.get("cafeId"), request.param("cafeId"))
                    && (channelId == null || same(cafe.get("channelId"), channelId))
                    && (langCode == null || langCode.equals(cafe.get("langCode")))) {
                Response denied = ShellRoutes.denied(cafe, request);
                return denied != null ? denied : Response.json(200, answer.apply(cafe));
            }
        }
        return error(404, "No cafe " + request.param("cafeId") + " channel " + channelId);
    }

    private static Map<String, Object> menuInfo(ReplacementServer server, Request request, Map<String, Object> cafe) {
        long now = System.currentTimeMillis();
        String puuid = String.valueOf(request.param("puuid"));
        long lastVisit = of(server, "visits", cafe).stream().filter(v -> puuid.equals(v.get("puuid")))
                .mapToLong(v -> ((Number) v.get("time")).longValue()).max().orElse(0);
        server.list("visits").add(new LinkedHashMap<>(Map.of("cafeId", cafe.get("cafeId"), "channelId", cafe.get("channelId"),
                "puuid", puuid, "time", now)));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("channelId", cafe.get("channelId"));
        info.put("langCode", Map.of("code", cafe.get("langCode")));
        for (String role : new String[] {"notice", "event", "tip"}) {
            Object menuId = menusOf(cafe).stream().filter(m -> role.equals(m.get("role"))).map(m -> m.get("menuId")).findFirst().orElse(-1);
            long updated = of(server, "articles", cafe).stream().filter(a -> same(menuId, a.get("menuId")))
                    .mapToLong(a -> Long.parseLong(String.valueOf(a.get("writeDateTime")))).max().orElse(0);
            info.put(role + "MenuId", menuId);
            if (!"tip".equals(role)) {
                info.put(role + "UpdateTimestamp", updated);
                info.put("hasNew" + Character.toUpperCase(role.charAt(0)) + role.substring(1) + "Article", updated > lastVisit);
            }
        }
        info.put("popularArticle", cafe.get("popularArticle"));
        info.put("cafeType", cafe.get("cafeType"));
        info.put("live", of(server, "streams", cafe).stream().anyMatch(s -> Boolean.TRUE.equals(s.get("live"))));
        info.put("liveAuthority", cafe.get("liveAuthority"));
        info.put("isEmpty", of(server, "articles", cafe).isEmpty());
        info.put("isPrivate", cafe.get("isPrivate"));
        return info;
    }

    private static Map<String, Object> cafeInfo(ReplacementServer server, Map<String, Object> cafe) {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : new String[] {"cafeName", "cafeUrl", "desc"}) {
            info.put(key, cafe.get(key));
        }
        info.put("iconImageUrl", absolute(server, cafe.get("iconImageUrl")));
        info.put("topCoverImageUrl", absolute(server, cafe.get("topCoverImageUrl")));
        List<Map<String, Object>> members = server.list("members").stream().map(CafeRoutes::map)
                .filter(m -> same(m.get("cafeId"), cafe.get("cafeId"))).collect(Collectors.toList());
        info.put("memberCount", members.size());
        info.put("todayVisitCount", of(server, "visits", cafe).stream()
                .filter(v -> ((Number) v.get("time")).longValue() >= midnight).map(v -> v.get("puuid")).distinct().count());
        info.put("articleCount", of(server, "articles", cafe).size());
        info.put("managers", members.stream().filter(m -> Boolean.TRUE.equals(m.get("manager")))
                .map(m -> Map.of("nickname", m.get("nickname"))).collect(Collectors.toList()));
        return info;
    }

    /** layout, mains and banners of a cafe channel or a lounge; absolute makes relative image paths URLs of this server. */
    static Map<String, Object> banners(ReplacementServer server, Map<String, Object> owner, boolean absolute) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("layout", owner.get("bannerLayout"));
        for (String kind : new String[] {"mains", "banners"}) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object banner : (List<?>) owner.getOrDefault(kind, Collections.emptyList())) {
                Map<String, Object> copy = new LinkedHashMap<>(map(banner));
                copy.put("imageUrl", absolute ? absolute(server, copy.get("imageUrl")) : copy.get("imageUrl"));
                copy.putIfAbsent("movie", false);
                list.add(copy);
            }
            reply.put(kind, list);
        }
        return reply;
    }

    private static Map<String, Object> menus(Map<String, Object> cafe) {
        List<Map<String, Object>> menus = menusOf(cafe).stream()
                .map(m -> Map.of("menuId", m.get("menuId"), "menuName", m.get("menuName"))).collect(Collectors.toList());
        return Map.of("menus", menus, "metadata", cafe.get("allMenuNames"));
    }

    private static Response statistic(ReplacementServer server, Request request) {
        Map<String, Object> entry = new LinkedHashMap<>(request.params);
        entry.put("time", System.currentTimeMillis());
        List<Object> statistics = server.list("statistics");
        statistics.add(entry);
        return Response.json(200, Map.of("success", true, "message", statistics.size() + " statistics"));
    }

    static Response error(int code, String message) {
        return Response.json(code, Map.of("error", Map.of("errorCode", code, "errorMessage", message)));
    }

    private static List<Map<String, Object>> menusOf(Map<String, Object> cafe) {
        return ((List<?>) cafe.getOrDefault("menus", Collections.emptyList())).stream().map(CafeRoutes::map).collect(Collectors.toList());
    }

    /** The entries of a stored list that belong to the cafe channel. */
    private static List<Map<String, Object>> of(ReplacementServer server, String list, Map<String, Object> cafe) {
        synchronized (server.list(list)) {
            return server.list(list).stream().map(CafeRoutes::map)
                    .filter(e -> same(e.get("cafeId"), cafe.get("cafeId")) && same(e.get("channelId"), cafe.get("channelId")))
                    .collect(Collectors.toList());
        }
    }

    private static Object absolute(ReplacementServer server, Object url) {
        return url instanceof String && ((String) url).startsWith("/") ? server.getBaseUrl() + url : url;
    }

    /** Numbers of the seed and of parameters compare by their text ("1" and 1L are the same). */
    static boolean same(Object a, Object b) {
        return a != null && b != null && Objects.equals(String.valueOf(a), String.valueOf(b));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }
}
