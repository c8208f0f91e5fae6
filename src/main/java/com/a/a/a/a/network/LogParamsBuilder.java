package com.a.a.a.a.network;

import com.uploader.sdk.client.core.constants.RequestType;
import com.a.a.a.a.core.UploadManager;
import com.a.a.a.a.e.upload.UploadRequest;
import com.uploader.sdk.client.core.model.upload.content.CacheRequest2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The {@code LogParamsBuilder} builds the parameter {@code Map} object that
 * describes a failed request for error logging.
 * 
 */
public final class LogParamsBuilder {

	/**
	 * LinkedHashMap keeps insertion order, so logs list common keys first. Overwriting an existing
	 * key keeps its original position.
	 */
	private static Map<String, Object> getCommonParams() {
		final Map<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("serviceCode", UploadManager.getServiceName());
		paramMap.put("serviceVersion", UploadManager.getServiceVersion());
		paramMap.put("serviceUserId", UploadManager.getServiceUserId());
		return paramMap;
	}

	private static Map<String, Object> buildRequestParams(final UploadRequest request) {
		final Map<String, Object> paramMap = getDefaultLogParams();

		if (request != null) {
			paramMap.put("requestId", request.getRequestId());
			paramMap.put("requestType", request.getRequestType());
			paramMap.put("udServer", request.getUdServer());
			paramMap.put("uri", request.getUri());
			paramMap.put("maxRetryCount", request.getMaxRetryCount());
			paramMap.put("retryCount", request.getRetryCount());
			paramMap.put("connectTimeoutMillis", request.getConnectTimeoutMillis());
			paramMap.put("readTimeoutMillis", request.getReadTimeoutMillis());

			if (request.getRequestContent() != null) {
				paramMap.put("contentType", request.getRequestContent().getContentType());

				if (request.getRequestType() == RequestType.CHUNK_UPLOAD) {
					// CHUNK_UPLOAD content must be a CacheRequest2, otherwise this throws
					// ClassCastException.
					paramMap.put("objectId", ((CacheRequest2) request.getRequestContent()).getObjectId());
				}

				if (request.getRequestContent().getFile() != null) {
					paramMap.put("fileName", request.getRequestContent().getFile().getName());
					paramMap.put("fileSize", request.getRequestContent().getFile().length());
				}
			}
		}

		return paramMap;
	}

	public static Map<String, Object> buildLogParams(final UploadRequest request, final Exception e) {
		final Map<String, Object> paramMap = buildRequestParams(request);

		// message and stackTrace are always present and stay null when no exception is given.
		paramMap.put("message", null);
		paramMap.put("stackTrace", null);

		if (e != null) {
			paramMap.put("message", e.getMessage());
			paramMap.put("stackTrace", DeviceUtils.getStackTrace(e));
		}

		return paramMap;
	}

	/**
	 * Every key is present from the start, holding null or -1, so each log has the same key set
	 * even when the request or file is missing.
	 */
	private static Map<String, Object> getDefaultLogParams() {
		final Map<String, Object> paramMap = getCommonParams();

		paramMap.put("requestId", null);
		paramMap.put("requestType", null);
		paramMap.put("udServer", null);
		paramMap.put("uri", null);
		paramMap.put("maxRetryCount", -1);
		paramMap.put("retryCount", -1);
		paramMap.put("connectTimeoutMillis", -1);
		paramMap.put("readTimeoutMillis", -1);
		paramMap.put("contentType", null);
		paramMap.put("objectId", null);
		paramMap.put("fileName", null);
		paramMap.put("fileSize", -1);

		return paramMap;
	}
}
