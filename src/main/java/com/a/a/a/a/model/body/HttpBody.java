/*
 * Base for request bodies: each subclass keeps the content type given here and implements
 * writeBody to set headers on an HttpURLConnection and stream its content, plus getStats for
 * transfer figures. The static helpers build URL-encoded text, as FormBody uses, and the quoted
 * names used in multipart headers.
 */
package com.a.a.a.a.model.body;

import com.obderia.sdk.client.core.http.ContentType2;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.model.TransferStats;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract class HttpBody {

    protected ContentType2 contentType;

    protected HttpBody(ContentType2 contentType) {
        this.contentType = contentType;
    }

    protected static String quote(String str) {
        // No escaping is done, and a null str yields the text null inside quotes.
        return "\"" + str + "\"";
    }

    public static String encodeUrlEncoded(List<NameValuePair> params, String charset) {
        StringBuffer encodedParams = new StringBuffer();

        if (params != null && !params.isEmpty()) {
            String delimiter = "";

            for (NameValuePair parameter : params) {
                try {
                    // Pairs join with & in list order, and only values are encoded; a="x y" and
                    // b="1&2" give a=x+y&b=1%262. A null or empty list gives an empty string.
                    encodedParams.append(delimiter).append(parameter.getName()).append("=").append(URLEncoder.encode(parameter.getValue(), charset));
                    delimiter = "&";
                } catch (Exception e) {
                    // An unsupported charset name raises UnsupportedEncodingException, which is
                    // rethrown unchanged.
                    throw sneakyThrow(e);
                }
            }
        }

        return encodedParams.toString();
    }

    public static String encodeUrlEncoded(Map<String, Object> params, String charset) {
        StringBuffer encodedParams = new StringBuffer();

        if (params != null && !params.isEmpty()) {
            String delimiter = "";
            String name = null;
            String value = null;

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    // Entries whose value is not a String are skipped without adding a delimiter,
                    // so {q="a b", n=5} gives q=a+b; order follows the map's iteration order.
                    if (entry.getValue() instanceof String) {
                        name = entry.getKey();
                        value = (String) entry.getValue();
                        encodedParams.append(delimiter).append(name).append("=").append(URLEncoder.encode(value, charset));
                        delimiter = "&";
                    }
                } catch (Exception e) {
                    throw sneakyThrow(e);
                }
            }
        }

        return encodedParams.toString();
    }

    abstract public TransferStats getStats();

    abstract public void writeBody(HttpURLConnection connection, boolean foregroundMode, TaskCallback callback);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
