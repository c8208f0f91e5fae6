/*
 * Shows the profile edit dialog in a read-only form: the nickname field, photo area and confirm
 * button only open a notice that editing is not supported, and a positive answer to that notice
 * launches the lounge through MootLauncher. The only action that takes effect is logout, which
 * runs through showLogoutConfirm, LogoutConfirmListener and performLogout. The nickname, image URL
 * and result listener are set by newInstance before the view exists, then read in onViewCreated
 * and onDismissed. Window size, dimming and orientation handling come from overrides of the
 * PlugDialog hooks.
 */
package com.naver.plug.moot.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugDialog;
import com.naver.plug.cafe.ui.profile.NicknameChecker;
import com.naver.plug.cafe.ui.write.ImagePicker;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.ui.launch.MootLauncher;

public class ProfileEditFragment extends PlugDialog {

    public interface EditResultListener {
        void onModified(boolean edited);
    }

    /**
     * Static, so every instance shares one array; onViewCreated overwrites both entries with
     * localized strings each time a view is built.
     */
    private static String[] menuLabels = {"photo", "delete"};

    private boolean isReady;
    private View rootView, confirmButton;
    private ImageView profileImageView;
    private EditText nicknameEdit;
    /**
     * Set by newInstance and read when the view is built; they are plain fields, not entries of
     * the arguments bundle.
     */
    private String nickname, imageUrl;

    /**
     * Cleared in onViewCreated and never set to true in this class, so onDismissed reports false
     * to the listener.
     */
    private boolean modified;
    private EditResultListener editListener;

    public ProfileEditFragment(Context context) {
        super(context);
    }

    /**
     * The arguments bundle stays empty; the data is assigned directly to fields of the new
     * instance. editResultListener may be null, which onDismissed checks.
     */
    public static ProfileEditFragment newInstance(Context context, String nickname,
                                                  String imageUrl, EditResultListener editResultListener) {
        Bundle args = new Bundle();
        ProfileEditFragment fragment = new ProfileEditFragment(context);
        fragment.setArguments(args);
        fragment.nickname = nickname;
        fragment.imageUrl = imageUrl;
        fragment.editListener = editResultListener;

        return fragment;
    }

