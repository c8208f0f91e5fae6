package com.a.a.a.a.model.body;

import com.obderia.sdk.client.core.http.ContentType2;
import com.obderia.sdk.client.core.http.HeaderName;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.model.TransferStats;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends params as one JSON object, converting each value recursively with toJsonValue. Nulls
 * become JSON null because nullAsJsonNull is true and nothing here changes it.
 */
public class JsonBody extends HttpBody {

    private Map<String, Object> params;
    private boolean nullAsJsonNull = true;

    public JsonBody(ContentType2 contentType) {
        super(contentType);
        this.params = new HashMap<String, Object>();
    }

    /**
     * 특정 배열 타입의 모든 요소들을 JSON Array 타입의 요소로 변환하여 반환한다.<br/>
     * 단, 변환할 수 없는 경우 null 이 JSON Array 요소로 추가된다.
     *
     * @param array        변환할 배열 객체
     * @param nullAsJsonJull null 을 JSON 에서 어떻게 처리할 것인지 여부
     * @return 생성된 {@link JSONArray}
     */
    private static JSONArray toJsonArrayFromArray(Object array, boolean nullAsJsonJull) {
        // Only reached from toJsonValue after an isArray check, so this throw does not fire on
        // that path.
        if (!array.getClass().isArray()) {
            throw sneakyThrow(new JSONException("Not a primitive value : " + array.getClass()));
        }

        JSONArray jsonArray = new JSONArray();
        int length = Array.getLength(array);

        for (int i = 0; i < length; i++) {
            jsonArray.put(toJsonValue(Array.get(array, i), nullAsJsonJull));
        }

        return jsonArray;
    }

    /**
     * 특정 Collection 타입의 모든 요소들을 JSON Array 타입의 요소로 변환하여 반환한다.<br/>
     * 단, 변환할 수 없는 경우 null 이 JSON Array 요소로 추가된다.
     *
     * @param collection   변환할 Collection 객체
     * @param nullAsJsonJull null 을 JSON 에서 어떻게 처리할 것인지 여부
     * @return 생성된 {@link JSONArray}
     */
    private static JSONArray toJsonArrayFromCollection(Collection<?> collection, boolean nullAsJsonJull) {
        JSONArray jsonArray = new JSONArray();

        if (collection != null) {
            for (Object value : collection) {
                jsonArray.put(toJsonValue(value, nullAsJsonJull));
            }
        }

        return jsonArray;
    }

    /**
     * 특정 Map 타입의 모든 요소들을 JSON Object 타입의 key/value 요소로 변환하여 반환한다.<br/>
     * 단, key 값이 null 인 경우 NullPointerException 이 발생한다.
     *
     * @param map          변환할 Map 객체
     * @param nullAsJsonJull null 을 JSON 에서 어떻게 처리할 것인지 여부
     * @return 생성된 {@link JSONObject}
     */
    private static JSONObject toJsonObject(Map<?, ?> map, boolean nullAsJsonJull) {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys must be Strings. Any other key type throws ClassCastException, and a null key
            // throws NullPointerException.
            String key = (String) entry.getKey();

            if (key == null) {
                throw new NullPointerException("Key is null.");
            }

            try {
                // JSONObject.put with a null value removes the key. So with nullAsJsonJull false,
                // null-valued entries are left out of the object.
                jsonObject.put(key, toJsonValue(entry.getValue(), nullAsJsonJull));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        return jsonObject;
    }

    /**
     * 특정 객체를 JSON 타입으로 변환하여 반환한다.<br/>
     * 단, 변환할 수 없는 경우 null 을 반환되며 java.* 객체인 경우 문자열 변환을 수행하고 나머지 객체인 경우 null 을 반환한다.
     *
     * @param value        변환할 객체
     * @param nullAsJsonJull null 을 JSON 에서 어떻게 처리할 것인지 여부
     * @return 생성된 JSON 객체
     */
    private static Object toJsonValue(Object value, boolean nullAsJsonJull) {
        // The checks run in order: JSON values, collections, arrays, maps, then boxed primitives,
        // enums and strings. Any exception inside results in null instead of propagating.
        try {
            if (value == null) {
                if (nullAsJsonJull) {
                    return JSONObject.NULL;
                } else {
                    return null;
                }
            }

            // Values that are already JSON are reused as they are.
            if (value instanceof JSONArray || value instanceof JSONObject) {
                return value;
            }

            if (value instanceof Collection) {
                return toJsonArrayFromCollection((Collection<?>) value, nullAsJsonJull);
            }

            // Also covers primitive arrays, because java.lang.reflect.Array boxes each element.
            if (value.getClass().isArray()) {
                return toJsonArrayFromArray(value, nullAsJsonJull);
            }

            if (value instanceof Map) {
                return toJsonObject((Map<?, ?>) value, nullAsJsonJull);
            }

            if (value instanceof Enum ||
                    value instanceof Boolean ||
                    value instanceof Byte ||
                    value instanceof Character ||
                    value instanceof Double ||
                    value instanceof Float ||
                    value instanceof Integer ||
                    value instanceof Long ||
                    value instanceof Short ||
                    value instanceof String) {
                return value;
            }

            // Other java.* types, such as BigDecimal, are sent as their toString text. Objects
            // from any other package become null, and a class without a package also ends in null
            // through the catch.
            if (value.getClass().getPackage().getName().startsWith("java.")) {
                return value.toString();
            }
        } catch (Exception e) {
        }

        return null;
    }

    public JsonBody addParams(Map<String, Object> params) {
        // Merges into the existing params, so a repeated key overwrites the earlier value. Passing
        // null throws NullPointerException.
        this.params.putAll(params);
        return this;
    }

    @Override
    public TransferStats getStats() {
        // No transfer statistics are kept for this body.
        return null;
    }

    @Override
    public void writeBody(HttpURLConnection connection, boolean foregroundMode, TaskCallback callback) {
        byte[] contents = null;
        String encoding = "ISO-8859-1";
        String data = null;
        long totalLength = 0L;
        // Conversion runs before the try block, so a bad key fails before any header is set.
        JSONObject parametersJson = toJsonObject(params, nullAsJsonNull);

        try {
            // getBytes encodes as UTF-8, and decoding as ISO-8859-1 turns each
            // byte into one char. writeBytes then sends those bytes unchanged, so the length
            // equals the byte count. Example: "é" becomes 2 bytes, 2
            // chars and Content-Length 2.
            contents = parametersJson.toString().getBytes("UTF-8");
            data = new String(contents, encoding);
            totalLength = data.length();

            connection.setDoOutput(true);
            connection.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; charset=UTF-8");
            connection.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(totalLength));
            connection.setFixedLengthStreamingMode((int) totalLength);

            DataOutputStream stream = null;
            try {
                stream = new DataOutputStream(connection.getOutputStream());
                stream.writeBytes(data);
                stream.flush();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
