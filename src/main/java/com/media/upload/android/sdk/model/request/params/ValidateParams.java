package com.media.upload.android.sdk.model.request.params;

import com.obderia.sdk.client.core.http.ContentType2;
import com.upload.sdk.android.core.model.upload.param.UploadParameter;

import java.util.Collections;
import java.util.Map;

/**
 * The validate call: a GraphQL query, under "key", for the status and cover of one upload.
 */
public class ValidateParams extends UploadParameter {

    private final String uploadId;

    public ValidateParams(String uploadId) {
        super(null, ContentType2.GRAPH_QL_QUERY);
        this.uploadId = uploadId;
    }

    @Override
    public Map<String, Object> getParams() {
        return Collections.<String, Object>singletonMap("key",
                "{ video(key: \"" + uploadId + "\") { status data { type videoId path } } }");
    }
}
