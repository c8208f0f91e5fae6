/*
 * Turns one RequestBuilder into a Volley request: the constructor fixes the URL, headers, body
 * parameters and timeout, and execute stores the context and listener and adds the request to the
 * shared VolleyQueue. Volley then reads getHeaders, getBody and getBodyContentType to send it, and
 * parseNetworkResponse to read the reply. It then calls deliverResponse or deliverError, which
 * hide the progress indicator and report to the listener. The builder is kept so that a login
 * error can be answered by building and running the request once more.
 */
package com.naver.plug.core.api.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.json.GsonProvider;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.network.NetworkUtils;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;
import com.navercorp.volleyextensions.volleyer.multipart.StringPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Volley request that parses its JSON reply (or the reply of its own parser) into a Response
 * and hands it to a RequestListener. A login error is retried once after a login refresh unless
 * setRetryLoginError(false).
 */
public class Request<T extends Response> extends com.android.volley.Request<T> {
    private static final Logger log = Logger.getLogger(Request.class.getSimpleName());

    private final RequestBuilder<T> builder;
    /**
     * Without a header supplier this is the builder's own map, shared by every request built from
     * that builder.
     */
    private final Map<String, String> headers;
    /**
     * Null for GET and DELETE, whose parameters are already in the URL.
     */
    private final Map<String, String> bodyParameters;
    private final List<AbstractPart> parts;
    /**
     * One random boundary per request, read by both getBodyContentType and getBody so the header
     * matches the delimiters in the body.
     */
    private final String boundary = "----PlugBoundary" + UUID.randomUUID().toString().replace("-", "");

    private Context context;
    private RequestListener<T> listener;
    private boolean showProgress;
    private boolean checkNetworkConnected;
    /**
     * The retry copy is built with false, so a second login error is delivered rather than
     * looping.
     */
    private boolean retryLoginError = true;
    /**
     * Non-null only while this request's indicator is shown, so hideProgress hides it at most
     * once.
     */
    private String progressKey;

    /**
     * The URL, and with it the signature, is built inside the super call; the retry policy gives
     * Volley the builder's timeout with no retries.
     */
    Request(RequestBuilder<T> builder) {
        super(builder.method, buildUrl(builder), null);
        this.builder = builder;
        this.headers = builder.headerSource != null ? new HashMap<>(builder.headerSource.get()) : builder.headers;
        this.parts = builder.parts;
        this.bodyParameters = hasQuery(builder.method) ? null : builder.parameters;
        setRetryPolicy(new DefaultRetryPolicy(builder.timeoutMs, 0, 1f));
        setShouldCache(false);
    }

    private static boolean hasQuery(int method) {
        return method == Method.GET || method == Method.DELETE;
    }

    private static String buildUrl(RequestBuilder<?> builder) {
        String url = (builder.host == null ? "" : builder.host) + (builder.path == null ? "" : builder.path);
        Map<String, String> query = new HashMap<>();
        if (hasQuery(builder.method) && builder.parameters != null) {
            query.putAll(builder.parameters);
        }
        if (builder.useHmac) {
            // A fresh millisecond timestamp, so each built request, a retry included, gets a new
            // signature.
            String msgpad = String.valueOf(System.currentTimeMillis());
            query.put("msgpad", msgpad);
            query.put("md", sign(url, msgpad));
        }
        String queryString = RequestHelper.makeQueryString(query);
        if (queryString.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + queryString;
        }
        return url;
    }

