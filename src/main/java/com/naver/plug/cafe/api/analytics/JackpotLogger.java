/*
 * Sends analytics events to a logging server as JSON POST requests. logEvent takes the context and
 * host from GlinkSdk and adds a path that depends on the server mode. It then wraps the shared
 * client fields and the caller's event map in a LogPayload, serializes it with Gson and queues a
 * Volley request. The response is parsed into a JackpotResponse and passed to the shared
 * LogSuccessListener or LogErrorListener instances, which only write log lines. The device id is
 * generated and saved on first use, and later events reuse it.
 */
package com.naver.plug.cafe.api.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.DeviceInfo;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.core.api.request.VolleyQueue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JackpotLogger {

    /**
     * Package-private so the listener classes in this package can write through the same logger.
     */
    static final Logger logger = Logger.getLogger(JackpotLogger.class.getSimpleName());

    /**
     * The test flag is checked before the stage flag, so test wins if both are set. If neither is
     * set, the production path is used.
     */
    private static String getLogPath(){

        if(GlinkSdk.isTestServer())
            return "/jackpotlog/test/v1/logs";
        if(GlinkSdk.isStageServer())
            return "/jackpotlog/stage/v1/logs";
        return "/jackpotlog/v1/logs";
    }

    /**
     * A new map is built for every event, so one event's client fields never leak into another's.
     */
    private static HashMap<String, Object> buildCommonParams(Context c){
        HashMap<String, Object> clientMap = new HashMap<>();

        if(GlinkSdk.isPlugMode()) {
            clientMap.put("service_id", "plugglobal");
        } else {
            clientMap.put("service_id", "plugkr");
        }
        // When no user is logged in, or no key is stored, this is the placeholder value from
        // getUserKey.
        clientMap.put("user_key", getUserKey(c));
        clientMap.put("product", "app");
        clientMap.put("os_name", "android");
        clientMap.put("os_ver", DeviceInfo.getOsVersion());
        clientMap.put("app_ver", c.getString(R.string.plug_sdk_version));
        clientMap.put("country", DeviceInfo.getCountry(c));
        clientMap.put("language", DeviceInfo.getLanguage(c));
        // On the first call this may generate a device id and save it to preferences.
        clientMap.put("device_id", getDeviceId(c));
        clientMap.put("device_model", DeviceInfo.getDeviceModel());

        return clientMap;
    }

    /**
     * The parameter named response is the serialized request body sent as the POST payload, not a
     * server reply.
     */
    private static void sendRequest(Context c, String url, final String response) {

        Response.Listener<JackpotResponse> success = LogSuccessListener.getInstance();
        Response.ErrorListener error = LogErrorListener.getInstance();

        // An anonymous subclass supplies the content type and the parsing of the reply into
        // JackpotResponse.
        JsonRequest<JackpotResponse> r = new JsonRequest<JackpotResponse>(Request.Method.POST, url, response, success, error) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

            @Override
            protected Response<JackpotResponse> parseNetworkResponse(NetworkResponse networkResponse) {
                Response<JackpotResponse> response;
                try {
                    // The charset comes from the Content-Type header. Volley's parser falls back
                    // to ISO-8859-1 when the header has none.
                    String jsonString = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers));
                    // Cache headers are attached so Volley's cache rules apply to the parsed
                    // result.
                    response = Response.success(GsonProvider.getGson().fromJson(jsonString, JackpotResponse.class),
                            HttpHeaderParser.parseCacheHeaders(networkResponse));
                } catch (UnsupportedEncodingException e) {
                    response = Response.error(new ParseError(e));
                } catch (JsonSyntaxException je) {
                    response = Response.error(new ParseError(je));
                }
                catch(Exception e){
                    response = Response.error(new ParseError());
                }
                return response;
            }
        };

        // Queued asynchronously, so logEvent returns at once and the listeners run later.
        VolleyQueue.getInstance(c).getRequestQueue().add(r);
    }

    public static void logEvent(Map<String, Object> eventParams){
        Context c = GlinkSdk.getContext();
        String host = GlinkSdk.getConfig().hosts.baHost;
        if(c == null || TextUtils.isEmpty(host))
            return;

        String url = host + getLogPath();

        HashMap<String, Object> clientMap = buildCommonParams(c);

        // Each call sends exactly one event in the events list.
        LogPayload payload = new LogPayload(clientMap, eventParams);
        String paramsString = GsonProvider.getGson().toJson(payload);
        sendRequest(c, url, paramsString);
    }

    private static String getUserKey(Context context) {
        String userKey = "";

        // The stored key is read only while logged in. An empty stored key also falls through to
        // the placeholder below.
        if (LoginManager.getInstance().isLoggedIn(context)) {
            userKey = CafePrefs.getUserKey(context);
        }

        if (TextUtils.isEmpty(userKey)) {
            userKey = "__UNKNOWN__";
        }

        return userKey;
    }

    private static String getDeviceId(Context context) {
        String deviceId = LoginPreferences.getDeviceId(context);

        // A generated id is saved right away, so every later event carries the same device_id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo.generateDeviceId(context);
            LoginPreferences.setDeviceId(context, deviceId);
        }

        return deviceId;
    }

    /**
     * Gson uses the field names as the JSON keys "client" and "events".
     */
    private static class LogPayload {
        Map<String, Object> client;
        List<Map<String, Object>> events;

        public LogPayload(Map<String, Object> clientMap, Map<String, Object> eventMap){
            client = clientMap;
            if(events == null)
                events = new ArrayList<>();
            events.add(eventMap);
        }
    }

    /**
     * Gson fills these fields by name from the reply keys result_code and result_data.message.
     */
    public static class JackpotResponse {
        int result_code;
        JackpotResultData result_data;

        public class JackpotResultData{
            String message;
        }
    }
}
