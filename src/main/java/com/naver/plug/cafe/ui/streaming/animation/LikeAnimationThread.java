package com.naver.plug.cafe.ui.streaming.animation;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import java.util.Iterator;

/**
 * Redraws one view's particles no more than once per 17 ms, and waits on its own monitor while the
 * list is empty.
 */
public class LikeAnimationThread extends Thread {

    private SurfaceHolder holder;
    private LikeSurfaceView surface;
    private long lastFrameTime;
    private boolean stopped = false; // set to true to stop the thread

    public LikeAnimationThread(LikeSurfaceView surface) {
        // With a null surface, run skips the loop and only clears its fields.
        if ( surface == null ) {
            stopped = true;
            return;
        }

        // the view whose particles are updated and drawn
        this.surface = surface;
        // the holder is used to lock the canvas and draw to it
        this.holder = surface.getHolder();
        // run with a priority just below normal
        this.setPriority(Thread.NORM_PRIORITY - 1);
    }

    // sleeps until at least 17 ms have passed since frameStartTime
    private void waitFrame(long frameStartTime) throws InterruptedException {
        // 17 ms is roughly 59 frames per second, and the 3 ms sleeps can overshoot that by a few
        // milliseconds.
        long waitTime = 17;
        long timeLeft = (System.currentTimeMillis() - frameStartTime);
        while (timeLeft < waitTime) {
            Thread.sleep(3);
            timeLeft = (System.currentTimeMillis() - frameStartTime);
        }

    }

    private void drawFrame(Canvas canvas, long deltaTime) {
        // An exception from a particle ends this frame's drawing but not the thread.
        try {
            synchronized (surface.particles) {
                Iterator<LikeParticle> plist = surface.particles.iterator();
                while (plist.hasNext()) {
                    LikeParticle p = plist.next();
                    p.update(deltaTime);
                    p.draw(canvas);
                }

                // Expired particles are removed in a second pass, after the whole frame has been
                // drawn.
                plist = surface.particles.iterator();
                while (plist.hasNext()) {
                    LikeParticle p = plist.next();
                    if (!p.alive) {
                        surface.activeCount--;
                    }
                    if (p.expired) {
                        plist.remove();
                    }
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void requestStop() {
        // the thread exits the next time the loop condition is checked
        stopped = true;
    }

    @Override
    public void run() {
        try {
            Canvas canvas;

            lastFrameTime = System.currentTimeMillis();

            while( !stopped ) {
                // lock the canvas for exclusive pixel editing in the surface
                canvas = holder.lockCanvas();
                if(canvas != null) {
                    // Clears the surface to transparent each frame, otherwise particles would
                    // leave trails.
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    // update and draw the particles
                    long frameTime = System.currentTimeMillis();
                    // deltaTime is the gap between frame starts, for example 17 ms.
                    drawFrame(canvas, frameTime-lastFrameTime);

                    holder.unlockCanvasAndPost(canvas);

                    // Waits until 17 ms after this frame's start.
                    waitFrame(frameTime);
                    lastFrameTime = frameTime;

                    // nothing left to animate: wait until notified
                    if ( surface.particles.size() == 0 ) {
                        // wait needs this thread's monitor, so code adding particles must call
                        // notify on this object while holding it. lastFrameTime is reset on waking
                        // so the idle time is not passed as deltaTime.
                        synchronized(this) {
                            this.wait();
                            lastFrameTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        surface = null;
        holder = null;
    }
}
