/*
 * Sends name/value pairs as a URL-encoded form body over an HttpURLConnection. writeBody encodes
 * the parts with the shared helper from HttpBody, sets content type, length and fixed-length
 * streaming, then writes the text in one go; getStats returns null because no transfer figures are
 * kept.
 */
package com.a.a.a.a.model.body;

import com.obderia.sdk.client.core.http.ContentType2;
import com.obderia.sdk.client.core.http.HeaderName;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.model.TransferStats;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FormBody extends HttpBody {

    private List<NameValuePair> parts;

    public FormBody(ContentType2 contentType) {
        super(contentType);
        this.parts = new ArrayList<NameValuePair>();
    }

    public FormBody addPart(NameValuePair parameter) {
        this.parts.add(parameter);
        return this;
    }

    @Override
    public TransferStats getStats() {
        return null;
    }

    @Override
    public void writeBody(HttpURLConnection connection, boolean foregroundMode, TaskCallback callback) {
        String encoding = "UTF-8";
        // Values are percent-encoded in UTF-8, so "x y" becomes "x+y"; names are appended as
        // given.
        String data = encodeUrlEncoded(parts, encoding);
        // writeBytes sends one byte per char, so the char count equals the number of bytes
        // declared.
        long totalLength = data.length();

        connection.setDoOutput(true);
        connection.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; charset=" + encoding);
        connection.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(totalLength));
        // Headers and fixed-length mode must be set before getOutputStream connects, because
        // setFixedLengthStreamingMode is rejected once the connection is made.
        connection.setFixedLengthStreamingMode((int) totalLength);

        DataOutputStream stream = null;
        try {
            stream = new DataOutputStream(connection.getOutputStream());
            stream.writeBytes(data);
            stream.flush();
        } catch (Exception e) {
            // sneakyThrow always throws, so this throw never runs; it only tells the compiler the
            // method ends here.
            throw sneakyThrow(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
