/*
 * Shows a live front-camera preview on a TextureView through the camera2 API. startPreview starts
 * a background handler thread, then opens the camera immediately or once the view's surface
 * exists. Opening finds the first front camera, sets the view transform, and asks CameraManager to
 * open the device. When the device opens, a capture session with a repeating autofocus preview
 * request is created. The cameraOpenLock semaphore is held from the open request until a device
 * callback fires, so stopPreview, which takes the same lock, cannot close the device or session
 * mid-open. stopPreview closes the session, then the device, then stops the thread.
 */
package com.naver.plug.cafe.ui.streaming.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CameraPreview {

  /**
   * One permit, held from just before openCamera asks for the device until onOpened,
   * onDisconnected or onError releases it, and briefly by stopPreview while it closes the session
   * and device.
   */
  private final Semaphore cameraOpenLock = new Semaphore(1);
  private Activity activity;
  private CameraDevice cameraDevice;
  private TextureView textureView;
  private CameraCaptureSession captureSession;
  /**
   * Camera and capture callbacks run on this handler's thread; it is null until
   * startBackgroundThread and again after stopBackgroundThread completes.
   */
  private Handler backgroundHandler;
  private HandlerThread backgroundThread;
  /**
   * Set by openCamera only when a front camera is found; until then it stays null, so surface size
   * changes are ignored.
   */
  private CameraConfig cameraConfig;

  CameraPreview(Activity activity, TextureView textureView) {
    this.activity = activity;
    this.textureView = textureView;
  }

  private CaptureRequest createPreviewRequest(Surface surface) throws CameraAccessException {
    // The preview template gives defaults for on-screen display; the result is fed to
    // setRepeatingRequest so frames keep flowing to the surface.
    CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
    builder.addTarget(surface);
    // Continuous-picture autofocus keeps refocusing on its own, so no separate focus trigger is
    // ever sent.
    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
    return builder.build();
  }

  /**
   * Quietly does nothing when there is no activity, the camera permission is missing, or no front
   * camera exists. Otherwise the lock is left held, to be released by one of the device callbacks.
   */
  private void openCamera(int width, int height) {
    if (activity == null
        || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    cameraConfig = CameraConfig.findFrontCamera(activity);
    if (cameraConfig == null) {
      return;
    }

    boolean lockHeld = false;
    try {
      // The transform is applied before the device opens, so the first frames already show with
      // the right rotation and scale.
      cameraConfig.configureTransform(activity, textureView, width, height);

      // Waits up to 2.5 seconds for a previous open or a stopPreview to finish; on timeout the
      // camera is simply not opened.
      if (!cameraOpenLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
        return;
      }
      // Records that the permit is now owned, so the catch block releases it only when this method
      // acquired it.
      lockHeld = true;
      CameraManager cameraManager = ((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE));
      cameraManager.openCamera(cameraConfig.cameraId, new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
          CameraPreview.this.cameraDevice = cameraDevice;
          // The session is requested before the permit is released, so a stopPreview waiting on
          // the lock runs after the session request has been made.
          createPreviewSession();
          cameraOpenLock.release();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
          cameraOpenLock.release();
          cameraDevice.close();
          CameraPreview.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
          cameraOpenLock.release();
          cameraDevice.close();
          CameraPreview.this.cameraDevice = null;
        }
      }, backgroundHandler);
    } catch (Exception e) {
      // If openCamera throws after the permit was taken, no device callback will ever release it,
      // so it is released here.
      if (lockHeld) {
        cameraOpenLock.release();
      }
      Log.d("CameraPreview", "", e);
    }
  }

  private void createPreviewSession() {
    try {
      // Wraps the view's SurfaceTexture; the same Surface is both the session's only output and
      // the target of the preview request.
      Surface surface = new Surface(textureView.getSurfaceTexture());
      cameraDevice.createCaptureSession(Collections.singletonList(surface),
          new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession captureSession) {
              // The device may have been closed by stopPreview or a disconnect between the session
              // request and this callback; the session is then not kept.
              if (cameraDevice == null) {
                return;
              }
              CameraPreview.this.captureSession = captureSession;
              try {
                CaptureRequest captureRequest = createPreviewRequest(surface);
                CameraPreview.this.captureSession.setRepeatingRequest(captureRequest,
                    null, backgroundHandler);
              } catch (CameraAccessException e) {
                Log.d("CameraPreview", "", e);
              }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession captureSession) {
            }
          }, null);
    } catch (CameraAccessException e) {
      Log.d("CameraPreview", "", e);
    }
  }

  /**
   * Must run before openCamera so that backgroundHandler is set when the camera callbacks are
   * registered.
   */
  private void startBackgroundThread() {
    backgroundThread = new HandlerThread("CameraBackground");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());
  }

  private void stopBackgroundThread() {
    // quitSafely lets messages already queued, such as a pending camera callback, run before the
    // looper stops; join then waits for the thread to end.
    backgroundThread.quitSafely();
    try {
      backgroundThread.join();
      // The fields are cleared only after join returns; if the wait is interrupted they keep
      // pointing at the quitting thread.
      backgroundThread = null;
      backgroundHandler = null;
    } catch (InterruptedException e) {
      Log.d("CameraPreview", "", e);
    }
  }

  void startPreview() {
    startBackgroundThread();
    // If the surface already exists the camera opens at once with the view's current size;
    // otherwise opening waits for the listener below.
    if (textureView.isAvailable()) {
      openCamera(textureView.getWidth(), textureView.getHeight());
    } else {
      textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
          openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
          // cameraConfig is set only after openCamera has found a front camera.
          if (cameraConfig != null) {
            cameraConfig.configureTransform(activity, textureView, width, height);
          }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
          // Returning true lets the view release the SurfaceTexture.
          return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
      });
    }
  }

  void stopPreview() {
    try {
      // Blocks until any camera open in progress has reached a device callback, so the device seen
      // here is either fully opened or absent.
      cameraOpenLock.acquire();
      if (captureSession != null) {
        // The session is closed before its device; clearing both fields lets a later onConfigured
        // see a null device and drop its session.
        captureSession.close();
        captureSession = null;
      }
      if (cameraDevice != null) {
        cameraDevice.close();
        cameraDevice = null;
      }
    } catch (InterruptedException e) {
      Log.d("CameraPreview", "", e);
    } finally {
      cameraOpenLock.release();
    }
    stopBackgroundThread();
  }

  private static class CameraConfig {

    /**
     * Camera2 id of the chosen front camera, passed to CameraManager.openCamera.
     */
    final String cameraId;
    /**
     * Sizes the camera can stream into a SurfaceTexture; used both for the preview size choice
     * and, on Lollipop, for the buffer size.
     */
    final android.util.Size[] outputSizes;

    private CameraConfig(String cameraId, android.util.Size[] outputSizes) {
      this.cameraId = cameraId;
      this.outputSizes = outputSizes;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private Matrix computeTransform(int rotation, int width, int height) {
      android.util.Size previewSize = PreviewSizeChooser.largestArea(Arrays.asList(outputSizes));
      previewSize = PreviewSizeChooser.chooseOptimalSize(outputSizes, width, height,
          1280, 1280, previewSize);
      Matrix matrix = new Matrix();
      RectF viewRectF = new RectF(0, 0, width, height);
      RectF bufferRectF = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
      float centerX = viewRectF.centerX();
      float centerY = viewRectF.centerY();
      if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
        bufferRectF.offset(centerX - bufferRectF.centerX(), centerY - bufferRectF.centerY());
        matrix.setRectToRect(viewRectF, bufferRectF, Matrix.ScaleToFit.FILL);
        float scale = Math.max((float) height / previewSize.getHeight(),
            (float) width / previewSize.getWidth());
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(90 * (rotation - 2), centerX, centerY);
      } else if (rotation == Surface.ROTATION_180) {
        matrix.postRotate(180, centerX, centerY);
      }

      return matrix;
    }

    /**
     * Returns the first camera whose lens faces front and that has a stream configuration map, or
     * null when none qualifies or the camera service refuses access.
     */
    static CameraConfig findFrontCamera(Activity activity) {
      try {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        for (String cameraId : manager.getCameraIdList()) {
          CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
          Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
          if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            StreamConfigurationMap map = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
              return new CameraConfig(cameraId, map.getOutputSizes(SurfaceTexture.class));
            }
          }
        }
      } catch (CameraAccessException e) {
        Log.d("live", "", e);
      }
      return null;
    }

    /**
     * Picks the widest output size no wider than 1280; equal widths go to the later entry.
     * Example: 1920x1080, 1280x720, 640x480 gives 1280x720. Any failure, such as the surface
     * texture not existing yet, is printed and leaves the buffer size unchanged.
     */
    private void setPreviewBufferSize(TextureView textureView) {
      try {
        android.util.Size bestSize = null;
        for (android.util.Size outputSize : outputSizes) {
          if ((bestSize == null || bestSize.getWidth() <= outputSize.getWidth()) && outputSize.getWidth() <= 1280) {
            bestSize = new android.util.Size(outputSize.getWidth(), outputSize.getHeight());
          }
        }
        if (bestSize != null) {
          textureView.getSurfaceTexture().setDefaultBufferSize(bestSize.getWidth(), bestSize.getHeight());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    void configureTransform(Activity activity, TextureView textureView, int viewWidth, int viewHeight) {
      if (activity == null || textureView == null) {
        return;
      }
      // The display rotation decides which branch of computeTransform applies.
      int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
      Matrix matrix = computeTransform(rotation, viewWidth, viewHeight);
      textureView.setTransform(matrix);
      // The buffer size is set only on Lollipop and earlier; later versions keep the
      // SurfaceTexture's default buffer size.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
        setPreviewBufferSize(textureView);
      }
    }
  }
}
