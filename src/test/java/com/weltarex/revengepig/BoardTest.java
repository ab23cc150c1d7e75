/*
 * Tests the board's rules with no render loop: each test writes balls into grid[row][column] on
 * the empty started stage that Host.onBoard gives, taps cells and runs GameBoard.update once per
 * step, then reads the grid, the score, the vibrator or GameBoard.state. Values 1-6 are plain
 * colours, 8 the bomb, 9-14 power balls and 15 and up balls that move over others.
 */
package com.weltarex.revengepig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board's rules, stepped frame by frame: moves, lines, new balls, special balls, goals. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    @Test
    public void aBallWalksTheShortestFreePathTenPixelsAFrame() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        g[0][0] = 1;
        g[0][1] = 2;
        g[1][1] = 3; // the way round is 6 cells: 3 frames each, one to leave and one to land
        host.tapCell(0, 0);
        host.tapCell(2, 0);
        assertEquals("the start cell empties as the ball sets off", 0, g[0][0]);
        // 6 × 3 + 2 = 20 frames, so after 19 the ball has not landed, and any longer route would
        // still be short of the target one frame later.
        host.step(19);
        assertEquals(0, g[0][2]);
        host.step(1);
        assertEquals(1, g[0][2]);
    }

    @Test
    public void aBallWithNoFreePathStays() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        g[0][0] = 1;
        g[0][1] = 2;
        g[1][0] = 3;
        // The balls right of and below (0,0) wall it in, so no path reaches (5,5).
        host.tapCell(0, 0);
        host.tapCell(5, 5);
        host.step(30);
        assertEquals(1, g[0][0]);
        assertEquals(0, g[5][5]);
        // Still three balls, so a move that cannot start brings no new ones.
        assertEquals(3, host.balls());
    }

    @Test
    public void linesOfFiveScore500AndSixScore700AndBringNoNewBalls() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        // Four of colour 1 along row 9; moving the ball at column 4, row 5 into row 9 makes five.
        for (int x = 0; x < 4; x++) g[9][x] = 1;
        g[5][4] = 1;
        host.tapCell(4, 5);
        host.tapCell(4, 9);
        host.step(20);
        assertEquals(500, host.view.stats.scoreCounter.score);
        assertEquals(0, host.balls());

        // Column 9 holds colour 2 in rows 0-5 except row 3; filling row 3 from column 7 makes six,
        // which adds 700 to the 500.
        for (int y : new int[] { 0, 1, 2, 4, 5 }) g[y][9] = 2;
        g[3][7] = 2;
        host.tapCell(7, 3);
        host.tapCell(9, 3);
        host.step(20);
        assertEquals(1200, host.view.stats.scoreCounter.score);
        assertEquals(0, host.balls());
    }

    @Test
    public void aMoveThatClearsNothingBringsThreeBallsWhenTheirEffectEnds() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        g[0][0] = 1;
        host.tapCell(0, 0);
        host.tapCell(1, 0);
        host.step(5); // arrives, and the three new balls start appearing
        // Only the moved ball is in the grid; the new ones are still appear effects, and
        // MountainSprite.finish writes each into its cell when its timer runs out.
        assertEquals(1, host.balls());
        host.step(11);
        assertEquals(4, host.balls());
    }

    @Test
    public void aBombEmptiesItsBlockClippedAtTheEdgeAndVibratesWhenVibrationIsOn() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        // In the corner the bomb's block shrinks to rows and columns 0-1, which holds the two
        // row-1 balls but not the one at row 2, column 2.
        g[5][5] = 8;
        g[1][0] = 1;
        g[1][1] = 2;
        g[2][2] = 3;
        host.tapCell(5, 5);
        host.tapCell(0, 0);
        host.step(40);
        assertEquals("only the 2x2 corner block empties, and the bomb is gone", 1, host.balls());
        assertEquals(3, g[2][2]);
        assertTrue(shadowOf(host.view.vibrator).isVibrating());
        assertArrayEquals(host.view.vibratePattern, shadowOf(host.view.vibrator).getPattern());

        host.view.vibrator.cancel();
        host.view.vibrationOn = false;
        g[5][5] = 8;
        host.tapCell(5, 5);
        host.tapCell(0, 0);
        host.step(40);
        // Only the ball at row 2, column 2 is left: the blast removes the bomb itself and brings
        // no new balls.
        assertEquals(0, host.balls() - 1);
        assertFalse(shadowOf(host.view.vibrator).isVibrating());
    }

    @Test
    public void aPowerBallRecoloursTheBallsOfItsRowAndColumnAndVanishes() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        g[9][0] = 11; // power ball of colour 3
        // Landing at column 4, row 4, the power ball reaches these two in row 4 and the next two
        // in column 4, but not the one at row 9, column 9.
        g[4][0] = 1;
        g[4][7] = 2;
        g[0][4] = 5;
        g[8][4] = 6;
        g[9][9] = 1;
        host.tapCell(0, 9);
        host.tapCell(4, 4);
        host.step(40);
        assertEquals(3, g[4][0]);
        assertEquals(3, g[4][7]);
        assertEquals(3, g[0][4]);
        assertEquals(3, g[8][4]);
        assertEquals(1, g[9][9]);
        assertEquals(0, g[4][4]);
        assertEquals(5, host.balls());
    }

    @Test
    public void aPowerBallThatMakesManyLinesAtOnceClearsThemAll() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) g[y][x] = 1;
            g[y][4] = 2 + y; // recoloured to 1: three lines of 9, more cells than a row and a column
        }
        // 9 % 9 + 1 gives colour 1, the colour of the rows.
        g[9][9] = 9;
        host.tapCell(9, 9);
        host.tapCell(4, 4);
        host.step(60);
        assertEquals(0, host.balls());
        assertEquals(27 * 100 + 200, host.view.stats.scoreCounter.score);
    }

    @Test
    public void aBallThatMovesOverOthersCrossesAWallAndLandsAsItsColour() {
        Host host = Host.onBoard(1);
        int[][] g = host.view.board.grid;
        // Column 1 is a full wall of colours 1 and 2, so no plain path leads from column 0 to
        // column 2; 16 % 15 + 1 is colour 2.
        for (int y = 0; y < 10; y++) g[y][1] = 1 + y % 2;
        g[0][0] = 16;
        host.tapCell(0, 0);
        host.tapCell(2, 0);
        host.step(8);
        assertEquals(2, g[0][2]);
        assertEquals(0, g[0][0]);
    }

    @Test
    public void stageFiveWinsOnlyOnceItsGoalsAreMet() {
        Host host = Host.onBoard(5);
        GameView v = host.view;
        int[][] g = v.board.grid;
        // 22000 is enough score for stage 5, so only the goals decide; setGoals replaces its goals
        // of 10 with one goal of five balls of colour 1.
        v.stats.scoreCounter.addScore(22000);
        v.board.setGoals(5, 0, 0, 0, 0, 0);
        for (int x = 0; x < 4; x++) g[9][x] = 2;
        g[5][4] = 2;
        host.tapCell(4, 5);
        host.tapCell(4, 9);
        host.step(60);
        assertEquals("colour 2 does not meet goal 1", 0, GameBoard.state);

        for (int x = 0; x < 4; x++) g[8][x] = 1;
        g[5][4] = 1;
        host.tapCell(4, 5);
        host.tapCell(4, 8);
        host.step(60);
        assertEquals(1, GameBoard.state);
    }

    @Test
    public void stageFourWinsAtTheTargetItsIntroShows() {
        Host host = Host.onBoard(4);
        // Once the score is 20000, a move that clears nothing ends the stage.
        host.view.stats.scoreCounter.addScore(20000);
        host.view.board.grid[0][0] = 1;
        host.tapCell(0, 0);
        host.tapCell(0, 1);
        host.step(50);
        assertEquals(1, GameBoard.state);
    }

    @Test
    public void winningStageEightLeadsBackToTheMenuAtStageOne() {
        Host host = Host.onBoard(8);
        GameView v = host.view;
        v.board.setGoals(0, 0, 0, 0, 0, 0);
        v.stats.scoreCounter.addScore(35000);
        v.board.grid[0][0] = 1;
        host.tapCell(0, 0);
        host.tapCell(0, 1);
        host.step(50);
        assertEquals(1, GameBoard.state);
        host.tap(160, 310); // next
        assertEquals(18, v.state);
        // After the last stage, next returns to the main menu with the stage set back to 1.
        assertEquals(1, LevelScreen.stage);
    }
}
