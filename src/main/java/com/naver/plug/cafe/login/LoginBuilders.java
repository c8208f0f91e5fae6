package com.naver.plug.cafe.login;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.ui.AlertDialogFragment;

public class LoginBuilders
{
    public interface LoginBuilder
    {
        /**
         * 로그인 버튼을 누르기 전에 보여줄 팝업 다이얼로그를 설정합니다.
         *
         * @param message 팝업 메시지를 설정합니다. 이 값을 지정하지 않는 경우 다이얼로그 없이 곧바로 로그인 창으로 시작합니다.
         * @param listener 다이얼로그 버튼 리스너를 지정합니다.
         */
        LoginBuilder setAlert(final String message, final AlertDialogFragment.DialogListener listener);

        /**
         * 로그인 버튼을 누르기 전에 보여줄 팝업 다이얼로그를 설정합니다.
         *
         * @param enabled 팝업 다이얼로그 활성화 여부. false인 경우 다이얼로그 메시지를 지정하더라도 다이얼로그 창을 보여주지 않습니다.
         */
        LoginBuilder setAlertEnabled(final boolean enabled);

        void execute();
    }

    /**
     * Holds the alert settings and listener shared by login builders; subclasses implement
     * execute() and read these fields.
     */
    public static abstract class BaseLoginBuilder implements LoginBuilder
    {
        protected String alertMessage;
        protected AlertDialogFragment.DialogListener alertCallback;
        /**
         * Alerts are on unless disabled. With them off, NaverLoginBuilder reports failure instead
         * of showing any dialog or the login screen.
         */
        protected boolean alertEnabled = true;

        protected final Glink.OnLoggedInListener listener;

        public BaseLoginBuilder(final Glink.OnLoggedInListener listener)
        {
            this.listener = listener;
        }

        @Override
        public LoginBuilder setAlert(final String alertMessage, final AlertDialogFragment.DialogListener listener)
        {
            return configureAlert(alertMessage, listener);
        }

        /**
         * Same as setAlert but returns the concrete type. A null or empty message means login
         * starts without a dialog.
         */
        public BaseLoginBuilder configureAlert(final String alertMessage,
                final AlertDialogFragment.DialogListener listener)
        {
            this.alertMessage = alertMessage;
            this.alertCallback = listener;

            return this;
        }

        @Override
        public LoginBuilder setAlertEnabled(final boolean enabled)
        {
            alertEnabled = enabled;
            return this;
        }
    }
}
