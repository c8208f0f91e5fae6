/*
 * Shows a dialog with an optional title, message paragraphs and a single confirm button. The
 * builder takes the paragraphs as varargs plus an optional title, always labels the button with
 * the shared confirm text, and passes its listener on. onViewCreated sizes the panel like
 * AlertDialogFragment, and bindViews adds one HTML-rendered text view per non-empty paragraph. The
 * button reports a positive click to the listener and then dismisses. Every dismissal goes to
 * handleDismiss, but unlike AlertDialogFragment no onCancel is sent when the dialog closes without
 * the button.
 */
package com.naver.plug.cafe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.SafeClickListener;

@SuppressLint("ViewConstructor")
public class PermissionDialogFragment extends PlugDialog {

    private AlertDialogFragment.DialogListener listener;

    private PermissionDialogFragment(Context context, String title, String[] contents, String positiveName,
                                     AlertDialogFragment.DialogListener listener) {
        super(context);
        Bundle arguments = new Bundle();
        arguments.putStringArray("com.naver.glink.ARG_MESSAGE", contents);
        arguments.putString("com.naver.glink.ARG_TITLE", title);
        arguments.putString("com.naver.glink.ARG_POSITIVE_NAME", positiveName);
        setArguments(arguments);
        setAlertDialogListener(listener);
    }

    /**
     * Each paragraph gets its own view, with margins of 20 dp left, 15 dp top, 15 dp right and 5
     * dp bottom. The text size is converted to pixels first, so it is set in pixel units rather
     * than scaled sp.
     */
    private TextView createMessageView() {

        // content
        TextView textView = new TextView(getContext());

        LinearLayout.LayoutParams structParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        structParams.setMargins(DisplayUtil.dpToPx(20.0F), DisplayUtil.dpToPx(15.0F), DisplayUtil.dpToPx(15.0F),
                DisplayUtil.dpToPx(5.0F));

        textView.setLayoutParams(structParams);
        textView.setTextColor(getResources().getColor(R.color.black1));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPx(15.0F));

        return textView;
    }

    public static PermissionDialogBuilder newBuilder(Context context, String... contents) {
        return new PermissionDialogBuilder(context, contents);
    }

    /**
     * Newlines become <br> because HTML parsing would otherwise collapse them into spaces. Any
     * markup in the text is interpreted, not shown literally.
     */
    private void setHtmlText(TextView textView, String text) {
        textView.setText(Html.fromHtml(text.replaceAll("\n", "<br>")));
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.alert_permission_dialog, null, false);
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        super.onDismissed(dialog);
        if (listener != null) {
            listener.handleDismiss(dialog);
        }
    }

    protected void bindViews(View view) {

        // getArguments
        String[] contents = getArguments().getStringArray("com.naver.glink.ARG_MESSAGE");
        String title = getArguments().getString("com.naver.glink.ARG_TITLE");
        String positive = getArguments().getString("com.naver.glink.ARG_POSITIVE_NAME");

        ViewGroup messageLayout = (ViewGroup) view.findViewById(R.id.dialog_message_layout);
        TextView confirmView = (TextView) view.findViewById(R.id.dialog_confirm);
        View titleLayout = view.findViewById(R.id.dialog_title_layout);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title_text);

        // setup views

        // title
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        // A null array adds nothing, and null or empty entries are skipped. The views appear in
        // array order.
        if (contents != null) {
            for (String content : contents) {
                if (!TextUtils.isEmpty(content)) {
                    TextView messageView = createMessageView();
                    setHtmlText(messageView, content);
                    messageLayout.addView(messageView);
                }
            }
        }

        if (!TextUtils.isEmpty(positive)) {
            confirmView.setText(positive);
            confirmView.setVisibility(View.VISIBLE);
            confirmView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The listener gets onClick before dismiss(), so its click handling, which
                    // also marks it dismissed, comes before the handleDismiss call from
                    // onDismissed.
                    if (listener != null) {
                        listener.onClick(PermissionDialogFragment.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismiss();
                }
            });
        } else {
            confirmView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(point);
        }
        // Same width rule as AlertDialogFragment: half the display width on tablets, 80 percent
        // otherwise.
        int width = (int) (GlinkSdk.isTablet() ? point.x * 0.5 : point.x * 0.8);
        View dialogLayout = view.findViewById(R.id.dialog_layout);
        dialogLayout.getLayoutParams().width = width;
        setCancelOutsideTouch(true, dialogLayout);

        bindViews(view);
    }

    public void setAlertDialogListener(AlertDialogFragment.DialogListener listener) {
        this.listener = listener;
    }

    public static class PermissionDialogBuilder extends AlertDialogFragment.DialogBuilder {

        protected String title;
        protected String[] messages;

        private PermissionDialogBuilder(Context context, String... messages) {
            super(context);
            this.messages = messages;
        }

        public PermissionDialogBuilder setTitle(String title) {
            this.title = title;
            return PermissionDialogBuilder.this;
        }

        @Override
        public PlugDialog build() {
            return createDialog();
        }

        /**
         * The builder has no label setter, so the button always carries the confirm text and is
         * always shown.
         */
        public PermissionDialogFragment createDialog() {
            return new PermissionDialogFragment(context, title, messages, AlertDialogFragment.getConfirmText(),
                    listener);
        }
    }

}
