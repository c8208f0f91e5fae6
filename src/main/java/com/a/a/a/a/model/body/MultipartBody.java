/*
 * Builds a multipart/form-data request from text parts and at most one inclusive byte range of a
 * file, all separated by a fixed boundary. writeBody first assembles every part header into one
 * string, adds the file range length and the closing delimiter length to get an exact
 * Content-Length, and switches the connection to fixed-length streaming. It then writes the
 * headers, streams the file range through writeFileRange, and ends with the closing delimiter.
 * Parts and the file part must be added before writeBody, and getStats afterwards reports the
 * range length and the time spent writing it.
 */
package com.a.a.a.a.model.body;

import com.obderia.sdk.client.core.http.ContentType2;
import com.obderia.sdk.client.core.http.HeaderName;
import com.a.a.a.a.callback.TaskCallback;
import com.a.a.a.a.model.TransferStats;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;

public class MultipartBody extends HttpBody {

    private List<NameValuePair> parts = null;
    private FilePart2 filePart = null;
    private ContentType2 partContentType;
    private String partCharset;
    /**
     * Stays -1 until writeBody has written a file range, so getStats called before that reports -1
     * ms.
     */
    private long writeTimeMillis = -1L;

    public MultipartBody(ContentType2 contentType) {
        super(contentType);
        this.parts = new ArrayList<NameValuePair>();
        this.partContentType = ContentType2.TEXT_PLAIN_TYPE;
        // Default text parts are labelled and encoded as TEXT_PLAIN_TYPE in ISO-8859-1.
        this.partCharset = "ISO-8859-1";
    }

    public MultipartBody(ContentType2 contentType, ContentType2 partContentType, String partCharset) {
        super(contentType);
        this.parts = new ArrayList<NameValuePair>();
        this.partContentType = partContentType;
        this.partCharset = partCharset;
    }

    /**
     * Writes bytes startOffset through endOffset, both inclusive, in reads of at most bufferSize
     * bytes, and returns only the time spent in stream.write, not in file reads. Offsets 0 to 9
     * with bufferSize 4 give total 10 and reads of 4, 4 and 2. If the file ends early, read
     * returns -1 and fewer than total bytes are written.
     */
    private static long writeFileRange(DataOutputStream stream, File file, int chunkIndex, int chunkCount, long startOffset, long endOffset, int bufferSize, boolean foregroundMode,
                                       TaskCallback callback) {
        RandomAccessFile rfile = null;
        int total = 0;
        int remaining = 0;
        int chunkLength = 0;
        int readLength = 0;
        long startTimeMillis = 0;
        long stopTimeMillis = 0;
        long writeTimeMillis = 0L;

        // A reversed range collapses to one byte at startOffset.
        if (endOffset < startOffset) {
            endOffset = startOffset;
        }

        try {
            rfile = new RandomAccessFile(file, "r");
            total = (int) (endOffset - startOffset + 1L);
            // A bufferSize of 0 or less reads the whole range into one buffer.
            chunkLength = (bufferSize > 0 ? Math.min(total, bufferSize) : total);

            byte[] buffer = new byte[chunkLength];
            Arrays.fill(buffer, (byte) 0);

            rfile.seek(startOffset);
            remaining = total;

            while ((readLength = rfile.read(buffer, 0, chunkLength)) != -1) {
                startTimeMillis = System.currentTimeMillis();
                stream.write(buffer, 0, readLength);
                stopTimeMillis = System.currentTimeMillis();
                writeTimeMillis += (stopTimeMillis - startTimeMillis);

                if (callback != null && !foregroundMode) {
                    // Each call reports the bytes just written against the range total, plus the
                    // chunk's index and count; foreground writes report nothing.
                    callback.updateProgress(readLength, total, chunkIndex, chunkCount);
                }

                remaining -= readLength;

                // With nothing left, chunkLength would become 0, and a zero-length read returns 0
                // rather than -1, so without this break the loop would never end.
                if (remaining <= 0) {
                    break;
                }

                // The last read is shortened to the bytes left in the range.
                chunkLength = Math.min(remaining, chunkLength);
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (IOException e) {
                }
            }
        }

        return writeTimeMillis;
    }

