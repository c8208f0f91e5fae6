/*
 * Builds themed drawables and color state lists from one primary color and one gray color, and
 * applies them to views and widgets. The constructor parses both color codes and derives a
 * translucent primary once. Each apply or tint method then builds a fresh StateListDrawable,
 * GradientDrawable or ColorStateList keyed on view states such as pressed, checked, activated or
 * disabled. Most methods first return early through shouldSkip when the view is null or the SDK
 * context is not yet available. Floating menu icons are loaded asynchronously through Glide, with
 * a transformation that paints a primary-colored circle behind each icon.
 */
package com.naver.plug.cafe.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.SparseIntArray;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.ViewUtil;

public class ThemeStyler {
    public final int primaryColor;
    /**
     * Primary color with alpha 0x5B, used for pressed states in the rounded and
     * disabled-background styles; fixed at construction, so it follows primaryColor only through
     * the constructor.
     */
    private final int translucentColor;
    public final int grayColor;
    /**
     * Maps floating menu view ids to icon drawables; built lazily on the first loadFloatingIcon
     * call and reused after that.
     */
    private SparseIntArray iconMap;

    public ThemeStyler() {
        // Both defaults go through Color.parseColor, so any code passed to the other constructor
        // must be in a format it accepts or construction throws.
        this("#19d3c6", "#44484e");
    }

    public ThemeStyler(String primaryColorCode, String grayColorCode) {
        primaryColor = Color.parseColor(primaryColorCode);
        // Must run after primaryColor is assigned, since withAlpha reads it.
        translucentColor = withAlpha(0x5B);
        grayColor = Color.parseColor(grayColorCode);
    }

