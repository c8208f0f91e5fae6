package com.naver.plug.cafe.api.parser;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.naver.plug.cafe.api.ConnectionModels.UploadResponse;
import com.navercorp.volleyextensions.volleyer.response.parser.NetworkResponseParser;
import com.navercorp.volleyextensions.volleyer.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Volley parser that turns an XML upload reply into an UploadResponse. Any other target class gets
 * a null body.
 */
public class XmlImageInfoParser implements NetworkResponseParser {

    private static final String TAG = XmlImageInfoParser.class.getSimpleName();

    XmlImageInfoParser() {} // 밖에서 이 클래스를 인스턴스화 하지 못하게 접근을 public이 아닌 디폴트로 설정

    /**
     * Returns the text of the first matching descendant, or null when there is none. An empty
     * first match has no child node, so this throws and parseXml's catch handles it.
     */
    private static String getTagText(Element e, String tagName) {
        NodeList nodeList = e.getElementsByTagName(tagName);
        return (nodeList == null) ? null : ((nodeList.getLength() == 0) ? null : nodeList.item(0).getFirstChild().getNodeValue());
    }

    /**
     * A missing tag reads as 0. Non-numeric text throws NumberFormatException.
     */
    private static int getTagInt(Element e, String tagName) {
        String text = getTagText(e, tagName);
        return text == null ? 0 : Integer.valueOf(text);
    }

    /**
     * Only UploadResponse is supported; other classes return null. If parsing fails partway, the
     * failure is logged and the object is returned with the fields read so far and defaults for
     * the rest.
     */
    private static <T> T parseXml(String xml, Class<T> clazz) {
        Object parsedResponse = null;

        if(clazz.equals(UploadResponse.class)) {
            parsedResponse = new UploadResponse();

            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Any document with a DOCTYPE is rejected, so no entity declared in one is
                    // resolved. Such a reply fails to parse and lands in the catch below.
                    builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // 이 기능을 지원하지 않는 파서는 기본 설정으로 파싱
                }
                // The decoded string is turned back into UTF-8 bytes for the DOM parser.
                ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("utf-8"));
                DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
                Document document = docBuilder.parse(is);
                Element rootElement = document.getDocumentElement();

                ((UploadResponse)parsedResponse).index = getTagInt(rootElement, "index");
                ((UploadResponse)parsedResponse).url = getTagText(rootElement, "url");
                ((UploadResponse)parsedResponse).path = getTagText(rootElement, "path");
                ((UploadResponse)parsedResponse).fileName = getTagText(rootElement, "fileName");
                ((UploadResponse)parsedResponse).width = getTagInt(rootElement, "width");
                ((UploadResponse)parsedResponse).height = getTagInt(rootElement, "height");
                ((UploadResponse)parsedResponse).colorSpace = getTagText(rootElement, "colorSpace");
                ((UploadResponse)parsedResponse).fileSize = getTagInt(rootElement, "fileSize");
                ((UploadResponse)parsedResponse).thumbnail = getTagText(rootElement, "thumbnail");
                ((UploadResponse)parsedResponse).animatedCnt = getTagInt(rootElement, "animatedCnt");

            } catch (Exception e) {
                Log.d(TAG, "", e);
            }
        }

        // Unchecked cast. It only holds because the UploadResponse branch is the one that fills the
        // value.
        return (T) parsedResponse;
    }

    /**
     * The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when none is
     * given.
     */
    private String decodeBody(NetworkResponse response) throws UnsupportedEncodingException {
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
    }

    @Override
    public <T> Response<T> parseNetworkResponse(NetworkResponse response, Class<T> tClass) {
        Assert.notNull(response, "The response");
        Assert.notNull(tClass, "The class token");

        Response<T> parsedResponse;

        try {
            // Only an unsupported charset becomes an error. XML failures still return success,
            // because parseXml swallows them.
            parsedResponse = Response.success(parseXml(decodeBody(response), tClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

}