    /**
     * Builds the boundary, headers and value of one text part. The value is encoded in the given
     * charset and held one char per byte, so writeBytes sends exactly those bytes.
     */
    private static String partHeader(ContentType2 contentType, String name, String value, String charset) {
        StringBuffer header = new StringBuffer();

        try {
            // Each part opens with CRLF and then the delimiter line, so the previous part's data
            // needs no trailing CRLF; a blank line separates the headers from the value. This
            // boundary text must match the one in the request Content-Type.
            header.append("\r\n").append("--***SOS-HTTP-REQUEST***").append("\r\n")
                    .append(HeaderName.CONTENT_DISPOSITION.getValue() + ": form-data; name=" + quote(name) + "\r\n")
                    .append(HeaderName.CONTENT_TYPE.getValue() + ": " + contentType.getValue() + "; charset=" + charset)
                    .append("\r\n")
                    .append("\r\n")
                    .append(new String(value.getBytes(charset), "ISO-8859-1"));
        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        return header.toString();
    }

    /**
     * Builds only the headers of the file part; its Content-Length is the inclusive range size, so
     * offsets 100 to 199 give 100. The file name's bytes in the platform default charset are read
     * back in charset so that each byte becomes one char for writeBytes.
     */
    private static String fileHeader(String name, String charset, File file, long startOffset, long endOffset) {
        StringBuffer header = new StringBuffer();

        try {
            header.append("\r\n").append("--***SOS-HTTP-REQUEST***").append("\r\n")
                    .append(HeaderName.CONTENT_DISPOSITION.getValue() + ": form-data; name=" + quote(name) + "; filename=" + quote(new String(file.getName().getBytes(), charset)) + "\r\n")
                    .append(HeaderName.CONTENT_TYPE.getValue() + ": " + ContentType2.APPLICATION_OCTET_STREAM_TYPE.getValue() + "\r\n")
                    .append(HeaderName.CONTENT_TRANSFER_ENCODING.getValue() + ": binary\r\n")
                    .append(HeaderName.CONTENT_LENGTH.getValue() + ": " + (endOffset - startOffset + 1L)).append("\r\n")
                    .append("\r\n");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        return header.toString();
    }

    public MultipartBody addPart(NameValuePair parameter) {
        this.parts.add(parameter);
        return this;
    }

    @Override
    public TransferStats getStats() {
        // setFilePart must have been called, since the length comes from the file part; a range of
        // 0 to 1023 reports 1024 bytes.
        return new TransferStats(this.filePart.getLength(), this.writeTimeMillis);
    }

    public void setFilePart(FilePart2 filePart) {
        this.filePart = filePart;
    }

    @Override
    public void writeBody(HttpURLConnection connection, boolean foregroundMode, TaskCallback callback) {
        StringBuffer body = new StringBuffer();
        long bodyLength = 0L;

        if (parts != null && !parts.isEmpty()) {
            for (NameValuePair parameter : parts) {
                // Text parts are written and labelled with partCharset.
                body.append(partHeader(partContentType, parameter.getName(), parameter.getValue(), partCharset));
            }
        }

        if (filePart != null) {
            bodyLength = filePart.getEndOffset() - filePart.getStartOffset() + 1L;
            body.append(fileHeader(filePart.getName(), "ISO-8859-1", filePart.getFile(), filePart.getStartOffset(), filePart.getEndOffset()));
        }

        // Header text holds one char per byte and writeBytes sends one byte per char, so string
        // lengths equal bytes sent. The closing delimiter is 30 chars; with no text parts and
        // range 0 to 9, the total is 10 plus the file header length plus 30.
        bodyLength += body.toString().length() + "\r\n--***SOS-HTTP-REQUEST***--\r\n".length();

        connection.setDoOutput(true);
        connection.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; boundary=***SOS-HTTP-REQUEST***");
        connection.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(bodyLength));
        // Must come before getOutputStream, which opens the connection; the bytes written below
        // must add up to bodyLength exactly.
        connection.setFixedLengthStreamingMode((int) bodyLength);

        DataOutputStream stream = null;
        try {
            stream = new DataOutputStream(connection.getOutputStream());
            stream.writeBytes(body.toString());
            stream.flush();

            if (filePart != null) {
                // The file range goes out after the flushed headers and before the closing
                // delimiter, in the same order counted in bodyLength.
                writeTimeMillis = writeFileRange(stream, filePart.getFile(), filePart.getChunkIndex(), filePart.getChunkCount(), filePart.getStartOffset(), filePart.getEndOffset(),
                        filePart.getChunkSize(), foregroundMode, callback);
            }

            stream.writeBytes("\r\n--***SOS-HTTP-REQUEST***--\r\n");
            stream.flush();
        } catch (Exception e) {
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

    /**
     * Describes one inclusive byte range of a file to upload: chunkSize is the read buffer size
     * for writeFileRange, and chunkIndex and chunkCount only travel to the progress callback.
     */
    public static class FilePart2 {

        private String name;
        private File file;
        private int chunkIndex;
        private int chunkCount;
        private long startOffset;
        private long endOffset;
        private int chunkSize;

        public FilePart2(String name, File file, int chunkIndex, int chunkCount, long startOffset, long endOffset, int chunkSize) {
            this.name = name;
            this.file = file;
            this.chunkIndex = chunkIndex;
            this.chunkCount = chunkCount;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.chunkSize = chunkSize;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }

        public int getChunkIndex() {
            return chunkIndex;
        }

        public int getChunkCount() {
            return chunkCount;
        }

        public long getEndOffset() {
            return endOffset;
        }

        public long getStartOffset() {
            return startOffset;
        }

        public int getChunkSize() {
            return chunkSize;
        }

        public long getLength() {
            return endOffset - startOffset + 1L;
        }
    }
}
