/*
 * A bottom-sheet dialog that collects a recording's resolution, quality and mic choice, and hands
 * a RecordSettings to the SettingsListener set through setRecorder. OK first checks for external
 * storage write permission. Without it, a permission request with code 8090 is made and the dialog
 * closes without settings; with it, the radio choices become a height and bit rate for
 * RecordSettings. Cancelling, by the button or by the dialog's own cancel, restores the SDK's
 * saved state.
 */
package com.naver.plug.cafe.ui.record;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.PermissionChecker;

public class RecordSettingsDialog extends DialogFragment {

    /**
     * The listener is not kept in the arguments, so it is null after the fragment is recreated;
     * onViewStateRestored relies on that.
     */
    private SettingsListener recorder;

    public static RecordSettingsDialog newInstance() {
        Bundle args = new Bundle();

        RecordSettingsDialog fragment = new RecordSettingsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host's record entry: asks for the settings, then floats the record widget, whose tap
     * starts and stops the recording. Does nothing where the SDK does not support recording.
     */
    public static void showWithWidget(final Activity activity) {
        if (activity == null || !GlinkSdk.isRecordSupported()) {
            return;
        }
        RecordSettingsDialog dialog = newInstance();
        dialog.setRecorder(new SettingsListener() {
            @Override
            public void onSettingsSelected(RecordSettings settings) {
                // The widget is shown in the activity's fragment manager, tagged with its class
                // name.
                RecordWidgetFragment.newInstance(settings)
                        .show(activity.getFragmentManager(), RecordWidgetFragment.class.getName());
            }
        });
        dialog.show(activity.getFragmentManager(), RecordSettingsDialog.class.getName());
    }

    /**
     * Maps the checked resolution button to 360, 480 or 720. With none checked it returns 2200000,
     * which RecordSettings rejects and replaces with the 480 default.
     */
    private int resolutionToHeight(RadioGroup group) {
        int result = 2200000;
        int id = group.getCheckedRadioButtonId();

        if (id == R.id.rb_resolution_360) {
            result = 360;
        } else if (id == R.id.rb_resolution_480) {
            result = 480;
        } else if (id == R.id.rb_resolution_720) {
            result = 720;
        }

        return result;
    }

    /**
     * Low, standard and high map to 900000, 2200000 and 4000000; with none checked, standard's
     * 2200000 is used.
     */
    private int qualityToBitRate(RadioGroup group) {
        int result = 2200000;
        int id = group.getCheckedRadioButtonId();

        if (id == R.id.rb_quality_low) {
            result = 900000;
        } else if (id == R.id.rb_quality_std) {
            result = 2200000;
        } else if (id == R.id.rb_quality_high) {
            result = 4000000;
        }

        return result;
    }

    public void setRecorder(SettingsListener recorder) {
        this.recorder = recorder;
    }

    public interface SettingsListener {
        void onSettingsSelected(RecordSettings settings);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        GlinkSdk.restore(GlinkSdk.getSavedState());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature has to be requested before the content view is set, and that happens
        // after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window attributes are set after super.onStart, once the dialog window exists, to
        // anchor a full-width sheet, sized to its content, at the bottom center.
        WindowManager.LayoutParams attr = getDialog().getWindow().getAttributes();
        attr.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(attr);
        getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View ok = view.findViewById(R.id.record_setting_ok);
        View cancel = view.findViewById(R.id.record_setting_cancel);
        final RadioGroup qualityGroup = (RadioGroup) view.findViewById(R.id.setting_quality_radio_group);
        final RadioGroup resolutionGroup = (RadioGroup) view.findViewById(R.id.setting_resolution_radio_group);
        final RadioButton micOn = (RadioButton) view.findViewById(R.id.record_setting_mic_on);
        final RadioButton micOff = (RadioButton) view.findViewById(R.id.record_setting_mic_off);

        // The microphone defaults to on each time the view is built.
        micOn.setChecked(true);
        micOff.setChecked(false);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionChecker.hasPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // No settings are delivered on this path; the listener is not called.
                    PermissionChecker.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.record_permission_error), 8090);
                    dismiss();
                } else {
                    // Without a listener the choice is dropped and the dialog simply closes.
                    if (recorder != null) {
                        RecordSettings settings = new RecordSettings(resolutionToHeight(resolutionGroup), qualityToBitRate(qualityGroup), micOn.isChecked() ? true : false);
                        recorder.onSettingsSelected(settings);
                    }

                    dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                GlinkSdk.restore(GlinkSdk.getSavedState());
            }
        });

        // Theme styling is applied only to the two mic buttons and the OK button.
        GlinkSdk.getTheme().applyRadioButton(micOn);
        GlinkSdk.getTheme().applyRadioButton(micOff);
        GlinkSdk.getTheme().applyRoundedStyle(ok, true, 2);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // After recreation from saved state the listener is gone, so the dialog closes rather than
        // showing choices that nobody receives.
        if (savedInstanceState != null) {
            if (recorder == null) {
                dismiss();
            }
        }
    }
}
