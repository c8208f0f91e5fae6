/*
 * Sends one request whose JSON reply is read as a ChunkResult and returned inside a
 * SummaryResponseBody. The path comes from the request type's format filled with the parameter's
 * upload path argument. The host is the configured server, and the port is added only when it is
 * positive. When a signer is present it signs the URL and the parameter map. UploadRequest.execute
 * calls these methods on every attempt and wraps the parsed body with the exchange's transfer
 * stats.
 */
package com.a.a.a.a.e.upload;

import com.upload.sdk.android.core.common.RequestType;
import com.a.a.a.a.callback.RequestSigner;
import com.a.a.a.a.callback.TaskCallback;
import com.upload.sdk.android.core.model.upload.param.CacheRequest;
import com.upload.sdk.android.core.model.upload.param.UploadParameter;
import com.a.a.a.a.model.TransferStats;
import com.upload.sdk.android.core.model.response.ChunkResult;
import com.upload.sdk.android.core.model.response.HttpResponse;
import com.upload.sdk.android.core.model.response.ResponseBody;
import com.upload.sdk.android.core.model.response.SummaryResponseBody;
import com.a.a.a.a.network.JsonConverter;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class UploadStatusRequest extends UploadRequest {
    public UploadStatusRequest(File cacheRootDir, RequestType requestType, UploadParameter parameter, String udServer, int maxRetryCount, RequestSigner httpRequestInterceptor, TaskCallback retryListener) {
        super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, retryListener);
    }

    /**
     * Sends the body to the typed overload below; any body other than a SummaryResponseBody throws
     * a ClassCastException.
     */
    @Override
    UploadResponse wrapResponse(RequestType requestType, ResponseBody result, TransferStats fileDataTransferInfo) {
        return this.wrapResponse(requestType, (SummaryResponseBody)result, fileDataTransferInfo);
    }
    
    UploadResponse<SummaryResponseBody> wrapResponse(RequestType requestType, SummaryResponseBody result, TransferStats fileDataTransferInfo) {
        return new UploadResponse<>(requestType, result, fileDataTransferInfo);
    }

    @Override
    ResponseBody parseResponse(HttpResponse response) {
        return this.parseSummary(response);
    }

    /**
     * Builds the log label that execute puts on each line. It adds "(UnitIndex:n)" only for
     * NORMAL_UPLOAD and CHUNK_UPLOAD, and for those types the parameter must be a CacheRequest.
     */
    @Override
    public String isAllUnitsUploaded() {
        StringBuffer info = new StringBuffer(UploadRequest.class.getSimpleName() + "[" + requestId + "]" + requestType);
        if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
            CacheRequest parameter = (CacheRequest) this.parameter;
            info.append("(UnitIndex:" + parameter.getUnitIndex() + ")");
        }

        return info.toString();
    }

    /**
     * Returns null when the converter gives no ChunkResult, which makes execute fail at verify
     * with a NullPointerException and retry. A body that is not JSON object text throws from the
     * constructor, and that failure is retried too.
     */
    SummaryResponseBody parseSummary(HttpResponse response) {
        try {
            JSONObject result = new JSONObject(response.getBody());
            ChunkResult summary = JsonConverter.parseChunkResult(result);
            SummaryResponseBody responseBody = null;
            if (summary != null) {
                responseBody = new SummaryResponseBody();
                responseBody.setChunkResult(summary);
            }

            return responseBody;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * getFileLength returns the same parameter field, so this fills the path format with the
     * parameter's upload path argument; the parameter must be non-null.
     */
    @Override
    public String getSosVersion() {
        return String.format(this.requestType.getPathFormat(), this.getFileLength().getUploadPathArgument());
    }

    @Override
    public String getUploadService() {
        try {
            URL url;
            // When the port is 0 or less it is left out, and the URL uses the protocol's default
            // port.
            if (this.requestType.getPort() > 0) {
                url = new URL(this.requestType.getProtocol(), this.udServer2, this.requestType.getPort(), this.getSosVersion());
            } else {
                url = new URL(this.requestType.getProtocol(), this.udServer2, this.getSosVersion());
            }
            // The signer, when present, receives the complete URL string, and its result is what
            // gets opened.
            return this.httpRequestInterceptor != null ? this.httpRequestInterceptor.sign(url.toString()) : url.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns null without a parameter; otherwise the parameter map, signed when a signer exists.
     * The map is built again for each call.
     */
    @Override
    public Map<String, Object> getUdServer() {
        return this.parameter == null ? null : (this.httpRequestInterceptor != null ? this.httpRequestInterceptor.signParams(this.parameter.getParams()) : this.parameter.getParams());
    }

    /**
     * Throws the given Throwable as it is, checked or not; callers write throw sneakyThrow(...)
     * only to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
