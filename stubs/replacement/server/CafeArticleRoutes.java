/*
 * Replacement server routes (stand-in, not the real service) of the cafe boards, articles,
 * comments and likes, under the prefixes of the CAFE and PLUG routes: a board's articles (POST
 * /articles without a subject, newest first after the cursor lastArticleId, the notice menu's
 * newest pinned on a first page), the popular lists (POST /popularArticles, H for the home strip,
 * A for the whole list), search (POST /search, page-numbered, sortBy 0 newest or 1 accuracy), one
 * article (GET /articles/{id}, which counts the read), deleting (DELETE /articles/{id}, writer or
 * manager) and reporting one (POST /report/articles/{id}), translation (POST /translate,
 * /translateArticle); comments through the comment box (/plug/cbox/v2_neo_{list,create,update,
 * delete}_json.json: roots newest first after the cursor "current" with their first three replies
 * in "replyList", replies oldest first by page under parentCommentNo) and through the CAFE route
 * (the client sends DELETE /articles/{id}/comments to write, PUT /articles/{id}/comments/{no} to
 * edit); likes per member (/plug/like_neoid/v1/services/glink/contents/{serviceKey}_{channelId}_
 * {articleId}, _method POST or DELETE, else the status). The reader is the member of the list
 * "members" holding the request's access token (X-NEOID-access-token, Authorization bearer, or the
 * parameter token). Articles are those of the list "articles" and of the seed's "cafeBoard" (kept
 * in "boardArticles"); comments, likes, reports and deleted articles are kept in "cafeComments",
 * "articleLikes", "articleReports" and "deletedArticles". Translation is a stand-in that tags each
 * text with the reader's language.
 */
