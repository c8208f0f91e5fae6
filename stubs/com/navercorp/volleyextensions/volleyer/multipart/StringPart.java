/*
 * Stand-in for the volley extensions library (not taken from a registry): a small working
 * replacement written from its callers. A plain form field of a multipart body.
 */
package com.navercorp.volleyextensions.volleyer.multipart;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends AbstractPart {
    private final String value;

    public StringPart(String name, String value) {
        super(name, null);
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        out.write(value.getBytes(UTF_8));
    }
}
