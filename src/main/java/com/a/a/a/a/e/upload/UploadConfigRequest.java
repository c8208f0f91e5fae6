/*
 * Sends one configuration request and turns its JSON reply into an ApiResponse. The URL is the
 * request type's path format on the configured host and port, and a signer, when set, signs both
 * the URL and the parameter map. UploadRequest.execute drives each attempt: it calls
 * getUploadService and getUdServer to open and send, then parseResponse and wrapResponse once a
 * reply arrives. Checked exceptions from building the URL or parsing the JSON are thrown on
 * unchecked through sneakyThrow, so execute can retry them like any other failure.
 */
package com.a.a.a.a.e.upload;

import com.upload.sdk.android.core.common.RequestType;
import com.a.a.a.a.callback.RequestSigner;
import com.a.a.a.a.callback.TaskCallback;
import com.upload.sdk.android.core.model.upload.param.CacheRequest;
import com.upload.sdk.android.core.model.upload.param.UploadParameter;
import com.a.a.a.a.model.TransferStats;
import com.upload.sdk.android.core.model.response.ApiResponse;
import com.upload.sdk.android.core.model.response.HttpResponse;
import com.upload.sdk.android.core.model.response.ResponseBody;
import com.a.a.a.a.network.JsonConverter;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class UploadConfigRequest extends UploadRequest {
    public UploadConfigRequest(File cacheRootDir, RequestType requestType, UploadParameter parameter, String udServer, int maxRetryCount, RequestSigner httpRequestInterceptor, TaskCallback retryListener) {
        super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, retryListener);
    }

    /**
     * The cast sends the body to the ApiResponse overload below; a body of any other type fails
     * here with a ClassCastException.
     */
    @Override
    UploadResponse wrapResponse(RequestType requestType, ResponseBody result, TransferStats fileDataTransferInfo) {
        return this.wrapResponse(requestType, (ApiResponse)result, fileDataTransferInfo);
    }

    UploadResponse wrapResponse(RequestType requestType, ApiResponse result, TransferStats fileDataTransferInfo) {
        return new UploadResponse<>(requestType, result, fileDataTransferInfo);
    }

    @Override
    ResponseBody parseResponse(HttpResponse response) {
        return this.parseUploadInfo(response);
    }

    /**
     * Builds the log prefix that execute puts on every line, for example
     * "UploadRequest[<id>]CHUNK_UPLOAD(UnitIndex:3)". The unit index is added only for
     * NORMAL_UPLOAD and CHUNK_UPLOAD, and for those types the parameter must be a CacheRequest or
     * the cast throws.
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
     * The body must be the text of a JSON object. A parse error is rethrown unchanged, so execute
     * treats it as an ordinary Exception and retries it until the retry limit is reached.
     */
    ApiResponse parseUploadInfo(HttpResponse response) {
        try {
            JSONObject result = new JSONObject(response.getBody());
            return JsonConverter.parseApiResponse(result);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * GEOIPLOCATION_UPDATE uses its path format as it stands. Every other type fills the format's
     * placeholders with the parameter's config path argument, so for those types the parameter
     * must be non-null.
     */
    @Override
    public String getSosVersion() {
        String sosVersion = this.requestType.getPathFormat();
        if (this.requestType != RequestType.GEOIPLOCATION_UPDATE) {
            sosVersion = String.format(this.requestType.getPathFormat(), this.parameter.getConfigPathArgument());
        }

        return sosVersion;
    }

    /**
     * The request type's port is always passed to the URL constructor. When a signer is set, the
     * whole URL string is signed and the signed form is returned.
     */
    @Override
    public String getUploadService() {
        try {
            URL url = new URL(this.requestType.getProtocol(), this.udServer2, this.requestType.getPort(), this.getSosVersion());
            return this.httpRequestInterceptor != null ? this.httpRequestInterceptor.sign(url.toString()) : url.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns null when there is no parameter; otherwise it returns the parameter map, passed
     * through the signer when one is set. execute calls this twice per attempt, once to open the
     * connection and once to send.
     */
    @Override
    public Map<String, Object> getUdServer() {
        return this.parameter == null ? null : (this.httpRequestInterceptor != null ? this.httpRequestInterceptor.signParams(this.parameter.getParams()) : this.parameter.getParams());
    }

    /**
     * Casting to the inferred type parameter lets a checked exception be thrown without being
     * declared. The RuntimeException return type only lets callers write throw sneakyThrow(...);
     * the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
