package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A media block of an article body. While it is being written it holds the picked local file
 * (localUri) until the upload fills in the server fields.
 */
public abstract class Attachment extends Content {
    protected String localUri;

    protected Attachment(String type, Uri localUri) {
        super(type);
        this.localUri = localUri == null ? null : localUri.toString();
    }

    public Uri getLocalUri() {
        return TextUtils.isEmpty(localUri) ? null : Uri.parse(localUri);
    }

    /**
     * True once the server fields are set, so the article can be saved with it.
     */
    public abstract boolean isUploaded();
}
