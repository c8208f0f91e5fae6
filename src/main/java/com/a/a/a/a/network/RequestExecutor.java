/*
 * Performs HTTP exchanges for upload requests on HttpURLConnection. openConnection2 builds the
 * URL, adding a query string for GET, and sets headers, timeouts and method on a connection that
 * is not yet connected. sendRequest then logs the request, writes a body chosen by request type
 * for POST, and reads the reply through readResponse. The calls must run in that order on a fresh
 * connection, because request properties can only be set or read before it connects.
 * getConnectTimeout and getReadTimeout derive timeouts from a retry count.
 */
package com.a.a.a.a.network;

import android.os.Build;
import android.util.Log;

import com.a.a.a.a.callback.RequestSigner;
import com.a.a.a.a.callback.ResponseListener;
import com.a.a.a.a.callback.TaskCallback;
import com.obderia.sdk.client.core.http.ContentType2;
import com.obderia.sdk.client.core.http.HeaderName;
import com.upload.sdk.android.core.common.RequestType;
import com.a.a.a.a.core.UploadManager;
import com.a.a.a.a.model.TransferStats;
import com.a.a.a.a.model.body.FormBody;
import com.a.a.a.a.model.body.GraphQlBody;
import com.a.a.a.a.model.body.HttpBody;
import com.a.a.a.a.model.body.HttpBodyFactory;
import com.a.a.a.a.model.body.JsonBody;
import com.a.a.a.a.model.body.MultipartBody;
import com.a.a.a.a.model.body.MultipartBody.FilePart2;
import com.obderia.sdk.client.core.network.NetworkUtils;
import com.upload.sdk.android.core.model.response.HttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.message.BasicNameValuePair;

public final class RequestExecutor {

    private static final String TAG = RequestExecutor.class.getSimpleName();

