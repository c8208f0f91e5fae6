/*
 * Stand-in for the volley extensions library (not taken from a registry): a small working
 * replacement written from its callers. One part of a multipart/form-data body that writes its
 * own header and bytes into the request body.
 */
package com.navercorp.volleyextensions.volleyer.multipart;

import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class AbstractPart {
    protected static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private final String name;
    private final ContentType contentType;

    protected AbstractPart(String name, ContentType contentType) {
        Assert.notNull(name, "The name");
        this.name = name;
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /** The file name sent in Content-Disposition, or null for a plain form field. */
    public String getFileName() {
        return null;
    }

    /** Writes the part's content bytes. */
    protected abstract void writeContent(OutputStream out) throws IOException;

    /** Writes "--boundary", the part headers, the content and the closing line break. */
    public void writeTo(OutputStream out, String boundary) throws IOException {
        StringBuilder header = new StringBuilder();
        header.append("--").append(boundary).append(CRLF);
        header.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (getFileName() != null) {
            header.append("; filename=\"").append(getFileName()).append('"');
        }
        header.append(CRLF);
        if (contentType != null) {
            header.append("Content-Type: ").append(contentType).append(CRLF);
        }
        header.append(CRLF);
        out.write(header.toString().getBytes(UTF_8));
        writeContent(out);
        out.write(CRLF.getBytes(UTF_8));
    }

    /** Writes the closing boundary of a multipart body. */
    public static void writeEnd(OutputStream out, String boundary) throws IOException {
        out.write(("--" + boundary + "--" + CRLF).getBytes(UTF_8));
    }
}
