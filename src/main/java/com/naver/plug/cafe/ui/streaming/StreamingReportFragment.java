/*
 * Full-screen dialog that lets the user report a live stream or a single chat message. newInstance
 * stores a Report parcel. onViewCreated reads it, fills the title and, for chat reports, the
 * target user and message fields, and wires the reason box and the buttons. It then fetches the
 * report reasons and builds one selectable row per reason. Picking a row sets selectedType, and
 * refreshSubmitState keeps the report button enabled only while isReportValid holds. Submitting
 * sends the chosen code and the reason text, then shows a toast and dismisses the dialog on
 * success.
 */
package com.naver.plug.cafe.ui.streaming;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingReportTypesResponse;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.util.InputUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class StreamingReportFragment extends FullScreenDialogFragment {

    /**
     * Null until the first request succeeds; loadReportTypes uses null to decide whether to fetch.
     */
    private StreamingReportTypesResponse reportTypes;
    /**
     * Set only by a row click. Null means nothing is chosen, and the report button stays disabled.
     */
    private StreamingReportTypesResponse.ReportType selectedType;
    private Report report;

    private View reportButton;
    private TextView targetUser;
    private TextView targetMessage;
    private EditText reasonInput;


    public static StreamingReportFragment newInstance(Report report) {
        StreamingReportFragment fragment = new StreamingReportFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMING_REPORT", report);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Works in two passes. With no reasons yet, it requests them; on success it stores the
     * response and calls itself again. The second call takes the else branch, which fills the chat
     * details and builds the rows.
     */
    private void loadReportTypes(final View parent) {
        if (reportTypes == null) {
            StreamingApi.getReportTypes(report)
                    .execute(getActivity(), new RequestListener() {
                        @Override
                        public void onSuccess(Response response) {
                            setReportTypes((StreamingReportTypesResponse) response);
                        }

                        public void setReportTypes(StreamingReportTypesResponse response) {
                            StreamingReportFragment.this.reportTypes = response;
                            loadReportTypes(parent);
                        }
                    });
        } else {
            if (report.type == Report.ReportType.CHATTING) {
                // For example, nickname "nick" and masked id "id" give "nick(id)". targetUser and
                // targetMessage are looked up only for chat reports, and only chat reports reach
                // this line.
                String nickName = report.message.nickName + "(" + reportTypes.maskedUserId + ")";
                targetUser.setText(getResources().getString(R.string.live_report_chatting_writer, nickName));
                targetMessage.setText(getResources().getString(R.string.live_report_chatting_message, report.message.contents));
            }

            populateReportTypes(parent);
        }
    }

    private void selectChild(ViewGroup parent, View selected) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Exactly one child ends up activated, so the rows behave as a single choice; passing
            // a view that is not in the group deactivates them all.
            child.setActivated(child == selected);
        }
    }

    private void populateReportTypes(final View parent) {
        final ViewGroup container = (ViewGroup) parent.findViewById(R.id.report_types);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // A stream report lists reportTypes and a chat report lists messageReportTypes, both from
        // the same response.
        for (final StreamingReportTypesResponse.ReportType reportType :
                report.type == Report.ReportType.STREAMING ? reportTypes.reportTypes
                        : reportTypes.messageReportTypes) {
            final TextView itemView = (TextView) inflater.inflate(R.layout.item_streaming_report, container, false);
            itemView.setText(reportType.text);
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View safeView) {
                    selectedType = reportType;
                    selectChild(container, itemView);

                    // A type that requires a reason enables the text box and opens the keyboard.
                    // Other types disable the box but leave its text in place, and submitReport
                    // still sends that text.
                    if (reportType.reason) {
                        reasonInput.setEnabled(true);
                        InputUtils.showKeyboard(getActivity(), reasonInput);
                    } else {
                        reasonInput.setEnabled(false);
                    }

                    refreshSubmitState();
                }
            });
            container.addView(itemView);
        }
    }

    private void refreshSubmitState() {
        reportButton.setEnabled(isReportValid());
    }

    /**
     * Valid when a type is chosen and, if that type needs a reason, the text is non-empty. For
     * example, a reason-requiring type with an empty box is invalid, while a type without the flag
     * is valid whatever the box holds.
     */
    private boolean isReportValid() {
        return selectedType != null &&
                (!selectedType.reason || !TextUtils.isEmpty(reasonInput.getText()));
    }

    private void submitReport() {
        // Validity is checked again here, so an invalid form sends no request.
        if (isReportValid()) {
            String type = selectedType.code;
            String reason = reasonInput.getText().toString();

            StreamingApi.reportStreaming(report, type, reason)
                    .execute(getActivity(), new RequestListener() {
                        @Override
                        public void onSuccess(Response response) {
                            onReported((Responses.StreamControlResponse) response);
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            // On failure the dialog stays open and only the error text is shown.
                            Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
                        }

                        public void onReported(Responses.StreamControlResponse res) {
                            Toast.makeText(getActivity(), R.string.report_completed, Toast.LENGTH_LONG).show();
                            StreamingReportFragment.this.dismiss();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_streaming_report, container, false);
        return parent;
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires the arguments set by newInstance. The report must be read before any other
        // setup, because the steps below branch on its type.
        report = getArguments().getParcelable("com.naver.glink.ARG_STREAMING_REPORT");

        final TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(report.getTitle());

        if (report.type == Report.ReportType.CHATTING) {
            view.findViewById(R.id.chatting_message_detail_layout).setVisibility(View.VISIBLE);

            targetUser = (TextView) view.findViewById(R.id.target_user);
            targetMessage = (TextView) view.findViewById(R.id.target_message);
        }

        reasonInput = (EditText) view.findViewById(R.id.report_reason);
        // Reason text is capped at 20 characters, and every edit re-evaluates the report button.
        reasonInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        reasonInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshSubmitState();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View safeView) {
                StreamingReportFragment.this.dismiss();
            }
        });

        reportButton = view.findViewById(R.id.report);
        reportButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View safeView) {
                submitReport();
            }
        });

        // Order matters: refreshSubmitState needs reportButton and reasonInput assigned above, and
        // with no type chosen yet it leaves the button disabled.
        loadReportTypes(view);
        refreshSubmitState();
    }

    /**
     * Parcelable description of what is being reported: its type, the channel id passed to the
     * factory methods as target, and the chat message, which is null for stream reports.
     */
    public static class Report extends BaseModel implements Parcelable {
        public enum ReportType {
            STREAMING,
            CHATTING
        }

        public final ReportType type;
        public final String target;
        public final ChattingMessage message;

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one side without
         * the other corrupts the parcel.
         */
        Report(Parcel in) {
            type = (ReportType) in.readSerializable();
            target = in.readString();
            message = in.readParcelable(ChattingMessage.class.getClassLoader());
        }

        private Report(ReportType type, String target, ChattingMessage message) {
            this.type = type;
            this.target = target;
            this.message = message;
        }

        public static Report createStreamingReport(String channelId) {
            return new Report(ReportType.STREAMING, channelId, null);
        }

        public static Report createChattingReport(String channelId, ChattingMessage message) {
            return new Report(ReportType.CHATTING, channelId, message);
        }

        public static final Creator<Report> CREATOR = new Creator<Report>() {
            @Override
            public Report createFromParcel(Parcel in) {
                return new Report(in);
            }

            @Override
            public Report[] newArray(int size) {
                return new Report[size];
            }
        };

        /**
         * Picks the localized title by type; any other value yields an empty string.
         */
        String getTitle() {
            String ret;
            switch (type) {
                case STREAMING:
                    ret = GlinkSdk.getString(R.string.live_broadcast_report_message);
                    break;
                case CHATTING:
                    ret = GlinkSdk.getString(R.string.live_chat_report_message);
                    break;
                default:
                    ret = "";
                    break;
            }
            return ret;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(type);
            dest.writeString(target);
            // A null message, as in stream reports, is written as a null parcelable and read back
            // as null.
            dest.writeParcelable(message, flags);
        }
    }
}
