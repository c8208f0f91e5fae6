/*
 * Fetches a board's permission list from the lounge server and tells the callback whether the
 * given permission is in it. A failed request or a reply without data answers false.
 */
package com.naver.plug.cafe.util;

import android.app.Activity;

import com.naver.plug.cafe.api.analytics.ApiRoute;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.model.lounge.Permissions;

/**
 * Asks the lounge server what the user may do on a board (GET /lounges/{no}/boards/{no}/permissions,
 * {"data": {"permissions": ["COMMENT_WRITE", ...]}}) and answers whether one permission is granted.
 */
public class PermissionChecker {
    /**
     * The reply body; its data field is read as the board's Permissions.
     */
    public static class PermissionsResponse extends Response {
        public Permissions data;
    }

    public static void check(Activity activity, long loungeNo, long boardNo, final Permissions.Permission permission,
            final CallbackUtil.BooleanCallback callback) {
        // The lounge and board numbers go into the path as decimals, and the request runs with the
        // given activity.
        ApiRoute.MOOT.get("/lounges/" + loungeNo + "/boards/" + boardNo + "/permissions", PermissionsResponse.class)
                .execute(activity, new RequestListener<PermissionsResponse>() {
                    @Override
                    public void onSuccess(PermissionsResponse response) {
                        // A null reply or missing data counts as not granted, so the callback
                        // still gets an answer.
                        callback.onResult(response != null && response.data != null && response.data.has(permission));
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        // A failed request is reported as not granted, and the error itself is
                        // dropped.
                        callback.onResult(false);
                    }
                });
    }
}
