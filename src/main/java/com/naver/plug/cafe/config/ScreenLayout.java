/*
 * Derives the SDK window's pixel sizes from the display size and orientation. One button size sets
 * the window width and height (13 by 6 buttons in landscape, 12 rows in portrait), the content and
 * banner widths, and a ratio against a 48dp base that scale uses to enlarge dp values. All fields
 * are final and computed once in the constructor. createEmpty gives an all-zero layout whose scale
 * turns any dp into 0.
 */
package com.naver.plug.cafe.config;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.model.BaseModel;

public class ScreenLayout extends BaseModel {
	private final static Logger log = Logger.getLogger(ScreenLayout.class.getSimpleName());

	public final float ratio;

	public final int width;
	public final int contentWidth;
	public final int bannerWidth;
	/** Height of the main home banner: 16:9 of bannerWidth. */
	public final int bannerHeight;
	public final int buttonHeight;
	public final int buttonWidth;
	public final int height;

	private final Point deviceSize;

	public final boolean isLandscape;
	public final boolean isTablet;

	private ScreenLayout() {
		deviceSize = new Point();
		isLandscape = false;
		isTablet = false;
		width = 0;
		height = 0;
		ratio = 0;
		buttonWidth = 0;
		buttonHeight = 0;
		contentWidth = 0;
		bannerWidth = 0;
		bannerHeight = 0;
	}

	public ScreenLayout(Context context) {
		// Treated as a phone, giving five buttons across in portrait.
		this(measureDevice(context), isLandscape(context), false);
	}

	public ScreenLayout(Context context, boolean isTablet) {
		this(measureDevice(context), isLandscape(context), isTablet);
	}

	private ScreenLayout(Point deviceSize, boolean isLandscape, boolean isTablet) {
		this.deviceSize = deviceSize;
		this.isLandscape = isLandscape;
		this.isTablet = isTablet;

		final int contentPaddingWidth = DisplayUtil.dpToPx(12.0F);
		final int contentPaddingHeight = DisplayUtil.dpToPx(15.0F);
		final float baseArticleHeight = DisplayUtil.dpToPx(48.0F);

		if (isLandscape) {
			// If dpToPx gives 36 for 12dp, a 1920x1080 display (ratio 1.78) gets (1920 - 36) / 13
			// = 144, so width 144*13+36 = 1908.
			int calculateButtonWidth = (Math.max(deviceSize.x, deviceSize.y) - contentPaddingWidth) / 13;

			// Max over min makes the test work whichever side the display reports first; ratios of
			// 1.98 or more use a fifteenth of the long side (2340x1080 gives 156) and 1.85 or more
			// a fourteenth, both ignoring padding.
			if ((float)Math.max(deviceSize.x, deviceSize.y) / Math.min(deviceSize.x, deviceSize.y) >= 1.98) {
				this.buttonWidth = Math.max(deviceSize.x, deviceSize.y) / 15;
			} else if ((float)Math.max(deviceSize.x, deviceSize.y) / Math.min(deviceSize.x, deviceSize.y) >= 1.85) {
				this.buttonWidth = Math.max(deviceSize.x, deviceSize.y) / 14;
			} else {
				this.buttonWidth = calculateButtonWidth;
			}

			// Buttons are square in landscape; with a 144px button and a 144px base, ratio is 1.0.
			ratio = buttonWidth / baseArticleHeight;
			buttonHeight = buttonWidth;

			width = buttonWidth * 13 + contentPaddingWidth;
			height = buttonWidth * 6 + contentPaddingHeight;

			contentWidth = buttonWidth * 12;
			bannerWidth = contentWidth / 2;
		} else {
			// Portrait buttons are a 13.5th of the long side, e.g. 2340 gives 173.
			int calculateButtonHeight = (int)(Math.max(deviceSize.x, deviceSize.y) / 13.5);
			ratio = calculateButtonHeight / baseArticleHeight;

			if ((float)Math.max(deviceSize.x, deviceSize.y) / Math.min(deviceSize.x, deviceSize.y) >= 1.85) {
				int additionalMinWidth = DisplayUtil.dpToPx(20.0F);

				// Tall display, 173px button, 36px padding and 60px extra: 173*6+96 = 1134 exceeds
				// 1080, so width is clamped to 1080 and buttonWidth is ceil(1038/5) + 10 = 218.
				this.width = (calculateButtonHeight * 6 + contentPaddingWidth + additionalMinWidth > deviceSize.x
						? deviceSize.x
						: calculateButtonHeight * 6 + contentPaddingWidth + additionalMinWidth);
				this.buttonWidth = (int) Math.ceil((double) (calculateButtonHeight * 6) / (isTablet ? 6 : 5)) + (additionalMinWidth / 6);
			} else {
				this.width = (calculateButtonHeight * 7 + contentPaddingWidth > deviceSize.x
						? deviceSize.x
						: calculateButtonHeight * 7 + contentPaddingWidth);
				// 1080x1920 gives a 142px button, width min(142*7+36, 1080) = 1030 and buttonWidth
				// 994/5 = 198.
				this.buttonWidth = (calculateButtonHeight * 7) / (isTablet ? 6 : 5);
			}

			this.buttonHeight = calculateButtonHeight;
			this.height = buttonHeight * 12 + contentPaddingHeight;

			contentWidth = width;
			bannerWidth = contentWidth - contentPaddingWidth;
		}

		// Integer division truncates, e.g. a 994px banner gets 8946/16 = 559.
		bannerHeight = bannerWidth * 9 / 16;
		logLayout();
	}

