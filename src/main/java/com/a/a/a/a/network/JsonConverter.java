/*
 * Maps JSON objects from server responses and from stored upload state to model objects, and back
 * again. Most parsers read a key only when it is present, so an absent key leaves that model field
 * as its constructor set it. Most parsers also wrap their body in a catch that rethrows any
 * failure, including the checked JSONException, through sneakyThrow without a throws clause. The
 * serializers write the same keys their matching parsers read, and expireTime is scaled between
 * milliseconds and seconds on the way in and out. The class holds no state and cannot be
 * instantiated.
 */
package com.a.a.a.a.network;

import com.upload.sdk.android.core.common.ExecutionMode;
import com.upload.sdk.android.core.common.FileType;
import com.upload.sdk.android.core.common.SosVersion;
import com.upload.sdk.android.core.common.UploadType;
import com.a.a.a.a.model.ClientInfo;
import com.a.a.a.a.model.ResourceEntry;
import com.a.a.a.a.model.ServerConfig;
import com.upload.sdk.android.core.model.response.ApiResponse;
import com.upload.sdk.android.core.model.response.ChunkResult;
import com.upload.sdk.android.core.model.response.DetailInfo;
import com.upload.sdk.android.core.model.response.MessageInfo;
import com.upload.sdk.android.core.model.response.UnitInfo;
import com.a.a.a.a.e.upload.UploadInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The {@code JsonConverter} converts between JSON objects and specific model
 * types.
 * 
 */
public final class JsonConverter {

	private static final String TAG = JsonConverter.class.getSimpleName();

	private JsonConverter() { /* no-op */
	}

