/*
 * Hands each URI picked for an image attachment to WriteActivity's static onAttachmentUriReceived.
 * The activity, the attachment and the selected list are fixed when create builds the listener,
 * and they are passed along with every URI.
 */
package com.naver.plug.cafe.ui.write;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;

import java.util.List;

final class AttachmentUriListener implements ImagePicker.UriCallback {
    private final WriteActivity activity;
    private final ImageAttachment attachment;
    private final List selectedList;

    private AttachmentUriListener(WriteActivity activity, ImageAttachment attachment, List selectedList) {
        this.activity = activity;
        this.attachment = attachment;
        this.selectedList = selectedList;
    }

    public static ImagePicker.UriCallback create(WriteActivity activity, ImageAttachment attachment, List selectedList) {
        return new AttachmentUriListener(activity, attachment, selectedList);
    }

    @Override
    public void onUriReceived(Uri uri) {
        WriteActivity.onAttachmentUriReceived(activity, attachment, selectedList, uri);
    }
}