	public static ScreenLayout createEmpty() {
		return new ScreenLayout();
	}

	public int scale(int i) {
		// MATCH_PARENT and WRAP_CONTENT are negative sentinels, so they pass through unscaled
		// instead of being multiplied into meaningless sizes.
		return i == LayoutParams.MATCH_PARENT || i == LayoutParams.WRAP_CONTENT
				? i
				: (int)(DisplayUtil.dpToPx(i) * ratio);
	}

	public void setMargins(View view, int left, int top) {
		DisplayUtil.setMargins(view, scale(left), scale(top));
	}

	/** Sets the view's size to the given dp sizes, scaled by scale(). */
	public void setSize(View view, int width, int height) {
		DisplayUtil.setSize(view, scale(width), scale(height));
	}

	private static boolean isLandscape(Context context) {
		Configuration configuration = context.getResources().getConfiguration();

		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private static Point measureDevice(Context context) {
		Point point = new Point();

		// Without a context or window manager the size stays 0 by 0.
		if (context != null) {
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				display.getSize(point);

				// For one device model in portrait the status bar height is taken off the reported
				// height.
				if (Build.MODEL.contains("LM-G710N")
						&& !isLandscape(context)) {
					point.y -= getStatusBarHeight(context);
				}
			}
		}

		return point;
	}

	private static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();

		// The system dimension is looked up by name; only if it is absent is 24dp (API 23 and up)
		// or 25dp used, times density and rounded up, e.g. 24 at 2.625 gives 63.
		int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return resources.getDimensionPixelSize(resId);
		}

		int height = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			height = 24;
		} else {
			height = 25;
		}

		float density = resources.getDisplayMetrics().density;
		return (int)Math.ceil(height * density);
	}

	private void logLayout() {
		log.debug("device size x: " + deviceSize.x + ", y: " + deviceSize.y, new Object[0]);
		log.debug("buttonWidth: " + buttonWidth + ", buttonHeight: " + buttonHeight, new Object[0]);
		log.debug("width: " + width + ", height: " + height, new Object[0]);
		log.debug("contentWidth: " + contentWidth, new Object[0]);
		log.debug("bannerWidth: " + bannerWidth, new Object[0]);
		log.debug("ratio: " + ratio, new Object[0]);
	}

	public Point getDeviceSize() {
		return deviceSize;
	}

	public int getContentWidth() {
		// Otherwise only the button columns count, e.g. a 198px phone button gives 990.
		if (GlinkSdk.useFullContentWidth()) {
			return contentWidth;
		} else {
			return buttonWidth * (isTablet ? 6 : 5);
		}
	}
}
