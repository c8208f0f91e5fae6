/*
 * Replacement server routes (stand-in, not the real service) of cafe members, under the prefixes
 * of the CAFE and PLUG routes: one's own profile (PLUG GET /member/, CAFE POST /member), another
 * member's (GET or POST /members/{id}), a member's written, commented and liked articles (POST
 * /members/{id}/articles, cursors lastArticleId, page, offset or lastLikedItDateTime), the
 * nickname check (POST /check/nickname), joining (the client sends DELETE /members) and the
 * profile update (PUT /members/{id}). The signed-in account is the access token of the request
 * (X-NEOID-access-token, or Authorization "bearer ..."): a member joined with that token is kept
 * in the list "members" with it. Levels, seeded profiles, comments, likes and forbidden words come
 * from the seed's "cafeMembers"; counts and visits are computed from the stored lists: articles
 * of "articles" and "boardArticles", comments and likes of "cafeComments" and "articleLikes"
 * (memberId and articleId each) beside the seeded ones, visits of "visits" by the member's puuid.
 */
package replacement.server;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public final class CafeMemberRoutes {

    static final String PREFIX = "(?:/glink/glink(?:_open)?/(?:v2|s1)|/plug/plug/v2)";
    static final int NEED_LOGIN = 10001;
    static final int NEED_JOIN = 10002;
    static final int NEED_AGREE_TERMS = 10004;

    private CafeMemberRoutes() {
    }

    public static void register(ReplacementServer server) {
        server.route("GET", PREFIX + "/member/?", r -> withMe(server, r, me -> Response.json(200, profile(server, me))));
        server.route("POST", PREFIX + "/member/?", r -> withMe(server, r, me -> Response.json(200, profile(server, me))));
        server.route("GET", PREFIX + "/members/([^/]+)", r -> other(server, r));
        server.route("POST", PREFIX + "/members/([^/]+)", r -> other(server, r));
        server.route("POST", PREFIX + "/members/([^/]+)/articles", r -> articles(server, r));
        server.route("POST", PREFIX + "/check/nickname", r -> {
            int code = nicknameCode(server, r.param("nickname"), null);
            return Response.json(200, Map.of("available", code == 200, "messageCode", code));
        });
        server.route("DELETE", PREFIX + "/members", r -> join(server, r));
        server.route("PUT", PREFIX + "/members/([^/]+)", r -> withMe(server, r, me -> update(server, r, me)));
    }

    static Response error(int status, int code, String message) {
        return Response.json(status, Map.of("error", Map.of("errorCode", code, "errorMessage", message)));
    }

    interface Answer {
        Response answer(Map<String, Object> member) throws Exception;
    }

    /** The account's token: the PLUG header, else the bearer token of the CAFE route. */
    static String token(Request request) {
        String token = request.headers.get("X-NEOID-access-token");
        String bearer = request.headers.get("Authorization");
        if ((token == null || token.isEmpty()) && bearer != null && bearer.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            token = bearer.substring(7);
        }
        return token == null || token.isEmpty() ? null : token;
    }

    /** The member signed in with the request's token, or null. */
    static Map<String, Object> me(ReplacementServer server, Request request) {
        String token = token(request);
        return token == null ? null : members(server).stream().filter(m -> token.equals(m.get("token"))).findFirst().orElse(null);
    }

    /** Runs answer with the signed-in member; no token is a login error, no member a join error. */
    static Response withMe(ReplacementServer server, Request request, Answer answer) throws Exception {
        if (token(request) == null) {
            return error(401, NEED_LOGIN, "Please log in.");
        }
        Map<String, Object> me = me(server, request);
        return me == null ? error(403, NEED_JOIN, "Join the cafe to use this menu.") : answer.answer(me);
    }

    static List<Map<String, Object>> members(ReplacementServer server) {
        synchronized (server.list("members")) {
            return server.list("members").stream().map(CafeRoutes::map).collect(Collectors.toList());
        }
    }

    static Map<String, Object> member(ReplacementServer server, String memberId) {
        return members(server).stream().filter(m -> memberId.equals(m.get("memberId"))).findFirst().orElse(null);
    }

    private static Response other(ReplacementServer server, Request request) {
        Map<String, Object> member = member(server, request.pathArgs.get(0));
        return member == null ? error(404, 404, "No member " + request.pathArgs.get(0)) : Response.json(200, profile(server, member));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> seed(ReplacementServer server) {
        return server.section("cafeMembers");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> seeded(ReplacementServer server, String name) {
        Object list = seed(server).getOrDefault(name, Collections.emptyList());
        synchronized (list) {
            return ((List<Object>) list).stream().map(CafeRoutes::map).collect(Collectors.toList());
        }
    }

    private static Map<String, Object> profile(ReplacementServer server, Map<String, Object> member) {
        Object memberId = member.get("memberId");
        Map<String, Object> seeded = CafeRoutes.map(CafeRoutes.map(seed(server).getOrDefault("profiles", Map.of()))
                .getOrDefault(String.valueOf(memberId), Map.of()));
        List<?> levels = (List<?>) seed(server).getOrDefault("levels", List.of(""));
        int level = ((Number) seeded.getOrDefault("level", 0L)).intValue();
        long visits = server.list("visits").stream().map(CafeRoutes::map)
                .filter(v -> member.get("puuid") != null && member.get("puuid").equals(v.get("puuid"))).count();
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("memberId", memberId);
        profile.put("nickname", member.get("nickname"));
        Object image = member.containsKey("profileImage") ? member.get("profileImage") : seeded.get("profileImage");
        profile.put("profileImage", image instanceof String && ((String) image).startsWith("/") ? server.getBaseUrl() + image : image);
        profile.put("memberLevelName", levels.get(Math.min(level, levels.size() - 1)));
        profile.put("visitCount", ((Number) seeded.getOrDefault("visitCount", 0L)).longValue() + visits);
        profile.put("live", false);
        profile.put("count", Map.of("write", written(server, member).size(), "comment", commented(server, member).size(),
                "like", liked(server, member).size(), "live", 0));
        return profile;
    }

    /** The member's articles, newest first; seeded articles name their writer by nickname only. */
    static List<Map<String, Object>> written(ReplacementServer server, Map<String, Object> member) {
        return articles(server).stream().filter(a -> a.containsKey("writerId")
                ? CafeRoutes.same(a.get("writerId"), member.get("memberId"))
                : CafeRoutes.same(a.get("writerNickname"), member.get("nickname"))).collect(Collectors.toList());
    }

    /** Seeded entries of the section and the stored ones of the list (comments or likes) that are the member's. */
    private static List<Map<String, Object>> activity(ReplacementServer server, String seeded, String stored, Map<String, Object> member) {
        List<Map<String, Object>> all = new ArrayList<>(seeded(server, seeded));
        synchronized (server.list(stored)) {
            server.list(stored).forEach(e -> all.add(CafeRoutes.map(e)));
        }
        return all.stream().filter(e -> CafeRoutes.same(e.get("memberId"), member.get("memberId"))).collect(Collectors.toList());
    }

    private static List<Map<String, Object>> commented(ReplacementServer server, Map<String, Object> member) {
        List<Object> ids = activity(server, "comments", "cafeComments", member).stream()
                .map(c -> String.valueOf(c.get("articleId"))).collect(Collectors.toList());
        return articles(server).stream().filter(a -> ids.contains(String.valueOf(a.get("articleId")))).collect(Collectors.toList());
    }

    /** Liked articles, the latest like first, each with its likedItDateTime. */
    private static List<Map<String, Object>> liked(ReplacementServer server, Map<String, Object> member) {
        List<Map<String, Object>> liked = new ArrayList<>();
        activity(server, "likes", "articleLikes", member).stream()
                .sorted(Comparator.comparing((Map<String, Object> l) -> String.valueOf(l.getOrDefault("likedItDateTime", l.getOrDefault("time", "0")))).reversed())
                .forEach(l -> articles(server).stream().filter(a -> CafeRoutes.same(a.get("articleId"), l.get("articleId"))).findFirst()
                        .ifPresent(a -> {
                            Map<String, Object> row = new LinkedHashMap<>(a);
                            row.put("likedItDateTime", String.valueOf(l.getOrDefault("likedItDateTime", l.getOrDefault("time", "0"))));
                            liked.add(row);
                        }));
        return liked;
    }

    /** The stored articles and the boards' seeded ones ("boardArticles"), newest first. */
    static List<Map<String, Object>> articles(ReplacementServer server) {
        List<Object> all = new ArrayList<>();
        for (String list : new String[] {"articles", "boardArticles"}) {
            synchronized (server.list(list)) {
                all.addAll(server.list(list));
            }
        }
        return all.stream().map(CafeRoutes::map)
                .sorted(Comparator.comparing((Map<String, Object> a) -> Long.parseLong(String.valueOf(a.get("articleId")))).reversed())
                .collect(Collectors.toList());
    }

    private static Response articles(ReplacementServer server, Request request) {
        Map<String, Object> member = member(server, request.pathArgs.get(0));
        if (member == null) {
            return error(404, 404, "No member " + request.pathArgs.get(0));
        }
        String type = String.valueOf(request.param("articleType"));
        List<Map<String, Object>> all = "C".equals(type) ? commented(server, member) : "L".equals(type) ? liked(server, member) : written(server, member);
        int count = request.param("count") == null ? 10 : Integer.parseInt(request.param("count"));
        int from = 0;
        if (request.param("lastArticleId") != null) {
            long last = request.longParam("lastArticleId");
            from = (int) all.stream().filter(a -> Long.parseLong(String.valueOf(a.get("articleId"))) >= last).count();
        } else if (request.param("page") != null) {
            from = (Integer.parseInt(request.param("page")) - 1) * count;
        } else if (request.param("offset") != null) {
            from = Integer.parseInt(request.param("offset"));
        } else if (request.param("lastLikedItDateTime") != null) {
            String last = request.param("lastLikedItDateTime");
            from = (int) all.stream().filter(a -> String.valueOf(a.get("likedItDateTime")).compareTo(last) >= 0).count();
        }
        List<Map<String, Object>> page = all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
        boolean last = from + count >= all.size();
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("isLastPage", last);
        metadata.put("lastPage", last);
        metadata.put("nextOffset", last ? -1 : from + count);
        metadata.put("totalCount", all.size());
        List<Map<String, Object>> rows = page.stream().map(CafeMemberRoutes::row).collect(Collectors.toList());
        return Response.json(200, Map.of("articles", rows, "metadata", metadata));
    }

    /** An article as a list row. */
    static Map<String, Object> row(Map<String, Object> article) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[] {"articleId", "subject", "writerNickname", "writeDateTime", "commentCount", "readCount",
                "thumbnailImage", "movie", "gif", "likedItDateTime"}) {
            if (article.get(key) != null) {
                row.put(key, article.get(key));
            }
        }
        return row;
    }

    /**
     * 200 free, 400 against the rules (2 to 20 letters, digits, '_' or '-'), 401 taken by another
     * member of the cafe, 402 holding a forbidden word.
     */
    static int nicknameCode(ReplacementServer server, String nickname, Object exceptMemberId) {
        if (nickname == null || !nickname.matches("[\\p{L}\\p{N}_-]{2,20}")) {
            return 400;
        }
        for (Object word : (List<?>) seed(server).getOrDefault("forbiddenWords", List.of())) {
            if (nickname.toLowerCase(Locale.ROOT).contains(String.valueOf(word).toLowerCase(Locale.ROOT))) {
                return 402;
            }
        }
        boolean taken = members(server).stream().anyMatch(m -> !CafeRoutes.same(m.get("memberId"), exceptMemberId)
                && nickname.equalsIgnoreCase(String.valueOf(m.get("nickname"))));
        return taken ? 401 : 200;
    }

    private static final Map<Integer, String> NICKNAME_ERRORS = Map.of(400, "This nickname breaks the nickname rules.",
            401, "This nickname is taken.", 402, "This nickname holds a forbidden word.");

    private static Response join(ReplacementServer server, Request request) {
        String token = token(request);
        if (token == null) {
            return error(401, NEED_LOGIN, "Please log in.");
        }
        if (me(server, request) != null) {
            return error(400, 400, "Already a member.");
        }
        if (!"true".equals(request.param("agreeyn"))) {
            return error(400, NEED_AGREE_TERMS, "Agree to the terms to join.");
        }
        String nickname = request.param("nickname");
        int code = nicknameCode(server, nickname, null);
        if (code != 200) {
            return error(400, code, NICKNAME_ERRORS.get(code));
        }
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("cafeId", request.param("cafeId") == null ? 1L : Long.parseLong(request.param("cafeId")));
        member.put("memberId", "member" + (members(server).size() + 1));
        member.put("nickname", nickname);
        member.put("gameUserId", request.param("gameUserId"));
        member.put("token", token);
        member.put("puuid", request.param("puuid"));
        server.list("members").add(member);
        return Response.json(200, Map.of("memberId", member.get("memberId")));
    }

    /** Nickname, and the image: "U" sets profileImageUrl, "D" drops it, "N" keeps it. */
    private static Response update(ReplacementServer server, Request request, Map<String, Object> me) {
        if (!CafeRoutes.same(me.get("memberId"), request.pathArgs.get(0))) {
            return error(403, 403, "Only one's own profile can be changed.");
        }
        String nickname = request.param("nickname");
        if (nickname != null && !nickname.equals(me.get("nickname"))) {
            int code = nicknameCode(server, nickname, me.get("memberId"));
            if (code != 200) {
                return error(400, code, NICKNAME_ERRORS.get(code));
            }
            me.put("nickname", nickname);
        }
        String status = String.valueOf(request.param("profileImageStatus"));
        if ("U".equals(status) && request.param("profileImageUrl") != null) {
            me.put("profileImage", request.param("profileImageUrl"));
        } else if ("D".equals(status)) {
            me.put("profileImage", "");
        }
        return Response.json(200, Map.of("memberId", me.get("memberId")));
    }
}
