/*
 * Builds an ordered map that describes a failed upload request and its exception for error
 * logging. buildLogParams starts from getDefaultLogParams, which adds placeholder entries after
 * the service identity from getCommonParams. It then fills values from the request, and last the
 * exception message and stack trace. Because the map is a LinkedHashMap, the placeholders fix the
 * key order, and later puts only replace values in place.
 */
package com.a.a.a.a.network;

import com.upload.sdk.android.core.common.RequestType;
import com.a.a.a.a.core.UploadManager;
import com.a.a.a.a.e.upload.UploadRequest;
import com.upload.sdk.android.core.model.upload.param.CacheRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The {@code LogParamsBuilder} builds the parameter {@code Map} object that
 * describes a failed request for error logging.
 * 
 */
public final class LogParamsBuilder {

	/**
	 * Reads the service identity from UploadManager's static state on each call.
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
			paramMap.put("requestId", request.getUploadWay());
			paramMap.put("requestType", request.getFile());
			paramMap.put("udServer", request.getFileLastModifiedTime());
			paramMap.put("uri", request.getUploadService());
			paramMap.put("maxRetryCount", request.getFileType());
			paramMap.put("retryCount", request.getUploadId());
			paramMap.put("connectTimeoutMillis", request.getUnitSize());
			paramMap.put("readTimeoutMillis", request.getUnitCount());

			if (request.getFileLength() != null) {
				paramMap.put("contentType", request.getFileLength().getContentType());

				if (request.getFile() == RequestType.CHUNK_UPLOAD) {
					// CHUNK_UPLOAD content must be a CacheRequest, otherwise this throws
					// ClassCastException.
					paramMap.put("objectId", ((CacheRequest) request.getFileLength()).getObjectId());
				}

				// File name and size are recorded only when the content carries a file; otherwise
				// fileSize keeps -1.
				if (request.getFileLength().getFile() != null) {
					paramMap.put("fileName", request.getFileLength().getFile().getName());
					paramMap.put("fileSize", request.getFileLength().getFile().length());
				}
			}
		}

		return paramMap;
	}

	public static Map<String, Object> buildLogParams(final UploadRequest request, final Exception e) {
		final Map<String, Object> paramMap = buildRequestParams(request);

		// Set to null first so both keys exist at this position even when no exception is given.
		paramMap.put("message", null);
		paramMap.put("stackTrace", null);

		if (e != null) {
			paramMap.put("message", e.getMessage());
			paramMap.put("stackTrace", DeviceInfo.getStackTrace(e));
		}

		return paramMap;
	}

	private static Map<String, Object> getDefaultLogParams() {
		final Map<String, Object> paramMap = getCommonParams();

		paramMap.put("requestId", null);
		paramMap.put("requestType", null);
		paramMap.put("udServer", null);
		paramMap.put("uri", null);
		// -1 marks a numeric field with no value, as null does for the others; these remain when
		// the request is null or has no content.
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
