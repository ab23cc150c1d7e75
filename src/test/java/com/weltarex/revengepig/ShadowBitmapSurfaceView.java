/*
 * Robolectric shadow that gives each SurfaceView an in-memory holder backed by an ARGB_8888 bitmap
 * instead of a device surface. Tests call create to allocate the bitmap and fire the
 * surfaceCreated and surfaceChanged callbacks; until then lockCanvas returns null. lockCanvas
 * takes a lock that unlockCanvasAndPost releases. Because snapshot takes the same lock, it copies
 * only whole frames.
 */
package com.weltarex.revengepig;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Plays the device's screen: every SurfaceView gets a holder whose lockCanvas() draws into a Bitmap. */
@Implements(SurfaceView.class)
public class ShadowBitmapSurfaceView extends ShadowSurfaceView {
    /**
     * One holder per shadowed view, returned both to the view through getHolder and to tests
     * through holder().
     */
    private final BitmapHolder holder = new BitmapHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() { return holder; }

    public BitmapHolder holder() { return holder; }

    public static class BitmapHolder implements SurfaceHolder {
        /**
         * Copy-on-write, so callbacks registered while create is iterating don't break the loop.
         */
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        /**
         * Held from lockCanvas until unlockCanvasAndPost. A ReentrantLock must be unlocked by the
         * thread that locked it, so each pair of calls has to run on one thread.
         */
        private final ReentrantLock lock = new ReentrantLock();
        private volatile Bitmap frame;
        /**
         * Count of posted frames, volatile so that threads other than the drawing thread see each
         * increment.
         */
        public volatile int posted;

        /** Gives the view a w x h surface and tells its callbacks. */
        public void create(int w, int h) {
            // The bitmap is set before the callbacks run, so a callback that draws at once finds a
            // surface.
            frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (Callback c : callbacks) c.surfaceCreated(this);
            // Every surfaceCreated call finishes before any surfaceChanged call, matching the
            // order a real surface reports.
            for (Callback c : callbacks) c.surfaceChanged(this, PixelFormat.RGBA_8888, w, h);
        }
        /** Copy of the last posted frame, taken between frames. */
        public Bitmap snapshot() {
            lock.lock();
            // Returns an immutable copy, so later frames don't change it. create must have run
            // first.
            try { return frame.copy(Bitmap.Config.ARGB_8888, false); } finally { lock.unlock(); }
        }

        @Override public void addCallback(Callback c) { callbacks.add(c); }
        @Override public void removeCallback(Callback c) { callbacks.remove(c); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int t) {}
        @Override public void setFixedSize(int w, int h) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int f) {}
        @Override public void setKeepScreenOn(boolean b) {}
        @Override public Canvas lockCanvas() { return lockCanvas(null); }
        @Override public Canvas lockCanvas(Rect dirty) {
            // Before create there is no surface, so this returns null without taking the lock and
            // no unlock is owed.
            if (frame == null) return null;
            lock.lock();
            return new Canvas(frame);
        }
        /**
         * Counts the frame, then releases the lock taken in lockCanvas.
         */
        @Override public void unlockCanvasAndPost(Canvas c) { posted++; lock.unlock(); }
        /**
         * An empty rect before create, otherwise the bitmap's full size.
         */
        @Override public Rect getSurfaceFrame() { return frame == null ? new Rect() : new Rect(0, 0, frame.getWidth(), frame.getHeight()); }
        @Override public Surface getSurface() { return null; }
    }
}
