/*
 * Transparent overlay surface that owns the list of like particles and the thread animating them.
 * A new thread starts whenever the surface is created, addParticle feeds the list and wakes that
 * thread, and hide or surface destruction asks it to stop. The list is guarded by synchronizing on
 * itself, the same lock the thread holds while it updates and draws.
 */
package com.naver.plug.cafe.ui.streaming.animation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.naver.plug.cafe.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class LikeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static so every particle reads the latest surface size; both stay 0 until surfaceChanged
     * runs.
     */
    static int surfaceWidth = 0;
    static int surfaceHeight = 0;
    int activeCount = 0;

    private LikeAnimationThread animationThread;
    private boolean running;

    List<LikeParticle> particles = new ArrayList<>();

    public LikeSurfaceView(Context context) {
        super(context);

        init();
    }

    public LikeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LikeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LikeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        getHolder().addCallback(this);
        // Drawing above the window with a translucent format lets cleared pixels show the views
        // underneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        running = false;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Adds one floating like and wakes the animation thread if it waits for particles.
     */
    public void addParticle() {
        synchronized (particles) {
            particles.add(new LikeParticle(getResources(), DisplayUtil.dpToPx(24)));
            activeCount++;
        }
        // The field is read once, so the notify targets the same thread that was checked for null.
        LikeAnimationThread thread = animationThread;
        if (thread != null) {
            // notify needs the thread's monitor; it ends the thread's wait after the list had run
            // empty.
            synchronized (thread) {
                thread.notify();
            }
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void hide() {
        setVisibility(GONE);
        // The thread checks the stop flag only at the top of its loop, so it may finish one more
        // frame first.
        if ( animationThread != null ) {
            animationThread.requestStop();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;

        Log.d("jdoe", "jdoe surfaceChanged width " + width + " height " + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            animationThread = new LikeAnimationThread(this);
            animationThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hide();
    }
}
