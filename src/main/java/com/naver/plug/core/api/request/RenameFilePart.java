package com.naver.plug.core.api.request;

import com.navercorp.volleyextensions.volleyer.http.ContentType;
import com.navercorp.volleyextensions.volleyer.multipart.FilePart;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A file part whose file name is sent URL-encoded, so names with non-ASCII characters or quotes
 * survive the Content-Disposition header.
 */
public class RenameFilePart extends FilePart {
    public RenameFilePart(String name, File file, ContentType contentType) {
        super(name, file, contentType);
    }

    @Override
    public String getFileName() {
        try {
            return URLEncoder.encode(getFile().getName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return getFile().getName();
        }
    }
}
