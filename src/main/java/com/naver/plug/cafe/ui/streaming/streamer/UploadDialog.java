/*
 * Full-screen dialog shown after a broadcast ends that lets the user title the recorded video and
 * either upload it or delete it. Both choices, and the back key, go through upload(), which stores
 * the title in the StreamerSettings read from the arguments and calls uploadVideo with a flag
 * saying whether to keep the video. On success it reports view and like counts, reopens the widget
 * and closes itself; the upload button's text color tracks whether the title field is empty.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.overlay.PlugFragment;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class UploadDialog extends FullScreenDialogFragment {
    private Button uploadButton;
    private EditText titleEdit;
    private StreamerSettings settings;

    public static UploadDialog newInstance(StreamerSettings settings) {
        UploadDialog fragment = new UploadDialog();
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requires settings and uploadButton to be set already, since it reads settings.title and
     * updateTitleColor recolors the button; onViewCreated assigns both first.
     */
    private void setupTitleEdit(EditText titleText) {
        titleText.setText(settings.title);
        titleText.setSelection(settings.title.length());
        // LengthFilter caps the title at 100 characters; longer pasted text is cut.
        titleText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100) });
        updateTitleColor();
        titleText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                updateTitleColor();
            }
        });
        titleText.setOnEditorActionListener(TitleEditorActionListener.create(this, titleText));
    }

    /**
     * uploading is true for the upload button and false for the delete button and the back key;
     * with an empty title nothing happens, so the dialog stays open. The progress indicator is
     * dismissed in onFinally, while the success steps run from onSuccess.
     */
    private void upload(final boolean uploading) {
        if (!hasTitle())
            return;
        final ProgressIndicator progress = new ProgressIndicator();
        progress.show(getActivity());
        // The title is saved into settings before the request so the same text is sent and kept.
        settings.title = getTitle();
        StreamingApi.uploadVideo(settings.streamingId, uploading, settings.title)
                .execute(getActivity(), new RequestListener() {
                    @Override
                    public void onSuccess(Response response) {
                        onUploaded((StreamingApi.StreamResult) response);
                    }

                    public void onUploaded(StreamingApi.StreamResult response) {
                        onUploadSuccess(uploading, response);
                    }

                    @Override
                    public void onFinally(Response response, PlugError error) {
                        onFailed((StreamingApi.StreamResult) response, error);
                    }

                    public void onFailed(StreamingApi.StreamResult response, PlugError error) {
                        progress.dismiss();
                    }
                });
    }

    /**
     * Collapses the SDK overlay fragment when one exists, then dismisses this dialog; the toast
     * appears only for a real upload, so deleting closes silently.
     */
    private void onUploadSuccess(boolean uploading, StreamingApi.StreamResult response) {
        RecordNotifier.notifyRecordFinished(response.viewCount, response.likeCount);
        Glink.startWidget(getActivity());
        PlugFragment plugFragment = SdkBridge.getSdkFragment();
        if (plugFragment != null)
            plugFragment.collapse();
        dismiss();
        if (uploading) {
            Toast.makeText(getActivity(), R.string.upload_complete_message, Toast.LENGTH_LONG).show();
        }
    }

    private String getTitle() {
        return titleEdit.getText().toString();
    }

    /**
     * Unlike the settings panel, any non-empty title counts here, even one unchanged from
     * settings.title.
     */
    private boolean hasTitle() {
        return !TextUtils.isEmpty(getTitle());
    }

    private void updateTitleColor() {
        int color = hasTitle() ? Color.WHITE : Color.parseColor("#a3a9a9");
        uploadButton.setTextColor(color);
    }

    /**
     * Back press takes the delete path, upload(false), rather than just closing.
     */
    @Override
    public void onDialogBackPressed() {
        upload(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_upload, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");

        TextView messageView = (TextView) view.findViewById(R.id.streaming_play_time_message);
        // The notice message embeds the elapsed broadcast time from settings.formatElapsed().
        messageView.setText(getResources().getString(R.string.live_publish_notice_message, settings.formatElapsed()));

        uploadButton = (Button) view.findViewById(R.id.upload);
        uploadButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                upload(true);
            }
        });
        View deleteButton = view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                upload(false);
            }
        });
        titleEdit = (EditText) view.findViewById(R.id.streaming_title);

        setupTitleEdit(titleEdit);
    }
}
