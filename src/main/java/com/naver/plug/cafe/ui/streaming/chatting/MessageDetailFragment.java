/*
 * Shows a single chat message's author in a full-screen dialog and offers one action: delete for
 * the user's own message, report for anyone else's. The stream and message come from arguments set
 * by newInstance and are read in onViewCreated, so the delete and report handlers rely on that
 * having run. A confirmed deletion is posted as a MessageHolder so the chat list can mark the
 * message. Tapping outside or cancel just closes the dialog.
 */
package com.naver.plug.cafe.ui.streaming.chatting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingMessageApi;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.request.RequestListener;

public class MessageDetailFragment extends FullScreenDialogFragment {
    /**
     * Read back from the arguments in onViewCreated; null before then.
     */
    private ChattingMessage message;
    private WatchingStreaming streaming;

    public MessageDetailFragment() {
    }

    public static MessageDetailFragment newInstance(WatchingStreaming streaming, ChattingMessage message) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMING", streaming);
        args.putParcelable("com.naver.glink.ARG_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    private void deleteMessage() {
        // Deletes by stream id and the message's own id. On success the message is posted as a
        // MessageHolder and the dialog dismissed; the listener handles only success.
        StreamingMessageApi.deleteMessage(streaming.streamingId, message.streamingMessageId)
        .execute(getActivity(), new RequestListener<Responses.EmptyResponse>() {
            @Override
            public void onSuccess(Responses.EmptyResponse response) {
                handleDeleted(response);
            }

            void handleDeleted(Responses.EmptyResponse response) {
                EventBus.post(new MessageHolder(message));
                dismiss();
            }
        });
    }

    private void reportMessage() {
        StreamingResponse.Authority report = streaming.authority.report;
        // When the server says reporting isn't allowed, its error text is shown and the dialog
        // stays open.
        if (!report.able) {
            Toast.makeText(getActivity(), report.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // The report dialog is shown with no tag, before this one closes.
        StreamingReportFragment.newInstance(StreamingReportFragment.Report.createChattingReport(streaming.streamingId, message))
                .show(getFragmentManager(), null);
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chatting_message_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        streaming = getArguments().getParcelable("com.naver.glink.ARG_STREAMING");
        message = getArguments().getParcelable("com.naver.glink.ARG_MESSAGE");

        ImageView profile = (ImageView) view.findViewById(R.id.chatting_message_detail_profile);
        Glide.with(getActivity()).load(message.profileImageUrl)
                .placeholder(R.drawable.cf_img_pfdefault)
                .into(profile);
        ((TextView) view.findViewById(R.id.chatting_message_detail_nickname))
                .setText(message.nickName);

        View reportLayout = view.findViewById(R.id.chatting_message_detail_report_layout);
        View deleteLayout = view.findViewById(R.id.chatting_message_detail_delete_layout);
        // own decides which of the two action layouts stays visible; the other is hidden.
        if (message.own) {
            reportLayout.setVisibility(View.GONE);
            view.findViewById(R.id.chatting_message_detail_delete).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The dialog closes right away; the deletion event is posted only once the
                    // request succeeds, using the message read here.
                    deleteMessage();
                    dismiss();
                }
            });
        } else {
            deleteLayout.setVisibility(View.GONE);
            view.findViewById(R.id.chatting_message_detail_report).setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    reportMessage();
                }
            });
        }

        view.findViewById(R.id.chatting_message_detail_outside).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.chatting_message_detail_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The constructor is private, so only this fragment creates these events, each after a
     * confirmed deletion.
     */
    public static class MessageHolder {
        public final ChattingMessage message;

        private MessageHolder(ChattingMessage message) {
            this.message = message;
        }
    }
}
