/*
 * Gives login builders a fluent chain: withAlert and withDialog record options on BaseLoginBuilder
 * and return the builder, and execute, left to subclasses, acts on those options with the stored
 * OnLoggedInListener. The dialog flag starts true, while the alert message and its listener stay
 * null until set.
 */
package com.naver.plug.cafe.login;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.ui.AlertDialogFragment;

public class LoginBuilder {

    public interface LoginBuilderStep {
        LoginBuilderStep withAlert(String alertMessage, AlertDialogFragment.DialogListener dialogListener);

        LoginBuilderStep withDialog(boolean withDialog);

        void execute();
    }

    public static abstract class BaseLoginBuilder implements LoginBuilderStep {
        protected final Glink.OnLoggedInListener listener;
        protected boolean showDialog = true;
        protected String alertMessage;
        protected AlertDialogFragment.DialogListener alertListener;

        public BaseLoginBuilder(Glink.OnLoggedInListener listener) {
            this.listener = listener;
        }

        @Override
        public LoginBuilderStep withAlert(String alertMessage, AlertDialogFragment.DialogListener dialogListener) {
            // Delegates to setAlert, which returns the BaseLoginBuilder type so subclass code can
            // keep chaining on it.
            return setAlert(alertMessage, dialogListener);
        }

        @Override
        public LoginBuilderStep withDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public BaseLoginBuilder setAlert(String alertMessage, AlertDialogFragment.DialogListener dialogListener) {
            this.alertMessage = alertMessage;
            this.alertListener = dialogListener;
            return this;
        }

    }
}
