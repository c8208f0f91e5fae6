/*
 * Keeps one Kaleido connection for glink mode and one for plug mode. Every call picks between them
 * by the SDK's current mode, so each static method acts on whichever connection that mode selects.
 * connect stores the caller's callback on that connection, then either hands over the existing
 * client at once or looks up the signed-in user and builds a client keyed by that user. The two
 * connections differ in how they authenticate, in the key prefix and in the configured client
 * type. Stored callbacks stay until removeCallback, so a client rebuilt after a login change is
 * handed to them again.
 */
package com.naver.plug.cafe.util.kaleido;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.Authentication;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoConfig;
import com.naver.kaleido.NaverOauth;
import com.naver.kaleido.Neoid;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.request.RequestListener;

public class KaleidoHelper {
    private static final Logger logger = Logger.getLogger(KaleidoHelper.class.getSimpleName());

    private static final KaleidoConnection glinkConnection = new KaleidoConnection() {
        @Override
        Authentication createAuthentication() {
            String accessToken = LoginManager.getInstance().getAccessToken();
            return TextUtils.isEmpty(accessToken) ?
                    NaverOauth.Anonymous() :
                    new NaverOauth(accessToken, null);
        }

        @Override
        String buildClientKey(String userKey) {
            String serviceSuffix =
                    GlinkSdk.getConfig().mode.name() + ":";
            // The key joins the prefix, mode name, user id and package name with colons. For mode
            // M, user 42 and package p it is glink:M:42:p, and a null user id gives
            // glink:M:null:p.
            return "glink" + ":" + serviceSuffix + userKey + ":" + GlinkSdk.getContext().getPackageName();
        }

        @Override
        String getClientType() {
            return GlinkSdk.getConfig().glinkClientType;
        }
    };

    private static final KaleidoConnection plugConnection = new KaleidoConnection() {
        @Override
        Authentication createAuthentication() {
            String accessToken = LoginManager.getInstance().getAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                return Neoid.Anonymous();
            } else {
                String appId = GlinkSdk.getConfig().appId;
                String clientId = GlinkSdk.getConfig().clientId;
                String serviceId = LoginManager.getServiceId();
                return new Neoid(appId, clientId, serviceId, accessToken, null);
            }
        }

        @Override
        String buildClientKey(String userKey) {
            String serviceSuffix =
                    GlinkSdk.getConfig().mode.name() + ":";
            return "plug" + ":" + serviceSuffix + userKey + ":" + GlinkSdk.getContext().getPackageName();
        }

        @Override
        String getClientType() {
            return GlinkSdk.getConfig().plugClientType;
        }
    };

    public static void sync() {
        getConnection().sync();
    }

    public static void connect(final Activity activity, final ConnectCallback callback) {
        // A null activity returns before the callback is stored, so it is neither called now nor
        // after a later login change.
        if (activity == null) {
            return;
        }
        if (callback != null) {
            // The set ignores a callback that is already in it, so calling connect again with the
            // same one does not make it run twice on a rebuild.
            getConnection().callbacks.add(callback);
        }

        // Outside the test server the environment is set to real before any client is made.
        if (!GlinkSdk.isTestServer()) {
            KaleidoConfig.setEnvironment("real");
        }

        logger.log("connect(). isConnected ? " + getConnection().isConnected(), new Object[] {});

        if (getConnection().isConnected()) {
            if (callback != null) {
                callback.onConnected(getConnection().getClient());
            }
            return;
        }

        fetchUserResponse(activity, new RequestListener<CafeApi.UserInfo>() {
            @Override
            public void onSuccess(CafeApi.UserInfo response) {
                String userId = response != null ? response.userId : null;
                // This connect blocks until the realtime connection finishes and yields null if it
                // fails, so onConnected can receive null.
                KaleidoClient client = getConnection().connect(activity, userId);
                if (callback != null) {
                    callback.onConnected(client);
                }
            }
        });
    }

    public interface ConnectCallback {
        public void onConnected(KaleidoClient client);
    }

    private static void fetchUserResponse(Context context, final RequestListener<CafeApi.UserInfo> listener) {
        // Signed-out users skip the user lookup and connect with a null user id. A cached user
        // answer is used without a new request.
        if (!LoginManager.getInstance().isLoggedIn(context)) {
            listener.onSuccess(null);
            return;
        }

        CafeApi.UserInfo info = ApiCache.userRequest.getCachedResponse();
        if (info == null) {
            ApiCache.userRequest.execute(context, new RequestListener<CafeApi.UserInfo>() {
                @Override
                public void onSuccess(CafeApi.UserInfo response) {
                    listener.onSuccess(response);
                }
            });
        } else {
            listener.onSuccess(info);
        }
    }

    /**
     * The callback's owner no longer uses the client: a client made anew is not handed to it.
     */
    public static void removeCallback(ConnectCallback callback) {
        getConnection().callbacks.remove(callback);
    }

    public static void disconnect() {
        getConnection().disconnect();
    }

    private static KaleidoConnection getConnection() {
        if (GlinkSdk.isGlinkMode()) {
            return glinkConnection;
        }
        return plugConnection;
    }
}