    /** Base64 HMAC-SHA1 of the URL (first 255 characters) and the timestamp, keyed by the consumer key. */
    private static String sign(String url, String msgpad) {
        try {
            String key = GlinkSdk.getConfig().plugConfig.consumerKey;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes("UTF-8"), "HmacSHA1"));
            String message = url.substring(0, Math.min(255, url.length())) + msgpad;
            return Base64.encodeToString(mac.doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // This surfaces from the constructor, that is from RequestBuilder.toRequest.
            throw new IllegalStateException(e);
        }
    }

    public Request<T> showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public Request<T> checkNetworkConnected(boolean checkNetworkConnected) {
        this.checkNetworkConnected = checkNetworkConnected;
        return this;
    }

    public Request<T> setRetryLoginError(boolean retryLoginError) {
        this.retryLoginError = retryLoginError;
        return this;
    }

    public void execute(Context context) {
        execute(context, null);
    }

    public void execute(Context context, RequestListener<T> listener) {
        this.context = context;
        this.listener = listener;
        // With the network check on and no connection, the failure is delivered at once on the
        // calling thread, with no queueing and no indicator.
        if (checkNetworkConnected && !NetworkUtils.isConnected(context)) {
            deliverFailure(new PlugError(PlugError.NETWORK_ERROR, networkErrorMessage()));
            return;
        }
        if (showProgress) {
            progressKey = UUID.randomUUID().toString();
            ProgressIndicator.show(progressKey);
        }
        log.debug("request %s", getUrl());
        VolleyQueue.getInstance(context).getRequestQueue().add(this);
    }

    /**
     * A cancelled Volley request gets no delivery, so the indicator is hidden here instead.
     */
    @Override
    public void cancel() {
        super.cancel();
        hideProgress();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return bodyParameters;
    }

    @Override
    public String getBodyContentType() {
        return parts != null ? "multipart/form-data; boundary=" + boundary : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        if (parts == null) {
            return super.getBody();
        }
        // With parts, the body parameters are written first as string parts, then the caller's
        // parts, then the closing boundary.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            List<AbstractPart> all = new ArrayList<>();
            if (bodyParameters != null) {
                for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                    all.add(new StringPart(entry.getKey(), entry.getValue()));
                }
            }
            all.addAll(parts);
            for (AbstractPart part : all) {
                part.writeTo(body, boundary);
            }
            AbstractPart.writeEnd(body, boundary);
        } catch (IOException e) {
            throw new IllegalStateException("multipart body", e);
        }
        return body.toByteArray();
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        // A custom parser runs only when a response class is also set; with no response class the
        // reply succeeds with a null value, and any exception becomes a ParseError that Volley
        // passes to deliverError.
        Class<T> responseClass = builder.responseClass;
        if (builder.responseParser != null && responseClass != null) {
            return builder.responseParser.parseNetworkResponse(response, responseClass);
        }
        try {
            T result = null;
            if (responseClass != null) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                result = GsonProvider.getGson().fromJson(json, responseClass);
                // Gson gives null for an empty body, so an empty object is parsed instead and
                // listeners get an instance.
                if (result == null) {
                    result = GsonProvider.getGson().fromJson("{}", responseClass);
                }
            }
            return com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            log.error(e);
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        hideProgress();
        if (listener != null) {
            listener.onSuccess(response);
            listener.onFinally(response, null);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        hideProgress();
        final PlugError error = toPlugError(volleyError);
        log.debug("request %s failed: %s", getUrl(), error);
        // A login error, with retries allowed and a context from execute, triggers a login. On
        // success, a copy built anew from the builder runs in place of this one, with fresh
        // headers and signature, the same progress flag and listener, and retries off. A failed
        // login delivers the original error.
        if (error.isLoginError() && retryLoginError && context != null) {
            LoginManager.getInstance().login(context, new Glink.OnLoggedInListener() {
                @Override
                public void onLoggedIn(boolean loggedIn) {
                    if (loggedIn) {
                        builder.toRequest().showProgress(showProgress).setRetryLoginError(false)
                                .execute(context, listener);
                    } else {
                        deliverFailure(error);
                    }
                }
            }).execute();
            return;
        }
        deliverFailure(error);
    }

    private void deliverFailure(PlugError error) {
        if (listener != null) {
            listener.onFailure(error);
            listener.onFinally(null, error);
        }
    }

    private void hideProgress() {
        if (progressKey != null) {
            ProgressIndicator.hide(progressKey);
            progressKey = null;
        }
    }

    private String networkErrorMessage() {
        // Falls back to the SDK context before execute has run; the result is null when neither
        // context exists.
        Context c = context != null ? context : GlinkSdk.getContext();
        return c == null ? null : c.getString(R.string.network_error);
    }

    /** The error block of the reply body when there is one, else the HTTP status or a network error. */
    private PlugError toPlugError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                JsonElement body = JsonParser.parseString(new String(response.data, "UTF-8"));
                if (body.isJsonObject()) {
                    JsonObject object = body.getAsJsonObject();
                    // A body of {"error":{...}} is read from its inner object, any other object
                    // from itself; the result counts only with a non-zero code or a message, else
                    // the status fallbacks below apply.
                    JsonElement block = object.has("error") && object.get("error").isJsonObject() ? object.get("error") : object;
                    PlugError error = GsonProvider.getGson().fromJson(block, PlugError.class);
                    if (error != null && (error.errorCode != 0 || error.hasErrorMessage())) {
                        return error;
                    }
                }
            } catch (Exception e) {
                log.debug("unreadable error body: %s", e.getMessage());
            }
        }
        // Example: a 500 with an empty body becomes code 500 with Volley's message, or with the
        // network error text when Volley has none.
        if (response != null) {
            return new PlugError(response.statusCode, volleyError.getMessage() != null ? volleyError.getMessage() : networkErrorMessage());
        }
        if (volleyError instanceof NoConnectionError) {
            return new PlugError(PlugError.NETWORK_ERROR, networkErrorMessage());
        }
        return new PlugError(PlugError.UNKNOWN_ERROR, networkErrorMessage());
    }
}
