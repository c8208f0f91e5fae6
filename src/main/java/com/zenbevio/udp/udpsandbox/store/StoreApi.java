/*
 * Builds one shared client for a store web API and uses it to exchange a token request for a token
 * response. getInstance creates the client on its first call, the constructor turns the relative
 * paths into full URLs, and requestToken posts to the token URL.
 */
package com.zenbevio.udp.udpsandbox.store;

import com.zenbevio.udp.sdk.common.http.ApiClient;
import com.zenbevio.udp.sdk.common.http.ApiModel;
import com.zenbevio.udp.sdk.common.http.ApiResponse;
import com.zenbevio.udp.sdk.common.http.HttpMethod;
import com.zenbevio.udp.udpsandbox.store.model.TokenResponse;
import com.zenbevio.udp.udpsandbox.store.model.TokenRequest;

public class StoreApi extends ApiClient {
    private static StoreApi instance = null;
    private static String apiVersion = "/v1";

    private static String tokenPath = "/oauth2/token";
    private static String expressChargePath = "/player/store/orders/express-charge";
    private static String itemSlugPath = "/player/store/items/slug";
    private static String purchaseHistoriesPath = "/player/store/purchase/histories";
    private static String consumePath = "/player/store/purchase/consume";

    private StoreApi() {
        // Each path is rewritten in place, so this must run only once, because a second run would
        // add the base URL and version again; getInstance builds the client only while instance is
        // null.
        tokenPath = "https://api.store.example" + apiVersion + tokenPath;
        expressChargePath = "https://api.store.example" + apiVersion + expressChargePath;
        itemSlugPath = "https://api.store.example" + apiVersion + itemSlugPath;
        purchaseHistoriesPath = "https://api.store.example" + apiVersion + purchaseHistoriesPath;
        consumePath = "https://api.store.example" + apiVersion + consumePath;
    }

    public static StoreApi getInstance() {
        if (instance == null) {
            instance = new StoreApi();
        }
        return instance;
    }


    // token

    public TokenResponse requestToken(TokenRequest tokenRequest) {
        // The token request is posted form-encoded, with TokenResponse given as the expected body
        // type.
        ApiResponse<ApiModel> request
            = sendRequest(HttpMethod.POST, tokenPath, tokenRequest, null, null, TokenResponse.class, "application/x-www-form-urlencoded; charset=UTF-8");
        checkResponse(request);
        // The cast relies on sendRequest having been told to expect TokenResponse.
        return (TokenResponse) request.getBody();
    }
}
