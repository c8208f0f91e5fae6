/*
 * Collects the settings of one request for the Request constructor, which reads these
 * package-private fields directly. The map and list setters copy what they are given, so the
 * caller's later changes do not reach the request. toRequest may run several times from one
 * builder, each run producing a new URL, signature and header snapshot.
 */
package com.naver.plug.core.api.request;

import com.naver.plug.core.api.Response;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;
import com.navercorp.volleyextensions.volleyer.response.parser.NetworkResponseParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Builds a Request. Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE. The parameters go in the query
 * for GET and DELETE and in the body otherwise; with parts the body is multipart.
 */
public class RequestBuilder<T extends Response> {
    int method;
    String host;
    String path;
    /**
     * Starts empty; a Request built without a header supplier uses this very map.
     */
    Map<String, String> headers = new HashMap<>();
    /** Makes the headers anew for each request built, so a retry after a login carries the new token. */
    Supplier<Map<String, String>> headerSource;
    /**
     * Public and mutable, so code holding the builder can still add entries after parameters() and
     * before toRequest.
     */
    public Map<String, String> parameters = new HashMap<>();
    List<AbstractPart> parts;
    Class<T> responseClass;
    NetworkResponseParser responseParser;
    /**
     * Ten seconds unless timeoutMs is set; Request passes it to Volley with no retries.
     */
    int timeoutMs = 10000;
    boolean useHmac;

    public RequestBuilder<T> method(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<T> host(String host) {
        this.host = host;
        return this;
    }

    public RequestBuilder<T> path(String path) {
        this.path = path;
        return this;
    }

    public RequestBuilder<T> headers(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        return this;
    }

    /**
     * Keeps the supplier for later builds and also calls it once now to fill the plain headers.
     */
    public RequestBuilder<T> headers(Supplier<Map<String, String>> headerSource) {
        this.headerSource = headerSource;
        return headers(headerSource.get());
    }

    public RequestBuilder<T> parameters(Map<String, String> parameters) {
        this.parameters = parameters == null ? new HashMap<String, String>() : new HashMap<>(parameters);
        return this;
    }

    /**
     * Null keeps the body non-multipart; an empty list still makes it multipart.
     */
    public RequestBuilder<T> parts(List<? extends AbstractPart> parts) {
        this.parts = parts == null ? null : new java.util.ArrayList<AbstractPart>(parts);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <R extends Response> RequestBuilder<R> responseClass(Class<R> responseClass) {
        RequestBuilder<R> self = (RequestBuilder<R>) this;
        self.responseClass = responseClass;
        return self;
    }

    public RequestBuilder<T> responseParser(NetworkResponseParser responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public RequestBuilder<T> timeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public RequestBuilder<T> useHmac(boolean useHmac) {
        this.useHmac = useHmac;
        return this;
    }

    public Request<T> toRequest() {
        return new Request<T>(this);
    }
}
