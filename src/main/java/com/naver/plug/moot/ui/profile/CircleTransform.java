/*
 * Glide bitmap transformation that cuts the centred square out of the source and paints it as a
 * circle of that size. outWidth and outHeight are not read, so a 200×300 source always gives a
 * 200×200 round image.
 */
package com.naver.plug.moot.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops an image to the largest centred circle (profile pictures).
 */
public class CircleTransform extends BitmapTransformation {

    public CircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centring offsets: for 200×300, size is 200, x is 0 and y is (300-200)/2 = 50.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // A pooled bitmap of the square size is reused when the pool has one; otherwise a new one
        // is made.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The cropped square fills the shader from the origin, so it lines up with a circle of
        // radius size/2 centred at (radius, radius).
        paint.setShader(new BitmapShader(Bitmap.createBitmap(source, x, y, size, size),
                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The cache key is the class name alone, since the transformation takes no parameters.
        return CircleTransform.class.getName();
    }
}
