package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * Overlay of the profile screen shown while nobody is logged in: a message and a login button. A
 * successful login fires the callback, which reloads the profile.
 */
public class CafeInfoView extends FrameLayout {

    private Callback callback;

    public interface Callback {
        void onCallback();
    }

    public CafeInfoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cafe_info, this, true);
        // The overlay takes every touch, so the list below it cannot be used.
        setClickable(true);
        View loginButton = findViewById(R.id.btn_login);
        GlinkSdk.getTheme().applyDisabledBackground(loginButton);
        loginButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                LoginManager.getInstance().login(getContext(), CafeInfoLoggedInListener.create(CafeInfoView.this))
                        .execute();
            }
        });
    }

    public void setOnCafeInfoListener(Callback callback) {
        this.callback = callback;
    }

    /**
     * Login result, through CafeInfoLoggedInListener. A failed login leaves the overlay as it is.
     */
    final void onLoggedIn(boolean loggedIn) {
        if (loggedIn && callback != null) {
            callback.onCallback();
        }
    }
}