    /**
     * Click handler for every edit control. Only a positive answer launches the lounge with the
     * configured lounge number; closing the notice any other way does nothing.
     */
    final void showModifyUnsupported() {
        AlertDialogFragment.newConfirmBuilder(getContext(), GlinkSdk.getString(R.string.moot_not_support_modify))
                .setListener(new AlertDialogFragment.DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        MootLauncher.launch(GlinkSdk.getContext(),
                                GlinkSdk.getConfig().getLoungeNo(), 0L, 0L, true);
                    }
                })
                .show();
    }

    private void resetState() {
    }

    /**
     * The answer is handled by LogoutConfirmListener, which calls back into performLogout.
     */
    final void showLogoutConfirm() {
        AlertDialogFragment.newConfirmBuilder(getContext(), getContext().getString(R.string.logout_confirm_message))
                .setListener(new LogoutConfirmListener(this))
                .show();
    }

    /**
     * Signs out, hides the keyboard, moves navigation to the banners tab, shows a toast and closes
     * the dialog; closing runs onDismissed, which notifies the edit listener.
     */
    final void performLogout() {
        LoginManager.getLoginType().logout(getContext());
        hideKeyboard();
        SdkNavigator.selectTab(TabItem.TabType.BANNERS);
        Toast.makeText(getContext(), getContext().getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent; the window size comes from applyDefaultParams instead. The
        // root is kept so onViewCreated can find its children.
        rootView = inflater.inflate(R.layout.fragment_profile_modify, null);
        return rootView;
    }

    public void hideKeyboard() {
        // nicknameEdit is null until onViewCreated has run, so an earlier call, such as a dismiss
        // before the view is built, does nothing.
        if (nicknameEdit != null) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
            nicknameEdit.clearFocus();
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);

        setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        // Runs on every dismissal, including the one from performLogout. ImagePicker is reset
        // afterwards so picker state does not outlive the dialog.
        if (editListener != null) {
            editListener.onModified(modified);
        }
        ImagePicker.reset(getContext());
        super.onDismissed(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        resetState();

        modified = false;
        isReady = true;
        // rootView is null after onDestroyView; then only the superclass setup runs.
        if (rootView != null) {

            final LinearLayout linearLayout = rootView.findViewById(R.id.linear_profile_container);
            // Half opacity marks the profile area as not editable, and tapping it shows the
            // unsupported notice.
            linearLayout.setAlpha(0.5f);
            linearLayout.setOnClickListener(v -> showModifyUnsupported());

            TextView validCheckTextView = rootView.findViewById(R.id.valid_check_text);
            validCheckTextView.setVisibility(View.GONE);
            View deletionView = rootView.findViewById(R.id.nickname_deletion);
            deletionView.setVisibility(View.GONE);

            nicknameEdit = rootView.findViewById(R.id.nickname);
            nicknameEdit.setText(nickname);
            // Puts the cursor after the last character; skipped for a null nickname, which leaves
            // the field empty.
            if (nickname != null)
                nicknameEdit.setSelection(nicknameEdit.getText().length());
            nicknameEdit.setFilters(NicknameChecker.createNicknameFilters());
            // Not focusable, so tapping never opens the keyboard and only the click listener
            // fires.
            nicknameEdit.setFocusable(false);
            nicknameEdit.setOnClickListener(v -> showModifyUnsupported());

            View closeBtn = rootView.findViewById(R.id.btn_close_modify);
            closeBtn.setOnClickListener(v -> dismiss());

            confirmButton = rootView.findViewById(R.id.btn_confirm);
            confirmButton.setOnClickListener(v -> showModifyUnsupported());
            // The confirm button keeps its click handler but is drawn with the theme's disabled
            // background.
            GlinkSdk.getTheme().applyDisabledBackground(confirmButton);

            View logoutButton = rootView.findViewById(R.id.btn_logout);
            logoutButton.setOnClickListener(v -> showLogoutConfirm());

            // 프로필 관련
            profileImageView = rootView.findViewById(R.id.profile_image);
            String profileImage = UrlBuilder.build(imageUrl, ImageType.USER_PROFILE);
            Glide
                    .with(getContext())
                    .load(profileImage)
                    .asBitmap()
                    .placeholder(R.drawable.cf_img_pfdefault)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(profileImageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Glide can deliver the bitmap after the dialog has left the window;
                            // the circular drawable is set only while it is still attached,
                            // otherwise the placeholder stays.
                            if (ProfileEditFragment.this.isAttachedToWindow()) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.
                                                create(ProfileEditFragment.this.getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                setDrawable(circularBitmapDrawable);
                            }
                        }
                    });
            View profileImageLayout = rootView.findViewById(R.id.profile_image_layout);
            View profileImageStroke = rootView.findViewById(R.id.profile_image_stroke);
            // The image, its frame and its stroke all get the same 70 by 70 size through the SDK
            // screen layout so they line up.
            GlinkSdk.getScreenLayout().setSize(profileImageView, 70, 70);
            GlinkSdk.getScreenLayout().setSize(profileImageLayout, 70, 70);
            GlinkSdk.getScreenLayout().setSize(profileImageStroke, 70, 70);

            // 메뉴 관련
            menuLabels[0] = getContext().getString(R.string.photo_album);
            menuLabels[1] = getContext().getString(R.string.delete);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void applyDefaultParams(WindowManager.LayoutParams lp) {
        if (lp != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (wm != null)
                wm.getDefaultDisplay().getSize(point);
            // Tablets take 60 percent of the display width, for example 0.6 × 1600 = 960 px; other
            // devices use the SDK screen layout width. If the WindowManager is null the point
            // stays at 0, giving zero width on tablets.
            lp.width = (int) (GlinkSdk.isTablet() ? point.x * 0.6 : GlinkSdk.getScreenLayout().width);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.6f;
            lp.format = PixelFormat.TRANSPARENT;
            lp.windowAnimations = android.R.style.Animation_Dialog;
            // Flags and soft input modes are OR'd in, so bits already set on lp are kept.
            lp.flags |= (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            lp.softInputMode |= (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void resume() {
        super.resume();

        // Paired with the unregister in pause, so bus events arrive only while the dialog is
        // resumed.
        EventBus.register(this);
    }

    @Override
    public void pause() {
        super.pause();

        EventBus.unregister(this);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while the edit field still has its window token.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the reference dropped, a later onViewCreated skips view setup until createView runs
        // again.
        rootView = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // When orientation is not fixed, the change is swallowed here. When it is fixed, super
        // runs only if the new orientation differs from the one the window requests, for example a
        // LANDSCAPE window getting a portrait config.
        if (GlinkSdk.isFixedOrientation()) {
            if (newConfig.orientation != toConfigOrientation(getWindowParam().screenOrientation)) {
                super.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Every landscape variant maps to ORIENTATION_LANDSCAPE and every portrait variant to
     * ORIENTATION_PORTRAIT. Anything else, such as unspecified or sensor, yields
     * ORIENTATION_UNDEFINED, so a landscape or portrait config then always reaches super.
     */
    private static int toConfigOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return Configuration.ORIENTATION_PORTRAIT;
            default:
                return Configuration.ORIENTATION_UNDEFINED;
        }
    }

}
