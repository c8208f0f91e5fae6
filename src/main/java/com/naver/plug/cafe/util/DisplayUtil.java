package com.naver.plug.cafe.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.glink.android.sdk.GlinkSdk;

import java.util.List;

/**
 * Pixel conversion and layout-parameter helpers.
 */
public class DisplayUtil {
    /** Converts dp to pixels with the device density, rounded. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The landscape or the portrait value, in pixels, following the current orientation. */
    public static int dpToPx(float landscapeDp, float portraitDp) {
        return dpToPx(GlinkSdk.isLandscape() ? landscapeDp : portraitDp);
    }

    /** Sets the left and top margins; the others keep their values. */
    public static void setMargins(View view, int left, int top) {
        setMargins(view, left, top, -1, -1);
    }

    /** Sets the margins in pixels; -1 keeps the current value. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left == -1 ? params.leftMargin : left,
                top == -1 ? params.topMargin : top,
                right == -1 ? params.rightMargin : right,
                bottom == -1 ? params.bottomMargin : bottom);
        view.setLayoutParams(params);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /** Sets the layout width and height in pixels (MATCH_PARENT and WRAP_CONTENT pass through). */
    public static void setSize(View view, int width, int height) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Replaces the RelativeLayout rules of the view with the given verbs. */
    public static void setRules(View view, List<Integer> verbs) {
        if (view == null || !(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int[] rules = params.getRules();
        for (int verb = 0; verb < rules.length; verb++) {
            params.addRule(verb, 0);
        }
        for (Integer verb : verbs) {
            params.addRule(verb);
        }
        view.setLayoutParams(params);
    }

    /** An empty list row of the given height in pixels and background colour resource. */
    public static View createSpacer(Context context, ListView listView, int height, int colorResId) {
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        spacer.setBackgroundColor(ContextCompat.getColor(context, colorResId));
        return spacer;
    }
}
