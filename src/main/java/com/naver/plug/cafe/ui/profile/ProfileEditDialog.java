/*
 * Shows the profile editing dialog: a nickname field checked as the user types, a round profile
 * image that can be replaced or deleted, and confirm, close and logout buttons. onViewCreated
 * builds a NicknameChecker whose callbacks drive the check message and the confirm button, then
 * wires the views and runs a first local check. Confirm sends the field text with imagePath and
 * imageAction, uploading a picked image first, and a successful save dismisses the dialog. While
 * resumed, the dialog is registered on the EventBus to receive the image menu's choice and the
 * picker's activity result. On dismissal it reports profileChanged to its DismissListener.
 */
package com.naver.plug.cafe.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.ImagePicker;
import com.naver.plug.cafe.ui.write.WriteActivity;
import com.naver.plug.cafe.util.ColoredTextBuilder;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ProfileEditDialog extends PlugDialog {
    private View rootView;
    private TextView validCheckText;
    private ImageView profileImageView;
    private View confirmButton;
    private DismissListener dismissListener;

    /**
     * Shared by every instance. onViewCreated overwrites both entries with localized labels, and
     * their order must match event.position in onEvent: 0 picks from the album, 1 deletes.
     */
    private static String[] imageMenuLabels = {"photo", "delete"};

    /**
     * Created in onViewCreated before the views are looked up; its callbacks use validCheckText
     * and confirmButton, which are set later in the same method before any check runs.
     */
    NicknameChecker nicknameChecker;

    Responses.MemberProfile profileInfo;
    /**
     * imagePath holds the picked image's URI string only while imageAction is the change code, and
     * is empty otherwise; setImageAction keeps the two in step.
     */
    String imagePath;
    String imageAction;

    /**
     * nicknameAvailable follows only server answers and the delete button; profileChanged is what
     * the DismissListener receives.
     */
    boolean nicknameAvailable;
    boolean profileChanged;

    /**
     * Never assigned in this class, so it stays false and every validateNickname call here runs in
     * editing mode.
     */
    private boolean newProfile;

    enum ImageAction {
        /**
         * These codes are what modifyProfile sends as imageAction: U replaces, D deletes, N keeps.
         */
        CHANGE_IMAGE("U"),
        DELETE_IMAGE("D"),
        UNCHAGE_IMAGE("N");

        String code;

        ImageAction(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    EditText nicknameInput;

    public ProfileEditDialog(Context context) {
        super(context);
    }

    /**
     * The argument bundle stays empty; profileInfo and dismissListener are set straight on the
     * fields, so they are not in the bundle.
     */
    public static ProfileEditDialog newInstance(Context context, Responses.MemberProfile profileInfo, DismissListener dismissListener) {
        Bundle args = new Bundle();
        ProfileEditDialog fragment = new ProfileEditDialog(context);
        fragment.setArguments(args);
        fragment.profileInfo = profileInfo;
        fragment.dismissListener = dismissListener;
        return fragment;
    }

    /**
     * Any code other than the change code clears the path, and an unknown code also becomes N.
     * Example: setImageAction(null, "X") leaves imagePath "" and imageAction "N".
     */
    private void setImageAction(final String path, final String action) {
        imageAction = action;
        if (ImageAction.CHANGE_IMAGE.getCode().equals(imageAction)) {
            imagePath = path;
        } else if (ImageAction.DELETE_IMAGE.getCode().equals(imageAction)) {
            imagePath = "";
        } else if (ImageAction.UNCHAGE_IMAGE.getCode().equals(imageAction)) {
            imagePath = "";
        } else {
            imagePath = "";
            imageAction = ImageAction.UNCHAGE_IMAGE.getCode();
        }
    }

    private void createNicknameChecker() {
        nicknameChecker = new NicknameChecker(new NicknameChecker.NicknameCheckListener() {
            @Override
            public void onCheckStarted() {
                // Confirm stays off while a server check is pending, until onCheckResult sets it
                // again.
                confirmButton.setEnabled(false);
            }

            @Override
            public void onCheckResult(Responses.NicknameCheck result, String message, boolean available, int color) {
                ColoredTextBuilder validCheckMessage = new ColoredTextBuilder();
                validCheckMessage.append(message, ContextCompat.getColor(getContext(), color));
                validCheckText.setText(validCheckMessage.build());

                // A null result means a local answer (empty or unchanged nickname), which changes
                // the button but not nicknameAvailable.
                if (result != null) {
                    nicknameAvailable = available;
                }
                confirmButton.setEnabled(available);
            }

            @Override
            public void onCheckFailed(PlugError error) {
                AlertDialogFragment.newMessageBuilder(getContext(), error.errorMessage).show();
            }

            @Override
            public void onSubmitResult(Response result) {
                // After a save, the field text becomes the saved nickname. A local re-check with
                // reqApi false then matches it, showing the rule message and disabling confirm
                // before the dialog closes.
                profileInfo.nickname = nicknameInput.getText().toString();
                nicknameChecker.validateNickname(profileInfo.nickname, !newProfile, false, profileInfo, getContext());
                Toast.makeText(getContext(), getContext().getString(R.string.modify_complete_message), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_profile_modify, null);
        return rootView;
    }

    /**
     * Asks for confirmation first; only the positive button logs out, moves to the banners tab and
     * closes the dialog.
     */
    final void logout() {
        ((AlertDialogFragment.ConfirmDialogBuilder) AlertDialogFragment.newConfirmBuilder(getContext(),
                getContext().getString(R.string.logout_confirm_message))
                .setListener(new AlertDialogFragment.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                LoginManager.getInstance().logout(getContext());
                hideKeyboard();
                SdkNavigator.selectTab(TabItem.TabType.BANNERS);
                Toast.makeText(getContext(), getContext().getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
                dismiss();
            }
        })).show();
    }

    private void showImagePicker() {
        ArrayList<String> labels = new ArrayList<>();
        Collections.addAll(labels, imageMenuLabels);
        // The tag is how onEvent recognises this menu's click among all ItemClickEvents on the
        // bus.
        showSimpleItemsDialog("PROFILE_DIALOG_TAG", getContext().getString(R.string.profile_string), labels);
    }

    /**
     * The image menu's answer (ItemsDialog posts it with the tag given in showImagePicker): the
     * album entry picks a new image, the delete entry drops the current one. Either enables
     * confirm.
     */
    public void onEvent(ItemsDialog.ItemClickEvent event) {
        // Ignores clicks from other menus and clicks that arrive before the image view exists.
        if (!"PROFILE_DIALOG_TAG".equals(event.tag) || profileImageView == null) {
            return;
        }
        if (event.position == 0) {
            ImagePicker.pick(GlinkSdk.getActivity(), "image/*", new ImagePicker.UriCallback() {
                @Override
                public void onUriReceived(Uri uri) {
                    // The URI string is kept as imagePath and is uploaded only when confirm is
                    // pressed.
                    setImageAction(uri.toString(), ImageAction.CHANGE_IMAGE.getCode());
                    Glide.with(getContext()).load(uri).centerCrop().into(profileImageView);
                    confirmButton.setEnabled(true);
                }
            });
        } else if (event.position == 1) {
            setImageAction(null, ImageAction.DELETE_IMAGE.getCode());
            profileImageView.setImageResource(R.drawable.cf_img_pfdefault);
            confirmButton.setEnabled(true);
        }
    }

    /**
     * The picked image's result, handed on by the SDK's lifecycle fragment.
     */
    public void onEvent(ActivityResultEvents.ActivityResultEvent event) {
        // Forwarded so ImagePicker can deliver the picked URI to the callback given in onEvent.
        ImagePicker.onActivityResult(event.requestCode, event.resultCode, event.data);
    }

    /**
     * Uploads the picked image (photo server in plug mode, cafe attachment otherwise), then saves
     * the profile with the uploaded image's URL.
     */
    private void uploadImageAndModify(final String nickname) {
        // imagePath is the URI string stored by setImageAction, turned back into a Uri and then a
        // File for the upload.
        final File file = WriteActivity.toFile(getContext(), Uri.parse(imagePath));
        WriteActivity.uploadPhoto(getContext(), file, true, new WriteActivity.PhotoCallback() {
            @Override
            public void onUploaded(String url, int width, int height, boolean gif) {
                nicknameChecker.modifyProfile(nickname, profileInfo, url, imageAction, getContext());
            }

            @Override
            public void onFailure(PlugError error) {
                // An upload failure goes through onCheckFailed, which shows its message in an
                // alert, and the profile is not saved.
                nicknameChecker.reportFailure(error);
            }
        });
    }

    public void hideKeyboard() {
        // Does nothing before onViewCreated has found the field.
        if (nicknameInput != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
            }
            nicknameInput.clearFocus();
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onDismissed(DialogInterface dialogInterface) {
        if (dismissListener != null) {
            // profileChanged is true once confirm has been pressed, whether or not the save
            // succeeded.
            dismissListener.onProfileDismissed(profileChanged);
        }

        ImagePicker.clear(getContext());
        super.onDismissed(dialogInterface);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (profileInfo == null) {
            // Without a profile there is nothing to edit, so the dialog closes at once and
            // super.onViewCreated is skipped.
            dismiss();
        } else {
            createNicknameChecker();
            // Resets the state for each showing: no change yet, the nickname treated as usable,
            // and the image kept (action N).
            profileChanged = false;
            nicknameAvailable = true;
            setImageAction(null, ImageAction.UNCHAGE_IMAGE.getCode());

            if (rootView != null) {
                validCheckText = (TextView) rootView.findViewById(R.id.valid_check_text);
                validCheckText.setText(NicknameChecker.getNicknameRuleMessage(getContext()));

                nicknameInput = (EditText) rootView.findViewById(R.id.nickname);
                // The text is filled before the watcher is added below, so this initial value
                // starts no server check.
                nicknameInput.setText(profileInfo.nickname);
                // With a null nickname the field is empty, so the cursor move is skipped.
                if (profileInfo.nickname != null) {
                    nicknameInput.setSelection(nicknameInput.getText().length());
                }
                nicknameInput.setFilters(NicknameChecker.createNicknameFilters());
                nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each edit starts a debounced server check, unless the text is empty or
                        // equals the saved nickname.
                        nicknameChecker.validateNickname(s.toString(), !newProfile, true, profileInfo, getContext());
                    }
                });
                nicknameInput.setOnFocusChangeListener((v, hasFocus) -> {
                    if(!hasFocus) {
                        hideKeyboard();
                    }
                });

                rootView.findViewById(R.id.nickname_deletion).setOnClickListener((view1 -> {
                    // Setting null fires the watcher with empty text, which shows the rule message
                    // and disables confirm.
                    nicknameInput.setText(null);
                    nicknameAvailable = false;

                }));
                rootView.findViewById(R.id.btn_close_modify).setOnClickListener((view1 -> {
                    dismiss();
                }));

                confirmButton = rootView.findViewById(R.id.btn_confirm);
                confirmButton.setOnClickListener((view1 -> {
                    // Sends the text in the field, not profileInfo.nickname. A picked image is
                    // uploaded first and its URL sent.
                    if (ImageAction.CHANGE_IMAGE.getCode().equals(imageAction)) {
                        uploadImageAndModify(nicknameInput.getText().toString());
                    } else {
                        nicknameChecker.modifyProfile(nicknameInput.getText().toString(), profileInfo, imagePath, imageAction, getContext());
                    }
                    hideKeyboard();
                    // Marked as changed as soon as confirm is pressed, before any request answers.
                    profileChanged = true;
                }));
                GlinkSdk.getTheme().applyDisabledBackground(confirmButton);

                rootView.findViewById(R.id.btn_logout).setOnClickListener((view1 -> {
                    logout();
                }));

                profileImageView = (ImageView) rootView.findViewById(R.id.profile_image);
                // Loads the current image with the default picture as placeholder, cropped and
                // drawn as a circle.
                Glide.with(getContext())
                        .load(profileInfo.profileImage)
                        .asBitmap()
                        .placeholder(R.drawable.cf_img_pfdefault)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(profileImageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Skips drawing when the dialog is no longer attached, since the
                                // load can finish after it has closed.
                                if (isAttachedToWindow()) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    setDrawable(circularBitmapDrawable);
                                }
                            }
                        });

                profileImageView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showImagePicker();
                    }
                });

                View layoutPhotoFrame = rootView.findViewById(R.id.profile_image_layout);
                View phtoFrameStroke = rootView.findViewById(R.id.profile_image_stroke);
                // All three views get the same 70 by 70 size through the SDK's screen layout, so
                // the frame, stroke and image line up.
                GlinkSdk.getScreenLayout().setSize(profileImageView, 70, 70);
                GlinkSdk.getScreenLayout().setSize(layoutPhotoFrame, 70, 70);
                GlinkSdk.getScreenLayout().setSize(phtoFrameStroke, 70, 70);


                // Fills the shared labels that showImagePicker copies when the menu opens.
                imageMenuLabels[0] = getContext().getString(R.string.photo_album);
                imageMenuLabels[1] = getContext().getString(R.string.delete);
                // First check with reqApi false: the saved nickname is unchanged, so the rule
                // message shows and confirm starts disabled until the text changes or an image is
                // picked or deleted.
                nicknameChecker.validateNickname(profileInfo.nickname, !newProfile, false, profileInfo, getContext());
            }

            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    protected void applyDefaultParams(final WindowManager.LayoutParams params) {
        if (params != null) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                display.getSize(size);
            }

            // In landscape the width is 60% of the display width, so 1920 px gives 1152; otherwise
            // the SDK screen layout width is used. If no WindowManager is returned, the size stays
            // 0.
            params.width = (int) (GlinkSdk.isLandscape() ? (double)size.x * 0.6 : GlinkSdk.getScreenLayout().width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            // Dims the content behind to 60%, together with the FLAG_DIM_BEHIND set below.
            params.dimAmount = 0.6f;
            params.format = PixelFormat.TRANSPARENT;
            params.windowAnimations = android.R.style.Animation_Dialog;
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // The keyboard starts hidden, and panning keeps the focused field visible when it
            // opens.
            params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Pairs with the unregister in pause, so the onEvent methods are hooked up only while the
        // dialog is resumed.
        EventBus.register(this);
    }

    @Override
    public void pause() {
        super.pause();
        EventBus.unregister(this);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard first, while the field still has its window token.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the inflated layout; createView sets it again.
        rootView = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        // Only reacts when rotation is supported; PlugDialog decides whether the orientation differs
        if (!GlinkSdk.isFixedOrientation()) {
            super.onConfigurationChanged(configuration);
        }
    }

    public interface DismissListener {
        /**
         * profileChanged is true when confirm was pressed during this showing.
         */
        void onProfileDismissed(boolean profileChanged);
    }
}
