/*
 * Chooses the HttpBody subclass for a content type; null or an unlisted type throws
 * IllegalArgumentException. Callers cast the result to add parts, since adding parts is declared
 * only on the subclasses.
 */
package com.a.a.a.a.model.body;

import com.obderia.sdk.client.core.http.ContentType2;

public class HttpBodyFactory {

    public static HttpBody create(ContentType2 contentType) {
        if (contentType == null) {
            throw new IllegalArgumentException("Http Content Type is null.");
        }

        switch (contentType) {
            case APPLICATION_X_WWW_FORM_URLENCODED:
                return new FormBody(contentType);
            case MULTIPART_FORM_DATA:
                return new MultipartBody(contentType);
            case APPLICATION_JSON_TYPE:
                return new JsonBody(contentType);
            case VIDEO_MULTIPART_FORM_DATA:
                // Video uploads use multipart with JSON text parts in UTF-8, unlike the
                // TEXT_PLAIN_TYPE, ISO-8859-1 defaults of ordinary multipart.
                return new MultipartBody(contentType, ContentType2.APPLICATION_JSON_TYPE, "UTF-8");
            case GRAPH_QL_QUERY:
                return new GraphQlBody(contentType);
            default:
                throw new IllegalArgumentException(String.format("HttpContentType [%s] is not valid.", contentType.name()));
        }
    }
}
