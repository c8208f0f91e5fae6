/*
 * Replacement server routes (stand-in, not the real service) of the moot (lounge) home on the moot
 * host: the community with its lounges and the boards of one lounge (/community/{no}), the lounge
 * list (/community/{no}/lounges) and a lounge's home banners (/plugHomes/{loungeNo}/banners),
 * each wrapped in "data"; with them the lounge API (LoungeRoutes) and the upload library's
 * endpoints where lounge videos go (UploadRoutes). Communities and lounges come from the seed's
 * "communities"; a board's news is computed from the list "posts" (loungeNo, boardNo, createdAt
 * in epoch ms).
 */
package replacement.server;

import replacement.server.ReplacementServer.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MootRoutes {

    private static final String[] LOUNGE_FIELDS = {"loungeNo", "loungeName", "loungeDescription", "iconUrl", "coverUrl", "regionName", "langCode"};
    private static final long NEWS_MILLIS = 24L * 60 * 60 * 1000;

    private MootRoutes() {
    }

    public static void register(ReplacementServer server) {
        // The lounge API itself (posts, comments, members, media, uploads).
        LoungeRoutes.register(server);
        // The upload library's endpoints, where lounge videos are uploaded.
        UploadRoutes.register(server);
        server.route("POST", "/community/(\\d+)", request -> {
            List<Map<String, Object>> lounges = lounges(server, request.pathArgs.get(0));
            if (lounges == null) {
                return CafeRoutes.error(404, "No community " + request.pathArgs.get(0));
            }
            String loungeNo = request.param("loungeNo");
            Map<String, Object> lounge = loungeNo == null ? lounges.get(0) : find(lounges, loungeNo);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("lounges", summaries(lounges));
            data.put("loungeDetail", lounge == null ? null : detail(server, lounge));
            return Response.json(200, Map.of("data", data));
        });
        server.route("GET", "/community/(\\d+)/lounges", request -> {
            List<Map<String, Object>> lounges = lounges(server, request.pathArgs.get(0));
            return lounges == null ? CafeRoutes.error(404, "No community " + request.pathArgs.get(0))
                    : Response.json(200, Map.of("data", summaries(lounges)));
        });
        server.route("GET", "/plugHomes/(\\d+)/banners", request -> {
            List<Map<String, Object>> lounges = lounges(server, request.param("communityNo"));
            Map<String, Object> lounge = lounges == null ? null : find(lounges, request.pathArgs.get(0));
            return lounge == null ? CafeRoutes.error(404, "No lounge " + request.pathArgs.get(0))
                    : Response.json(200, Map.of("data", CafeRoutes.banners(server, lounge, false)));
        });
    }

    /** The lounges of the community, null when there is none of that number. */
    private static List<Map<String, Object>> lounges(ReplacementServer server, String communityNo) {
        for (Object entry : server.list("communities")) {
            Map<String, Object> community = CafeRoutes.map(entry);
            if (CafeRoutes.same(community.get("communityNo"), communityNo)) {
                List<Map<String, Object>> lounges = new ArrayList<>();
                ((List<?>) community.get("lounges")).forEach(lounge -> lounges.add(CafeRoutes.map(lounge)));
                return lounges;
            }
        }
        return null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> lounges, String loungeNo) {
        return lounges.stream().filter(l -> CafeRoutes.same(l.get("loungeNo"), loungeNo)).findFirst().orElse(null);
    }

    private static List<Map<String, Object>> summaries(List<Map<String, Object>> lounges) {
        List<Map<String, Object>> summaries = new ArrayList<>();
        for (Map<String, Object> lounge : lounges) {
            Map<String, Object> summary = new LinkedHashMap<>();
            for (String field : LOUNGE_FIELDS) {
                summary.put(field, lounge.get(field));
            }
            summaries.add(summary);
        }
        return summaries;
    }

    /** Boards of the lounge, the numbers of its notice, event and tip boards, and whether they have recent posts. */
    private static Map<String, Object> detail(ReplacementServer server, Map<String, Object> lounge) {
        Map<String, Object> boardInfo = new LinkedHashMap<>();
        Map<String, Object> news = new LinkedHashMap<>();
        List<Map<String, Object>> boards = new ArrayList<>();
        for (Object entry : (List<?>) lounge.get("boards")) {
            Map<String, Object> board = CafeRoutes.map(entry);
            boards.add(Map.of("loungeNo", lounge.get("loungeNo"), "boardNo", board.get("boardNo"), "boardName", board.get("boardName")));
            Object role = board.get("role");
            if (role != null) {
                boardInfo.put(role + "BoardNo", board.get("boardNo"));
                if (!"tip".equals(role)) {
                    String name = Character.toUpperCase(role.toString().charAt(0)) + role.toString().substring(1);
                    news.put("hasNew" + name + "Post", hasRecentPost(server, lounge, board));
                }
            }
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("boardInfo", boardInfo);
        detail.put("news", news);
        detail.put("boards", boards);
        return detail;
    }

    private static boolean hasRecentPost(ReplacementServer server, Map<String, Object> lounge, Map<String, Object> board) {
        long since = System.currentTimeMillis() - NEWS_MILLIS;
        synchronized (server.list("posts")) {
            return server.list("posts").stream().map(CafeRoutes::map)
                    .anyMatch(p -> CafeRoutes.same(p.get("loungeNo"), lounge.get("loungeNo"))
                            && CafeRoutes.same(p.get("boardNo"), board.get("boardNo"))
                            && ((Number) p.get("createdAt")).longValue() >= since);
        }
    }
}
