/*
 * Replacement server routes (stand-in, not the real service) of the lounge API on the moot host,
 * at the paths MootApi calls: posts of a lounge or board (30 a page, cursor "postNo"), search (in
 * all boards or one, newest first or by accuracy, cursor "offset"), one post with
 * its read count, likes, polls, reports, create / edit / delete; comments and replies (latest page
 * first, older pages through the cursor "commentNo"); a member's profile and lists; the lounge;
 * its boards and board permissions; photos and videos of the posts (cursor "mediaNo"); upload key
 * and token, the photo server's simple upload (XML reply), video play key and play info; logout. Replies are wrapped in "data" with "paging"
 * {"next", "previous"} where lists page. The signed-in member is read from the Authorization
 * header, Base64 of "userNo#time#token" (member 0 is refused, but GET /users/0/lounges/{L} gives
 * the member holding the token, its "sessionToken"; a token seen for the first time joins a new
 * member, as after a sign-in); members are kept in the list "loungeUsers", posts in
 * "posts" (contents as the client sends them), comments in "comments". Translation is a stand-in
 * that tags the text with the request's language.
 */
package replacement.server;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class LoungeRoutes {

    private static final int PAGE_SIZE = 20;
    /** Posts come 30 a page: the client asks for the next page only once 30 rows are loaded. */
    private static final int POST_PAGE_SIZE = 30;
    private static final String POST = "/lounges/(\\d+)/boards/(\\d+)/posts/(\\d+)";
    private static final String COMMENT = POST + "/comments/(\\d+)";
    private static final AtomicLong NUMBERS = new AtomicLong(1000);

    private LoungeRoutes() {
    }

    public static void register(ReplacementServer server) {
        // posts
        server.route("GET", "/lounges/(\\d+)/posts", r -> postPage(server, r, p -> same(p.get("loungeNo"), r.pathArgs.get(0))));
        server.route("GET", "/lounges/(\\d+)/boards/(\\d+)/posts", r -> postPage(server, r,
                p -> same(p.get("loungeNo"), r.pathArgs.get(0)) && same(p.get("boardNo"), r.pathArgs.get(1))));
        server.route("GET", "/lounges/(\\d+)/searchByKeywords", r -> search(server, r));
        server.route("GET", "/posts/(\\d+)", r -> withPost(server, r.pathArgs.get(0), p -> data(postView(server, r, p, false))));
        server.route("GET", POST, r -> withPost(server, r.pathArgs.get(2), p -> data(postView(server, r, p, false))));
        server.route("POST", POST + "/read", r -> withPost(server, r.pathArgs.get(2), p -> {
            p.put("readCount", number(p.get("readCount")) + 1);
            return data(null);
        }));
        server.route("POST", "/lounges/(\\d+)/boards/(\\d+)/posts", r -> savePost(server, r, null));
        server.route("PUT", POST, r -> savePost(server, r, r.pathArgs.get(2)));
        server.route("DELETE", POST, r -> withMember(server, r, user -> withPost(server, r.pathArgs.get(2), p -> {
            server.list("posts").remove(p);
            return data(null);
        })));
        server.route("POST", POST + "/emotions", r -> like(server, r, true));
        server.route("DELETE", POST + "/emotions", r -> like(server, r, false));
        server.route("POST", POST + "/report", r -> withMember(server, r, user -> report(server, "post", r.pathArgs.get(2), user)));
        server.route("POST", POST + "/polls/(\\d+)/subjects/(\\d+)/vote", r -> vote(server, r, true));
        server.route("DELETE", POST + "/polls/(\\d+)/subjects/(\\d+)/vote", r -> vote(server, r, false));
        server.route("GET", "/posts/(\\d+)/translation", r -> withPost(server, r.pathArgs.get(0), p -> data(postView(server, r, p, true))));
        server.route("POST", "/translation", r -> data(translate(r, r.param("text"))));

        // comments
        server.route("GET", POST + "/comments", r -> comments(server, r));
        server.route("GET", COMMENT + "/replies", r -> replies(server, r));
        server.route("POST", POST + "/comments", r -> withMember(server, r, user -> createComment(server, r, user)));
        server.route("PUT", COMMENT, r -> withMember(server, r, user -> withComment(server, r, c -> {
            c.put("text", r.param("text"));
            return data(commentView(server, c));
        })));
        server.route("DELETE", COMMENT, r -> withMember(server, r, user -> withComment(server, r, c -> {
            c.put("userDeletion", true);
            return data(null);
        })));
        server.route("POST", COMMENT + "/report", r -> withMember(server, r, user -> report(server, "comment", r.pathArgs.get(3), user)));

        // members, lounge, boards, media
        server.route("GET", "/users/(\\d+)/lounges/(\\d+)", r -> {
            String userNo = "0".equals(r.pathArgs.get(0)) ? tokenHolder(server, r) : r.pathArgs.get(0);
            return userNo == null ? CafeRoutes.error(401, "Please log in.") : data(memberView(server, userNo, r.pathArgs.get(1)));
        });
        server.route("GET", "/users/(\\d+)/lounges/(\\d+)/posts", r -> postPage(server, r,
                p -> same(p.get("loungeNo"), r.pathArgs.get(1)) && same(p.get("authorNo"), r.pathArgs.get(0))));
        server.route("GET", "/users/(\\d+)/lounges/(\\d+)/emotionPosts", r -> postPage(server, r,
                p -> same(p.get("loungeNo"), r.pathArgs.get(1)) && liked(p, r.pathArgs.get(0))));
        server.route("GET", "/users/(\\d+)/lounges/(\\d+)/commentPosts", r -> postPage(server, r,
                p -> same(p.get("loungeNo"), r.pathArgs.get(1)) && commented(server, p, r.pathArgs.get(0))));
        server.route("GET", "/lounges/(\\d+)", r -> lounge(server, r));
        server.route("GET", "/lounges/(\\d+)/boards", r -> data(boards(server, r.pathArgs.get(0))));
        server.route("GET", "/lounges/(\\d+)/boards/(\\d+)/permissions", r -> data(Map.of("permissions",
                member(server, r) == null ? List.of() : List.of("COMMENT_WRITE", "POST_WRITE"))));
        server.route("GET", "/lounges/(\\d+)/(photos|videos)", r -> media(server, r));

        // uploads, video play, session
        server.route("GET", "/photos/uploadKey", r -> Response.json(200, Map.of("key", "photo-" + NUMBERS.incrementAndGet(), "index", 0)));
        server.route("POST", "/([\\w-]+)/simpleUpload/(\\d+)", r -> photoUpload(server, r));
        server.route("GET", "/photo/([\\w-]+)/(\\d+)\\.(?:jpg|png|gif)", r -> photoFile(server, r));
        server.route("GET", "/videos/uploadToken", r -> data(Map.of("version", "video-" + NUMBERS.incrementAndGet(),
                "token", "token-" + NUMBERS.incrementAndGet())));
        server.route("GET", "/videos/([\\w-]+)/playKey", r -> data(Map.of("key", "key-" + r.pathArgs.get(0))));
        server.route("GET", "/vod/play/v2\\.0/([\\w-]+)", r -> playInfo(server, r));
        server.route("GET", "/video/file/([\\w-]+)\\.mp4", r -> videoFile(server, r.pathArgs.get(0)));
        server.route("POST", "/logout", r -> data(null));
        server.route("POST", "/glinkUsers/([^/]+)", r -> data(null));
    }

    // ---- replies

    private static Response data(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        return Response.json(200, body);
    }

    private static Response page(List<?> items, Map<String, String> next, Map<String, String> previous) {
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("next", next);
        paging.put("previous", previous);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", items);
        body.put("paging", paging);
        return Response.json(200, body);
    }

    private interface Answer {
        Response answer(Map<String, Object> value) throws Exception;
    }

    // ---- members

    /** The signed-in member of the request, null without a valid Authorization header. */
    private static Map<String, Object> member(ReplacementServer server, Request request) {
        String[] parts = authorization(request);
        return parts != null && Long.parseLong(parts[0]) > 0 ? user(server, parts[0]) : null;
    }

    /** The Authorization header's userNo, time and session token; null without a valid header. */
    private static String[] authorization(Request request) {
        String authorization = request.headers.get("Authorization");
        if (authorization == null) {
            return null;
        }
        try {
            String[] parts = new String(Base64.getMimeDecoder().decode(authorization.trim()), StandardCharsets.UTF_8).split("#");
            return parts.length == 3 && !parts[2].isEmpty() && Long.parseLong(parts[0]) >= 0 ? parts : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The number of the member holding the request's session token (a new token joins a new
     * member); null without a token.
     */
    private static String tokenHolder(ReplacementServer server, Request request) {
        String[] parts = authorization(request);
        if (parts == null) {
            return null;
        }
        synchronized (server.list("loungeUsers")) {
            for (Object entry : server.list("loungeUsers")) {
                if (parts[2].equals(CafeRoutes.map(entry).get("sessionToken"))) {
                    return String.valueOf(CafeRoutes.map(entry).get("userNo"));
                }
            }
            // Any token not yet seen is accepted and given a new member here. The real lounge
            // service checks a session token against its sign-ins and refuses one it did not
            // issue.
            Map<String, Object> user = user(server, NUMBERS.incrementAndGet());
            user.put("sessionToken", parts[2]);
            return String.valueOf(user.get("userNo"));
        }
    }

    private static Response withMember(ReplacementServer server, Request request, Answer answer) throws Exception {
        Map<String, Object> member = member(server, request);
        return member == null ? CafeRoutes.error(401, "Please log in.") : answer.answer(member);
    }

    /** The member of that number; one seen for the first time joins as a level 1 member. */
    private static Map<String, Object> user(ReplacementServer server, Object userNo) {
        synchronized (server.list("loungeUsers")) {
            for (Object entry : server.list("loungeUsers")) {
                if (same(CafeRoutes.map(entry).get("userNo"), userNo)) {
                    return CafeRoutes.map(entry);
                }
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userNo", Long.parseLong(String.valueOf(userNo)));
            user.put("userName", "User" + userNo);
            user.put("userTitle", "Member");
            user.put("level", 1L);
            user.put("displayLevel", true);
            server.list("loungeUsers").add(user);
            return user;
        }
    }

    private static Map<String, Object> profile(ReplacementServer server, Object userNo) {
        Map<String, Object> user = user(server, userNo);
        Map<String, Object> profile = new LinkedHashMap<>();
        for (String field : new String[]{"userNo", "userName", "userTitle", "level", "displayLevel", "profileImageUrl"}) {
            profile.put(field, user.get(field));
        }
        return profile;
    }

    private static Map<String, Object> memberView(ReplacementServer server, String userNo, String loungeNo) {
        Map<String, Object> user = user(server, userNo);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("userNo", user.get("userNo"));
        view.put("currentUserName", user.get("userName"));
        view.put("displayLevel", user.get("displayLevel"));
        view.put("level", user.get("level"));
        view.put("userTitle", user.get("userTitle"));
        view.put("currentImageUrl", user.get("profileImageUrl"));
        List<Map<String, Object>> posts = posts(server, p -> same(p.get("loungeNo"), loungeNo));
        view.put("postCount", posts.stream().filter(p -> same(p.get("authorNo"), userNo)).count());
        view.put("commentPostCount", posts.stream().filter(p -> commented(server, p, userNo)).count());
        view.put("likePostCount", posts.stream().filter(p -> liked(p, userNo)).count());
        return view;
    }

    // ---- posts

    /** The stored posts that pass the filter, newest first. */
    private static List<Map<String, Object>> posts(ReplacementServer server, Predicate<Map<String, Object>> filter) {
        synchronized (server.list("posts")) {
            return server.list("posts").stream().map(CafeRoutes::map).filter(p -> p.get("postNo") != null).filter(filter)
                    .sorted(Comparator.comparingLong((Map<String, Object> p) -> number(p.get("postNo"))).reversed())
                    .collect(Collectors.toList());
        }
    }

    private static Response withPost(ReplacementServer server, String postNo, Answer answer) throws Exception {
        List<Map<String, Object>> found = posts(server, p -> same(p.get("postNo"), postNo));
        return found.isEmpty() ? CafeRoutes.error(404, "No post " + postNo) : answer.answer(found.get(0));
    }

    /** One page of posts older than the cursor postNo (the newest page without one). */
    private static Response postPage(ReplacementServer server, Request request, Predicate<Map<String, Object>> filter) {
        String cursor = request.param("postNo");
        List<Map<String, Object>> all = posts(server, filter.and(p -> cursor == null || number(p.get("postNo")) < Long.parseLong(cursor)));
        List<Map<String, Object>> shown = all.subList(0, Math.min(POST_PAGE_SIZE, all.size()));
        List<Object> views = new ArrayList<>();
        for (Map<String, Object> post : shown) {
            views.add(postView(server, request, post, false));
        }
        Map<String, String> next = all.size() > shown.size()
                ? Map.of("postNo", String.valueOf(shown.get(shown.size() - 1).get("postNo"))) : null;
        return page(views, next, null);
    }

    /**
     * Posts whose title or text holds the keyword, in the board of "boardNo" when given, newest
     * first or, with sort=ACCURACY, whole-word matches before partial ones; pages by "offset".
     * Matches in the title are marked with <b>.
     */
    private static Response search(ReplacementServer server, Request request) {
        String keyword = request.param("keyword") == null ? "" : request.param("keyword").trim().toLowerCase(Locale.ROOT);
        String boardNo = request.param("boardNo");
        List<Map<String, Object>> found = posts(server, p -> same(p.get("loungeNo"), request.pathArgs.get(0))
                && (boardNo == null || same(p.get("boardNo"), boardNo))
                && !keyword.isEmpty() && text(p).toLowerCase(Locale.ROOT).contains(keyword));
        if ("ACCURACY".equals(request.param("sort"))) {
            found.sort(Comparator.comparingInt((Map<String, Object> p) -> -score(text(p), keyword)));
        }
        int offset = request.param("offset") == null ? 0 : Integer.parseInt(request.param("offset"));
        List<Object> views = new ArrayList<>();
        for (Map<String, Object> post : found.subList(Math.min(offset, found.size()), Math.min(offset + POST_PAGE_SIZE, found.size()))) {
            Map<String, Object> view = postView(server, request, post, false);
            view.put("title", String.valueOf(view.get("title")).replaceAll("(?i)(" + java.util.regex.Pattern.quote(keyword) + ")", "<b>$1</b>"));
            views.add(view);
        }
        return page(views, offset + POST_PAGE_SIZE < found.size() ? Map.of("offset", String.valueOf(offset + POST_PAGE_SIZE)) : null, null);
    }

    /** Two points for each whole-word match of the keyword, one for each match inside a word. */
    private static int score(String text, String keyword) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(keyword), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text);
        int score = 0;
        while (m.find()) {
            boolean whole = (m.start() == 0 || !Character.isLetterOrDigit(text.charAt(m.start() - 1)))
                    && (m.end() == text.length() || !Character.isLetterOrDigit(text.charAt(m.end())));
            score += whole ? 2 : 1;
        }
        return score;
    }

    private static String text(Map<String, Object> post) {
        StringBuilder text = new StringBuilder(String.valueOf(post.get("title")));
        for (Object entry : contents(post)) {
            Map<String, Object> content = CafeRoutes.map(entry);
            if ("TEXT".equals(content.get("contentType")) && content.get("content") != null) {
                text.append(' ').append(CafeRoutes.map(content.get("content")).get("text"));
            }
        }
        return text.toString();
    }

    private static List<?> contents(Map<String, Object> post) {
        Object contents = post.get("contents");
        return contents instanceof List ? (List<?>) contents : List.of();
    }

    /** A post as the client reads it: author, counts, contents (polls with counts) and the reader's like. */
    private static Map<String, Object> postView(ReplacementServer server, Request request, Map<String, Object> post, boolean translated) {
        Map<String, Object> reader = member(server, request);
        Map<String, Object> view = new LinkedHashMap<>();
        for (String field : new String[]{"postNo", "loungeNo", "boardNo", "boardName", "title", "createdAt", "readCount"}) {
            view.put(field, post.get(field));
        }
        if (translated) {
            view.put("title", translate(request, String.valueOf(post.get("title"))));
        }
        view.put("author", profile(server, post.get("authorNo")));
        view.put("commentCount", comments(server, c -> same(c.get("postNo"), post.get("postNo")) && !deleted(c)).size());
        view.put("likeCount", likes(post).size());
        view.put("shareUrl", server.getBaseUrl() + "/web/lounges/" + post.get("loungeNo") + "/posts/" + post.get("postNo"));
        List<Object> contents = new ArrayList<>();
        for (Object entry : contents(post)) {
            Map<String, Object> content = new LinkedHashMap<>(CafeRoutes.map(entry));
            if (content.get("content") != null) {
                Map<String, Object> payload = new LinkedHashMap<>(CafeRoutes.map(content.get("content")));
                if ("POLL".equals(content.get("contentType"))) {
                    payload = pollView(payload, reader);
                } else if (translated && "TEXT".equals(content.get("contentType"))) {
                    payload.put("text", translate(request, String.valueOf(payload.get("text"))));
                }
                content.put("content", payload);
            }
            contents.add(content);
        }
        view.put("contents", contents);
        if (reader != null && liked(post, reader.get("userNo"))) {
            view.put("viewer", Map.of("emotion", "LIKE"));
        }
        return view;
    }

    private static Map<String, Object> pollView(Map<String, Object> poll, Map<String, Object> reader) {
        List<Object> subjects = new ArrayList<>();
        List<Object> myVotes = new ArrayList<>();
        Object subjectList = poll.get("subjects");
        for (Object entry : subjectList instanceof List ? (List<?>) subjectList : List.of()) {
            Map<String, Object> subject = new LinkedHashMap<>(CafeRoutes.map(entry));
            List<?> voters = (List<?>) subject.remove("voters");
            subject.put("voteCount", voters == null ? 0 : voters.size());
            if (reader != null && voters != null && voters.stream().anyMatch(v -> same(v, reader.get("userNo")))) {
                myVotes.add(subject.get("subjectNo"));
            }
            subjects.add(subject);
        }
        poll.put("subjects", subjects);
        poll.put("myVotes", myVotes);
        return poll;
    }

    /** Creates (postNo null) or edits a post from the JSON of the "post" parameter. */
    @SuppressWarnings("unchecked")
    private static Response savePost(ReplacementServer server, Request request, String postNo) throws Exception {
        return withMember(server, request, user -> {
            Map<String, Object> sent = CafeRoutes.map(ReplacementServer.GSON.fromJson(request.param("post"), Map.class));
            Map<String, Object> post;
            if (postNo == null) {
                post = new LinkedHashMap<>();
                post.put("postNo", NUMBERS.incrementAndGet());
                post.put("loungeNo", Long.parseLong(request.pathArgs.get(0)));
                post.put("boardNo", Long.parseLong(request.pathArgs.get(1)));
                post.put("boardName", boardName(server, request.pathArgs.get(0), request.pathArgs.get(1)));
                post.put("authorNo", user.get("userNo"));
                post.put("createdAt", System.currentTimeMillis());
                post.put("readCount", 0L);
                post.put("likes", new ArrayList<>());
            } else {
                List<Map<String, Object>> found = posts(server, p -> same(p.get("postNo"), postNo));
                if (found.isEmpty()) {
                    return CafeRoutes.error(404, "No post " + postNo);
                }
                post = found.get(0);
            }
            post.put("title", sent.get("title"));
            List<Object> contents = new ArrayList<>();
            long contentNo = 0;
            for (Object entry : sent.get("contents") instanceof List ? (List<Object>) sent.get("contents") : List.of()) {
                Map<String, Object> content = new LinkedHashMap<>(CafeRoutes.map(entry));
                contentNo = Math.max(contentNo + 1, number(content.get("contentNo")));
                content.put("contentNo", contentNo);
                contents.add(content);
            }
            post.put("contents", contents);
            if (postNo == null) {
                server.list("posts").add(post);
            }
            return data(Map.of("postKey", Map.of("loungeNo", post.get("loungeNo"), "boardNo", post.get("boardNo"),
                    "postNo", post.get("postNo"))));
        });
    }

    @SuppressWarnings("unchecked")
    private static List<Object> likes(Map<String, Object> post) {
        return (List<Object>) post.computeIfAbsent("likes", k -> new ArrayList<>());
    }

    private static boolean liked(Map<String, Object> post, Object userNo) {
        return likes(post).stream().anyMatch(u -> same(u, userNo));
    }

    private static Response like(ReplacementServer server, Request request, boolean like) throws Exception {
        return withMember(server, request, user -> withPost(server, request.pathArgs.get(2), post -> {
            synchronized (post) {
                likes(post).removeIf(u -> same(u, user.get("userNo")));
                if (like) {
                    likes(post).add(user.get("userNo"));
                }
            }
            return data(null);
        }));
    }

    /** Adds the member's vote for the subject of the poll (content number), or takes it back. */
    @SuppressWarnings("unchecked")
    private static Response vote(ReplacementServer server, Request request, boolean select) throws Exception {
        return withMember(server, request, user -> withPost(server, request.pathArgs.get(2), post -> {
            for (Object entry : contents(post)) {
                Map<String, Object> content = CafeRoutes.map(entry);
                if (same(content.get("contentNo"), request.pathArgs.get(3)) && content.get("content") != null) {
                    Object subjects = CafeRoutes.map(content.get("content")).get("subjects");
                    for (Object s : subjects instanceof List ? (List<?>) subjects : List.of()) {
                        Map<String, Object> subject = CafeRoutes.map(s);
                        if (same(subject.get("subjectNo"), request.pathArgs.get(4))) {
                            List<Object> voters = (List<Object>) subject.computeIfAbsent("voters", k -> new ArrayList<>());
                            voters.removeIf(v -> same(v, user.get("userNo")));
                            if (select) {
                                voters.add(user.get("userNo"));
                            }
                            return data(null);
                        }
                    }
                }
            }
            return CafeRoutes.error(404, "No poll subject " + request.pathArgs.get(4));
        }));
    }

    private static Response report(ReplacementServer server, String type, String number, Map<String, Object> user) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("type", type);
        report.put("number", number);
        report.put("userNo", user.get("userNo"));
        server.list("reports").add(report);
        return data(null);
    }

    /** Stand-in translation: the text tagged with the language the client asks for. */
    private static String translate(Request request, String text) {
        // The text comes back unchanged, only prefixed with the "language" header, or "en" without
        // one. The real translation endpoint returns the text translated into that language.
        String language = request.headers.getOrDefault("language", "en");
        return "[" + language + "] " + text;
    }

    // ---- comments

    private static List<Map<String, Object>> comments(ReplacementServer server, Predicate<Map<String, Object>> filter) {
        synchronized (server.list("comments")) {
            return server.list("comments").stream().map(CafeRoutes::map).filter(filter)
                    .sorted(Comparator.comparingLong(c -> number(c.get("commentNo")))).collect(Collectors.toList());
        }
    }

    private static boolean deleted(Map<String, Object> comment) {
        return Boolean.TRUE.equals(comment.get("userDeletion")) || Boolean.TRUE.equals(comment.get("deleted"));
    }

    private static boolean commented(ReplacementServer server, Map<String, Object> post, Object userNo) {
        return !comments(server, c -> same(c.get("postNo"), post.get("postNo")) && same(c.get("authorNo"), userNo)).isEmpty();
    }

    private static Response withComment(ReplacementServer server, Request request, Answer answer) throws Exception {
        List<Map<String, Object>> found = comments(server, c -> same(c.get("commentNo"), request.pathArgs.get(3)));
        return found.isEmpty() ? CafeRoutes.error(404, "No comment " + request.pathArgs.get(3)) : answer.answer(found.get(0));
    }

    private static Map<String, Object> commentView(ReplacementServer server, Map<String, Object> comment) {
        Map<String, Object> view = new LinkedHashMap<>(comment);
        view.remove("authorNo");
        view.remove("parentNo");
        view.put("author", profile(server, comment.get("authorNo")));
        view.put("replyCount", comments(server, c -> same(c.get("parentNo"), comment.get("commentNo"))).size());
        Object mention = comment.get("mentionCommentNo");
        if (mention != null && !same(mention, comment.get("parentNo"))) {
            comments(server, c -> same(c.get("commentNo"), mention)).forEach(c -> view.put("mentionCommentAuthor", profile(server, c.get("authorNo"))));
        }
        return view;
    }

    /**
     * The newest page of the post's comments, each followed by its first three replies; older
     * comments come with the cursor commentNo (the oldest comment shown).
     */
    private static Response comments(ReplacementServer server, Request request) {
        String cursor = request.param("commentNo");
        List<Map<String, Object>> top = comments(server, c -> same(c.get("postNo"), request.pathArgs.get(2)) && c.get("parentNo") == null
                && (cursor == null || number(c.get("commentNo")) < Long.parseLong(cursor)));
        List<Map<String, Object>> shown = top.subList(Math.max(0, top.size() - PAGE_SIZE), top.size());
        List<Object> views = new ArrayList<>();
        for (Map<String, Object> comment : shown) {
            views.add(commentView(server, comment));
            comments(server, c -> same(c.get("parentNo"), comment.get("commentNo"))).stream().limit(3)
                    .forEach(reply -> views.add(commentView(server, reply)));
        }
        Map<String, String> previous = top.size() > shown.size()
                ? Map.of("commentNo", String.valueOf(shown.get(0).get("commentNo"))) : null;
        return page(views, null, previous);
    }

    /** The comment and all its replies. */
    private static Response replies(ReplacementServer server, Request request) {
        List<Object> views = new ArrayList<>();
        comments(server, c -> same(c.get("commentNo"), request.pathArgs.get(3))).forEach(c -> views.add(commentView(server, c)));
        comments(server, c -> same(c.get("parentNo"), request.pathArgs.get(3))).forEach(c -> views.add(commentView(server, c)));
        return page(views, null, null);
    }

    /** A comment, or a reply when it mentions a comment (a reply to a reply joins the same thread). */
    private static Response createComment(ReplacementServer server, Request request, Map<String, Object> user) throws Exception {
        return withPost(server, request.pathArgs.get(2), post -> {
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("commentNo", NUMBERS.incrementAndGet());
            comment.put("loungeNo", post.get("loungeNo"));
            comment.put("boardNo", post.get("boardNo"));
            comment.put("postNo", post.get("postNo"));
            comment.put("text", request.param("text"));
            comment.put("authorNo", user.get("userNo"));
            comment.put("createdAt", System.currentTimeMillis());
            comment.put("depth", 1L);
            String mention = request.param("mentionCommentNo");
            if (mention != null) {
                List<Map<String, Object>> target = comments(server, c -> same(c.get("commentNo"), mention));
                if (!target.isEmpty()) {
                    Object parent = target.get(0).get("parentNo");
                    comment.put("parentNo", parent != null ? parent : target.get(0).get("commentNo"));
                    comment.put("mentionCommentNo", Long.parseLong(mention));
                    comment.put("depth", 2L);
                }
            }
            server.list("comments").add(comment);
            return data(commentView(server, comment));
        });
    }

    // ---- lounge, boards, media, video

    private static Map<String, Object> findLounge(ReplacementServer server, String loungeNo) {
        for (Object entry : server.list("communities")) {
            for (Object lounge : (List<?>) CafeRoutes.map(entry).get("lounges")) {
                if (same(CafeRoutes.map(lounge).get("loungeNo"), loungeNo)) {
                    return CafeRoutes.map(lounge);
                }
            }
        }
        return null;
    }

    private static Response lounge(ReplacementServer server, Request request) {
        Map<String, Object> lounge = findLounge(server, request.pathArgs.get(0));
        if (lounge == null) {
            return CafeRoutes.error(404, "No lounge " + request.pathArgs.get(0));
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (String field : new String[]{"iconUrl", "coverUrl", "loungeName", "loungeDescription"}) {
            view.put(field, lounge.get(field));
        }
        view.put("shareUrl", server.getBaseUrl() + "/web/lounges/" + lounge.get("loungeNo"));
        return data(view);
    }

    private static List<Map<String, Object>> boards(ReplacementServer server, String loungeNo) {
        Map<String, Object> lounge = findLounge(server, loungeNo);
        List<Map<String, Object>> boards = new ArrayList<>();
        for (Object entry : lounge == null ? List.of() : (List<?>) lounge.get("boards")) {
            Map<String, Object> board = CafeRoutes.map(entry);
            boards.add(Map.of("loungeNo", lounge.get("loungeNo"), "boardNo", board.get("boardNo"), "boardName", board.get("boardName")));
        }
        return boards;
    }

    private static String boardName(ReplacementServer server, String loungeNo, String boardNo) {
        return boards(server, loungeNo).stream().filter(b -> same(b.get("boardNo"), boardNo))
                .map(b -> String.valueOf(b.get("boardName"))).findFirst().orElse("");
    }

    /** Photos (photo, giphy, meme) or videos of the lounge's posts, newest first, by mediaNo. */
    private static Response media(ReplacementServer server, Request request) {
        boolean videos = "videos".equals(request.pathArgs.get(1));
        String cursor = request.param("mediaNo");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> post : posts(server, p -> same(p.get("loungeNo"), request.pathArgs.get(0)))) {
            List<?> contents = contents(post);
            for (int i = contents.size() - 1; i >= 0; i--) {
                Map<String, Object> content = CafeRoutes.map(contents.get(i));
                boolean video = "VIDEO".equals(content.get("contentType"));
                boolean photo = List.of("PHOTO", "GIPHY", "MEME").contains(content.get("contentType"));
                long mediaNo = number(post.get("postNo")) * 1000 + number(content.get("contentNo"));
                if ((videos ? video : photo) && content.get("content") != null
                        && (cursor == null || mediaNo < Long.parseLong(cursor))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("mediaNo", mediaNo);
                    item.put("postNo", post.get("postNo"));
                    item.put(videos ? "postVideo" : "postImage", Map.of("content", content.get("content")));
                    items.add(item);
                }
            }
        }
        List<Map<String, Object>> shown = items.subList(0, Math.min(PAGE_SIZE, items.size()));
        Map<String, String> next = items.size() > shown.size()
                ? Map.of("mediaNo", String.valueOf(shown.get(shown.size() - 1).get("mediaNo"))) : null;
        return page(shown, next, null);
    }

    /** Play info of an uploaded video: one complete rendition served from the upload's cover path. */
    private static Response playInfo(ReplacementServer server, Request request) {
        String videoId = request.pathArgs.get(0);
        if (UploadRoutes.byVideoId(server, videoId) == null) {
            return CafeRoutes.error(404, "No video " + videoId);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        // One 480P rendition is always reported with encoding complete, and its source is the
        // uploaded file itself. The real video service lists the renditions it has encoded and
        // reports encoding that is still running.
        info.put("encodingOption", Map.of("name", "480P", "isEncodingComplete", true));
        info.put("source", server.getBaseUrl() + "/video/file/" + videoId + ".mp4");
        info.put("isDefault", true);
        return Response.json(200, Map.of("videos", Map.of("list", List.of(info))));
    }

    /**
     * Stores the "image" part under the key and index, and answers the photo server's XML: url,
     * size and frame count (0 for a still image).
     */
    private static Response photoUpload(ReplacementServer server, Request request) throws Exception {
        byte[] image = request.files.get("image");
        if (image == null) {
            return CafeRoutes.error(400, "No image part");
        }
        String name = request.pathArgs.get(0) + "/" + request.pathArgs.get(1);
        server.section("photos").put(name, image);
        java.awt.image.BufferedImage decoded = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
        boolean gif = image.length > 3 && image[0] == 'G' && image[1] == 'I' && image[2] == 'F';
        String url = server.getBaseUrl() + "/photo/" + name + (gif ? ".gif" : ".jpg");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><item><index>" + request.pathArgs.get(1) + "</index><url>" + url
                + "</url><width>" + (decoded == null ? 0 : decoded.getWidth()) + "</width><height>" + (decoded == null ? 0 : decoded.getHeight())
                + "</height><fileSize>" + image.length + "</fileSize><animatedCnt>" + (gif ? 2 : 0) + "</animatedCnt></item>";
        return new Response(200, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Response photoFile(ReplacementServer server, Request request) {
        Object image = server.section("photos").get(request.pathArgs.get(0) + "/" + request.pathArgs.get(1));
        return image == null ? CafeRoutes.error(404, "No photo") : new Response(200, "image/jpeg", (byte[]) image);
    }

    /** The bytes of an uploaded video, its chunks in order. */
    private static Response videoFile(ReplacementServer server, String videoId) {
        UploadRoutes.Upload upload = UploadRoutes.byVideoId(server, videoId);
        if (upload == null) {
            return CafeRoutes.error(404, "No video " + videoId);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        synchronized (upload) {
            upload.chunks.values().forEach(out::writeBytes);
        }
        return new Response(200, "video/mp4", out.toByteArray());
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0 : Long.parseLong(String.valueOf(value));
    }

    private static boolean same(Object a, Object b) {
        return CafeRoutes.same(a, b);
    }
}
