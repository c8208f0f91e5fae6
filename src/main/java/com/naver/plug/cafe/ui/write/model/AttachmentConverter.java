package com.naver.plug.cafe.ui.write.model;

import java.util.ArrayList;
import java.util.List;

public class AttachmentConverter {
    /**
     * The media blocks of a body, in body order; text blocks are left out.
     */
    public static List<Attachment> toAttachments(List<Content> contents) {
        List<Attachment> attachments = new ArrayList<>();
        if (contents != null) {
            for (Content content : contents) {
                if (content instanceof Attachment) {
                    attachments.add((Attachment) content);
                }
            }
        }
        return attachments;
    }
}
