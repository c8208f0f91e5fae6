/*
 * Shows a modal message with up to two buttons and reports the user's choice through a chain of
 * listeners. A builder collects the message, button labels and listener, and build creates the
 * dialog, which stores the texts as arguments. onViewCreated sizes the panel, and bindViews shows
 * only the non-empty parts. A button click calls the listener's onClick, marks buttonClicked and
 * dismisses. onDismissed then reports onCancel only when no button was used, and always passes the
 * dismissal to handleDismiss. DialogListener instances can wrap each other, so one event reaches
 * every listener in the chain, innermost first.
 */
package com.naver.plug.cafe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.util.SafeClickListener;

public class AlertDialogFragment extends PlugDialog {

    protected DialogListener listener;
    private boolean buttonClicked; // set when a button closed the dialog, so dismissal is not reported as cancel

    /**
     * The texts go into the arguments bundle rather than fields, and bindViews reads them back
     * under the same string keys, so the keys must match on both sides.
     */
    private AlertDialogFragment(Context context, String message, String positiveName, String negativeName,
                                DialogListener listener) {
        super(context);
        Bundle arguments = new Bundle();
        arguments.putString("com.naver.glink.ARG_MESSAGE", message);
        arguments.putString("com.naver.glink.ARG_POSITIVE_NAME", positiveName);
        arguments.putString("com.naver.glink.ARG_NEGATIVE_NAME", negativeName);
        setArguments(arguments);
        setAlertDialogListener(listener);
    }

    public static ConfirmDialogBuilder newConfirmBuilder(Context context, String message) {
        return new ConfirmDialogBuilder(context, message);
    }

    /**
     * Protected so that PermissionDialogFragment's builder can use the same default button label.
     */
    protected static String getConfirmText() {
        return GlinkSdk.getString(R.string.confirm);
    }

    public static MessageDialogBuilder newMessageBuilder(Context context, String message) {
        return new MessageDialogBuilder(context, message);
    }

    private static String getCancelText() {
        return GlinkSdk.getString(R.string.cancel);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.alert_dialog, null, false);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Order matters: onCancel fires before handleDismiss, so listeners see the cancel before the
     * dismissal. The click handlers set buttonClicked before calling dismiss(), so a close by
     * button reaches only handleDismiss.
     */
    @Override
    public void onDismissed(DialogInterface dialog) {
        super.onDismissed(dialog);

        if (!buttonClicked && listener != null) {
            listener.onCancel(dialog);
        }
        if (listener != null) {
            listener.handleDismiss(dialog);
        }
    }