	/**
	 * Reads the top-level envelope: code as an int, sos as a boolean, and a nested message object
	 * handed to parseMessageInfo. A value that cannot be coerced to the requested type makes the
	 * getter throw JSONException, which escapes unchecked.
	 */
	public static ApiResponse parseApiResponse(JSONObject response) {
		try {
			final ApiResponse apiResponse = new ApiResponse();
			if (response.has("code")) {
				apiResponse.setCode(response.getInt("code"));
			}

			if (response.has("sos")) {
				apiResponse.setSos(response.getBoolean("sos"));
			}

			if (response.has("message")) {
				apiResponse.setMessage(parseMessageInfo(response.getJSONObject("message")));
			}

			return apiResponse;
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Json {@code JSONObject} response into {@code MessageInfo} object.
	 * 
	 * @param jsonResponse
	 *            {@code JSONObject}
	 * @return {@code MessageInfo}
	 */
	public static MessageInfo parseMessageInfo(JSONObject jsonResponse) {
		MessageInfo messageInfo;
		try {
			messageInfo = new MessageInfo();
			if (jsonResponse.has("id")) {
				messageInfo.setId(jsonResponse.getString("id"));
			}

			if (jsonResponse.has("url")) {
				messageInfo.setUrl(jsonResponse.getString("url"));
			}

			if (jsonResponse.has("ipAddr")) {
				messageInfo.setIpAddr(jsonResponse.getString("ipAddr"));
			}

			if (jsonResponse.has("countryCode")) {
				messageInfo.setCountryCode(jsonResponse.getString("countryCode"));
			}

			if (jsonResponse.has("udServer")) {
				messageInfo.setUdServer(jsonResponse.getString("udServer"));
			}

			// expireTime is read as a string and parsed with Long.valueOf, so a non-numeric value
			// throws NumberFormatException, which is rethrown below; for example "3600" becomes
			// 3600000.
			if (jsonResponse.has("expireTime")) {
				// The server sends seconds; stored as milliseconds.
				messageInfo.setExpireTime(Long.valueOf(jsonResponse.getString("expireTime")) * 1000L);
			}

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return messageInfo;
	}

	/**
	 * Json {@code JSONObject} response into {@code ServerConfig} object.
	 * 
	 * @param jsonResponse
	 *            {@code JSONObject}
	 * @return {@code ServerConfig}
	 */
	public static ServerConfig parseIpInfo(JSONObject jsonResponse) {
		ServerConfig ipInfo;
		try {
			ipInfo = new ServerConfig();
			if (jsonResponse.has("ipAddr")) {
				ipInfo.setIpAddr(jsonResponse.getString("ipAddr"));
			}

			if (jsonResponse.has("countryCode")) {
				ipInfo.setCountryCode(jsonResponse.getString("countryCode"));
			}

			if (jsonResponse.has("udServer")) {
				ipInfo.setUdServer(jsonResponse.getString("udServer"));
			}

			if (jsonResponse.has("expireTime")) {
				// Same seconds-to-milliseconds scaling: "3600" gives 3600000. ipInfoToJson divides
				// by 1000, so a stored value survives a round trip only when it is a whole number
				// of seconds.
				ipInfo.setExpiryTimeInMillis(Long.valueOf(jsonResponse.getString("expireTime")) * 1000L);
			}

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return ipInfo;
	}

	/**
	 * Rebuilds an UploadInfo from the keys that uploadInfoToJson writes, so the key names here
	 * must stay in step with that method. Enum fields are stored as integer codes and mapped back
	 * through each enum's fromCode.
	 */
	public static UploadInfo parseUploadInfo(final JSONObject uploadInfoJson) {
		UploadInfo uploadInfo;
		try {
			uploadInfo = new UploadInfo();

			if (uploadInfoJson.has("sosVersionCode")) {
				uploadInfo.setSosVersion(SosVersion.fromCode(uploadInfoJson.getInt("sosVersionCode")));
			}

			// A ClientInfo is created and attached even when none of the three service keys is
			// present, so the result always carries a service object.
			final ClientInfo clientInfo = new ClientInfo();
			if (uploadInfoJson.has("serviceCode")) {
				clientInfo.setCode(uploadInfoJson.getString("serviceCode"));
			}

			if (uploadInfoJson.has("serviceVersion")) {
				clientInfo.setVersion(uploadInfoJson.getString("serviceVersion"));
			}

			if (uploadInfoJson.has("serviceUserId")) {
				clientInfo.setUserId(uploadInfoJson.getString("serviceUserId"));
			}

			uploadInfo.setUploadService(clientInfo);

			if (uploadInfoJson.has("udServer")) {
				uploadInfo.setUdServer(uploadInfoJson.getString("udServer"));
			}

			if (uploadInfoJson.has("uploadType")) {
				uploadInfo.setUploadType(UploadType.fromCode(uploadInfoJson.getInt("uploadType")));
			}

			if (uploadInfoJson.has("uploadWay")) {
				uploadInfo.setUploadWay(ExecutionMode.fromCode(uploadInfoJson.getInt("uploadWay")));
			}

			if (uploadInfoJson.has("filePath")) {
				uploadInfo.setFile(new File(uploadInfoJson.getString("filePath")));
			}

			if (uploadInfoJson.has("fileLength")) {
				uploadInfo.setFileLength(uploadInfoJson.getLong("fileLength"));
			}

			if (uploadInfoJson.has("fileLastModifiedTime")) {
				uploadInfo.setFileLastModifiedTime(uploadInfoJson.getLong("fileLastModifiedTime"));
			}

			if (uploadInfoJson.has("fileType")) {
				uploadInfo.setFileType(FileType.fromCode(uploadInfoJson.getInt("fileType")));
			}

			if (uploadInfoJson.has("id")) {
				uploadInfo.setUploadId(uploadInfoJson.getString("id"));
			}

			if (uploadInfoJson.has("unitSize")) {
				uploadInfo.setUnitSize(uploadInfoJson.getLong("unitSize"));
			}

			if (uploadInfoJson.has("unitCount")) {
				uploadInfo.setUnitCount(uploadInfoJson.getInt("unitCount"));
			}

			if (uploadInfoJson.has("unitUploadInfo")) {
				// The per-unit progress is read as a string and parsed again as a JSON array, then
				// copied element by element into an AtomicIntegerArray of the same length;
				// "[1,0,1]" yields three entries.
				final JSONArray unitUploadInfoArray = new JSONArray(uploadInfoJson.getString("unitUploadInfo"));
				final AtomicIntegerArray unitUploadInfo = new AtomicIntegerArray(unitUploadInfoArray.length());
				for (int i = 0; i < unitUploadInfoArray.length(); i++) {
					unitUploadInfo.set(i, unitUploadInfoArray.getInt(i));
				}

				uploadInfo.setUnitUploadInfo(unitUploadInfo);
			}

			if (uploadInfoJson.has("result")) {
				// fileTicketToJson returns null for a missing result, and JSONObject.put with a
				// null value removes the key, so a stored upload without a result has no result
				// key here and the field stays unset.
				uploadInfo.setResult(parseFileTicket(uploadInfoJson.getJSONObject("result")));
			}

			if (uploadInfoJson.has("preparedTime")) {
				uploadInfo.setUploadTime(uploadInfoJson.getLong("preparedTime"));
			}

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return uploadInfo;
	}

	/**
	 * Returns null for a null argument. id and url are copied only when present; an explicit JSON
	 * null becomes a Java null instead of going through getString.
	 */
	public static ResourceEntry parseFileTicket(final JSONObject fileTicketJson) {
		ResourceEntry fileTicket;
		try {
			fileTicket = null;
			if (fileTicketJson != null) {
				fileTicket = new ResourceEntry();

				if (fileTicketJson.has("id")) {
					if (fileTicketJson.isNull("id")) {
						fileTicket.setId(null);
					} else {
						fileTicket.setId(fileTicketJson.getString("id"));
					}
				}

				if (fileTicketJson.has("url")) {
					if (fileTicketJson.isNull("url")) {
						fileTicket.setUrl(null);
					} else {
						fileTicket.setUrl(fileTicketJson.getString("url"));
					}
				}
			}

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return fileTicket;
	}

	/**
	 * Writes every UploadInfo field under the keys parseUploadInfo reads. The enums, the service
	 * object and the file are dereferenced directly, so if any of them is null a
	 * NullPointerException is rethrown as is. A key whose value is null is removed by put rather
	 * than stored.
	 */
	public static JSONObject uploadInfoToJson(final UploadInfo uploadInfo) {
		JSONObject uploadInfoJson;
		try {
			uploadInfoJson = new JSONObject();
			uploadInfoJson.put("sosVersionCode", uploadInfo.getSosVersion().getCode());
			uploadInfoJson.put("serviceCode", uploadInfo.getUploadService().getCode());
			uploadInfoJson.put("serviceVersion", uploadInfo.getUploadService().getVersion());
			uploadInfoJson.put("serviceUserId", uploadInfo.getUploadService().getUserId());
			uploadInfoJson.put("udServer", uploadInfo.getUdServer());
			uploadInfoJson.put("uploadType", uploadInfo.getUploadType().getCode());
			uploadInfoJson.put("uploadWay", uploadInfo.getUploadWay().getCode());
			uploadInfoJson.put("filePath", uploadInfo.getFile().getAbsolutePath());
			uploadInfoJson.put("fileLength", uploadInfo.getFileLength());
			uploadInfoJson.put("fileLastModifiedTime", uploadInfo.getFileLastModifiedTime());
			uploadInfoJson.put("fileType", uploadInfo.getFileType().getCode());
			uploadInfoJson.put("id", uploadInfo.getUploadId());
			uploadInfoJson.put("unitSize", uploadInfo.getUnitSize());
			uploadInfoJson.put("unitCount", uploadInfo.getUnitCount());
			uploadInfoJson.put("unitUploadInfo", uploadInfo.getUnitUploadInfo());
			uploadInfoJson.put("result", fileTicketToJson(uploadInfo.getResult()));
			uploadInfoJson.put("preparedTime", uploadInfo.getUploadTime());

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return uploadInfoJson;
	}

	/**
	 * Stores expiry in whole seconds by integer division: 3600999 ms is written as 3600.
	 */
	public static JSONObject ipInfoToJson(final ServerConfig serverInfo) {
		JSONObject serverIpInfo;
		try {
			serverIpInfo = new JSONObject();
			serverIpInfo.put("ipAddr", serverInfo.getIpAddr());
			serverIpInfo.put("countryCode", serverInfo.getCountryCode());
			serverIpInfo.put("udServer", serverInfo.getUdServer());
			serverIpInfo.put("expireTime", serverInfo.getExpiryTimeInMillis() / 1000L);

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return serverIpInfo;
	}

	/**
	 * Mirrors parseFileTicket: a null ticket gives null, and a null id or url is written as
	 * JSONObject.NULL so the key stays present and reads back as null through isNull.
	 */
	public static JSONObject fileTicketToJson(final ResourceEntry fileTicket) {
		JSONObject fileTicketJson;
		try {
			if (fileTicket == null) {
				fileTicketJson = null;
			} else {
				fileTicketJson = new JSONObject();
				fileTicketJson.put("id", fileTicket.getId() == null ? JSONObject.NULL : fileTicket.getId());
				fileTicketJson.put("url", fileTicket.getUrl() == null ? JSONObject.NULL : fileTicket.getUrl());
			}

		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return fileTicketJson;
	}



	/**
	 * Unlike the other parsers, this one requires the key: a missing or non-integer sosVersionCode
	 * makes getInt throw JSONException, which is rethrown unchecked.
	 */
	public static SosVersion parseSosVersion(final JSONObject sosVersionJson) {
		SosVersion sosVersion = null;
		try {
			sosVersion = SosVersion.fromCode(sosVersionJson.getInt("sosVersionCode"));
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return sosVersion;
	}

	/**
	 * Produces the single-key object that parseSosVersion reads.
	 */
	public static JSONObject versionToJson(final SosVersion sosVersion) {
		JSONObject versionJSONObject = null;
		try {
			versionJSONObject = new JSONObject();
			versionJSONObject.put("sosVersionCode", sosVersion.getCode());
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return versionJSONObject;
	}

	/**
	 * Has no catch: each present key is read with an opt accessor, which returns a default such as
	 * an empty string or 0 instead of throwing when the value cannot be coerced.
	 */
	public static DetailInfo parseSessionInfo(final JSONObject sessionInfoJson) {
		DetailInfo sessionInfo = new DetailInfo();
		if (sessionInfoJson.has("key")) {
			sessionInfo.setKey(sessionInfoJson.optString("key"));
		}
		if (sessionInfoJson.has("serviceId")) {
			sessionInfo.setServiceId(sessionInfoJson.optInt("serviceId"));
		}
		if (sessionInfoJson.has("sessionTime")) {
			sessionInfo.setSessionTime(sessionInfoJson.optLong("sessionTime"));
		}
		if (sessionInfoJson.has("sessionExpireTime")) {
			sessionInfo.setSessionExpireTime(sessionInfoJson.optLong("sessionExpireTime"));
		}
		return sessionInfo;
	}

	/**
	 * Returns null unless the object has data and data has video. Only the first element of the
	 * video array is read. Its status sets the result's status, and its own data array is scanned
	 * for entries whose type equals COVER ignoring case; each match becomes a CoverInfo with
	 * videoId and path. A missing or empty video array still yields a UnitInfo with no status set
	 * and no covers.
	 */
	public static UnitInfo parseVideoInfo(final JSONObject jsonObject) {
		try {
			if (jsonObject.has("data")) {
				UnitInfo videoInfo = new UnitInfo();
				final JSONObject dataObject = jsonObject.optJSONObject("data");
				if(dataObject.has("video")){
					JSONArray jsonArray = dataObject.optJSONArray("video");
					if (jsonArray !=null && jsonArray.length() > 0 ) {
						videoInfo.setStatus(UnitInfo.VideoStatus.fromStatus(jsonArray.getJSONObject(0).optString("status")));
						JSONArray coverArray = jsonArray.getJSONObject(0).optJSONArray("data");
						if ( coverArray != null && coverArray.length() > 0 ) {
							for (int i = 0,size  = coverArray.length(); i < size; i++) {
								// optString returns an empty string for a missing type, so such
								// entries are skipped instead of throwing.
								if (coverArray.getJSONObject(i).optString("type").equalsIgnoreCase("COVER")) {
									UnitInfo.CoverInfo cover = new UnitInfo.CoverInfo();
									String videoId = coverArray.getJSONObject(i).optString("videoId");
									String path = coverArray.getJSONObject(i).optString("path");
									cover.setVideoId(videoId);
									cover.setPath(path);
									videoInfo.addCover(cover);
								}
							}
						}
					}
					return videoInfo;
				}
			}
			return null;
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Uses has guards with opt accessors and no catch; {"result":true,"chunkIndex":3} sets those
	 * two fields and leaves chunkSize at its default.
	 */
	public static ChunkResult parseChunkResult(final JSONObject jsonObject) {
		ChunkResult chunkResult = new ChunkResult();
		if (jsonObject.has("result")) {
			chunkResult.setResult((jsonObject.optBoolean("result")));
		}
		if (jsonObject.has("chunkIndex")) {
			chunkResult.setChunkIndex(jsonObject.optInt("chunkIndex"));
		}
		if (jsonObject.has("chunkSize")) {
			chunkResult.setChunkSize(jsonObject.optInt("chunkSize"));
		}
		return chunkResult;
	}

	// Rethrows the given throwable unchanged, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is erased at runtime, so nothing is checked and the original throwable
		// propagates. Declaring a RuntimeException return lets callers write throw sneakyThrow(e),
		// so the compiler treats the catch as ending the method.
		throw (T) thrown;
	}

}
