package com.naver.plug.moot.model.lounge;

import java.util.List;

/**
 * What the signed-in user may do on a board.
 */
public class Permissions {
    public enum Permission {
        COMMENT_WRITE,
        POST_WRITE,
    }

    public List<Permission> permissions;

    public boolean has(Permission permission) {
        return permissions != null && permissions.contains(permission);
    }
}