    /**
     * Keeps the red, green and blue channels of primaryColor and replaces only the alpha byte, so
     * withAlpha(0x5B) gives the same hue at 0x5B/0xFF opacity and withAlpha(0xFF) gives it fully
     * opaque.
     */
    public int withAlpha(int alpha) {
        return Color.argb(alpha, Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor));
    }

    /**
     * Resolves the icon for menuId, loads it as a bitmap with a primary circle drawn behind it,
     * and installs a pressed/default selector on the button once Glide delivers the result.
     */
    public void loadFloatingIcon(final Resources resources, int menuId, ImageView button) {
        if (iconMap == null) {
            iconMap = new SparseIntArray();
            iconMap.put(R.id.float_menu, R.drawable.cf_btn_wdclose_normal);
            iconMap.put(R.id.float_item_cafe, R.drawable.cf_btn_wdhome_normal);
            iconMap.put(R.id.float_item_capture, R.drawable.cf_btn_wdcapture_normal);
            iconMap.put(R.id.float_item_video, R.drawable.cf_btn_wdvideo_normal);
            iconMap.put(R.id.float_item_live, R.drawable.cf_btn_wdlive_normal);
        }

        // -1 is the fallback for ids not in iconMap, so unknown menu ids end the call below
        // without loading anything.
        final int imageResId = iconMap.get(menuId, -1);

        // The map is filled before this check, so even a call that is skipped leaves iconMap ready
        // for later calls.
        if (shouldSkip(button) || resources == null || imageResId == -1) {
            return;
        }

        Glide.with(GlinkSdk.getContext())
            .load(imageResId)
            .asBitmap()
            .transform(new WidgetTransformation(GlinkSdk.getContext(), primaryColor))
            .into(new BitmapImageViewTarget(button) {
                @Override
                protected void setResource(Bitmap resource) {
                    StateListDrawable selector = new StateListDrawable();
                    Drawable pressed = new BitmapDrawable(resources, resource);
                    // The pressed state shows the icon at alpha 0xd9, slightly faded, so a touch
                    // is visible without a separate pressed asset.
                    pressed.setAlpha(0xd9);
                    selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
                    // The default state gets its own BitmapDrawable over the same bitmap rather
                    // than reusing pressed, which carries the reduced alpha; WILD_CARD is added
                    // last because a StateListDrawable uses the first state set that matches.
                    selector.addState(StateSet.WILD_CARD, new BitmapDrawable(resources, resource));
                    getView().setImageDrawable(selector);
                }
            });
    }

    /** Draws the source bitmap on top of a circle filled with the given color. */
    private static class WidgetTransformation implements Transformation<Bitmap> {
        private final BitmapPool bitmapPool;
        private final int color;

        /**
         * Takes the shared bitmap pool from Glide so output bitmaps can be reused instead of
         * always allocated.
         */
        private WidgetTransformation(Context context, int color) {
            this(Glide.get(context).getBitmapPool(), color);
        }

        private WidgetTransformation(BitmapPool bitmapPool, int color) {
            this.bitmapPool = bitmapPool;
            this.color = color;
        }

        @Override
        public String getId() {
            return "WidgetTransformation(" + color + ")";
        }

        @Override
        public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
            Bitmap source = resource.get();
            int w = source.getWidth();
            int h = source.getHeight();
            // A bitmap can report a null config, so ARGB_8888 is used then to get a valid config
            // for the pool lookup and allocation.
            Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap transformed = bitmapPool.get(w, h, config);
            // The pool returns null when it has no bitmap of this size and config, and only then
            // is a new bitmap created.
            if (transformed == null) {
                transformed = Bitmap.createBitmap(w, h, config);
            }
            Canvas canvas = new Canvas(transformed);
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            // Circle is centered with radius half the width minus 10 pixels, using integer
            // division; for a 100x100 source it is centered at (50, 50) with radius 40, leaving a
            // margin around it.
            canvas.drawCircle(w / 2, h / 2, (w / 2) - 10, paint);
            // Drawn after the circle so the icon sits on top; the source is drawn at its full size
            // from the top-left corner.
            canvas.drawBitmap(source, 0, 0, paint);
            // Wraps the result with the pool so Glide can return the bitmap to the pool when it is
            // released.
            return BitmapResource.obtain(transformed, bitmapPool);
        }
    }

    /**
     * Shows primaryColor while the view is activated, but only when the SDK enables the activated
     * state; otherwise the view always shows grayColor.
     */
    public void applyPrimaryBackground(View view) {
        if (shouldSkip(view)) {
            return;
        }
        StateListDrawable drawable = new StateListDrawable();
        if (GlinkSdk.isActivatedStateEnabled()) {
            drawable.addState(new int[]{android.R.attr.state_activated}, createOpaqueDrawable(primaryColor));
        }
        drawable.addState(StateSet.WILD_CARD, createOpaqueDrawable(grayColor));
        ViewUtil.setBackground(view, drawable);
    }

    /**
     * Expects view to contain children with ids floating_button_background and
     * floating_button_image; the background gets the primary floating shape, at alpha 0x99 when
     * pressed and 0xe6 otherwise.
     */
    public void applyFloatingButton(View view, int iconResId) {
        if (shouldSkip(view)) {
            return;
        }

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, createFloatingBackground(getContext(), 0x99));
        background.addState(StateSet.WILD_CARD, createFloatingBackground(getContext(), 0xe6));
        ViewUtil.setBackground(view.findViewById(R.id.floating_button_background), background);
        view.findViewById(R.id.floating_button_image).setBackgroundResource(iconResId);
    }

    /**
     * Turns the existing background into a checked-only background: when checked, the original
     * background with a colored outline, and otherwise transparent.
     */
    public void applyCheckedStyle(View view, boolean isPrimary) {
        if (shouldSkip(view)) {
            return;
        }

        Drawable b = view.getBackground();
        // Only a layer background is restyled, and its first layer must be a GradientDrawable or
        // the cast throws; mutate keeps the stroke change from reaching other views that share the
        // same drawable state.
        if (b instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) b.mutate();
            GradientDrawable d = (GradientDrawable) layerDrawable.getDrawable(0);
            d.setStroke(DisplayUtil.dpToPx(2f), isPrimary ? primaryColor : Color.BLACK);
        }

        // Checked text takes primaryColor when isPrimary and black otherwise; unchecked text is
        // always black.
        if (view instanceof TextView) {
            final int black = Color.BLACK;
            ((TextView) view).setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, StateSet.WILD_CARD},
                    new int[]{isPrimary ? primaryColor : black, black}));
        }

        StateListDrawable drawables = new StateListDrawable();
        drawables.addState(new int[]{android.R.attr.state_checked}, b);
        drawables.addState(StateSet.WILD_CARD, new ColorDrawable(view.getResources().getColor(android.R.color.transparent)));
        ViewUtil.setBackground(view, drawables);
    }

    /**
     * Builds a rounded rectangle for each of the normal, pressed and disabled states; isSelected
     * picks a filled look in the primary color, otherwise a white fill with a 1dp outline. radius
     * is in dp and converted to pixels.
     */
    public void applyRoundedStyle(View view, boolean isSelected, int radius) {
        if (shouldSkip(view)) {
            return;
        }

        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setCornerRadius(DisplayUtil.dpToPx(radius));
        if (isSelected) {
            normalDrawable.setColor(primaryColor);
        } else {
            normalDrawable.setColor(view.getResources().getColor(R.color.white1));
            normalDrawable.setStroke(DisplayUtil.dpToPx(1f), primaryColor);
        }

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);
        pressedDrawable.setCornerRadius(DisplayUtil.dpToPx(radius));
        if (isSelected) {
            pressedDrawable.setColor(translucentColor);
        } else {
            pressedDrawable.setColor(view.getResources().getColor(R.color.white1));
            pressedDrawable.setStroke(DisplayUtil.dpToPx(1f), translucentColor);
        }

        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setShape(GradientDrawable.RECTANGLE);
        disabledDrawable.setCornerRadius(DisplayUtil.dpToPx(radius));
        if (isSelected) {
            disabledDrawable.setColor(view.getResources().getColor(R.color.gray3));
        } else {
            disabledDrawable.setColor(view.getResources().getColor(R.color.white1));
            disabledDrawable.setStroke(DisplayUtil.dpToPx(1f), view.getResources().getColor(R.color.gray3));
        }

        StateListDrawable selector = new StateListDrawable();
        // Pressed is checked before disabled, so a view that is both pressed and disabled shows
        // the pressed shape; the wildcard normal shape must come last.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        selector.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);
        selector.addState(StateSet.WILD_CARD, normalDrawable);

        // Text colors follow the same three states: selected buttons use white everywhere, while
        // unselected ones use translucent when pressed, gray3 when disabled and primaryColor
        // otherwise.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed},
                            new int[]{-android.R.attr.state_enabled}, StateSet.WILD_CARD},
                    new int[]{isSelected ? Color.WHITE : translucentColor,
                            isSelected ? Color.WHITE : view.getResources().getColor(R.color.gray3), !isSelected ? primaryColor : Color.WHITE}));
        }
        ViewUtil.setBackground(view, selector);
    }

    public void applyProgressTint(ProgressBar progressBar) {
        if (shouldSkip(progressBar)) {
            return;
        }
        // From Lollipop on, the bar is tinted through a tint list; earlier versions have no tint
        // API, so the progress layer gets a color filter instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setProgressTintList(ColorStateList.valueOf(primaryColor));
        } else {
            // Assumes the progress drawable is a LayerDrawable that has a layer with id
            // android.R.id.progress; SRC_IN keeps that layer's shape and alpha and replaces its
            // color with primaryColor.
            final LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            final Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            progressDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Replaces the radio button's button with the off icon when unchecked and a primary-tinted on
     * icon when checked, and gives checked text black4 and unchecked text gray2.
     */
    public void applyRadioButton(RadioButton checkBox) {
        final Drawable offDrawable = checkBox.getResources().getDrawable(R.drawable.cf_icon_radio_button_off);
        final Drawable onDrawable = checkBox.getResources().getDrawable(R.drawable.cf_icon_radio_button_on);
        onDrawable.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        StateListDrawable checkboxStates = new StateListDrawable();
        checkboxStates.addState(new int[]{android.R.attr.state_checked}, onDrawable);
        checkboxStates.addState(StateSet.WILD_CARD, offDrawable);
        checkBox.setButtonDrawable(checkboxStates);
        checkBox.setTextColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, StateSet.WILD_CARD},
                new int[]{checkBox.getResources().getColor(R.color.black4),
                        checkBox.getResources().getColor(R.color.gray2)}));
    }

    public void tintImageIcon(View view) {
        if (shouldSkip(view)) {
            return;
        }
        if (!(view instanceof ImageView)) {
            return;
        }

        // An ImageView with no drawable is left unchanged.
        final Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable != null) {
            // Wrapping makes DrawableCompat tinting work on older versions, and mutate keeps the
            // tint from reaching other users of the same drawable; the result must be set back on
            // the view because wrap may return a new object.
            final Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
            // The icon turns primaryColor when activated or pressed and black4 in any other state.
            DrawableCompat.setTintList(wrapped,
                    createColorStateList(view.getContext().getResources().getColor(R.color.black4)));
            ((ImageView) view).setImageDrawable(wrapped);
        }
    }

    public void applyCompactStyle(View view, boolean isPrimary) {
        // Shorthand for the rounded style with a fixed 22dp corner radius.
        applyRoundedStyle(view, isPrimary, 22);
    }

    public void applySelectedBackground(View view) {
        if (shouldSkip(view)) {
            return;
        }

        StateListDrawable selector = new StateListDrawable();
        // When selected, the view shows the primary floating background at full opacity; in any
        // other state it shows the poll check-off drawable, which is null if the context is
        // missing.
        selector.addState(new int[]{android.R.attr.state_selected}, createFloatingBackground(getContext(), 0xFF));
        Drawable normalDrawable = loadDrawable(R.drawable.ico_poll_check_off);
        selector.addState(StateSet.WILD_CARD, normalDrawable);
        ViewUtil.setBackground(view, selector);
    }

    public void applyTranslucentBackground(View view) {
        if (shouldSkip(view)) {
            return;
        }
        ViewUtil.setBackground(view, createFloatingBackground(getContext(), 0xff));
    }

    public void applyArrowIcon(View view) {
        if (shouldSkip(view)) {
            return;
        }

        Drawable drawable = loadDrawable(R.drawable.cf_blt_go);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            // Tints the arrow primaryColor when activated or pressed and black otherwise.
            DrawableCompat.setTintList(drawable, getDefaultTextColors());
            ViewUtil.setBackground(view, drawable);
        }
    }

    /**
     * Expects children with ids name and check_icon; the name text follows the default text
     * colors, and the check icon shows the primary floating background only while activated, with
     * no drawable in other states.
     */
    public void applyNameStyle(View view) {
        if (shouldSkip(view)) {
            return;
        }

        ((TextView) view.findViewById(R.id.name)).setTextColor(getDefaultTextColors());

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_activated}, createFloatingBackground(getContext(), 0xff));
        ViewUtil.setBackground(view.findViewById(R.id.check_icon), selector);
    }

    public void applyDisabledBackground(View view) {
        if (shouldSkip(view)) {
            return;
        }

        StateListDrawable selector = new StateListDrawable();
        // Pressed shows the translucent primary, disabled shows a fixed light color, and all other
        // states show opaque primaryColor.
        selector.addState(new int[]{android.R.attr.state_pressed}, createOpaqueDrawable(translucentColor));
        selector.addState(new int[]{-android.R.attr.state_enabled}, createOpaqueDrawable(Color.parseColor("#f2f2f2")));
        selector.addState(StateSet.WILD_CARD, createOpaqueDrawable(primaryColor));
        ViewUtil.setBackground(view, selector);
    }

    public void applyGradientBackground(View view) {
        if (shouldSkip(view)) {
            return;
        }

        // Two known primary colors get a fixed start and end color pair; any other primary gives a
        // gradient whose start and end are the same color, so the view looks plain.
        int startColor = primaryColor;
        int endColor;
        if (primaryColor == Color.parseColor("#19d3c6")) {
            endColor = Color.parseColor("#1199b3");
        } else if (primaryColor == Color.parseColor("#00c73c")) {
            startColor = Color.parseColor("#00de74");
            endColor = Color.parseColor("#00bbd3");
        } else {
            endColor = primaryColor;
        }

        // The gradient runs from the top-left corner to the bottom-right corner.
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
        d.setGradientCenter(0.7f, 0.5f);
        ViewUtil.setBackground(view, d);
    }

    private Context getContext() {
        return GlinkSdk.getContext();
    }

    private Drawable createColorDrawable(int color, int alpha) {
        final ColorDrawable normalDrawable = new ColorDrawable(color);
        normalDrawable.setAlpha(alpha);
        return new ColorDrawable(color);
    }

    /**
     * Loads a new instance of the floating background resource each call; its fill is set to
     * primaryColor only when it loads as a GradientDrawable, while alpha is applied to whatever
     * type is loaded.
     */
    private Drawable createFloatingBackground(Context context, int alpha) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.floating_button_background);
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) drawable;
            gd.setColor(primaryColor);
        }
        drawable.setAlpha(alpha);
        return drawable;
    }

    /**
     * Black in every state except activated or pressed, where createColorStateList gives
     * primaryColor.
     */
    private ColorStateList getDefaultTextColors() {
        return createColorStateList(Color.BLACK);
    }

    private Drawable createOpaqueDrawable(int color) {
        return createColorDrawable(color, 0xff);
    }

    private Drawable loadDrawable(int resId) {
        final Context context = GlinkSdk.getContext();
        // Returns null when the SDK context is not available, so callers must check for null
        // before using the result.
        return context == null ? null : ContextCompat.getDrawable(context, resId);
    }

    /**
     * Lists activated first and pressed second, so either state gives primaryColor; the wildcard
     * is last and catches every other state.
     */
    private ColorStateList createColorStateList(int notActivatedColor) {
        return new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_pressed},
                StateSet.WILD_CARD},
            new int[]{primaryColor, primaryColor, notActivatedColor});
    }

    /**
     * Shared guard for the apply methods: styling is skipped for a null view and whenever the SDK
     * has no context, since the helpers load resources through that context.
     */
    private boolean shouldSkip(View view) {
        return view == null || GlinkSdk.getContext() == null;
    }
}
