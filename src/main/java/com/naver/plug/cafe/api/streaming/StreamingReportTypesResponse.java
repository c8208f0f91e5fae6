package com.naver.plug.cafe.api.streaming;

import android.support.annotation.Keep;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

/**
 * Report reasons for a streaming (reportTypes) or a chat message (messageReportTypes, with the
 * masked id of the message's writer).
 */
@Keep
public class StreamingReportTypesResponse extends Response {
    public List<ReportType> reportTypes = Collections.emptyList();
    public List<ReportType> messageReportTypes = Collections.emptyList();
    public String maskedUserId;

    @Keep
    public static class ReportType {
        public String code;
        public String text;
        /** true when the user must type a reason */
        public boolean reason;
    }
}
