/*
 * Checks and submits profile nicknames for the profile editor, reporting outcomes to one
 * NicknameCheckListener. validateNickname answers locally for an empty or unchanged nickname.
 * Otherwise it debounces a server check: each call cancels the pending request, stores the new one
 * in nicknameRequest and posts it on the handler one second later. Both the delayed task and the
 * reply compare against nicknameRequest, so only the newest check is sent or reported.
 * modifyProfile and checkNickname send update and join requests, routing failures to onCheckFailed
 * and successes to onSubmitResult.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.NicknameLengthFilter;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

public class NicknameChecker {
    /**
     * Maps the server's messageCode to a string resource; a code missing here, such as 403, falls
     * back to the not-available message in handleCheckResult.
     */
    private static final Map<Integer, Integer> messageCodeMap = new HashMap<>();
    static {
        messageCodeMap.put(200, R.string.available_nickname_message);
        messageCodeMap.put(400, R.string.not_available_nickname_message);
        messageCodeMap.put(401, R.string.already_exist_nickname_message);
        messageCodeMap.put(402, R.string.exist_prohibit_word_nickname_message);
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the checker, and the delayed checks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The newest server check, or null when none is pending; identity with this field decides
     * whether a delayed task or a reply is still current.
     */
    private Request<Responses.NicknameCheck> nicknameRequest;

    private NicknameCheckListener listener;

    public interface NicknameCheckListener {
        void onCheckStarted();
        void onCheckResult(Responses.NicknameCheck result, String message, boolean available, int color);
        void onCheckFailed(PlugError error);
        void onSubmitResult(Response result);
    }

    public NicknameChecker(NicknameCheckListener listener) {
        this.listener = listener;
    }

    public static String getNicknameRuleMessage(Context context) {
        return context.getString(GlinkSdk.isGlinkMode() ? R.string.nickname_rule_message : R.string.nickname_rule_global_message);
    }

    /**
     * Both modes cap input at 20: outside Glink mode the platform LengthFilter counts chars, and
     * in Glink mode NicknameLengthFilter does the limiting.
     */
    public static InputFilter[] createNicknameFilters() {
        return GlinkSdk.isGlinkMode() ?
                new InputFilter[] { new NicknameLengthFilter(20) } :
                new InputFilter[] { new InputFilter.LengthFilter(20) };
    }

    /**
     * Sends nothing and calls no listener method when profileInfo or context is null or
     * profileInfo carries an error; otherwise the update shows progress and routes its failure to
     * onCheckFailed and its success to onSubmitResult.
     */
    public void modifyProfile(String nickname, Responses.MemberProfile profileInfo, String imagePath, String imageAction, Context context) {
        if (profileInfo != null && context != null) {
            if (profileInfo.getError() == null) {
                com.naver.plug.core.api.request.Request request = CafeApi.updateMember(profileInfo.memberId, nickname, imagePath, imageAction)
                        .showProgress(true);

                RequestListener<Response> listener = new RequestListener<Response>() {
                    @Override
                    public void onFailure(PlugError plugError) {
                        NicknameChecker.this.listener.onCheckFailed(plugError);
                    }

                    @Override
                    public void onSuccess(Response response) {
                        NicknameChecker.this.listener.onSubmitResult(response);
                    }
                };
                request.execute(context, listener);
            }
        }
    }

    /**
     * Lets the dialog report an image upload failure through the same onCheckFailed path as
     * request failures.
     */
    void reportFailure(PlugError error) {
        listener.onCheckFailed(error);
    }

    /**
     * Joins the cafe stored in CafePrefs under the given nickname; a successful response is
     * treated as a JoinResult and handed to onSubmitResult.
     */
    public void checkNickname(String nickname, Context context) {
        CafePrefs prefs = CafePrefs.getInstance(context);
        com.naver.plug.core.api.request.Request request = CafeApi.joinCafe(nickname, prefs.cafeId, true)
                .showProgress(true);

        RequestListener<Response> listener = new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError plugError) {
                NicknameChecker.this.listener.onCheckFailed(plugError);
            }

            @Override
            public void onSuccess(Response response) {
                handleResult((Responses.JoinResult)response);
            }

            private void handleResult(Responses.JoinResult response) {
                NicknameChecker.this.listener.onSubmitResult(response);
            }
        };
        request.execute(context, listener);
    }

    public void validateNickname(final String nickname, final boolean editing, boolean reqApi, final Responses.MemberProfile profileInfo, final Context context) {
        if (nicknameRequest != null) {
            nicknameRequest.cancel();
            nicknameRequest = null;
        }

        // An empty nickname gets the rule message in gray with available false and a null result,
        // and no server call is made.
        if (TextUtils.isEmpty(nickname)) {
            if (listener != null) {
                listener.onCheckResult(null, getNicknameRuleMessage(context), false, R.color.gray4);
            }
        }  else if (editing && profileInfo != null && TextUtils.equals(profileInfo.nickname, nickname)) {
            // Editing with the nickname unchanged gets the same neutral answer as the empty case,
            // since the saved nickname needs no check.
            if (listener != null) {
                listener.onCheckResult(null, getNicknameRuleMessage(context), false, R.color.gray4);
            }
        } else if (reqApi) {
            // Only reached with reqApi true; with it false and a new nickname, the call just
            // cancels the pending check and reports nothing.
            if (listener != null) {
                listener.onCheckStarted();
            }
            // The final local copy lets the delayed task and the reply tell their own request from
            // a newer one. Example: typing a, then ab within a second. The first task still runs,
            // finds nicknameRequest is now the ab request, and sends nothing.
            final Request<Responses.NicknameCheck> request = nicknameRequest = CafeApi.checkNickname(nickname);
            // Only the latest request is sent, after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (request == nicknameRequest) {
                        RequestListener<Responses.NicknameCheck> listener = new RequestListener<Responses.NicknameCheck>() {
                            @Override
                            public void onSuccess(final Responses.NicknameCheck result) {
                                handleCheckResult(result);
                            }

                            @Override
                            public void onFailure(PlugError plugError) {
                                // A reply for a request that has since been replaced is ignored;
                                // the current one clears nicknameRequest before reporting.
                                if (request == nicknameRequest) {
                                    nicknameRequest = null;
                                    if (NicknameChecker.this.listener != null) {
                                        NicknameChecker.this.listener.onCheckFailed(plugError);
                                    }
                                }
                            }

                            private void handleCheckResult(Responses.NicknameCheck result) {
                                if (request == nicknameRequest) {
                                    nicknameRequest = null;
                                    // messageCode picks only the text, while result.available
                                    // alone picks blue2 or red1 and the enabled state.
                                    Integer messageRes = messageCodeMap.get(result.messageCode);
                                    if (messageRes == null) {
                                        messageRes = R.string.not_available_nickname_message;
                                    }
                                    String validCheckString = context.getString(messageRes);
                                    if (NicknameChecker.this.listener != null) {
                                        NicknameChecker.this.listener.onCheckResult(result, validCheckString, result.available, result.available ? R.color.blue2 : R.color.red1);
                                    }
                                }
                            }
                        };

                        request.execute(context, listener);
                    }
                }
            }, 1000);
        }
    }
}
