/*
 * Each constant builds requests for one backend: it picks the host and path prefix, supplies the
 * auth and client headers, merges default parameters with the caller's, and returns a
 * RequestBuilder. get, post, put, delete and their ...Request forms call the constant's
 * buildRequest and then set the HTTP method from Volley's Request.Method. newBuilder and
 * newBuilderWithParams pass a null path and return the builder without a method. COMMON only
 * delegates, choosing CAFE in glink mode and PLUG otherwise, and it checks the mode on every call.
 */
package com.naver.plug.cafe.api.analytics;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;
import com.naver.plug.core.api.request.RequestHelper;
import com.naver.plug.moot.common.RequestHeaders;
import com.naver.plug.moot.login.MootLoginManager;

import java.util.HashMap;
import java.util.Map;

public enum ApiRoute {

    COMMON {
        @Override
        public <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> params, Class<T> responseClass) {
            // Because the mode is read on each call, a mode switch changes the route without
            // touching callers.
            return (GlinkSdk.isGlinkMode() ? CAFE : PLUG).buildRequest(path, params, responseClass);
        }
    },
    CAFE {
        private String getCafeApiPrefix() {
            // When LoginType.NAVER reports a login, the prefix is "/glink/glink"; otherwise it is
            // "/glink/glink_open".
            return LoginManager.LoginType.NAVER.isLoggedIn(GlinkSdk.getContext()) ? "/glink/glink" : "/glink/glink_open";
        }

        // Defaults go into a new map and the caller's map is merged last, so a caller key such as
        // cafeId overrides the default and the caller's map stays unchanged.
        private Map<String, String> buildCafeParams(Map<String, String> params) {
            Map<String, String> cafeParams = new HashMap<>();
            cafeParams.put("cafeId", String.valueOf(GlinkSdk.getConfig().naverConfig.cafeId));
            cafeParams.put("puuid", CafePrefs.getPuuid(GlinkSdk.getContext()));

            // Only the S1 API gets the time zone and language code from this method.
            if (GlinkSdk.isS1Api()) {
                cafeParams.put("timeZoneId", RequestHelper.getTimeZoneId());
                cafeParams.put("langCode", RequestHelper.getSystemLangCode());
            }

            if (params != null) {
                cafeParams.putAll(params);
            }
            return cafeParams;
        }

        private Map<String, String> buildCafeHeaders() {
            Map<String, String> headers = new HashMap<>();

            headers.put("User-Agent", RequestHelper.getUserAgent());
            headers.put("X-Naver-Client-Id", GlinkSdk.getConfig().naverConfig.clientId);
            headers.put("X-Naver-Client-Secret", GlinkSdk.getConfig().naverConfig.clientSecret);

            String accessToken = LoginManager.LoginType.NAVER.getAccessToken();
            // The Authorization header is added only when a non-empty token exists, so signed-out
            // requests go out without it.
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("Authorization", "bearer " + accessToken);
            }

            return headers;
        }

        @Override
        public <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> params, Class<T> responseClass) {
            // For a signed-out user on the v2 API, path "/articles" becomes
            // "/glink/glink_open/v2/articles". Headers are passed as a method reference here,
            // whereas LIKE and LOCAL_LIKE pass a finished map.
            return new RequestBuilder<T>().host(GlinkSdk.getConfig().hosts.glinkHost).path(getCafeApiPrefix() + (GlinkSdk.isS1Api() ? "/s1" : "/v2") + path).headers(this::buildCafeHeaders).parameters(buildCafeParams(params)).responseClass(responseClass)
                    .timeoutMs(10000);
        }
    },
    /**
     * Sends the MOOT_ID login token in an X-NEOID header, next to the consumer key from config and
     * the service id and key from LoginManager.
     */
    PLUG {
        private Map<String, String> buildPlugHeaders() {
            Map<String, String> headers = new HashMap<>();

            headers.put("User-Agent", RequestHelper.getUserAgent());
            headers.put("X-NEOID-consumer-key", GlinkSdk.getConfig().plugConfig.consumerKey);
            headers.put("X-NEOID-service-id", LoginManager.getServiceId());
            headers.put("X-NEOID-service-key", LoginManager.getServiceKey());

            String accessToken = LoginManager.LoginType.MOOT_ID.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("X-NEOID-access-token", accessToken);
            }

            return headers;
        }

        private Map<String, String> buildPlugParams(Map<String, String> params) {
            Map<String, String> plugParams = new HashMap<>();
            plugParams.put("cafeId", String.valueOf(GlinkSdk.getConfig().plugConfig.cafeId));
            plugParams.put("timeZoneId", RequestHelper.getTimeZoneId());
            plugParams.put("langCode", RequestHelper.getSystemLangCode());
            plugParams.put("puuid", CafePrefs.getPuuid(GlinkSdk.getContext()));
            // A value of -1 means no current channel, and then channelId is left out.
            if (ApiCache.getCurrentChannelId() != -1) {
                plugParams.put("channelId", String.valueOf(ApiCache.getCurrentChannelId()));
            }

            // The caller's values are merged last and override defaults such as cafeId or
            // channelId.
            if (params != null) {
                plugParams.putAll(params);
            }

            return plugParams;
        }

        @Override
        public <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> params, Class<T> responseClass) {
            // On the plug host, path "/menus" becomes "/plug/plug/v2/menus".
            return new RequestBuilder<T>().host(GlinkSdk.getConfig().hosts.plugHost).path("/plug/plug/v2" + path).headers(this::buildPlugHeaders).parameters(buildPlugParams(params)).responseClass(responseClass).timeoutMs(10000);
        }
    },
    PLUG_API_GW {
        private Map<String, String> buildApiGwHeaders() {
            Map<String, String> headers = new HashMap<>();

            headers.put("User-Agent", RequestHelper.getUserAgent());
            headers.put("consumerKey", GlinkSdk.getConfig().plugConfig.consumerKey);

            // The bearer token is sent only when MootLoginManager reports the OK state and the
            // token is not empty.
            if (MootLoginManager.MootLoginState.OK == MootLoginManager.getState()) {
                String accessToken = MootLoginManager.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
            }
            return headers;
        }

        @Override
        public <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> params, Class<T> responseClass) {
            // Caller parameters pass through as given, with no cafe or channel defaults, and the
            // request is marked for HMAC signing.
            return new RequestBuilder<T>().host(GlinkSdk.getConfig().hosts.plugHost).path("/plug" + path).headers(this::buildApiGwHeaders).parameters(params).responseClass(responseClass).useHmac(true).timeoutMs(10000);
        }
    },
    LIKE {
        private Map<String, String> buildLikeHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", "http://cafe.naver.com");
            return headers;
        }

        @Override
        public <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> params, Class<T> responseClass) {
            // The header map is built at the moment the request is built.
            return new RequestBuilder<T>().host(GlinkSdk.getConfig().hosts.plugHost).path("/plug" + path).headers(buildLikeHeaders()).parameters(params).responseClass(responseClass)
                    .timeoutMs(10000);
        }
    },
    LOCAL_LIKE {
        private Map<String, String> buildLocalLikeHeaders() {
            Map<String, String> headers = new HashMap<>();

            headers.put("User-Agent", RequestHelper.getUserAgent());
            headers.put("Referer", "http://m.cafe.naver.com/andriod");

            headers.put("X-Naver-Client-Id", GlinkSdk.getConfig().naverConfig.clientId);
            headers.put("X-Naver-Client-Secret", GlinkSdk.getConfig().naverConfig.clientSecret);

            String accessToken = LoginManager.LoginType.NAVER.getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                headers.put("Authorization", "bearer " + accessToken);
            }

            return headers;
        }

        @Override
        public <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> params, Class<T> responseClass) {
            // Targets the glink host, with a "/glink" prefix on the caller's path, and uses
            // headers like CAFE's plus a fixed Referer.
            return new RequestBuilder<T>().host(GlinkSdk.getConfig().hosts.glinkHost).path("/glink" + path).headers(buildLocalLikeHeaders()).parameters(params).responseClass(responseClass)
                    .timeoutMs(10000);
        }
    },
    /**
     * Headers come wholly from RequestHeaders, and the path is used without any prefix.
     */
    MOOT {
        private Map<String, String> buildMootHeaders() {
            return RequestHeaders.getHeaders();
        }

        @Override
        public <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> params, Class<T> responseClass) {
            String mootHost = TextUtils.isEmpty(LoginPreferences.getApiHostProxy(GlinkSdk.getContext())) ? GlinkSdk.getConfig().hosts.mootHost : "https://" + LoginPreferences.getApiHostProxy(GlinkSdk.getContext());

            // A null map is replaced so communityNo can be added; a map passed in by the caller
            // gets communityNo written into it directly.
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("communityNo", String.valueOf(GlinkSdk.getConfig().plugConfig.cafeId));

            return new RequestBuilder<T>().host(mootHost).path(path).headers(buildMootHeaders()).parameters(params).responseClass(responseClass).timeoutMs(10000);
        }
    };

    /**
     * Each constant supplies its host, path prefix, headers and default parameters here; the path
     * is null when the call comes through newBuilder or newBuilderWithParams.
     */
    public abstract <T extends Response> RequestBuilder<T> buildRequest(String path, Map<String, String> parameters, Class<T> responseClass);

    /**
     * Passes no extra parameters, but the constant's own defaults still apply.
     */
    public <T extends Response> Request<T> get(String path, Class<T> responseClass) {
        return getRequest(path, null, responseClass);
    }

    public <T extends Response> RequestBuilder<T> newBuilder(Class<T> responseClass) {
        return newBuilderWithParams(null, responseClass);
    }

    public <T extends Response> RequestBuilder<T> newBuilderWithParams(Map<String, String> parameters, Class<T> responseClass) {
        return buildRequest(null, parameters, responseClass);
    }

    public <T extends Response> Request<T> post(String path, Class<T> responseClass) {
        return postRequest(path, null, responseClass);
    }

    /**
     * Builds with the constant's defaults, sets GET, and turns the builder into a Request in one
     * step.
     */
    public <T extends Response> Request<T> getRequest(String path, Map<String, String> params, Class<T> responseClass) {
        return buildRequest(path, params, responseClass).method(Method.GET).toRequest();
    }

    public <T extends Response> Request<T> delete(String path, Class<T> responseClass) {
        return deleteRequest(path, null, responseClass);
    }

    /**
     * Same as getRequest, except that the method is POST.
     */
    public <T extends Response> Request<T> postRequest(String path, Map<String, String> params, Class<T> responseClass) {
        return buildRequest(path, params, responseClass).method(Method.POST).toRequest();
    }

    public <T extends Response> Request<T> put(String path, Class<T> responseClass) {
        return putRequest(path, null, responseClass);
    }

    public <T extends Response> Request<T> deleteRequest(String path, Map<String, String> params, Class<T> responseClass) {
        return buildRequest(path, params, responseClass).method(Method.DELETE).toRequest();
    }

    public <T extends Response> Request<T> putRequest(String path, Map<String, String> params, Class<T> responseClass) {
        return buildRequest(path, params, responseClass).method(Method.PUT).toRequest();
    }

}
