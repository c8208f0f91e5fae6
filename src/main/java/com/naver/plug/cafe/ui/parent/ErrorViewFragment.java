/*
 * A base screen that shows a shared error panel offering one action (retry, log in or log out)
 * chosen by the kind of error, and ties event-bus registration to resume and pause. onViewCreated
 * finds the panel and wires its three buttons, and showError sends a PlugError to one of three
 * show methods, each of which fills in the message and makes exactly one button visible. resume
 * registers with EventBus, then runs and clears the queued tasks. pause unregisters, hides the
 * soft keyboard and notifies SdkNavigator. Subclasses fill in retry, onDataChanged and
 * onContentReset.
 */
package com.naver.plug.cafe.ui.parent;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.util.InputUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ErrorViewFragment extends PlugFragment {

    /**
     * Tasks queued here run in list order on the next resume and are then dropped; the
     * copy-on-write list lets that loop iterate over a snapshot.
     */
    private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Null when the layout has no fragment_error_view, and then every show and hide method leaves
     * the panel alone.
     */
    private ViewGroup errorView;

    public ErrorViewFragment(Context context) {
        super(context);
    }

    /**
     * Formats through Context.getString, so a resource "%1$d items" with argument 3 gives "3
     * items".
     */
    public final String formatString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public final String resolveString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Called when this screen's tab is selected.
     */
    public void onContentReady() {
        // The default only delegates, so a subclass that overrides just onDataChanged is called
        // both on tab selection and on a later re-show.
        onDataChanged();
    }

    /**
     * Called when this screen is shown again, for example when its tab is selected.
     */
    public void onDataChanged() {
    }

    /**
     * No-op hook for subclasses.
     */
    public void onContentReset() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorView = (ViewGroup) view.findViewById(R.id.fragment_error_view);
        // Layouts without the panel skip all wiring; when the panel exists, its retry, btn_login
        // and btn_logout buttons must all be present or the calls below fail.
        if (errorView != null) {
            View retryButton = errorView.findViewById(R.id.retry);
            GlinkSdk.getTheme().applyDisabledBackground(retryButton);
            // The click ends in retry(), which subclasses override to reload their content.
            retryButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    retry();
                }
            });

            View loginButton = errorView.findViewById(R.id.btn_login);
            GlinkSdk.getTheme().applyDisabledBackground(loginButton);
            // The listener keeps this fragment so that the login callback can call retry on it
            // once login ends.
            loginButton.setOnClickListener(new LoginClickListener(this));

            View btnLogout = errorView.findViewById(R.id.btn_logout);
            GlinkSdk.getTheme().applyDisabledBackground(btnLogout);
            btnLogout.setOnClickListener(new LogoutClickListener(this));
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Registered only while resumed; pause undoes this.
        EventBus.register(this);
        // Null entries are skipped instead of failing the loop.
        for (Runnable t : pendingTasks) {
            if (t != null) {
                t.run();
            }
        }
        // Cleared after running, so each queued task runs at most once.
        pendingTasks.clear();
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(this);
        // Keeps the soft keyboard from staying open after the screen leaves.
        hideInputMethod();
        SdkNavigator.onTabHidden();
    }

    /**
     * Default no-op; reached from the retry button and from the login callback whether or not
     * login succeeded.
     */
    public void retry() {
    }

    public void hideInputMethod() {
        InputUtils.hideInputMethod(getContext(), this);
    }

    public void hideKeyboard(EditText editText) {
        InputUtils.hideKeyboard(getContext(), editText);
    }

    public void hideErrorView() {
        if (errorView != null) {
            // GONE rather than INVISIBLE, so the panel frees its layout space.
            errorView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        SdkNavigator.resetTab();
    }

    public void hideLoading() {
        // Makes the same SdkNavigator call that pause makes.
        SdkNavigator.onTabHidden();
    }

    public void showError(PlugError error) {
        // Login errors are checked first, so an error that is both a login and a close-member
        // error shows the login button; anything else falls back to retry.
        if (error.isLoginError()) {
            showLoginError(error.errorMessage);
        } else if (error.isCloseMemberError()) {
            showMemberCloseError(error.errorMessage);
        } else {
            showRetryError(error.errorMessage);
        }
    }

    public void showRetryError(String message) {
        // Null or empty messages are replaced by the network_error string through one recursive
        // call.
        if (TextUtils.isEmpty(message)) {
            showRetryError(getContext().getString(R.string.network_error));
        } else {
            if (errorView != null) {
                ((TextView) errorView.findViewById(R.id.message)).setText(message);
                errorView.setVisibility(View.VISIBLE);

                ((Button) errorView.findViewById(R.id.retry)).setVisibility(View.VISIBLE);
                ((Button) errorView.findViewById(R.id.btn_login)).setVisibility(View.GONE);
                ((Button) errorView.findViewById(R.id.btn_logout)).setVisibility(View.GONE);
            }
        }
    }

    public void showLoginError(String message) {
        // Only null falls back, so an empty message still shows the login panel with blank text;
        // the fallback shows the retry panel, not the login one.
        if (message == null) {
            showRetryError(getContext().getString(R.string.network_error));
        } else {
            if (errorView != null) {
                ((TextView) errorView.findViewById(R.id.message)).setText(message);
                errorView.setVisibility(View.VISIBLE);

                ((Button) errorView.findViewById(R.id.retry)).setVisibility(View.GONE);
                ((Button) errorView.findViewById(R.id.btn_login)).setVisibility(View.VISIBLE);
                ((Button) errorView.findViewById(R.id.btn_logout)).setVisibility(View.GONE);
            }
        }
    }

    public void showMemberCloseError(String message) {
        // Same fallback as showLoginError: only null switches to the retry panel with
        // network_error.
        if (message == null) {
            showRetryError(getContext().getString(R.string.network_error));
        } else {
            if (errorView != null) {
                ((TextView) errorView.findViewById(R.id.message)).setText(message);
                errorView.setVisibility(View.VISIBLE);

                ((Button) errorView.findViewById(R.id.retry)).setVisibility(View.GONE);
                ((Button) errorView.findViewById(R.id.btn_login)).setVisibility(View.GONE);
                ((Button) errorView.findViewById(R.id.btn_logout)).setVisibility(View.VISIBLE);
            }
        }
    }

    public void report(Object event) {
        // Hands the event to EventBus.post for any registered receivers.
        EventBus.post(event);
    }

    public void showErrorResId(int resId) {
        // Always uses the retry panel; an empty string resource is replaced by network_error.
        showRetryError(getContext().getString(resId));
    }
}