package replacement.server;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class CafeArticleRoutes {

    private static final String PREFIX = "(?:/glink/glink(?:_open)?/(?:v2|s1)|/plug/plug/v2)";
    private static final String CBOX = "/plug/cbox/v2_neo_";
    private static final int NEED_LOGIN = 10001;
    private static final int NEED_JOIN = 10002;

    private CafeArticleRoutes() {
    }

    interface Answer {
        Response answer(Map<String, Object> me) throws Exception;
    }

    public static void register(ReplacementServer server) {
        Map<String, Object> seed = server.section("cafeBoard");
        for (String[] names : new String[][] {{"articles", "boardArticles"}, {"comments", "cafeComments"}, {"likes", "articleLikes"}}) {
            for (Object entry : (List<?>) seed.getOrDefault(names[0], List.of())) {
                server.list(names[1]).add(new LinkedHashMap<>(CafeRoutes.map(entry)));
            }
        }
        server.route("POST", PREFIX + "/articles", r -> r.param("subject") != null ? null : list(server, r));
        server.route("POST", PREFIX + "/popularArticles", r -> popular(server, r));
        server.route("POST", PREFIX + "/search", r -> search(server, r));
        server.route("GET", PREFIX + "/articles/(\\d+)", r -> withArticle(server, r, a -> read(server, r, a)));
        server.route("DELETE", PREFIX + "/articles/(\\d+)", r -> withMe(server, r, me -> withArticle(server, r, a -> delete(server, me, a))));
        server.route("POST", PREFIX + "/report/articles/(\\d+)", r -> withMe(server, r, me -> withArticle(server, r, a -> report(server, me, a))));
        server.route("POST", PREFIX + "/translate", r -> Response.json(200, Map.of("result", translate(r.param("text"), r))));
        server.route("POST", PREFIX + "/translateArticle", r -> withArticle(server, r.param("articleId"), a -> translateArticle(server, r, a)));
        server.route("DELETE", PREFIX + "/articles/(\\d+)/comments", r -> withMe(server, r, me -> cafeComment(server, r, me, null)));
        server.route("PUT", PREFIX + "/articles/(\\d+)/comments/(\\d+)", r -> withMe(server, r, me -> cafeComment(server, r, me, r.pathArgs.get(1))));
        server.route("POST", CBOX + "list_json\\.json", r -> comments(server, r));
        server.route("DELETE", CBOX + "(create|update|delete)_json\\.json", r -> box(server, r));
        server.route("POST", "/plug/like_neoid/v1/services/glink/contents/([^/_]+)_(-?\\d+)_(\\d+)", r -> like(server, r));
    }

    // ---- articles

    /** A board's page: the menu's articles (0 or none for all) after lastArticleId, newest first. */
    private static Response list(ReplacementServer server, Request request) {
        int menuId = request.param("menuId") == null ? 0 : Integer.parseInt(request.param("menuId"));
        String last = request.param("lastArticleId");
        int count = request.param("count") == null ? 20 : Integer.parseInt(request.param("count"));
        List<Map<String, Object>> all = articles(server, request, a -> menuId == 0 || CafeRoutes.same(a.get("menuId"), menuId));
        int from = last == null ? 0 : all.stream().filter(a -> CafeRoutes.same(a.get("articleId"), last)).findFirst().map(a -> all.indexOf(a) + 1).orElse(all.size());
        List<Map<String, Object>> page = all.subList(from, Math.min(all.size(), from + count));
        Map<String, Object> reply = page(server, page, menu(server, request, menuId));
        Object noticeMenuId = menuIdOf(server, request, "notice");
        if (last == null && !CafeRoutes.same(noticeMenuId, menuId)) {
            reply.put("notices", articles(server, request, a -> CafeRoutes.same(a.get("menuId"), noticeMenuId)).stream()
                    .limit(3).map(a -> row(server, a)).collect(Collectors.toList()));
        }
        Map<String, Object> metadata = CafeRoutes.map(reply.get("metadata"));
        metadata.put("isLast", from + count >= all.size());
        return Response.json(200, reply);
    }

    /** Articles with likes, comments or reads, most liked, commented and read first; H keeps five. */
    private static Response popular(ReplacementServer server, Request request) {
        Comparator<Map<String, Object>> byScore = Comparator.comparingLong(a -> score(server, a));
        List<Map<String, Object>> popular = articles(server, request, a -> score(server, a) > 0).stream()
                .sorted(byScore.reversed()).limit("H".equals(request.param("listType")) ? 5 : 20).collect(Collectors.toList());
        Map<String, Object> menu = Map.of("menuId", -4, "menuName", server.section("cafeBoard").getOrDefault("popularMenuName", "Popular"));
        Map<String, Object> reply = page(server, popular, menu);
        CafeRoutes.map(reply.get("metadata")).put("isLast", true);
        return Response.json(200, reply);
    }

    private static long score(ReplacementServer server, Map<String, Object> article) {
        return 3 * likes(server, article).size() + 2 * comments(server, article, c -> true).size() + num(article.get("readCount"));
    }

    /** Articles holding every word of the query; accuracy sorts by how often they occur (subject thrice). */
    private static Response search(ReplacementServer server, Request request) {
        int menuId = Integer.parseInt(request.param("menuId"));
        String[] words = String.valueOf(request.param("query")).toLowerCase(Locale.ROOT).trim().split("\\s+");
        Predicate<Map<String, Object>> inMenu = a -> !"MENU".equals(request.param("searchScope")) || CafeRoutes.same(a.get("menuId"), menuId);
        List<Map<String, Object>> found = articles(server, request, inMenu.and(a -> hits(a, words) > 0
                && Arrays.stream(words).allMatch(w -> text(a).contains(w))));
        if ("1".equals(request.param("sortBy"))) {
            found.sort(Comparator.comparingLong((Map<String, Object> a) -> hits(a, words)).reversed());
        }
        int page = Integer.parseInt(request.param("page"));
        int count = Integer.parseInt(request.param("count"));
        List<Map<String, Object>> rows = found.stream().skip((long) (page - 1) * count).limit(count).collect(Collectors.toList());
        Map<String, Object> reply = page(server, rows, menu(server, request, menuId));
        CafeRoutes.map(reply.get("metadata")).put("isLastPage", (long) page * count >= found.size());
        return Response.json(200, reply);
    }

    private static long hits(Map<String, Object> article, String[] words) {
        long hits = 0;
        for (String word : words) {
            hits += 3 * occurrences(String.valueOf(article.get("subject")).toLowerCase(Locale.ROOT), word) + occurrences(body(article).toLowerCase(Locale.ROOT), word);
        }
        return hits;
    }

    private static long occurrences(String text, String word) {
        long n = 0;
        for (int i = text.indexOf(word); !word.isEmpty() && i >= 0; i = text.indexOf(word, i + word.length())) {
            n++;
        }
        return n;
    }

    private static Response read(ReplacementServer server, Request request, Map<String, Object> article) {
        article.put("readCount", num(article.get("readCount")) + 1);
        Map<String, Object> me = me(server, request);
        Map<String, Object> writer = writer(server, article);
        Map<String, Object> reply = row(server, article);
        reply.put("menuId", article.get("menuId"));
        reply.put("menuName", menu(server, request, (int) num(article.get("menuId"))).get("menuName"));
        reply.put("writerId", writer.get("memberId"));
        reply.put("writerProfileImageUrl", server.getBaseUrl() + "/images/" + writer.get("memberId") + ".png");
        reply.put("writerMemberLevel", Boolean.TRUE.equals(writer.get("manager")) ? 999 : 1);
        reply.put("writerMemberTypeName", Boolean.TRUE.equals(writer.get("manager")) ? "Manager" : "Member");
        reply.put("linkUrl", cafe(server, article).get("cafeUrl") + "/" + article.get("articleId"));
        reply.put("isWriter", me != null && CafeRoutes.same(me.get("memberId"), writer.get("memberId")));
        reply.put("isLikeable", me != null);
        reply.put("isCommentWritable", me != null);
        reply.put("likeAuthDesc", me == null ? "Join the cafe to like articles." : "");
        reply.put("commentAuthDesc", me == null ? "Join the cafe to write comments." : "");
        reply.put("cafeMemberLevel", me == null ? -1 : Boolean.TRUE.equals(me.get("manager")) ? 999 : 1);
        reply.put("contents", contents(server, article, null));
        return Response.json(200, reply);
    }

    private static Response delete(ReplacementServer server, Map<String, Object> me, Map<String, Object> article) {
        if (!CafeRoutes.same(me.get("memberId"), writer(server, article).get("memberId")) && !Boolean.TRUE.equals(me.get("manager"))) {
            return CafeRoutes.error(403, "Only the writer can delete this article.");
        }
        server.list("articles").remove(article);
        server.list("boardArticles").remove(article);
        server.list("deletedArticles").add(article);
        return Response.json(200, Map.of("success", true, "message", "Deleted."));
    }

    private static Response report(ReplacementServer server, Map<String, Object> me, Map<String, Object> article) {
        boolean again = server.list("articleReports").stream().map(CafeRoutes::map)
                .anyMatch(r -> CafeRoutes.same(r.get("articleId"), article.get("articleId")) && CafeRoutes.same(r.get("memberId"), me.get("memberId")));
        if (!again) {
            server.list("articleReports").add(new LinkedHashMap<>(Map.of("articleId", article.get("articleId"), "memberId", me.get("memberId"),
                    "time", System.currentTimeMillis())));
        }
        return Response.json(200, Map.of("success", !again, "message", again ? "Already reported." : "Reported."));
    }

    private static Response translateArticle(ReplacementServer server, Request request, Map<String, Object> article) {
        return Response.json(200, Map.of("subject", translate(String.valueOf(article.get("subject")), request),
                "contents", contents(server, article, request)));
    }

    /** The stand-in translation: the text tagged with the reader's language. */
    private static String translate(String text, Request request) {
        // The tag is the only change, so "hello" with langCode "ko" comes back as "(ko) hello" and
        // a null text as "", whereas a real translation service would return the text rendered in
        // that language.
        return text == null ? "" : "(" + request.param("langCode") + ") " + text;
    }

    /** The body blocks, image URLs made absolute; with a request, texts translated. */
    private static List<Map<String, Object>> contents(ReplacementServer server, Map<String, Object> article, Request translateFor) {
        List<Map<String, Object>> blocks = new ArrayList<>();
        for (Object entry : (List<?>) article.getOrDefault("contents", List.of())) {
            Map<String, Object> block = new LinkedHashMap<>(CafeRoutes.map(entry));
            for (String key : new String[] {"url", "logoImage"}) {
                if (block.get(key) instanceof String && ((String) block.get(key)).startsWith("/")) {
                    block.put(key, server.getBaseUrl() + block.get(key));
                }
            }
            if (translateFor != null && block.get("text") != null) {
                block.put("text", translate(String.valueOf(block.get("text")), translateFor));
            }
            blocks.add(block);
        }
        return blocks;
    }

    // ---- comments

    /** A page of root comments (newest first, after "current") or of one comment's replies (oldest first, by page). */
    private static Response comments(ReplacementServer server, Request request) {
        Map<String, Object> article = article(server, request.param("categoryId"));
        if (article == null) {
            return box(false, 404, "No article " + request.param("categoryId"), null);
        }
        Map<String, Object> me = me(server, request);
        int size = Integer.parseInt(request.param("pageSize"));
        Map<String, Object> result = new LinkedHashMap<>();
        String parentNo = request.param("parentCommentNo");
        List<Map<String, Object>> page;
        if (parentNo == null) {
            long current = request.param("current") == null ? Long.MAX_VALUE : request.longParam("current");
            page = roots(server, article).stream().sorted(Comparator.comparingLong((Map<String, Object> c) -> num(c.get("commentNo"))).reversed())
                    .filter(c -> num(c.get("commentNo")) < current).limit(size).collect(Collectors.toList());
            result.put("pageModel", Map.of("page", 1, "pageSize", size, "prevPage", 0));
        } else {
            List<Map<String, Object>> replies = comments(server, article, c -> CafeRoutes.same(c.get("parentCommentNo"), parentNo));
            int number = Math.max(1, request.param("page") == null ? 1 : Integer.parseInt(request.param("page")));
            page = replies.stream().skip((long) (number - 1) * size).limit(size).collect(Collectors.toList());
            result.put("pageModel", Map.of("page", number, "pageSize", size, "prevPage", number - 1));
            result.put("parent", view(server, comment(server, parentNo), me));
        }
        result.put("commentList", page.stream().map(c -> view(server, c, me)).collect(Collectors.toList()));
        result.put("count", count(server, article));
        return box(true, 0, "", result);
    }

    /** Create, update or delete through the comment box; the client sends all three as DELETE. */
    private static Response box(ReplacementServer server, Request request) throws Exception {
        if (token(request) == null) {
            return Response.json(401, Map.of("success", false, "code", 401, "message", "Please log in."));
        }
        Map<String, Object> me = me(server, request);
        Map<String, Object> article = article(server, request.param("categoryId"));
        if (me == null || article == null) {
            return box(false, 403, me == null ? "Join the cafe to write comments." : "No article " + request.param("categoryId"), null);
        }
        String action = request.pathArgs.get(0);
        Map<String, Object> comment = "create".equals(action) ? null : comment(server, request.param("commentNo"));
        if (!"create".equals(action) && (comment == null || !mine(comment, me) && !("delete".equals(action) && Boolean.TRUE.equals(me.get("manager"))))) {
            return box(false, 403, "Only the writer can change this comment.", null);
        }
        if ("delete".equals(action)) {
            comment.put("deleted", true);
        } else {
            Map<String, String> mentions = new LinkedHashMap<>();
            request.params.forEach((k, v) -> {
                Matcher m = Pattern.compile("mentions\\[(.+)]").matcher(k);
                if (m.matches()) {
                    mentions.put(m.group(1), v);
                }
            });
            String error = "create".equals(action)
                    ? save(server, article, me, null, request.param("parentCommentNo"), request.param("contents"), mentions)
                    : save(server, article, me, comment, null, request.param("contents"), mentions);
            if (error != null) {
                return box(false, 400, error, null);
            }
            comment = last(server, me, comment);
        }
        return box(true, 0, "", detail(server, article, comment, me));
    }

    /** A comment written (no) or edited through the CAFE route; a target member is mentioned. */
    private static Response cafeComment(ReplacementServer server, Request request, Map<String, Object> me, String no) {
        Map<String, Object> article = article(server, request.pathArgs.get(0));
        Map<String, Object> comment = no == null ? null : comment(server, no);
        if (article == null || no != null && (comment == null || !mine(comment, me))) {
            return CafeRoutes.error(article == null ? 404 : 403, article == null ? "No article." : "Only the writer can edit this comment.");
        }
        Map<String, String> mentions = new LinkedHashMap<>();
        String target = request.param("targetMemberId");
        Map<String, Object> member = target == null ? null : member(server, target);
        if (member != null) {
            mentions.put(target, String.valueOf(member.get("nickname")));
        }
        String text = request.param("content");
        String error = save(server, article, me, comment, request.param("refCommentId"), member == null || text == null ? text : "@" + target + " " + text, mentions);
        return error != null ? CafeRoutes.error(400, error) : Response.json(200, Map.of("success", true, "commentNo", last(server, me, comment).get("commentNo")));
    }

    /** Stores a new comment (comment null) or the new text of one; null when done, else the error. */
    private static String save(ReplacementServer server, Map<String, Object> article, Map<String, Object> me, Map<String, Object> comment,
            String parentNo, String text, Map<String, String> mentions) {
        if (text == null || text.trim().isEmpty()) {
            return "Enter a comment.";
        }
        if (comment == null) {
            Map<String, Object> parent = parentNo == null ? null : comment(server, parentNo);
            if (parent != null && num(parent.get("parentCommentNo")) != 0) {
                parent = comment(server, String.valueOf(parent.get("parentCommentNo")));
            }
            comment = new LinkedHashMap<>();
            synchronized (server.list("cafeComments")) {
                comment.put("commentNo", server.list("cafeComments").stream().mapToLong(c -> num(CafeRoutes.map(c).get("commentNo"))).max().orElse(0) + 1);
                comment.put("articleId", article.get("articleId"));
                comment.put("parentCommentNo", parent == null ? 0 : parent.get("commentNo"));
                comment.put("memberId", me.get("memberId"));
                comment.put("regTime", System.currentTimeMillis());
                server.list("cafeComments").add(comment);
            }
        }
        comment.put("contents", text);
        comment.put("mentions", mentions);
        return null;
    }

    /** The comment just saved: the edited one, else the member's newest. */
    private static Map<String, Object> last(ReplacementServer server, Map<String, Object> me, Map<String, Object> edited) {
        return edited != null ? edited : comments(server, null, c -> mine(c, me)).stream()
                .max(Comparator.comparingLong(c -> num(c.get("commentNo")))).orElse(null);
    }

    private static Map<String, Object> detail(ReplacementServer server, Map<String, Object> article, Map<String, Object> comment, Map<String, Object> me) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("comment", view(server, comment, me));
        if (num(comment.get("parentCommentNo")) != 0) {
            detail.put("parent", view(server, comment(server, String.valueOf(comment.get("parentCommentNo"))), me));
        }
        detail.put("count", count(server, article));
        return detail;
    }

    private static Map<String, Object> view(ReplacementServer server, Map<String, Object> comment, Map<String, Object> me) {
        Map<String, Object> writer = member(server, String.valueOf(comment.get("memberId")));
        boolean deleted = Boolean.TRUE.equals(comment.get("deleted"));
        boolean reply = num(comment.get("parentCommentNo")) != 0;
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("commentNo", comment.get("commentNo"));
        view.put("parentCommentNo", reply ? comment.get("parentCommentNo") : comment.get("commentNo"));
        view.put("replyLevel", reply ? 2 : 1);
        view.put("replyCount", reply ? 0 : comments(server, null, c -> CafeRoutes.same(c.get("parentCommentNo"), comment.get("commentNo"))).size());
        view.put("userIdNo", comment.get("memberId"));
        view.put("userName", writer == null ? comment.get("memberId") : writer.get("nickname"));
        view.put("userProfileImage", server.getBaseUrl() + "/images/" + comment.get("memberId") + ".png");
        view.put("regTimeGmt", String.valueOf(comment.get("regTime")));
        view.put("deleted", deleted);
        view.put("manager", writer != null && Boolean.TRUE.equals(writer.get("manager")));
        view.put("visible", !deleted);
        view.put("mine", me != null && mine(comment, me));
        view.put("open", true);
        view.put("mentions", comment.getOrDefault("mentions", Map.of()));
        view.put("contents", deleted ? "" : comment.get("contents"));
        if (!reply) {
            view.put("replyList", comments(server, null, c -> CafeRoutes.same(c.get("parentCommentNo"), comment.get("commentNo"))).stream()
                    .limit(3).map(c -> view(server, c, me)).collect(Collectors.toList()));
        }
        return view;
    }

    /** Root comments shown: the kept ones and the deleted ones that still hold replies. */
    private static List<Map<String, Object>> roots(ReplacementServer server, Map<String, Object> article) {
        List<Map<String, Object>> all = comments(server, article, c -> true);
        List<Map<String, Object>> roots = all.stream().filter(c -> num(c.get("parentCommentNo")) == 0).collect(Collectors.toList());
        synchronized (server.list("cafeComments")) {
            server.list("cafeComments").stream().map(CafeRoutes::map).filter(c -> Boolean.TRUE.equals(c.get("deleted"))
                    && num(c.get("parentCommentNo")) == 0 && all.stream().anyMatch(r -> CafeRoutes.same(r.get("parentCommentNo"), c.get("commentNo"))))
                    .forEach(roots::add);
        }
        return roots;
    }

    private static Map<String, Object> count(ReplacementServer server, Map<String, Object> article) {
        long replies = comments(server, article, c -> num(c.get("parentCommentNo")) != 0).size();
        long kept = comments(server, article, c -> num(c.get("parentCommentNo")) == 0).size();
        return Map.of("total", kept + replies, "exposeCount", roots(server, article).size(), "comment", kept, "reply", replies);
    }

    /** The article's (or, with article null, all) comments not deleted that pass the test, oldest first. */
    private static List<Map<String, Object>> comments(ReplacementServer server, Map<String, Object> article, Predicate<Map<String, Object>> test) {
        synchronized (server.list("cafeComments")) {
            return server.list("cafeComments").stream().map(CafeRoutes::map)
                    .filter(c -> !Boolean.TRUE.equals(c.get("deleted")) && (article == null || CafeRoutes.same(c.get("articleId"), article.get("articleId"))))
                    .filter(test).sorted(Comparator.comparingLong(c -> num(c.get("commentNo")))).collect(Collectors.toList());
        }
    }

    private static Map<String, Object> comment(ReplacementServer server, String no) {
        synchronized (server.list("cafeComments")) {
            return server.list("cafeComments").stream().map(CafeRoutes::map).filter(c -> CafeRoutes.same(c.get("commentNo"), no)).findFirst().orElse(null);
        }
    }

    private static boolean mine(Map<String, Object> comment, Map<String, Object> me) {
        return CafeRoutes.same(comment.get("memberId"), me.get("memberId"));
    }

    private static Response box(boolean success, int code, String message, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("code", code);
        reply.put("message", message);
        reply.put("result", result);
        return Response.json(200, reply);
    }

    // ---- likes

    /** The status, or with _method POST or DELETE a like or unlike by the reader. */
    private static Response like(ReplacementServer server, Request request) {
        Map<String, Object> article = article(server, request.pathArgs.get(2));
        if (article == null) {
            return CafeRoutes.error(404, "No article " + request.pathArgs.get(2));
        }
        Map<String, Object> me = me(server, request);
        String method = request.param("_method");
        if (method != null && me == null) {
            return CafeRoutes.error(403, "Join the cafe to like articles.");
        }
        Predicate<Map<String, Object>> mineTest = l -> me != null && CafeRoutes.same(l.get("memberId"), me.get("memberId"));
        synchronized (server.list("articleLikes")) {
            if ("DELETE".equals(method)) {
                server.list("articleLikes").removeIf(l -> CafeRoutes.same(CafeRoutes.map(l).get("articleId"), article.get("articleId")) && mineTest.test(CafeRoutes.map(l)));
            } else if ("POST".equals(method) && likes(server, article).stream().noneMatch(mineTest)) {
                server.list("articleLikes").add(new LinkedHashMap<>(Map.of("articleId", article.get("articleId"), "memberId", me.get("memberId"))));
            }
        }
        String contentsId = request.pathArgs.get(0) + "_" + request.pathArgs.get(1) + "_" + request.pathArgs.get(2);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("contentsId", contentsId);
        reply.put("count", likes(server, article).size());
        reply.put("isReacted", likes(server, article).stream().anyMatch(mineTest));
        reply.put("guestToken", "guest-" + Integer.toHexString(contentsId.hashCode()));
        reply.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return Response.json(200, reply);
    }

    private static List<Map<String, Object>> likes(ReplacementServer server, Map<String, Object> article) {
        synchronized (server.list("articleLikes")) {
            return server.list("articleLikes").stream().map(CafeRoutes::map)
                    .filter(l -> CafeRoutes.same(l.get("articleId"), article.get("articleId"))).collect(Collectors.toList());
        }
    }

    // ---- shared

    /** The access token: the PLUG header, the bearer token of the other routes, or the like's parameter. */
    private static String token(Request request) {
        String token = request.headers.get("X-NEOID-access-token");
        String bearer = request.headers.get("Authorization");
        if ((token == null || token.isEmpty()) && bearer != null && bearer.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            token = bearer.substring(7);
        }
        token = token == null || token.isEmpty() ? request.param("token") : token;
        return token == null || token.isEmpty() ? null : token;
    }

    /** The reader's member: the one of "members" that holds the request's access token. */
    private static Map<String, Object> me(ReplacementServer server, Request request) {
        String token = token(request);
        synchronized (server.list("members")) {
            return token == null ? null : server.list("members").stream().map(CafeRoutes::map)
                    .filter(m -> token.equals(m.get("token"))).findFirst().orElse(null);
        }
    }

    private static Response withMe(ReplacementServer server, Request request, Answer answer) throws Exception {
        if (token(request) == null) {
            return Response.json(401, Map.of("error", Map.of("errorCode", NEED_LOGIN, "errorMessage", "Please log in.")));
        }
        Map<String, Object> me = me(server, request);
        return me == null ? Response.json(403, Map.of("error", Map.of("errorCode", NEED_JOIN, "errorMessage", "Join the cafe first."))) : answer.answer(me);
    }

    private static Response withArticle(ReplacementServer server, Request request, Answer answer) throws Exception {
        return withArticle(server, request.pathArgs.get(0), answer);
    }

    private static Response withArticle(ReplacementServer server, String articleId, Answer answer) throws Exception {
        Map<String, Object> article = article(server, articleId);
        return article == null ? CafeRoutes.error(404, "The article " + articleId + " does not exist.") : answer.answer(article);
    }

    private static Map<String, Object> member(ReplacementServer server, String memberId) {
        synchronized (server.list("members")) {
            return server.list("members").stream().map(CafeRoutes::map).filter(m -> CafeRoutes.same(m.get("memberId"), memberId)).findFirst().orElse(null);
        }
    }

    /** The writer: by writerId, else by the nickname of seeded articles. */
    private static Map<String, Object> writer(ReplacementServer server, Map<String, Object> article) {
        synchronized (server.list("members")) {
            return server.list("members").stream().map(CafeRoutes::map).filter(m -> article.containsKey("writerId")
                    ? CafeRoutes.same(m.get("memberId"), article.get("writerId")) : CafeRoutes.same(m.get("nickname"), article.get("writerNickname")))
                    .findFirst().orElse(Map.of("memberId", "", "nickname", String.valueOf(article.get("writerNickname"))));
        }
    }

    /** All articles of both lists, newest first (by write time, then id). */
    private static List<Map<String, Object>> all(ReplacementServer server) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (String name : new String[] {"articles", "boardArticles"}) {
            synchronized (server.list(name)) {
                server.list(name).stream().map(CafeRoutes::map).forEach(all::add);
            }
        }
        all.sort(Comparator.comparingLong((Map<String, Object> a) -> num(a.get("writeDateTime"))).thenComparingLong(a -> num(a.get("articleId"))).reversed());
        return all;
    }

    private static Map<String, Object> article(ReplacementServer server, String articleId) {
        return all(server).stream().filter(a -> CafeRoutes.same(a.get("articleId"), articleId)).findFirst().orElse(null);
    }

    /** The articles of the request's cafe (and channel, when given) that pass the test, newest first. */
    private static List<Map<String, Object>> articles(ReplacementServer server, Request request, Predicate<Map<String, Object>> test) {
        return all(server).stream().filter(a -> CafeRoutes.same(a.get("cafeId"), request.param("cafeId"))
                && (request.param("channelId") == null || CafeRoutes.same(a.get("channelId"), request.param("channelId"))))
                .filter(test).collect(Collectors.toList());
    }

    /** An article list's reply: menu, rows and the cursor of the last row. */
    private static Map<String, Object> page(ReplacementServer server, List<Map<String, Object>> articles, Map<String, Object> menu) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("lastArticleId", articles.isEmpty() ? -1 : articles.get(articles.size() - 1).get("articleId"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("menu", menu);
        reply.put("articles", articles.stream().map(a -> row(server, a)).collect(Collectors.toList()));
        reply.put("metadata", metadata);
        return reply;
    }

    /** One row of a list (model Article). */
    private static Map<String, Object> row(ReplacementServer server, Map<String, Object> article) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[] {"articleId", "subject", "writerNickname", "writeDateTime", "movie", "gif"}) {
            row.put(key, article.get(key));
        }
        Object image = article.get("thumbnailImage");
        row.put("thumbnailImage", image instanceof String && ((String) image).startsWith("/") ? server.getBaseUrl() + image : image);
        row.put("readCount", num(article.get("readCount")));
        row.put("commentCount", comments(server, article, c -> true).size());
        return row;
    }

    private static Map<String, Object> cafe(ReplacementServer server, Map<String, Object> article) {
        synchronized (server.list("cafes")) {
            return server.list("cafes").stream().map(CafeRoutes::map).filter(c -> CafeRoutes.same(c.get("cafeId"), article.get("cafeId"))
                    && CafeRoutes.same(c.get("channelId"), article.get("channelId"))).findFirst().orElse(Map.of());
        }
    }

    private static List<Map<String, Object>> menus(ReplacementServer server, Request request) {
        synchronized (server.list("cafes")) {
            return server.list("cafes").stream().map(CafeRoutes::map).filter(c -> CafeRoutes.same(c.get("cafeId"), request.param("cafeId")))
                    .flatMap(c -> ((List<?>) c.getOrDefault("menus", List.of())).stream()).map(CafeRoutes::map).collect(Collectors.toList());
        }
    }

    /** menuId and menuName; 0 is the cafe's "all posts". */
    private static Map<String, Object> menu(ReplacementServer server, Request request, int menuId) {
        Object name = menus(server, request).stream().filter(m -> CafeRoutes.same(m.get("menuId"), menuId)).map(m -> m.get("menuName")).findFirst()
                .orElseGet(() -> server.list("cafes").stream().map(CafeRoutes::map).filter(c -> CafeRoutes.same(c.get("cafeId"), request.param("cafeId")))
                        .map(c -> CafeRoutes.map(c.get("allMenuNames")).get("allPosts")).findFirst().orElse("All posts"));
        return Map.of("menuId", menuId, "menuName", name);
    }

    private static Object menuIdOf(ReplacementServer server, Request request, String role) {
        return menus(server, request).stream().filter(m -> role.equals(m.get("role"))).map(m -> m.get("menuId")).findFirst().orElse(-1);
    }

    private static String body(Map<String, Object> article) {
        return ((List<?>) article.getOrDefault("contents", List.of())).stream().map(CafeRoutes::map)
                .map(b -> String.valueOf(b.getOrDefault("text", ""))).collect(Collectors.joining("\n"));
    }

    private static String text(Map<String, Object> article) {
        return (article.get("subject") + "\n" + body(article)).toLowerCase(Locale.ROOT);
    }

    private static long num(Object value) {
        return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }
}
