/*
 * Loads and caches channel data for the SDK and keeps one shared CacheRequest per kind of data:
 * channel info, user, connections, banners, menus and lounges. isCafeMode decides whether a
 * channel is resolved through the cafe API (CafeCache) or through a Moot community and lounge
 * (LoungeCache). loadChannel records the requested code and id on the chosen cache and then
 * executes it. On success the handler writes the result into GlinkSdk's config, and the lounge
 * path also updates ImageLoader and the overlay. Each handler calls the caller's listener and then
 * SdkNavigator. getCurrentChannelId and getCurrentLangCode read back whichever result the mode
 * selects, and the banner and menu caches use that id as their key.
 */
package com.naver.plug.cafe.api.analytics;

import android.content.Context;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.CacheRequest;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.HashMap;
import java.util.Map;

public class ApiCache {
    /**
     * Filled by loadChannel in cafe mode and read through getCafeResponse; its cached response
     * supplies the cafe-mode channel id and language code.
     */
    private static final CafeCache cafeRequest = new CafeCache();
    /**
     * Holds the Moot community response and the lounge chosen from it; outside cafe mode,
     * getCurrentChannelId and getCurrentLangCode read its selected lounge.
     */
    private static final LoungeCache loungeRequest = new LoungeCache();
    /**
     * Fetches article menu info without going through CafeCache, so its cache is separate from the
     * one loadChannel fills; clearUserCaches resets it.
     */
    public static final CacheRequest<Responses.ArticleMenuInfo> forStreamingCafeRequest = new CacheRequest<Responses.ArticleMenuInfo>() {
        @Override
        public Request<Responses.ArticleMenuInfo> createRequest() {
            // Cafe mode asks for the current cafe's info directly; otherwise the request is built
            // from the configured channel id with no language code.
            if (GlinkSdk.isCafeMode()) {
                return CafeApi.getCafeInfo();
            }
            return CafeRequests.getCafeRequest(null, GlinkSdk.getConfig().getChannelId());
        }
    };

    /**
     * Returns what CafeCache last stored, or null before any cafe load has succeeded or after
     * clearAllCaches.
     */
    public static Responses.ArticleMenuInfo getCafeResponse() {
        return cafeRequest.getCachedResponse();
    }

    public static void loadCurrentChannel(Context context, RequestListener<Response> listener) {
        loadChannel(context, GlinkSdk.getConfig().getChannelCode(), GlinkSdk.getConfig().getChannelId(), listener);
    }

    /**
     * Both caches store channelCode and channelId before executing, because their createRequest
     * and getCacheKey read those fields.
     */
    public static void loadChannel(Context context, String channelCode, int channelId, RequestListener<Response> listener) {
        if (GlinkSdk.isCafeMode()) {
            cafeRequest.loadCafe(context, channelCode, channelId, listener);
        } else {
            loungeRequest.loadCafe(context, channelCode, channelId, listener);
        }
    }

    /**
     * Returns -1 until a channel is resolved. In cafe mode the cached cafe response supplies the
     * id; otherwise the selected lounge's number supplies it, narrowed by the int cast. The banner
     * and menu caches below use this value as their key, so a resolved id of 7 gives key "7".
     */
    public static int getCurrentChannelId() {
        int channelId = -1;
        if (GlinkSdk.isCafeMode()) {
            if (getCafeResponse() != null) {
                channelId = getCafeResponse().channelId;
            }
        } else {
            if (loungeRequest != null && loungeRequest.getSelectedLounge() != null) {
                channelId = (int) loungeRequest.getSelectedLounge().loungeNo;
            }
        }
        return channelId;
    }

    /**
     * Always takes the lounge path, whatever isCafeMode returns, using the configured channel code
     * and id.
     */
    public static void loadLounge(Context context, RequestListener<Response> listener) {
        loungeRequest.loadCafe(context, GlinkSdk.getConfig().getChannelCode(), GlinkSdk.getConfig().getChannelId(), listener);
    }

    public static final CacheRequest<CafeApi.UserInfo> userRequest = new CacheRequest<CafeApi.UserInfo>() {
        @Override
        public Request<CafeApi.UserInfo> createRequest() {
            return CafeApi.getUser();
        }
    };

    public static final CacheRequest<ConnectionModels.ConnectionsResponse> connectionsRequest = new CacheRequest<ConnectionModels.ConnectionsResponse>() {
        @Override
        public Request<ConnectionModels.ConnectionsResponse> createRequest() {
            return CafeRequests.getConnectionsRequest();
        }
    };

    /**
     * Returns null when nothing is resolved or the cafe response has no language code; the mode
     * decides which of the two sources is consulted.
     */
    public static String getCurrentLangCode() {
        String langCode = null;
        if (GlinkSdk.isCafeMode()) {
            if (getCafeResponse() != null && getCafeResponse().getLangCode() != null) {
                langCode = getCafeResponse().getLangCode().getCode();
            }
        } else {
            if (loungeRequest != null && loungeRequest.getSelectedLounge() != null) {
                langCode = loungeRequest.getSelectedLounge().langCode;
            }
        }
        return langCode;
    }