    static {
        // Runs once at class load and turns off HTTP keep-alive for the whole process on API
        // levels below 8.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    // Grows quadratically with the retry count, capped at 30 seconds.
    public static int getConnectTimeout(final int retryCount) {
        // Retry 0 gives 10000 ms, 2 gives 14000 and 4 gives 26000, while 5 would give 35000, so
        // the cap applies. The double from Math.pow is truncated by the cast.
        final int timeout = 10000 + 1000 * (int) Math.pow(retryCount, 2);

        return timeout <= 30000 ? timeout : 30000;
    }

    // Grows quadratically with the retry count, capped at 60 seconds.
    public static int getReadTimeout(final int retryCount) {
        // Retry 0 gives 20000 ms and 3 gives 38000, while 5 would give 70000, so it is capped to
        // 60000.
        final int timeout = 20000 + 2 * 1000 * (int) Math.pow(retryCount, 2);

        return timeout <= 60000 ? timeout : 60000;
    }

    /**
     * Returns null when paramMap is null or empty, or for an unlisted type; sendRequest then
     * writes no body. Each case reads fixed keys and casts their values, so a value of the wrong
     * type throws ClassCastException. The casts of the factory result rely on HttpBodyFactory
     * returning the subclass that matches the content type passed.
     */
    private static HttpBody buildRequestBody(final RequestType requestType, final Map<String, Object> paramMap) {
        HttpBody requestBody = null;

        if (paramMap != null && !paramMap.isEmpty()) {
            switch (requestType) {
                case CHUNK_UPLOAD:
                    final MultipartBody otpMultipartBody = (MultipartBody) HttpBodyFactory
                            .create(ContentType2.MULTIPART_FORM_DATA);

                    // Sends id, range and serviceCode as text parts, plus a FilePart2 built from
                    // file, unitIndex, unitCount, the start and end byte offsets and bufferSize.
                    otpMultipartBody.addPart(new BasicNameValuePair("id", (String) paramMap.get("id")))
                            .addPart(new BasicNameValuePair("range", (String) paramMap.get("range")))
                            .addPart(
                                    new BasicNameValuePair("serviceCode", (String) paramMap.get("serviceCode")))
                            .setFilePart(
                                    new FilePart2("file", (File) paramMap.get("file"), (Integer) paramMap
                                            .get("unitIndex"), (Integer) paramMap.get("unitCount"),
                                            (Long) paramMap.get("startByteOffset"), (Long) paramMap
                                                    .get("endByteOffset"), (Integer) paramMap
                                                    .get("bufferSize")));

                    // maxEncodeTime is optional; when present it must be an Integer and is sent as
                    // its decimal text.
                    if (paramMap.containsKey("maxEncodeTime")) {
                        otpMultipartBody.addPart(new BasicNameValuePair("maxEncodeTime", Integer
                                .toString((Integer) paramMap.get("maxEncodeTime"))));
                    }

                    requestBody = otpMultipartBody;
                    break;
                // Sends only form fields; length must be in the map as a String, not a number,
                // because of the cast.
                case CHUNK_UPLOAD_PREPARATION:
                    final FormBody otpFormBody = (FormBody) HttpBodyFactory
                            .create(ContentType2.APPLICATION_X_WWW_FORM_URLENCODED);

                    otpFormBody.addPart(new BasicNameValuePair("userId", (String) paramMap.get("userId")))
                            .addPart(new BasicNameValuePair("length", (String) paramMap.get("length")))
                            .addPart(
                                    new BasicNameValuePair("serviceCode", (String) paramMap.get("serviceCode")))
                            .addPart(new BasicNameValuePair("filename", (String) paramMap.get("filename")));

                    requestBody = otpFormBody;
                    break;

                case NORMAL_UPLOAD:

                    final MultipartBody multipartBody = (MultipartBody) HttpBodyFactory
                            .create(ContentType2.MULTIPART_FORM_DATA);

                    multipartBody
                            .addPart(new BasicNameValuePair("userId", (String) paramMap.get("userId"))).addPart(
                                    new BasicNameValuePair("serviceCode", (String) paramMap.get("serviceCode")));

                    multipartBody.setFilePart(new FilePart2("file", (File) paramMap.get("file"), (Integer) paramMap
                                    .get("unitIndex"), (Integer) paramMap.get("unitCount"),
                            (Long) paramMap.get("startByteOffset"), (Long) paramMap.get("endByteOffset"),
                            (Integer) paramMap.get("bufferSize")));

                    if (paramMap.containsKey("maxEncodeTime")) {
                        multipartBody.addPart(new BasicNameValuePair("maxEncodeTime", Integer
                                .toString((Integer) paramMap.get("maxEncodeTime"))));
                    }

                    requestBody = multipartBody;
                    break;
                case ERROR_LOG_DISPATCH:
                    final JsonBody errorLogJsonBody = (JsonBody) HttpBodyFactory
                            .create(ContentType2.APPLICATION_JSON_TYPE);

                    errorLogJsonBody.addParams(paramMap);

                    requestBody = errorLogJsonBody;
                    break;
                case VIDEO_SESSION:
                    final JsonBody videoSessionJsonBody = (JsonBody) HttpBodyFactory
                            .create(ContentType2.APPLICATION_JSON_TYPE);

                    videoSessionJsonBody.addParams(paramMap);

                    requestBody = videoSessionJsonBody;
                    break;
                // The key entry becomes the GraphQL query text; String.valueOf turns a missing key
                // into the text null.
                case VIDEO_VALIDATE:
                    final GraphQlBody checkVideoStatusRequest = (GraphQlBody) HttpBodyFactory
                            .create(ContentType2.GRAPH_QL_QUERY);

                    checkVideoStatusRequest.setQuery(String.valueOf(paramMap.get("key")));

                    requestBody = checkVideoStatusRequest;
                    break;
                case VIDEO_UPLOAD:

                    final MultipartBody videoRequest = (MultipartBody) HttpBodyFactory
                            .create(ContentType2.VIDEO_MULTIPART_FORM_DATA);

                    // Numeric fields go through String.valueOf, so they can be of any type.
                    // chunkSize is also used as the file part's buffer size below.
                    videoRequest.addPart(new BasicNameValuePair("fileName", (String) paramMap.get("fileName")))
                            .addPart(new BasicNameValuePair("fileSize", String.valueOf(paramMap.get("fileSize"))))
                            .addPart(new BasicNameValuePair("key", (String) paramMap.get("key")))
                            .addPart(
                                    new BasicNameValuePair("chunkIndex", String.valueOf(paramMap.get("chunkIndex"))))
                            .addPart(new BasicNameValuePair("chunkSize", String.valueOf(paramMap.get("chunkSize"))))
                            .addPart(new BasicNameValuePair("currentChunkSize", String.valueOf(paramMap.get("currentChunkSize"))))
                            .addPart(new BasicNameValuePair("chunkUpload", String.valueOf(paramMap.get("chunkUpload"))));

                    videoRequest.setFilePart(new FilePart2("file", (File) paramMap.get("file"), (Integer) paramMap
                            .get("chunkIndex"), (Integer) paramMap.get("chunkCount"),
                            (Long) paramMap.get("startByteOffset"), (Long) paramMap.get("endByteOffset"),
                            (Integer) paramMap.get("chunkSize")));

                    requestBody = videoRequest;
                    break;
                default:
                    break;
            }
        }

        return requestBody;
    }

    @SneakyThrows
    public static HttpResponse readResponse(final HttpURLConnection conn, TransferStats stats) {
        InputStream is = null;
        int i = 0;

        // getInputStream throws for error statuses such as 404 or 500, so the catch switches to
        // the error stream, which can itself be null when the server sent no body.
        try {
            is = conn.getInputStream();
            i = conn.getResponseCode();
        } catch (final Exception e) {
            // Error responses are read from the error stream.
            is = conn.getErrorStream();
            i = conn.getResponseCode();

        }

        // A missing stream yields a response with the status code and an empty body.
        if (is == null) {
            return new HttpResponse(i, "", stats);
        }

        BufferedReader reader = null;
        try {

            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            final StringBuffer text = new StringBuffer();

            // Lines are joined without separators, so newlines are dropped: a body of two lines, {
            // and }, becomes {}.
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line);
            }

            return new HttpResponse(i, text.toString(),stats);

        } finally {
            // Closing the reader also closes the underlying stream; a failure while closing is
            // ignored so the read response is still returned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    /* no-op */
                }
            }
        }

    }

    public static <T> HttpResponse sendRequest(final HttpURLConnection conn, final String requestId,
                                                       final RequestType requestType, final Map<String, Object> paramMap, final boolean retryRequest,
                                                       final TaskCallback taskCallback) {
        // Logging reads the request properties, which HttpURLConnection allows only before
        // connecting, so this must run before the body is written.
        Log.i(TAG, String.format(
                "Request[%s] RequestType = %s, RequestMethod = %s, RequestProperties = %s, URL = %s, "
                        + "ParameterMap = %s, RetryRequest = %b", requestId, requestType, conn.getRequestMethod(),
                conn.getRequestProperties() == null ? conn.getRequestProperties() : conn.getRequestProperties()
                        .toString(), conn.getURL().toString(), paramMap, retryRequest));

        TransferStats stats = null;

        // Only POST types get a body; buildUrl puts GET parameters into the URL instead, and for
        // GET stats stays null.
        if ("POST".equalsIgnoreCase(requestType.getHttpMethod())) {
            final HttpBody requestBody = buildRequestBody(requestType, paramMap);
            if (requestBody != null) {
                // retryRequest and taskCallback are passed straight to the body writer, and the
                // statistics it gathers are attached to the response.
                requestBody.writeBody(conn, retryRequest, taskCallback);
                stats = requestBody.getStats();
            }
        }

        return readResponse(conn, stats);
    }

    private static String buildUrl(final String baseUrl, final RequestType requestType,
            final Map<String, Object> paramMap) {
        final StringBuffer url = new StringBuffer(baseUrl);

        // Query parameters are appended only for GET. A baseUrl that already has a query would
        // gain a second ?.
        if ("GET".equalsIgnoreCase(requestType.getHttpMethod()) && paramMap != null && !paramMap.isEmpty()) {
            url.append("?").append(HttpBody.encodeUrlEncoded(paramMap, "UTF-8"));
        }

        return url.toString();
    }

    @SneakyThrows
    public static HttpURLConnection openConnection2(final String baseUrl, final String requestId,
            final RequestType requestType, final Map<String, Object> paramMap, final int connectTimeout,
            final int readTimeout, final RequestSigner requestSigner) {
        final String url = buildUrl(baseUrl, requestType, paramMap);
        // openConnection does not connect yet, so the settings below still take effect.
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        setRequestHeaders(conn, requestId, requestSigner);

        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        // setDefaultUseCaches changes the default for URLConnections created later, not just for
        // this one.
        conn.setDefaultUseCaches(false);
        conn.setRequestMethod(requestType.getHttpMethod());
        return conn;

    }

    private static void setRequestHeaders(final HttpURLConnection conn, final String requestId,
            final RequestSigner requestSigner) {
        // Set the request headers.
        conn.setRequestProperty(HeaderName.CONNECTION.getValue(), "Close");
        conn.addRequestProperty("X-SOS-OS", DeviceInfo.getAndroidVersion());
        conn.addRequestProperty("X-SOS-Device", DeviceInfo.getDeviceName());
        conn.addRequestProperty("X-SOS-Network", NetworkUtils.getNetworkDescription(UploadManager.getContext()));
        conn.addRequestProperty("X-SOS-Service", UploadManager.getServiceCode());
        conn.addRequestProperty("X-SOS-Version", UploadManager.VERSION.getVersionName());
        conn.addRequestProperty("X-SOS-Request-Id", requestId);

        // A signer contributes headers only if it also implements ResponseListener. It fills an
        // empty map and each entry is added, so a name that repeats one set above gets a second
        // value instead of replacing it.
        if (requestSigner != null && requestSigner instanceof ResponseListener) {
            final Map<String, String> httpHeaderMap = new HashMap<String, String>();
            ((ResponseListener) requestSigner).onHeaders(httpHeaderMap);

            for (final String httpHeaderKey : httpHeaderMap.keySet()) {
                final String httpHeaderValue = httpHeaderMap.get(httpHeaderKey);
                conn.addRequestProperty(httpHeaderKey, httpHeaderValue);
            }
        }

    }
}
