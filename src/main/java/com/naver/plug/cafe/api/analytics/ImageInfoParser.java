/*
 * Turns a Volley network response into an UploadResponse: it decodes the body with the charset
 * named in the response headers, parses it as XML with the DOM API, and reads fixed child elements
 * by tag name. Parse failures of every kind come back as a Volley ParseError rather than a thrown
 * exception. The cache entry is built from the same response headers.
 */
package com.naver.plug.cafe.api.analytics;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.naver.plug.cafe.api.ConnectionModels.UploadResponse;
import com.navercorp.volleyextensions.volleyer.response.parser.NetworkResponseParser;
import com.navercorp.volleyextensions.volleyer.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an XML body into an UploadResponse. Any other class token still gives a success
 * response, but with a null result.
 */
public class ImageInfoParser implements NetworkResponseParser {
    private static final String TAG = ImageInfoParser.class.getSimpleName();

    /**
     * Package-private, so only code in this package can create the parser.
     */
    ImageInfoParser() {}

    @Override
    public <T> Response<T> parseNetworkResponse(NetworkResponse response, Class<T> clazz) {
        Assert.notNull(response, "The response");
        Assert.notNull(clazz, "The class token");
        try {
            String body = decodeBody(response);
            // Cache headers come from the same response, so caching follows the server headers.
            return Response.success(parseXml(body, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    private String decodeBody(NetworkResponse response) throws UnsupportedEncodingException {
        // The charset comes from the Content-Type header through Volley's parseCharset, which
        // falls back to its default when none is named. An unsupported charset name throws
        // UnsupportedEncodingException.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    }

    @SuppressWarnings("unchecked")
    private static <T> T parseXml(String body, Class<T> type) {
        // The unchecked cast on return is sound only because this check proves T is
        // UploadResponse.
        if (type.equals(UploadResponse.class)) {
            UploadResponse imageInfo = new UploadResponse();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Where the platform parser supports this feature, a DOCTYPE declaration in
                    // the body makes parse fail; otherwise parsing continues without the setting.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // the platform parser does not support this feature
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The decoded string is encoded again as UTF-8 bytes for the parser.
                InputStream stream = new ByteArrayInputStream(body.getBytes("utf-8"));
                Document doc = builder.parse(stream);
                Element root = doc.getDocumentElement();

                // Each field reads the first element of that name anywhere below the root. For
                // example, <root><width>640</width></root> gives width 640, url null and height 0.
                imageInfo.index = getElementInt(root, "index");
                imageInfo.url = getElementText(root, "url");
                imageInfo.path = getElementText(root, "path");
                imageInfo.fileName = getElementText(root, "fileName");
                imageInfo.width = getElementInt(root, "width");
                imageInfo.height = getElementInt(root, "height");
                imageInfo.colorSpace = getElementText(root, "colorSpace");
                imageInfo.fileSize = getElementInt(root, "fileSize");
                imageInfo.thumbnail = getElementText(root, "thumbnail");
                imageInfo.animatedCnt = getElementInt(root, "animatedCnt");
            } catch (Exception e) {
                Log.d(TAG, "", e);
                throw new RuntimeException(e);
            }
            return (T) imageInfo;
        }
        return null;
    }

    private static String getElementText(Element root, String elementName) {
        NodeList nodes = root.getElementsByTagName(elementName);
        if(nodes == null || nodes.getLength() == 0) {
            return null;
        }
        // An empty element has no first child and reads as missing.
        Node text = nodes.item(0).getFirstChild();
        return text == null ? null : text.getNodeValue();
    }

    /**
     * A missing or empty element gives 0. Integer.valueOf does not trim, so text such as " 12" or
     * "1.5" throws NumberFormatException. parseXml wraps that exception, and it ends up as a
     * ParseError.
     */
    private static int getElementInt(Element root, String elementName) {
        String text = getElementText(root, elementName);
        if(text == null) {
            return 0;
        }
        return Integer.valueOf(text);
    }
}
