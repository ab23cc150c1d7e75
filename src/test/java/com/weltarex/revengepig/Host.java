package com.weltarex.revengepig;

import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the device's part for the game under Robolectric: launches MID, gives its GameView a
 * 320x480 surface (see ShadowBitmapSurfaceView), lets MediaPlayer know the music and sends touches.
 * Users run with @Config(shadows = ShadowBitmapSurfaceView.class).
 */
final class Host {
    final MID activity;
    final GameView view;
    final ShadowBitmapSurfaceView.BitmapHolder screen;

    private Host(MID activity) {
        this.activity = activity;
        view = activity.view;
        ShadowBitmapSurfaceView shadow = Shadow.extract(view);
        screen = shadow.holder();
    }

    /** Launches MID and starts its render loop, which runs the splash and the loading. */
    static Host launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Host host = new Host(Robolectric.buildActivity(MID.class).setup().get());
        host.screen.create(320, 480);
        return host;
    }

    /** Launches MID and waits for the main menu. */
    static Host atMenu() {
        Host host = launch();
        host.await(() -> host.view.state == 18, "the main menu");
        return host;
    }

    void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
    }

    /** A quick swipe in ten moves: a fling, or a drag of a slider knob. */
    void swipe(int x1, int y1, int x2, int y2) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        touch(t, t + 110, MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(long down, long time, int action, int x, int y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Waits up to 20 s for the condition, then for two more frames drawn. */
    void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("never reached " + what);
            sleep(20);
        }
        frames(2);
    }

    /** Waits until n more frames have been drawn and posted. */
    void frames(int n) {
        int target = screen.posted + n;
        long end = System.currentTimeMillis() + 5000;
        while (screen.posted < target) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the render loop stopped drawing in state " + view.state);
            sleep(10);
        }
    }

    void stop() throws InterruptedException {
        view.running = false;
        Thread.sleep(120);
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
