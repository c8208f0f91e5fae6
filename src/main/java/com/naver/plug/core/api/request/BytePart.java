/*
 * Streams one slice of a file as a multipart part. The constructor fixes the file, the start
 * offset and the byte count, and writeContent copies that slice into the request body. The part's
 * file name is the file's own name.
 */
package com.naver.plug.core.api.request;

import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.multipart.AbstractPart;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A multipart file part that sends only length bytes of the file from offset (one chunk of a
 * chunked upload).
 */
public class BytePart extends AbstractPart {
    private final File file;
    private final long offset;
    private final int length;

    public BytePart(String name, ContentType contentType, File file, long offset, int length) {
        // A null content type falls back to generic binary.
        super(name, contentType == null ? ContentType.DEFAULT_BINARY : contentType);
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(offset);
            byte[] buffer = new byte[8192];
            int remaining = length;
            // With a length of 20000, the loop reads 8192, 8192 and then 3616 bytes.
            while (remaining > 0) {
                int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
                // If the file ends before length bytes, fewer bytes are written and no error is
                // raised.
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                remaining -= read;
            }
        } finally {
            // Closed in finally, so a failed read or write does not leave the file open.
            in.close();
        }
    }
}
