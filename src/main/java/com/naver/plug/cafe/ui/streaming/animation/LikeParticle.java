/*
 * A single like icon that rises from a random spot on the bottom edge, then grows and fades;
 * update must run before draw each frame, because draw paints into the rectangle that update
 * recomputes and flags expiry once the lifetime has passed.
 */
package com.naver.plug.cafe.ui.streaming.animation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.naver.glink.android.sdk.R;

import java.util.Random;

public class LikeParticle {
	boolean alive;
	boolean expired;
	/**
	 * Decoded once, on the first construction, and then shared by every particle.
	 */
	private static Bitmap image = null;
	
	private Random random;

	private static int lifetimeMs = 3000;
	private static int fadeDelayMs = 1000;

	private RectF bounds;
	private float x;
	private float y;
	private float width;
	private float height;
	int baseWidth;
	int baseHeight;
	private int dx;
	private int dy;
	private static float growFactor = 1.016f;
	private static int shrinkLimit = 2;

	private Paint paint;
	private static int fadeStep = 4;

	private long startTime;

	/**
	 * Starts at a random x on the bottom edge, size by size pixels, fully opaque, drifting up.
	 */
	LikeParticle(Resources resources, int size) {
		if (image == null) {
			image = BitmapFactory.decodeResource(resources, R.drawable.cf_icon_chatlike_s);
		}
		random = new Random();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		baseWidth = baseHeight = size;
		width = height = size;
		// max(1, ...) keeps the nextInt bound positive when the surface is no wider than the icon
		// or has not been measured yet.
		x = random.nextInt(Math.max(1, LikeSurfaceView.surfaceWidth - size));
		y = Math.max(0, LikeSurfaceView.surfaceHeight - size);
		// dx is -1, 0 or 1, and dy is -1 or -2, so every particle starts out moving up.
		dx = random.nextInt(3) - 1;
		dy = -1 - random.nextInt(2);
		bounds = new RectF(x, y, x + width, y + height);
		startTime = System.currentTimeMillis();
		alive = true;
	}
	
	private void bounce() {
		if (x<=0) {
			dx = 0;
			x = 0;
		} else {
			if (x+width>=LikeSurfaceView.surfaceWidth) {
				dx = random.nextInt(2) == 0 ? 0 : -1;
			}
		}
		
		// Hitting the bottom edge reverses dy and pins the icon to that edge.
		if (y+height>=LikeSurfaceView.surfaceHeight) {
			dy *= -1;
			y = LikeSurfaceView.surfaceHeight-height;
		}
	}
	
	public void update(long deltaTime) {
		// Speed scales with elapsed time: with deltaTime 17 and dy -2, y moves by -1.7 px.
		x += (dx * (deltaTime/20.0f));
		y += (dy * (deltaTime/20.0f));

		float w = width*growFactor;
		float h = height*growFactor;
		
		// Only after fadeDelayMs does the size grow by 1.6% per frame, stopping once the next step
		// would pass twice the base size, and alpha drops by 4 per frame but never below 1.
		if ( (System.currentTimeMillis() - startTime) > fadeDelayMs ) {
			width = baseWidth*shrinkLimit < w ? width : w;
			height = baseHeight*shrinkLimit < h ? height : h;
			paint.setAlpha( (paint.getAlpha() - fadeStep) < 1 ? 1 : paint.getAlpha() - fadeStep);
		}
		
		bounds.left = x;
		bounds.top = y;
		bounds.right = x+width;
		bounds.bottom = y+height;
		bounce();
	}

	public void draw(Canvas canvas) {
		if ( (System.currentTimeMillis() - startTime) >= lifetimeMs ) {
			expired = true;
		} else {
			canvas.drawBitmap(image, null, bounds, paint);
		}
	}

}
