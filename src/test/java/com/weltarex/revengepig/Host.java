package com.weltarex.revengepig;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part for the game under Robolectric: launches MID, gives its GameView a
 * 320x533 surface, the screen the game lays out (480x800 at density 1.5; ShadowBitmapSurfaceView,
 * set in robolectric.properties), lets MediaPlayer know the music and sends touches.
 */
final class Host {
    private static final List<Host> running = new ArrayList<>();
    final MID activity;
    final GameView view;
    final ShadowBitmapSurfaceView.BitmapHolder screen;

    private Host(MID activity) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        this.activity = activity;
        view = activity.view;
        ShadowBitmapSurfaceView shadow = Shadow.extract(view);
        screen = shadow.holder();
    }

    /** Launches MID and starts its render loop, which runs the splash and the loading. */
    static Host launch() {
        Host host = new Host(Robolectric.buildActivity(MID.class).setup().get());
        running.add(host);
        host.screen.create(320, 533);
        return host;
    }

    /**
     * MID with no surface, so no render loop: the board and HUD that the loading makes, on a
     * started stage with an empty grid, for tests that step the board frame by frame.
     */
    static Host onBoard(int stage) {
        Host host = new Host(Robolectric.buildActivity(MID.class).setup().get());
        GameView v = host.view;
        v.board = new GameBoard();
        v.stats = new HudView();
        v.music = MediaPlayer.create(host.activity, R.drawable.backgroundmusic);
        LevelScreen.stage = stage;
        LevelScreen.applyLevel(v);
        v.state = 20;
        for (int[] row : v.board.grid) Arrays.fill(row, 0);
        v.board.effects.active = new MountainSprite[v.board.effects.active.length];
        return host;
    }

    /** Runs n frames of the board, as the render loop does in game. */
    void step(int n) {
        for (int i = 0; i < n; i++) view.board.update(view);
    }

    /** How many cells of the board hold a ball. */
    int balls() {
        int n = 0;
        for (int[] row : view.board.grid) for (int v : row) if (v != 0) n++;
        return n;
    }

    /** From the main menu: "no" to the update prompt, Start, then Enter, and waits for the game. */
    Host enterStageOne() {
        tap(220, 365);
        tap(150, 140);
        tap(240, 470);
        await(() -> view.state == 20 && balls() == 3, "stage 1 with its three balls");
        return this;
    }

    void tapCell(int column, int row) {
        tap(GameBoard.offsetX + column * 30 + 15, GameBoard.offsetY + row * 30 + 15);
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

    /** Stops every render loop that launch() started. */
    static void stopAll() throws InterruptedException {
        for (Host host : running) host.stop();
        running.clear();
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
