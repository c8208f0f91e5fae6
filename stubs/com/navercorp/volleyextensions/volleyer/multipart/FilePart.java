/*
 * Stand-in for the volley extensions library (not taken from a registry): a small working
 * replacement written from its callers. A file field of a multipart body; the whole file is
 * copied into the body.
 */
package com.navercorp.volleyextensions.volleyer.multipart;

import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePart extends AbstractPart {
    private final File file;

    public FilePart(String name, File file, ContentType contentType) {
        super(name, contentType == null ? ContentType.DEFAULT_BINARY : contentType);
        Assert.notNull(file, "The file");
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
