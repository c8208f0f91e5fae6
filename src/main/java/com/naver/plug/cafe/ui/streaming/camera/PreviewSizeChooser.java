package com.naver.plug.cafe.ui.streaming.camera;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PreviewSizeChooser {

  /**
   * Picks a size from choices with exactly the aspect ratio of aspectRatio that fits within
   * maxWidth x maxHeight. It prefers the smallest one covering the view, then the largest smaller
   * one, then the first choice.
   */
  static android.util.Size chooseOptimalSize(android.util.Size[] choices, int textureViewWidth,
      int textureViewHeight, int maxWidth, int maxHeight, android.util.Size aspectRatio) {
    // Collect the supported resolutions that are at least as big as the preview Surface
    List<android.util.Size> bigEnough = new ArrayList<>();
    // Collect the supported resolutions that are smaller than the preview Surface
    List<android.util.Size> notBigEnough = new ArrayList<>();
    int w = aspectRatio.getWidth();
    int h = aspectRatio.getHeight();
    for (android.util.Size option : choices) {
      // The aspect test uses integer arithmetic. With a 4:3 ratio, 1280x960 passes because 1280 *
      // 3 / 4 = 960.
      if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
          option.getHeight() == option.getWidth() * h / w) {
        if (option.getWidth() >= textureViewWidth &&
            option.getHeight() >= textureViewHeight) {
          bigEnough.add(option);
        } else {
          notBigEnough.add(option);
        }
      }
    }

    // Pick the smallest of those big enough. If there is no one big enough, pick the
    // largest of those not big enough.
    if (bigEnough.size() > 0) {
      return smallestArea(bigEnough);
    } else if (notBigEnough.size() > 0) {
      return largestArea(notBigEnough);
    } else {
      Log.e("live", "Couldn't find any suitable preview size");
      // This fallback ignores both the size cap and the aspect ratio.
      return choices[0];
    }
  }

  static android.util.Size largestArea(List<android.util.Size> choices) {
    return Collections.max(choices, new AreaComparator());
  }

  static android.util.Size smallestArea(List<android.util.Size> choices) {
    return Collections.min(choices, new AreaComparator());
  }

  /**
   * Orders sizes by pixel area only, so two sizes with equal area compare as equal.
   */
  private static class AreaComparator implements Comparator<Size> {

    @Override
    public int compare(Size lhs, Size rhs) {
      // We cast here to ensure the multiplications won't overflow
      return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
  }
}
