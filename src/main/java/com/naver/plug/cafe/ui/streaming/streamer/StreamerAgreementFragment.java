/*
 * Shows a full-screen dialog that loads a streaming agreement page in a WebView and, when the user
 * taps agree, sends an agreement request and then starts streaming. newInstance stores the page
 * path and a widget flag in the fragment arguments. onViewCreated reads the path, and
 * requestAgreement and onDismiss read the flag. The agreed field links the success callback to
 * onDismiss: after a successful agreement the dialog closes without reopening the widget, while
 * any other dismissal restarts the widget if the flag is set.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import com.naver.glink.android.sdk.Glink;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

public class StreamerAgreementFragment extends FullScreenDialogFragment {

    /**
     * Set to true only inside the agreement success callback and reset to false in onViewCreated;
     * onDismiss reads it to tell an accepted dismissal from a cancelled one.
     */
    private boolean agreed;

    /**
     * The path is later prefixed with "/" to build the page request, and showWidget decides
     * whether the widget is started again after a cancel or is passed on to startStreaming after
     * agreeing.
     */
    public static StreamerAgreementFragment newInstance(String path, boolean showWidget) {
        Bundle arg = new Bundle();
        arg.putString("com.naver.glink.ARG_AGREEMENT_PATH", path);
        arg.putBoolean("com.naver.glink.ARG_SHOW_WIDGET", showWidget);

        StreamerAgreementFragment f = new StreamerAgreementFragment();
        f.setArguments(arg);
        return f;
    }

    private void requestAgreement() {
        Request request = StreamingApi.agreeToStreaming();
        request.execute(getActivity(), new RequestListener() {
            // Reached only through onSuccess with a cast response; agreed must be set before
            // dismiss so that onDismiss sees the accepted state and does not also start the
            // widget.
            public void onAgreed(Responses.StreamControlResponse response) {
                final boolean showWidget = getArguments().getBoolean("com.naver.glink.ARG_SHOW_WIDGET");

                StreamingFragments.startStreaming(getActivity(), showWidget);
                agreed = true;
                dismiss();
            }

            @Override
            public void onSuccess(Response response) {
                onAgreed((Responses.StreamControlResponse) response);
            }
        });
    }

    /**
     * Back press only dismisses, so agreed stays false and onDismiss may restart the widget.
     */
    @Override
    public void onDialogBackPressed() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_agree, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The widget comes back only when the user leaves without agreeing and the caller asked
        // for it.
        if (!agreed && getArguments().getBoolean("com.naver.glink.ARG_SHOW_WIDGET")) {
            Glink.startWidget(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String path = getArguments().getString("com.naver.glink.ARG_AGREEMENT_PATH");
        agreed = false;

        WebView web = (WebView) view.findViewById(R.id.web_view);
        // The request object is built only to supply the URL and headers, which the WebView then
        // loads itself.
        Request agreementRequest = CafeApi.getUrlResponse("/" + path);
        web.loadUrl(agreementRequest.getUrl(), agreementRequest.getHeaders());
        // Links with the https scheme are handed to an external ACTION_VIEW activity and return
        // true so the WebView does not load them; any other scheme returns false and loads in
        // place.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                boolean override = false;

                if (uri.getScheme().equals("https")) {
                    override = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    view.getContext().startActivity(intent);
                }

                return override;
            }
        });

        view.findViewById(R.id.agree).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                requestAgreement();
            }
        });
    }
}
