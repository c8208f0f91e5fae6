/*
 * A floating, draggable dialog that shows the front-camera preview over the app. onViewCreated
 * finds the TextureView, which onResume then hands to a fresh CameraPreview after checking the
 * camera permission. onPause stops and discards that preview, so the camera is held only while the
 * dialog is resumed. onStart moves the window to its start position.
 */
package com.naver.plug.cafe.ui.streaming.camera;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.DragTouchListener;
import com.naver.plug.cafe.ui.parent.dialog.FullScreenDialogFragment;
import com.naver.plug.cafe.ui.write.PermissionChecker;

public class SelfCameraDialog extends FullScreenDialogFragment {

  private TextureView cameraView;
  private CameraPreview cameraPreview;

  public static SelfCameraDialog newInstance() {
    return new SelfCameraDialog();
  }

  /**
   * With left/top gravity set in onCreateDialog, x is set to the device width and y to the top
   * edge; does nothing until the dialog has a window.
   */
  private void updateWindowPosition() {
    if (getDialog() == null || getDialog().getWindow() == null) {
      return;
    }
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    params.x = GlinkSdk.getScreenLayout().getDeviceSize().x;
    params.y = 0;
    window.getWindowManager().updateViewLayout(window.getDecorView(), params);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Touches outside the preview must not close it, since the dialog floats over content that the
    // user keeps using.
    dialog.setCanceledOnTouchOutside(false);
    Window window = dialog.getWindow();
    if (window != null) {
      // A window feature must be requested before content is added, which is why it happens here
      // rather than in onCreateView.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setDimAmount(0);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.setGravity(Gravity.LEFT | Gravity.TOP);
      window.setWindowAnimations(R.style.multimedia_dialog_anim);
      // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and
      // FLAG_WATCH_OUTSIDE_TOUCH still reports outside touches to this window.
      window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
          | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
          | WindowManager.LayoutParams.FLAG_FULLSCREEN
          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_self_camera, container, false);
  }

  @Override
  public void onPause() {
    if (cameraPreview != null) {
      cameraPreview.stopPreview();
      cameraPreview = null;
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Without the camera permission the dialog closes instead of showing an empty preview.
    if (!PermissionChecker.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
      dismiss();
      return;
    }
    // A new CameraPreview is made on every resume because onPause stops and drops the previous
    // one.
    cameraPreview = new CameraPreview(getActivity(), cameraView);
    cameraPreview.startPreview();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Run from onStart, once the dialog's window exists, so updateWindowPosition has a decor view
    // to move.
    updateWindowPosition();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    DragTouchListener.forDialog(getDialog()).attachTo(view);

    cameraView = (TextureView) view.findViewById(R.id.self_camera);
  }
}
