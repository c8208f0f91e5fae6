/*
 * Replacement server rules (stand-in, not the real service) of the cafe's access: a channel whose
 * seed entry says "isPrivate" answers signed-in members only (a request carrying the sign-in token
 * of the CAFE route, "Authorization", or of the PLUG route, "X-NEOID-access-token"); the others
 * get the error NEED_LOGIN (10001). A member the cafe has closed ("closedTokens" of the entry holds
 * the member's token) gets CLOSED_MEMBER (10005), in any cafe.
 */
package replacement.server;

import replacement.server.ReplacementServer.Request;
import replacement.server.ReplacementServer.Response;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ShellRoutes {

    private ShellRoutes() {
    }

    /** The refusal of a private cafe's request, null when the request may go on. */
    static Response denied(Map<String, Object> cafe, Request request) {
        String token = request.headers.getOrDefault("X-NEOID-access-token", request.headers.get("Authorization"));
        if (token == null || token.isEmpty()) {
            return Boolean.TRUE.equals(cafe.get("isPrivate")) ? error(401, 10001, "Members only. Please log in.") : null;
        }
        List<?> closed = (List<?>) cafe.getOrDefault("closedTokens", Collections.emptyList());
        return closed.contains(token.replaceFirst("(?i)^bearer ", "")) ? error(403, 10005, "Your membership is closed.") : null;
    }

    private static Response error(int status, int code, String message) {
        return Response.json(status, Map.of("error", Map.of("errorCode", code, "errorMessage", message)));
    }
}
