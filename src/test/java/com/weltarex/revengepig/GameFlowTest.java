/*
 * Plays stages through the running game: each test launches MID with a 320x533 surface, taps
 * through the menus by screen position, and waits on the view's state, GameBoard.state or frames
 * drawn, since the render loop runs alongside the test. View state 18 is the main menu, 19 a
 * stage's intro and 20 the board; GameBoard.state 1 is the cleared banner, 2 the lost one, 5 pause
 * and 6 settings.
 */
package com.weltarex.revengepig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Stages played through the running game: win, lose, pause, the level tab, the bird and the goals. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    @After
    public void stopGames() throws InterruptedException {
        // Stops every render loop a test launched, so none keeps drawing while the next test runs.
        Host.stopAll();
    }

    /** Moves some ball one cell sideways. */
    private static void moveABall(Host host) {
        int[][] g = host.view.board.grid;
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                // The last column looks left, since no column lies to its right.
                int to = x < 9 ? x + 1 : x - 1;
                if (g[y][x] != 0 && g[y][to] == 0) {
                    host.tapCell(x, y);
                    host.tapCell(to, y);
                    return;
                }
            }
        }
    }

    @Test
    public void aWinLeadsToTheNextStageWhichLevelSelectBringsBackInANewGame() throws InterruptedException {
        Host host = Host.atMenu().enterStageOne();
        // With 9000 added, any move is enough to win stage 1.
        host.view.stats.scoreCounter.addScore(9000);
        moveABall(host);
        host.await(() -> GameBoard.state == 1, "the cleared banner");
        host.frames(14); // the banner fades in
        host.tap(160, 310); // next
        assertEquals(19, host.view.state);
        assertEquals(2, LevelScreen.stage);
        // Enter on the intro starts stage 2.
        host.tap(240, 470);
        host.await(() -> host.view.state == 20, "stage 2");
        // Pause, then its main menu button.
        host.tap(280, 20);
        host.tap(150, 392); // pause menu: to the main menu
        assertEquals(18, host.view.state);
        host.stop();

        LevelScreen.stage = 1; // as a new process starts
        Host again = Host.atMenu();
        again.tap(220, 365);
        again.tap(150, 217); // level select
        assertEquals(19, again.view.state);
        // The stage was set back to 1, so 2 can only come from the value LevelStore saved when
        // stage 2 started.
        assertEquals(2, LevelScreen.stage);
    }

    @Test
    public void aFullBoardLosesAndRetryReplaysTheStage() {
        Host host = Host.atMenu().enterStageOne();
        int[][] g = host.view.board.grid;
        // Each ball differs from its neighbours by 1 across, 3 down and 2 or 4 diagonally, all
        // nonzero modulo 6, so no two touching balls match.
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) g[y][x] = (x + 3 * y) % 6 + 1; // no five alike in a line
        host.await(() -> GameBoard.state == 2, "the lose banner");
        host.frames(14);
        host.tap(160, 310); // retry
        assertEquals(19, host.view.state);
        host.tap(240, 470);
        // Retry leads back through the intro to stage 1 with a new board of three balls.
        host.await(() -> host.view.state == 20 && host.balls() == 3, "stage 1 again");
        assertEquals(0, GameBoard.state);
    }

    @Test
    public void pauseResumesRestartsOpensSettingsAndLeaves() {
        Host host = Host.atMenu().enterStageOne();
        GameView v = host.view;
        host.tap(280, 20);
        assertEquals(5, GameBoard.state);
        // Pausing stops the music.
        assertFalse(v.music.isPlaying());
        host.tap(150, 222); // resume
        assertEquals(0, GameBoard.state);
        assertTrue(v.music.isPlaying());

        host.tap(280, 20);
        host.tap(150, 337); // settings
        assertEquals(6, GameBoard.state);
        // Drags the music slider's knob from x 160 to 200, which sets musicVolume to 200.
        host.swipe(160, 170, 200, 170);
        assertEquals(200, v.musicVolume);
        assertEquals("level 12 of 15", 12 / 15f, shadowOf(v.music).getLeftVolume(), 0);
        // Turns vibration off.
        host.tap(265, 310);
        assertFalse(v.vibrationOn);
        host.tap(160, 380); // OK
        assertEquals(5, GameBoard.state);
        host.frames(2);

        host.tap(150, 282); // restart
        assertEquals(19, v.state);
        host.tap(240, 470);
        host.await(() -> v.state == 20 && host.balls() == 3, "the stage restarted");
        assertEquals(0, GameBoard.state);
    }

    @Test
    public void theLevelTabSlidesOutAndInAndHidesItself() {
        Host host = Host.atMenu().enterStageOne();
        GameView v = host.view;
        // Each tap on the tab toggles it; menuOffsetX is 0 when it is out and -55 when it is in.
        host.tap(50, 80);
        host.await(() -> ReflectionHelpers.<Integer>getField(v, "menuOffsetX") == 0, "the tab out");
        host.tap(50, 80);
        host.await(() -> ReflectionHelpers.<Integer>getField(v, "menuOffsetX") == -55, "the tab in");
        host.tap(50, 80);
        host.await(() -> ReflectionHelpers.<Integer>getField(v, "menuOffsetX") == 0, "the tab out");
        host.frames(40);
        assertEquals("out until 60 frames pass", 0, (int) ReflectionHelpers.<Integer>getField(v, "menuOffsetX"));
        // Left alone, the tab slides back in once 60 frames pass, with no tap.
        host.await(() -> ReflectionHelpers.<Integer>getField(v, "menuOffsetX") == -55, "the tab hidden");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stagesOneToFourShowTheBirdAndFiveToEightTheGoals() throws InterruptedException {
        // Native graphics mode makes the snapshot hold real pixels.
        Host host = Host.atMenu().enterStageOne();
        Bitmap screen = host.screen.snapshot();
        int background = 0xFF2E5E3E;
        assertEquals("stage 1's background", background, screen.getPixel(5, 300));
        // (14, 459) lies 14 px into the spot where LevelConfig rests the bird's first frame, (0,
        // 445).
        assertNotEquals("the bird", background, screen.getPixel(14, 459));
        host.tap(280, 20);
        host.tap(150, 392);
        host.stop();

        Host five = Host.atMenu();
        // Saving stage 5 lets level select open it without playing stages 1-4.
        five.view.levelStore.saveLevel(5);
        five.tap(220, 365);
        five.tap(150, 217);
        five.tap(240, 470);
        five.await(() -> five.view.state == 20, "stage 5");
        screen = five.screen.snapshot();
        background = 0xFF37373F;
        assertEquals("stage 5's background", background, screen.getPixel(5, 300));
        assertEquals("no bird", background, screen.getPixel(14, 459));
        assertEquals("the goal of colour 1", 0xFFE53935, screen.getPixel(31, 474));
        assertEquals("the goal of colour 4, on the second row", 0xFFFDD835, screen.getPixel(31, 504));
    }
}