    /**
     * Loads a Moot community and resolves one lounge from it. It then publishes that lounge to the
     * SDK config, ImageLoader, the overlay and SdkNavigator around the caller's success callback.
     */
    private static class LoungeCache extends CacheRequest<MootResponses.MootCommunityInfo> {
        /**
         * Requested lounge number, with -1 meaning none given; set by loadCafe and read by
         * createRequest and getCacheKey.
         */
        private int channelId;
        private String channelCode;
        /**
         * Assigned on every successful load, possibly to null; a failed load leaves it unchanged.
         */
        private Lounge selectedLounge;

        private void loadCafe(final Context context, String channelCode, int channelId, final RequestListener<Response> listener) {
            this.channelId = channelId;
            this.channelCode = channelCode;
            execute(context, true, new RequestListener<MootResponses.MootCommunityInfo>() {
                @Override
                public void onSuccess(MootResponses.MootCommunityInfo response) {
                    handleSuccess(response);
                }

                @Override
                public void onFailure(PlugError error) {
                    // Failures only reach the caller's listener; no shared state changes.
                    if (listener != null) {
                        listener.onFailure(error);
                    }
                }

                @Override
                public void onFinally(MootResponses.MootCommunityInfo response, PlugError error) {
                    handleFinally(response, error);
                }

                private void handleSuccess(MootResponses.MootCommunityInfo response) {
                    // A requested id picks that lounge; -1 falls back to the community's default
                    // lounge.
                    if (LoungeCache.this.channelId != -1) {
                        selectedLounge = response.getLoungeWithLoungeNo(LoungeCache.this.channelId);
                    } else {
                        selectedLounge = response.getDefaultLounge();
                    }
                    // When no lounge is resolved, nothing is published and the caller's onSuccess
                    // is never called, although onFinally is still forwarded.
                    if (selectedLounge != null) {
                        ImageLoader.getInstance().setTitle(selectedLounge.loungeName);
                        ImageLoader.getInstance().setDescription(selectedLounge.loungeDescription);
                        ImageLoader.getInstance().setLink("https://community.example/lounges/" + (int) selectedLounge.loungeNo);
                        ImageLoader.getInstance().setIconUrl(selectedLounge.iconUrl);

                        // The config and selectedLounge are updated before the listener runs, so
                        // getCurrentChannelId inside the callback already returns the new lounge
                        // number.
                        GlinkSdk.getConfig().setChannelId((int) selectedLounge.loungeNo);
                        GlinkSdk.getConfig().setLounge(selectedLounge);
                        // The requested channel differs from the lounge that was resolved
                        if (channelId != selectedLounge.loungeNo) {
                            // Tags the cached response with the resolved number; for example, a
                            // request with -1 that resolves default lounge 7 gets the tag "7".
                            String id = selectedLounge.loungeNo + "";
                            getCachedResponse().setTag(id);
                        }
                        if (GlinkSdk.getConfig().isOverlayEnabled()) {
                            SdkBridge.updateLounge(selectedLounge);
                        }
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                        SdkNavigator.onResponse(response);
                    }
                }

                private void handleFinally(MootResponses.MootCommunityInfo response, PlugError error) {
                    if (listener != null) {
                        listener.onFinally(response, error);
                    }
                }
            });
        }

        public Lounge getSelectedLounge() {
            return selectedLounge;
        }

        @Override
        public Request<MootResponses.MootCommunityInfo> createRequest() {
            // Posts to the community of the configured cafe id; loungeNo is sent only when a
            // concrete id was requested and is omitted for -1.
            String path = "/community/" + GlinkSdk.getConfig().plugConfig.cafeId;
            Map<String, String> params = new HashMap<>();
            if (channelId != -1) {
                params.put("loungeNo", String.valueOf(channelId));
            }
            return ApiRoute.MOOT.postRequest(
                    path,
                    params,
                    MootResponses.MootCommunityInfo.class);
        }

        @Override
        protected String getCacheKey() {
            // Keys the cache on the requested id: a request for 7 uses key "7" and an unspecified
            // request uses "-1".
            return channelId + "";
        }
    }

    /**
     * Loads article menu info for a cafe channel and, in cafe mode, writes the loaded language
     * code back into the SDK config.
     */
    private static class CafeCache extends CacheRequest<Responses.ArticleMenuInfo> {
        private int channelId;
        private String channelCode;

