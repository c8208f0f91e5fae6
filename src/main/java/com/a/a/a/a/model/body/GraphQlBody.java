/*
 * Sends one query string as the request body. setQuery must be called before writeBody, which
 * encodes the query to UTF-8 bytes, declares that byte count as Content-Length with fixed-length
 * streaming, and writes the bytes as they are. getStats returns null, so no transfer figures are
 * reported.
 */
package com.a.a.a.a.model.body;

import com.obderia.sdk.client.core.http.ContentType2;
import com.obderia.sdk.client.core.http.HeaderName;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.model.TransferStats;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class GraphQlBody extends HttpBody {

    private String query;

    public GraphQlBody(ContentType2 contentType) {
        super(contentType);
    }

    @Override
    public TransferStats getStats() {
        return null;
    }

    @Override
    public void writeBody(HttpURLConnection connection, boolean foregroundMode, TaskCallback callback) {
        // A null query makes this line throw NullPointerException before any header is set.
        byte[] contents = query.getBytes(StandardCharsets.UTF_8);
        String encoding = "UTF-8";
        long totalLength = 0L;

        try {
            // The encoded byte count is the number of bytes that fixed-length streaming expects.
            totalLength = contents.length;

            connection.setDoOutput(true);
            connection.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; charset=" + encoding);
            connection.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(totalLength));
            connection.setFixedLengthStreamingMode((int) totalLength);

            DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
            try {
                // Raw bytes are written instead of using writeBytes, so multibyte chars survive;
                // for example "한" goes out as 3 bytes, matching a Content-Length of 3.
                stream.write(contents);
                stream.flush();
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            // Checked exceptions such as an IOException from getOutputStream leave this method
            // unchanged and undeclared.
            throw sneakyThrow(e);
        }
    }

    public GraphQlBody setQuery(String query) {
        this.query = query;
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