    /**
     * A null or empty string hides the matching view instead of showing a blank one.
     * MessageDialogBuilder relies on this by passing a null negative label, so only the confirm
     * button appears.
     */
    protected void bindViews(View view) {

        // getArguments
        String message = getArguments().getString("com.naver.glink.ARG_MESSAGE");
        String positive = getArguments().getString("com.naver.glink.ARG_POSITIVE_NAME");
        String negative = getArguments().getString("com.naver.glink.ARG_NEGATIVE_NAME");

        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        TextView confirmView = (TextView) view.findViewById(R.id.dialog_confirm);
        TextView cancelView = (TextView) view.findViewById(R.id.dialog_cancel);

        // setup views
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(positive)) {
            confirmView.setText(positive);
            confirmView.setVisibility(View.VISIBLE);
            confirmView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The listener is told before dismiss() runs, so its onClick completes before
                    // onDismissed and handleDismiss.
                    if (listener != null) {
                        listener.onClick(AlertDialogFragment.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    buttonClicked = true;
                    dismiss();
                }
            });
        } else {
            confirmView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negative)) {
            cancelView.setText(negative);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null) {
                        listener.onClick(AlertDialogFragment.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    buttonClicked = true;
                    dismiss();
                }
            });
        } else {
            cancelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(point);
        }
        // Panel width is a fraction of the display width: half on tablets, 80 percent otherwise.
        // For example, a 1080-pixel-wide phone gives (int)(1080 * 0.8) = 864. If no WindowManager
        // is returned the point stays at 0, and so does the width.
        int width = (int) (GlinkSdk.isTablet() ? point.x * 0.5 : point.x * 0.8);
        View dialogLayout = view.findViewById(R.id.dialog_layout);
        dialogLayout.getLayoutParams().width = width;
        setCancelOutsideTouch(true, dialogLayout);

        bindViews(view);

    }

    public void setAlertDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Chainable listener: every callback is passed to next before this listener handles it, so the
     * innermost listener acts first. The dismissed flag lets notifyDismissed run once.
     */
    public abstract static class DialogListener implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener {
        private DialogListener next;
        private boolean dismissed = false;
        private boolean routingClick; // set while onClick routes a button, since next already had the click

        public DialogListener() {
        }

        public DialogListener(DialogListener next) {
            this.next = next;
        }

        /**
         * The dismissal runs down the chain first, then this listener is notified unless a button
         * click already did so. After a positive click, onClick has set dismissed, so the later
         * handleDismiss coming from onDismissed does not notify a second time.
         */
        public void handleDismiss(DialogInterface dialog) {
            if (next != null) {
                next.handleDismiss(dialog);
            }

            if (!dismissed) {
                notifyDismissed(dialog);
                dismissed = true;
            }
        }

        /**
         * The base version only forwards to next. While onClick is routing a button the forward is
         * skipped, because next already received the whole click through its own onClick, and
         * forwarding again would run its onPositive twice.
         */
        public void onPositive(DialogInterface dialog, int which) {
            if (next != null && !routingClick) {
                next.onPositive(dialog, which);
            }
        }

        /**
         * Subclasses override this to act on dismissal. The base version forwards to next once and
         * sets dismissed, so any later call returns at once.
         */
        public void notifyDismissed(DialogInterface dialog) {
            if (dismissed) {
                return;
            }

            if (next != null) {
                next.notifyDismissed(dialog);
            }
            dismissed = true;
        }

        public void onNegative(DialogInterface dialog, int which) {
            if (next != null && !routingClick) {
                next.onNegative(dialog, which);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (next != null) {
                next.onCancel(dialog);
            }
        }

        /**
         * next handles the click first, including its own positive or negative routing. Then
         * routingClick stops the base onPositive and onNegative from forwarding a second time, and
         * the finally clears it even if a handler throws. A click also counts as this listener's
         * dismissal notification.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (next != null) {
                next.onClick(dialog, which);
            }
            routingClick = true;
            try {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onPositive(dialog, which);
                }
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onNegative(dialog, which);
                }
            } finally {
                routingClick = false;
            }
            if (!dismissed) {
                notifyDismissed(dialog);
                dismissed = true;
            }
        }
    }

    /**
     * B is the concrete builder type, so setListener can hand it back for chaining through an
     * unchecked cast.
     */
    public abstract static class DialogBuilder<B extends DialogBuilder<B, T>,
            T extends PlugDialog> {
        protected Context context;
        DialogListener listener;
        DialogBuilder(Context context) {
            this.context = context;
        }

        public final B setListener(DialogListener listener) {
            this.listener = listener;
            return (B) this;
        }

        public abstract T build();

        /**
         * Each call builds a new dialog and shows it with a null tag.
         */
        public final void show() {
            build().showWithTag(null);
        }
    }

    public static class ConfirmDialogBuilder extends DialogBuilder {

        protected String message, positiveName, negativeName;

        private ConfirmDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        public ConfirmDialogBuilder setPositiveName(String positiveName) {
            this.positiveName = positiveName;
            return this;
        }

        public ConfirmDialogBuilder setNegativeName(String negativeName) {
            this.negativeName = negativeName;
            return this;
        }

        @Override
        public PlugDialog build() {
            return createDialog();
        }

        /**
         * A null label falls back to the localized confirm or cancel text. An empty string is kept
         * as is, and bindViews then hides that button.
         */
        public AlertDialogFragment createDialog() {
            return new AlertDialogFragment(
                    context, message, positiveName == null ? getConfirmText() : positiveName, negativeName == null
                    ? getCancelText()
                    : negativeName, listener);
        }
    }

    public static class MessageDialogBuilder extends DialogBuilder {

        protected String message;

        private MessageDialogBuilder(Context context, String message) {
            super(context);
            this.message = message;
        }

        @Override
        public PlugDialog build() {
            return createDialog();
        }

        /**
         * Passing null as the negative label makes the dialog show only the confirm button.
         */
        public AlertDialogFragment createDialog() {
            return new AlertDialogFragment(context, message, getConfirmText(), null, listener);
        }
    }

}
