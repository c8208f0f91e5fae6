package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Overlay of the profile screen for a member who has not joined the cafe or not agreed to its
 * terms: the server's message, a nickname checked with the server as it is typed, the terms
 * agreement, and the join and logout buttons. Joining goes through NicknameChecker.checkNickname.
 */
public class CafeJoinView extends FrameLayout {

    private final TextView messageView;
    private final EditText nicknameInput;
    private final TextView validCheckText;
    private final CheckBox agreeCheck;
    private final View confirmButton;
    private final NicknameChecker nicknameChecker;
    private CafeJoinListener listener;
    private boolean nicknameAvailable;

    public interface CafeJoinListener {
        void onLogoutClick();

        void onSuccess(Response response);

        void onFailure(PlugError error);
    }

    public CafeJoinView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_cafe_join, this, true);
        // The overlay takes every touch, so the list below it cannot be used.
        setClickable(true);
        messageView = (TextView) findViewById(R.id.message);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        validCheckText = (TextView) findViewById(R.id.valid_check_text);
        agreeCheck = (CheckBox) findViewById(R.id.agree);
        confirmButton = findViewById(R.id.btn_confirm);
        GlinkSdk.getTheme().applyDisabledBackground(confirmButton);

        nicknameChecker = new NicknameChecker(new NicknameChecker.NicknameCheckListener() {
            @Override
            public void onCheckStarted() {
                confirmButton.setEnabled(false);
            }

            @Override
            public void onCheckResult(Responses.NicknameCheck result, String message, boolean available, int color) {
                validCheckText.setText(message);
                validCheckText.setTextColor(ContextCompat.getColor(getContext(), color));
                nicknameAvailable = available;
                updateConfirmButton();
            }

            @Override
            public void onCheckFailed(PlugError error) {
                updateConfirmButton();
                if (listener != null) {
                    listener.onFailure(error);
                }
            }

            @Override
            public void onSubmitResult(Response result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        });

        nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nicknameChecker.validateNickname(s.toString(), false, true, null, getContext());
            }
        });
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateConfirmButton();
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                nicknameChecker.checkNickname(nicknameInput.getText().toString(), getContext());
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onLogoutClick();
                }
            }
        });
        updateConfirmButton();
    }

    /**
     * Joining needs a nickname the server accepted and the terms agreed.
     */
    private void updateConfirmButton() {
        confirmButton.setEnabled(nicknameAvailable && agreeCheck.isChecked());
    }

    /**
     * Shows the server's message for the need-join or agree-terms error.
     */
    public void setError(Context context, PlugError error) {
        messageView.setText(error != null && error.hasErrorMessage()
                ? error.errorMessage : context.getString(R.string.cafe2_join_message));
    }

    /**
     * Prepares the nickname input of the join view for the current channel: the nickname length
     * filters and the rule message. When the profile screen is on screen the input takes the
     * focus.
     */
    public static void bind(Context context, CafeJoinView view, Responses.ArticleMenuInfo menuInfo,
                            boolean attached) {
        view.nicknameInput.setFilters(NicknameChecker.createNicknameFilters());
        view.validCheckText.setText(NicknameChecker.getNicknameRuleMessage(context));
        view.validCheckText.setTextColor(ContextCompat.getColor(context, R.color.gray4));
        if (attached && TextUtils.isEmpty(view.nicknameInput.getText())) {
            view.nicknameInput.requestFocus();
        }
    }

    public void setCafeJoinListener(CafeJoinListener listener) {
        this.listener = listener;
    }
}
