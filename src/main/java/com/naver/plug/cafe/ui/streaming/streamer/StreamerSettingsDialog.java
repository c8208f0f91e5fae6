/*
 * Runs the full-screen streamer settings panel in two modes picked by isLive(), which is true
 * while settings.getStreaming() is false. Before a broadcast it edits the title and resolution and
 * starts the stream; during one it toggles chat, mic and self camera, updates the title remotely
 * and ends the stream. Every control writes into the one StreamerSettings object read from the
 * fragment arguments, and the StreamingFragment in controller receives it via createStream or is
 * told to stopStreaming. onCreate sets both before onViewCreated wires the views; permission
 * requests leave through checkPermissions and return through onRequestPermissionsResult.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.PermissionDialogFragment;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.streaming.publish.PublishService;
import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;
import com.naver.plug.cafe.ui.write.PermissionChecker;
import com.naver.plug.cafe.util.InputUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.ShareUtil;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.ToggleClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StreamerSettingsDialog extends FullScreenDialogFragment {

    /**
     * Packs the settings, and the flag telling closeDialog whether to reopen the widget, into the
     * arguments; onCreate and isShowWidget read them back under the same keys.
     */
    public static StreamerSettingsDialog newInstance(StreamerSettings settings, boolean showWidget) {
        StreamerSettingsDialog fragment = new StreamerSettingsDialog();
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
        args.putBoolean("com.naver.glink.ARG_SHOW_WIDGET", showWidget);
        fragment.setArguments(args);
        return fragment;
    }

    private void adjustBodyLayout(View rootView) {
        LinearLayout body = (LinearLayout) rootView.findViewById(R.id.streming_body_layout);
        if (body != null) {
            ViewGroup.LayoutParams layoutParams = body.getLayoutParams();
            // Adds 48 dp, converted to pixels with the display density, to the body height when a
            // hardware back or home key is missing; at density 2.0 that is 96 px. The float sum is
            // narrowed back to int by the compound assignment.
            if (lacksHardwareKeys()) {
                layoutParams.height += 48.0f * getActivity().getResources().getDisplayMetrics().density;
            }
        }
    }

    /**
     * Lists every StreamQuality in declaration order, each bound to a ResolutionSelectRunnable,
     * and pre-selects the entry equal to the current settings.quality so the index i matches its
     * menu row.
     */
    private void showResolutionMenu(TextView view) {
        ItemsDialog.ItemsDialogBuilder dialog = ItemsDialog.createDialog();
        for (int i = 0; i < StreamerSettings.StreamQuality.values().length; i++) {
            StreamerSettings.StreamQuality quality = StreamerSettings.StreamQuality.values()[i];
            dialog.addAction(quality.label, ResolutionSelectRunnable.create(this, quality, view));
            if (settings.quality == quality) {
                dialog.setSelectedIndex(i);
            }
        }
        dialog.show(getActivity());
    }

    /**
     * Returns true only when PermissionChecker reports nothing denied. Otherwise it shows an
     * explanation dialog and returns false, so callers must stop; the system request is made from
     * that dialog's click, only on API 23 and up, with request code 100000, and its result arrives
     * in onRequestPermissionsResult.
     */
    private boolean checkPermissions(List<String> permissions) {
        List<String> lacks = PermissionChecker.getDeniedPermissions(getActivity(), permissions);
        String[] lacksArray = lacks.toArray(new String[lacks.size()]);
        if (lacksArray.length == 0) {
            return true;
        }

        String firstMessage = getString(R.string.live_require_permission);
        // The camera line is added to the message only when video is enabled.
        String secondMessage = settings.videoEnabled ? getString(R.string.live_camera_permission) : null;

        PermissionDialogFragment.PermissionDialogBuilder builder = (PermissionDialogFragment.PermissionDialogBuilder) PermissionDialogFragment.newBuilder(getActivity(), firstMessage, secondMessage)
                .setTitle(getString(R.string.essential_permission))
                .setListener(new AlertDialogFragment.DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(lacksArray, 100000);
                        }
                    }
                });
        builder.show();
        return false;
    }

    /**
     * Before a broadcast only the resolution row is shown; during one the chat and mic toggles are
     * shown instead. The self-camera row is set up in both modes.
     */
    private void setupOptions(View rootView) {
        if (isLive()) {
            rootView.findViewById(R.id.resolution_layout).setVisibility(View.VISIBLE);
            TextView settingView = (TextView) rootView.findViewById(R.id.streamer_video_resolution);
            settingView.setText(settings.quality.label);
            settingView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    showResolutionMenu((TextView) view);
                }
            });
        } else {
            final View chat = rootView.findViewById(R.id.chatting_layout);
            chat.setVisibility(View.VISIBLE);
            chat.setActivated(settings.previewEnabled);
            // ToggleClickListener is seeded with the current value, and each toggle updates
            // settings, the view's activated state and the side effect together so they stay in
            // step.
            chat.setOnClickListener(new ToggleClickListener(settings.previewEnabled) {
                @Override
                public void onToggle(boolean activated) {
                    settings.previewEnabled = activated;
                    chat.setActivated(activated);
                    // Posts a ChatDialogArgs carrying the new preview state.
                    new StreamingChatDialog.ChatDialogArgs(activated).post();
                }
            });
            final View mic = rootView.findViewById(R.id.mic_layout);
            mic.setVisibility(View.VISIBLE);
            mic.setActivated(settings.audioEnabled);
            mic.setOnClickListener(new ToggleClickListener(settings.audioEnabled) {
                @Override
                public void onToggle(boolean activated) {
                    settings.audioEnabled = activated;
                    mic.setActivated(activated);
                    // Mic on means not muted, so the flag is inverted before it goes to
                    // PublishService.
                    setAudioMuted(!activated);
                }

                private void setAudioMuted(boolean mute) {
                    PublishService.sendAudioMute(getActivity(), mute);
                }
            });

        }
        setupSelfCamera(rootView);
    }

    /**
     * Three outcomes: with the selfCamera option and camera permission, the row becomes a working
     * toggle; with the option but no permission, on API 23 and up and before a broadcast, it asks
     * for permissions, shows the row disabled and forces videoEnabled off; in any other case this
     * method leaves the row untouched.
     */
    private void setupSelfCamera(View rootView) {
        final View selfCamera = rootView.findViewById(R.id.self_camera_layout);
        if (settings.selfCamera && GlinkSdk.hasPermission(Manifest.permission.CAMERA)) {
            selfCamera.setVisibility(View.VISIBLE);
            selfCamera.setEnabled(true);
            selfCamera.setActivated(settings.videoEnabled);
            selfCamera.setOnClickListener(new ToggleClickListener(settings.videoEnabled) {
                @Override
                public void onToggle(boolean activated) {
                    // During a broadcast, turning the camera on re-checks the permission and shows
                    // the self-camera fragment, and turning it off dismisses it; before a
                    // broadcast only the setting changes.
                    if (!isLive()) {
                        if (activated && !checkPermissions(Collections.singletonList(Manifest.permission.CAMERA))) {
                            // Returning here leaves settings and the view unchanged while the
                            // permission dialog is up.
                            return;
                        }
                        if (activated) {
                            StreamingFragments.showSelfCamera(getFragmentManager());
                        } else {
                            StreamingFragments.dismissSelfCamera(getFragmentManager());
                        }
                    }
                    settings.videoEnabled = activated;
                    selfCamera.setActivated(activated);
                }
            });
        } else if (settings.selfCamera && Build.VERSION.SDK_INT >= 23 && isLive()) {
            List<String> camera = new ArrayList<>();
            // Audio permissions are requested alongside the camera when audio is on, so one dialog
            // covers what startBroadcast will also need.
            if (settings.audioEnabled) {
                camera.add(Manifest.permission.RECORD_AUDIO);
                camera.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            camera.add(Manifest.permission.CAMERA);
            this.checkPermissions(camera);
            selfCamera.setVisibility(View.VISIBLE);
            selfCamera.setEnabled(false);
            // A later camera grant calls setupSelfCamera again from onRequestPermissionsResult.
            settings.videoEnabled = false;
        }
    }

    EditText titleEdit;
    private TextView titleUpdateView;
    /**
     * Start or end button; assigned in onViewCreated before setupTitleView, because
     * updateTitleColor recolors it in pre-broadcast mode.
     */
    private Button createButton;

    private void setupTitleView(View rootView) {
        titleEdit = (EditText) rootView.findViewById(R.id.streaming_title);
        titleUpdateView = (TextView) rootView.findViewById(R.id.streaming_title_update);

        titleEdit.setText(settings.title);
        // Places the cursor at the end of the existing title.
        titleEdit.setSelection(settings.title.length());
        titleEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(100) });
        // Sets the initial color before any typing; updateTitleColor needs createButton before a
        // broadcast and titleUpdateView during one, and both are set by now.
        updateTitleColor();
        titleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateTitleColor();
            }
        });
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputUtils.hideKeyboard(getActivity(), titleEdit);
                    return true;
                }
                return false;
            }
        });
        // The update action only exists during a broadcast; it sends the title only when hasTitle
        // reports a non-empty, changed value.
        if (!isLive()) {
            titleUpdateView.setVisibility(View.VISIBLE);
            titleUpdateView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    InputUtils.hideKeyboard(getActivity(), titleEdit);
                    if (hasTitle()) {
                        updateTitleRemote();
                    }
                }
            });
        }
    }

    /**
     * True while settings.getStreaming() is false, that is, while setting up before a broadcast;
     * false once streaming.
     */
    private boolean isLive() {
        return !settings.getStreaming();
    }

    private void updateTitleColor() {
        // White marks a usable title; the fixed grey marks one that hasTitle would reject.
        int color = hasTitle() ? Color.WHITE : Color.parseColor("#a3a9a9");
        if(isLive()) {
            createButton.setTextColor(color);
        } else {
            titleUpdateView.setTextColor(color);
        }
    }

    private boolean hasTitle() {
        String text = getTitleText();
        boolean hasText = true;
        if(isLive()) {
            hasText = !TextUtils.isEmpty(text);
        } else {
            // During a broadcast the title must also differ from the saved one: with
            // settings.title "Game night", typing "Game night" gives false and a grey update
            // action, while "Game night 2" gives true.
            hasText = !TextUtils.isEmpty(text) && !TextUtils.equals(text, settings.title);
        }
        return hasText;
    }

    /**
     * Stops silently on an unusable title or a denied permission; the permission list holds
     * RECORD_AUDIO and MODIFY_AUDIO_SETTINGS when audio is on and CAMERA when video is on. The
     * stream is only created after loadCurrentChannel succeeds, and only onSuccess is handled
     * here.
     */
    private void startBroadcast() {
        if (!hasTitle())
            return;
        List<String> startPermissions = new ArrayList<>();
        if (settings.audioEnabled) {
            startPermissions.add(Manifest.permission.RECORD_AUDIO);
            startPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        if (settings.videoEnabled)
            startPermissions.add(Manifest.permission.CAMERA);
        if (!checkPermissions(startPermissions)) {
            return;
        }
        ApiCache.loadCurrentChannel(getActivity(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                applyTitleAndDismiss();
            }
        });
    }

    /**
     * The title is copied into settings before createStream so the stream is created with the
     * edited text.
     */
    private void applyTitleAndDismiss() {
        settings.title = getTitleText();
        controller.createStream(settings);
        dismiss();
    }

    private String getTitleText() {
        return titleEdit.getText().toString();
    }

    /**
     * The text is captured when the request starts, so edits made while it runs are not what gets
     * saved. On success settings.title becomes that text, which makes hasTitle false and turns the
     * update action grey until the title changes again; on failure the error message is shown.
     */
    private void updateTitleRemote() {
        final String text = getTitleText();
        StreamingApi.updateStreamingTitle(settings.streamingId, text).execute(getActivity(),
                new RequestListener() {
                    @Override
                    public void onSuccess(Response response) {
                        onUpdated((Responses.StreamControlResponse) response);
                    }

                    public void onUpdated(Responses.StreamControlResponse response) {
                        settings.title = text;
                        updateTitleColor();
                        Toast.makeText(getActivity(), R.string.live_title_update, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Set in onCreate: found or created before a broadcast, only looked up during one.
     */
    private StreamingFragment controller;

    /**
     * Before a broadcast, closing tears down every streaming fragment and reopens the widget if
     * the arguments ask for it; during one, it only hides this panel and the stream keeps running.
     */
    private void closeDialog() {
        if (titleEdit != null)
            InputUtils.hideKeyboard(getActivity(), titleEdit);
        if (isLive()) {
            StreamingFragments.closeAll(getFragmentManager());
            if (isShowWidget()) {
                Glink.startWidget(getActivity());
            }
        } else {
            dismiss();
        }
    }

    private boolean isShowWidget() {
        return getArguments().getBoolean("com.naver.glink.ARG_SHOW_WIDGET");
    }

    @Override
    public void onDialogBackPressed() {
        closeDialog();
    }

    /**
     * A new StreamFinisher per click, so widgetRequested starts false each time.
     */
    public void onStartClicked() {
        new StreamFinisher().requestFinish();
    }

    /**
     * Ends a running broadcast. requestFinish takes one of two paths; finishStream, shared by
     * both, stops the controller, closes all streaming fragments and then shows either the widget
     * or the upload screen depending on widgetRequested.
     */
    private class StreamFinisher {
        private boolean widgetRequested;
        private ProgressIndicator progress = new ProgressIndicator();

        private void showError(PlugError error) {
            Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
            progress.dismiss();
        }

        /**
         * Short-broadcast path: marks widgetRequested, ends the stream, then calls uploadVideo
         * with false for the recording before finishing, so finishStream opens the widget instead
         * of the upload screen.
         */
        private void stopStream() {
            widgetRequested = true;
            StreamingApi.endStreaming(settings.streamingId).execute(getActivity(),
                    new RequestListener() {
                        @Override
                        public void onSuccess(Response response) {
                            onStopped((Responses.StreamControlResponse) response);
                        }

                        public void onStopped(Responses.StreamControlResponse response) {
                            StreamingApi.uploadVideo(settings.streamingId, false, settings.title).execute(
                                    getActivity(), new RequestListener<StreamingApi.StreamResult>() {

                                        @Override
                                        public void onFinally(StreamingApi.StreamResult result, PlugError error) {
                                            onStreamFinished(result, error);
                                        }

                                        public void onStreamFinished(StreamingApi.StreamResult streamResult, PlugError error) {
                                            finishStream();
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            showError(error);
                        }
                    });
        }

        private void finishStream() {
            controller.stopStreaming();
            StreamingFragments.closeAll(getFragmentManager());
            if (widgetRequested) {
                Glink.startWidget(getActivity());
            } else {
                // Passes the controller's settings to the upload screen, where the user titles and
                // keeps or deletes the video.
                StreamingFragments.showUploadFragment(getActivity(), controller.getStreamerSettings());
            }
            progress.dismiss();
        }

        void requestFinish() {
            // Before the publish time is reached the user must confirm, and declining leaves the
            // stream running. Otherwise the stream is ended behind a progress indicator and, on
            // success, the upload screen follows.
            if(!settings.isPublishTimeReached()) {
                AlertDialogFragment.DialogBuilder builder = (AlertDialogFragment.DialogBuilder) AlertDialogFragment.newConfirmBuilder(
                        getActivity(),
                        getResources().getString(R.string.publish_vod_min_time))
                        .setListener(new AlertDialogFragment.DialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog, int which) {
                                stopStream();
                            }
                        });
                builder.show();
                return;
            }
            progress.show(getActivity());
            StreamingApi.endStreaming(settings.streamingId).execute(getActivity(),
                    new RequestListener() {
                        @Override
                        public void onSuccess(Response response) {
                            onStarted((Responses.StreamControlResponse) response);
                        }

                        public void onStarted(Responses.StreamControlResponse response) {
                            finishStream();
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            showError(error);
                        }
                    });
        }
    }

    // True when the device is missing a hardware back or home key
    public boolean lacksHardwareKeys() {
        boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        // Example: a back key present but no home key gives true.
        return !hasBack || !hasHome;
    }

    /**
     * Shared settings object that every toggle, menu and request here reads and writes.
     */
    StreamerSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, before onViewCreated, so settings is ready for isLive and every
        // view setup.
        settings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");
        if(isLive()) {
            controller = StreamingFragments.findOrCreateStreamerFragment(getFragmentManager());
        } else {
            controller = StreamingFragments.findStreamerFragment(getFragmentManager());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature is applied before the dialog's content is set, which Android
            // requires.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The window is undimmed, transparent and full screen so the panel overlays the stream
            // view.
            window.setDimAmount(0.0f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            WindowManager.LayoutParams attrs = window.getAttributes();
            // The hidden soft-input state is OR-ed into the existing mode so its other bits are
            // kept.
            attrs.softInputMode |= softInputMode;
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_setting, container, false);
    }

    @Override
    public void onPause() {
        // Unregisters in onPause to match the register in onResume, so events arrive only while
        // the panel is resumed.
        EventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted CAMERA entry matters; it rebuilds the self-camera row once, through
        // break, and denials or other permissions are ignored.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                setupSelfCamera(getView());
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        expandToScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are wired only on a fresh creation; when restored from saved state none of these
        // listeners or setups run.
        if(savedInstanceState==null) {
            View outsideView = view.findViewById(R.id.outside_view);
            outsideView.setOnClickListener(new SafeClickListener(){
                @Override
                public void onSafeClick(View view) {
                    closeDialog();
                }
            });

            createButton = (Button)view.findViewById(R.id.streamer_create_or_finish);
            // Labels the button start before a broadcast and end during one; its click goes to
            // startBroadcast or onStartClicked to match.
            createButton.setText(isLive() ?GlinkSdk.getString(R.string.live_broadcast_start) :
                    GlinkSdk.getString(R.string.live_broadcast_end));

            createButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if(isLive()){
                        startBroadcast();
                    } else {
                        onStartClicked();
                    }
                }
            });

            // Cancel and share controls are wired only when GlinkSdk reports extra controls; share
            // is hidden when settings.linkUrl is empty.
            if (GlinkSdk.hasExtraControls()) {
                view.findViewById(R.id.cancel).setOnClickListener(new SafeClickListener(){
                    @Override
                    public void onSafeClick(View view) {
                        closeDialog();
                    }
                });
                view.findViewById(R.id.streaming_share).setVisibility(
                        TextUtils.isEmpty(settings.linkUrl) ? View.GONE : View.VISIBLE);

                view.findViewById(R.id.streaming_share).setOnClickListener(new SafeClickListener(){
                    @Override
                    public void onSafeClick(View view) {
                        ShareUtil.share(getActivity(),
                                GlinkSdk.getString(R.string.share_url),
                                settings.linkUrl);
                    }
                });
            }

            // Order matters: setupTitleView needs createButton from above, and adjustBodyLayout
            // runs last on the filled layout.
            setupTitleView(view);
            setupOptions(view);
            adjustBodyLayout(view);
        }
    }
}