        private void loadCafe(final Context context,
                              String channelCode,
                              int channelId,
                              final RequestListener<Response> listener) {
            this.channelCode = channelCode;
            this.channelId = channelId;
            execute(context, true, new RequestListener<Responses.ArticleMenuInfo>() {
                @Override
                public void onSuccess(Responses.ArticleMenuInfo response) {
                    handleSuccess(response);
                }

                @Override
                public void onFailure(PlugError error) {
                    if (listener != null) {
                        listener.onFailure(error);
                    }
                }

                @Override
                public void onFinally(Responses.ArticleMenuInfo response, PlugError error) {
                    handleFinally(response, error);
                }

                private void handleSuccess(Responses.ArticleMenuInfo response) {
                    // A menu id of -1 in the response shows a long toast in non-release builds
                    // only; the success handling still continues.
                    if (response.noticeMenuId == -1) {
                        if (!GlinkSdk.isReleaseBuild()) {
                            Toast.makeText(context, GlinkSdk.getString(R.string.not_configured_notice_menu_id), Toast.LENGTH_LONG).show();
                        }
                    }
                    if (response.eventMenuId == -1) {
                        if (!GlinkSdk.isReleaseBuild()) {
                            Toast.makeText(context, GlinkSdk.getString(R.string.not_configured_event_menu_id), Toast.LENGTH_LONG).show();
                        }
                    }
                    // The config takes the requested language code and its channel id is reset to
                    // -1.
                    if (GlinkSdk.isCafeMode()) {
                        GlinkSdk.getConfig().setChannelCode(CafeCache.this.channelCode);
                        GlinkSdk.getConfig().setChannelId(-1);
                    }
                    if (GlinkSdk.getConfig().isOverlayEnabled()) {
                        SdkBridge.showLanguageLabel();
                    }
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                    SdkNavigator.onResponse(response);
                }

                private void handleFinally(Responses.ArticleMenuInfo response, PlugError error) {
                    if (listener != null) {
                        listener.onFinally(response, error);
                    }
                }
            });
        }

        @Override
        public Request<Responses.ArticleMenuInfo> createRequest() {
            // When the requested code and id match the configured channel, the plain current-cafe
            // call is used; otherwise getCafeRequest sends the code and id as parameters.
            if (GlinkSdk.getConfig().isSameChannel(channelCode, channelId)) {
                return CafeApi.getCafeInfo();
            }
            return CafeRequests.getCafeRequest(channelCode, channelId);
        }

        @Override
        protected String getCacheKey() {
            // As in LoungeCache, the key holds only the channel id; the channel code does not
            // enter it.
            return channelId + "";
        }
    }

    public static final CacheRequest<Responses.BannersResponse> bannersRequest = new CacheRequest<Responses.BannersResponse>() {
        @Override
        public Request<Responses.BannersResponse> createRequest() {
            return CafeApi.getBanners();
        }

        @Override
        protected String getCacheKey() {
            // Keyed on the resolved channel id, so after a channel switch the data is read under a
            // different key; the key is "-1" before any channel is resolved.
            return String.valueOf(getCurrentChannelId());
        }
    };

    public static final CacheRequest<MootResponses.MootBannerResponse> mootBannersRequest = new CacheRequest<MootResponses.MootBannerResponse>() {
        @Override
        public Request<MootResponses.MootBannerResponse> createRequest() {
            // The path uses the configured channel id while the key uses getCurrentChannelId; a
            // successful lounge load sets both to the same lounge number.
            return ApiRoute.MOOT.get("/plugHomes/" + GlinkSdk.getConfig().getChannelId() + "/banners", MootResponses.MootBannerResponse.class);
        }

        @Override
        protected String getCacheKey() {
            return String.valueOf(getCurrentChannelId());
        }
    };

    public static final CacheRequest<Responses.MenusResponse> menusRequest = new CacheRequest<Responses.MenusResponse>() {
        @Override
        public Request<Responses.MenusResponse> createRequest() {
            return CafeApi.getMenus(false);
        }

        @Override
        protected String getCacheKey() {
            return String.valueOf(getCurrentChannelId());
        }
    };

    public static final CacheRequest<MootResponses.MootLoungesResponse> forMootChannelsRequest = new CacheRequest<MootResponses.MootLoungesResponse>() {
        @Override
        public Request<MootResponses.MootLoungesResponse> createRequest() {
            // Lists the lounges of the configured cafe; this cache does not override getCacheKey.
            return ApiRoute.MOOT.get("/community/" + GlinkSdk.getConfig().plugConfig.cafeId + "/lounges", MootResponses.MootLoungesResponse.class);
        }
    };

    /**
     * Drops only the streaming cafe info and the user; the channel, banner and menu caches keep
     * their data.
     */
    public static void clearUserCaches() {
        forStreamingCafeRequest.setCachedResponse(null);
        userRequest.setCachedResponse(null);
    }

    /**
     * Resets every cache except userRequest, which clearUserCaches handles; the selected lounge
     * held by LoungeCache is not reset here.
     */
    public static void clearAllCaches() {
        cafeRequest.setCachedResponse(null);
        forStreamingCafeRequest.setCachedResponse(null);
        connectionsRequest.setCachedResponse(null);
        bannersRequest.setCachedResponse(null);
        mootBannersRequest.setCachedResponse(null);
        menusRequest.setCachedResponse(null);
        forMootChannelsRequest.setCachedResponse(null);
        loungeRequest.setCachedResponse(null);
    }
}
