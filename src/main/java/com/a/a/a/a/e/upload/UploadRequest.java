/*
 * Runs one HTTP request against the upload service with retries, as a Callable so it can be handed
 * to an executor. Subclasses supply the URL, the parameter map, response parsing and wrapping, and
 * a log label. execute opens and sends the request through RequestExecutor, then parses and
 * verifies the body, writes unit results to the cache for upload types and wraps the body with
 * transfer stats. The retry count, both timeouts and the retrying flag live in the instance, and
 * execute changes them without locking.
 */
package com.a.a.a.a.e.upload;

import android.util.Log;

import com.upload.sdk.android.core.common.RequestException;
import com.upload.sdk.android.core.common.RequestType;
import com.a.a.a.a.callback.RequestSigner;
import com.a.a.a.a.callback.TaskCallback;
import com.upload.sdk.android.core.model.upload.param.CacheRequest;
import com.upload.sdk.android.core.model.upload.param.UploadParameter;
import com.a.a.a.a.model.TransferStats;
import com.upload.sdk.android.core.model.response.HttpResponse;
import com.upload.sdk.android.core.model.response.ResponseBody;
import com.a.a.a.a.network.CacheDataManager;
import com.a.a.a.a.network.DeviceInfo;
import com.a.a.a.a.network.RequestExecutor;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public abstract class UploadRequest<T extends UploadResponse<K>, K extends ResponseBody> implements Callable {
    private static final String TAG = UploadRequest.class.getSimpleName();
    protected String requestId;
    protected File cacheRootDir;
    protected RequestType requestType;
    protected UploadParameter parameter;
    protected String udServer2;
    protected int maxRetryCount;
    protected int retryCount;
    protected RequestSigner httpRequestInterceptor;
    protected TaskCallback retryListener;
    /**
     * Timeouts in milliseconds, starting at 10000 and 20000. execute replaces them from
     * RequestExecutor after connect or read timeouts, and the new values stay in place for later
     * attempts and later calls.
     */
    protected int connectTimeout;
    protected int readTimeout;
    /**
     * Passed to sendRequest on every attempt. It is false at construction, becomes true after the
     * first failed attempt and can also be changed through setRetrying.
     */
    protected boolean retrying;

    public UploadRequest(File cacheRootDir, RequestType requestType, UploadParameter parameter, String udServer2, int maxRetryCount, RequestSigner httpRequestInterceptor, TaskCallback retryListener) {
        this.requestId = UUID.randomUUID().toString();
        this.cacheRootDir = cacheRootDir;
        this.requestType = requestType;
        this.parameter = parameter;
        this.udServer2 = udServer2;
        this.maxRetryCount = maxRetryCount;
        this.retryCount = 0;
        this.httpRequestInterceptor = httpRequestInterceptor;
        this.retryListener = retryListener;
        this.connectTimeout = 10000;
        this.readTimeout = 20000;
        this.retrying = false;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    public abstract String getSosVersion();

    public abstract String getUploadService();

    public abstract Map<String, Object> getUdServer();

    abstract T wrapResponse(RequestType requestType, K responseBody, TransferStats fileDataTransferInfo);

    abstract K parseResponse(HttpResponse response);

    public abstract String isAllUnitsUploaded();

    /**
     * Delegates to execute so that an executor's Future yields the typed response.
     */
    @Override
    public Object call() {
        return execute();
    }

    public T execute() {
        try {
            // Because the count is reset here, a reused instance gets its full retry budget again;
            // the timeouts and the retrying flag are not reset.
            this.retryCount = 0;

            UploadResponse response;
            HttpURLConnection httpURLConnection = null;
            // Retries with backoff until maxRetryCount is reached; interruptions and RequestException are not retried.
            while (true) {
                try {
                    // Interruption is checked at three points in each attempt and turned into
                    // InterruptedException, so a cancelled task stops between the send, the parse
                    // and the cache write.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("|INTERRUPTED|");
                    }

                    // The URL and the parameter map are rebuilt on every attempt, so any signing
                    // is also done again for each attempt.
                    httpURLConnection = RequestExecutor.openConnection2(this.getUploadService(), this.requestId, this.requestType, this.getUdServer(), this.connectTimeout, this.readTimeout, this.httpRequestInterceptor);

                    HttpResponse result = RequestExecutor.sendRequest(httpURLConnection, this.requestId, this.requestType, this.getUdServer(), this.retrying, this.retryListener);
                    Log.d(TAG, this.isAllUnitsUploaded() + "{RetryCount:" + this.retryCount + "} Response = " + result.toString());

                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("|INTERRUPTED|");
                    }

                    result.isCompleted();
                    K responseBody = this.parseResponse(result);
                    // If verify throws a RequestException, the call fails at once. Other
                    // exceptions, including the NullPointerException that a null body from a
                    // parser causes here, go to the retry branch.
                    responseBody.forRequestType(requestType).verify();
                    Log.d(TAG, this.isAllUnitsUploaded() + "{RetryCount:" + this.retryCount + "} ResponseBody = " + responseBody.toString());

                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("|INTERRUPTED|");
                    }

                    // Only these two types carry a CacheRequest. Their result from the server is
                    // written to the cache metadata under cacheRootDir before the response is
                    // returned.
                    if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
                        CacheDataManager.updateMetaData(this.cacheRootDir, (CacheRequest) this.parameter, responseBody.getResult());
                    }

                    response = this.wrapResponse(requestType, responseBody, result.getFileDataTransferInfo());
                    // The break still runs the finally block but skips the retryCount increment at
                    // the end of the loop.
                    break;
                } catch (InterruptedException e) {
                    Log.w(TAG, this.isAllUnitsUploaded() + "{RetryCount:" + this.retryCount + "}|WARNING| Exception = " + DeviceInfo.getStackTrace(e));
                    throw e;
                } catch (RequestException e) {
                    Log.w(TAG, this.isAllUnitsUploaded() + "{RetryCount:" + this.retryCount + "}|WARNING| Exception = " + DeviceInfo.getStackTrace(e));
                    throw e;
                } catch (Exception e) {
                    // Example with maxRetryCount 2: attempts run at retryCount 0, 1 and 2, and a
                    // failure at 2 is thrown, so there are three attempts in all. With
                    // maxRetryCount 0 only one attempt is made.
                    if (this.retryCount >= this.maxRetryCount) {
                        Log.e(TAG, this.isAllUnitsUploaded() + "|ERROR| Exception = " + DeviceInfo.getStackTrace(e));
                        throw e;
                    }

                    // The new timeout is chosen from the current retry count and changes only the
                    // setting that matches the kind of failure.
                    if (e instanceof ConnectException) {
                        this.connectTimeout = RequestExecutor.getConnectTimeout(this.retryCount);
                    }

                    if (e instanceof SocketTimeoutException) {
                        this.readTimeout = RequestExecutor.getReadTimeout(this.retryCount);
                    }

                    long backoffDuration = DeviceInfo.getBackoffMillis(this.retryCount);

                    if (this.retryListener != null) {
                        this.retryListener.onRetryError(this.requestType, this.retryCount, backoffDuration, e);
                    }

                    Log.w(TAG, this.isAllUnitsUploaded() + " Attempt Retry After " + backoffDuration + "(ms) With ConnectTimeout|ReadTimeout[" + this.connectTimeout + "|" + this.readTimeout + "](ms) : RetryCount/MaxRetryCount(" + this.retryCount + "/" + this.maxRetryCount + ") Caused By Exception = " + DeviceInfo.getStackTrace(e));
                    // If the thread is interrupted during this sleep, the InterruptedException is
                    // thrown from inside the catch block. It skips the retry and leaves through
                    // finally and the outer catch.
                    Thread.sleep(backoffDuration);
                    this.retrying = true;
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                        Log.d(TAG, this.isAllUnitsUploaded() + "|DISCONNECTED|");
                        httpURLConnection = null;
                    }

                    Log.d(TAG, this.isAllUnitsUploaded() + "|COMPLETED|");
                }

                this.retryCount++;
            }

            return (T) response;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns the random id assigned in the constructor.
     */
    public String getUploadWay() {
        return requestId;
    }

    public RequestType getFile() {
        return requestType;
    }

    public UploadParameter getFileLength() {
        return parameter;
    }

    public String getFileLastModifiedTime() {
        return udServer2;
    }

    /**
     * Returns the retry limit given to the constructor.
     */
    public int getFileType() {
        return maxRetryCount;
    }

    /**
     * Returns the retry count reached by the current or most recent execute call.
     */
    public int getUploadId() {
        return retryCount;
    }

    public int getUnitSize() {
        return connectTimeout;
    }

    public int getUnitCount() {
        return readTimeout;
    }

    @Override
    public String toString() {
        return UploadRequest.class.getSimpleName() + "{"
                + "requestId=" + requestId
                + ", cacheRootDir=" + cacheRootDir
                + ", requestType=" + requestType
                + ", parameter=" + parameter
                + ", udServer=" + udServer2
                + ", maxRetryCount=" + maxRetryCount
                + ", retryCount=" + retryCount
                + ", httpRequestInterceptor=" + httpRequestInterceptor
                + "}";
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
