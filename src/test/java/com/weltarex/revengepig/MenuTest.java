/*
 * Drives the main menu through a running game with simulated taps and swipes, then checks the
 * view's state codes, flags and fields. Most tests start from menu(), which first answers the
 * update prompt with "no"; the update-prompt test starts from Host.atMenu so the prompt is still
 * open. Private fields such as textY and aboutOpen are read by reflection. Host.stopAll runs after
 * every test.
 */
package com.weltarex.revengepig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The main menu and what it opens, through the running game. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @After
    public void stopGames() throws InterruptedException {
        Host.stopAll();
    }

    /** The main menu with the update prompt answered "no". */
    private static Host menu() {
        // Host.atMenu leaves the update prompt raised. Tapping (220, 365), its "no" position,
        // should clear alarmSet, and the assert stops the test early if the tap missed.
        Host host = Host.atMenu();
        host.tap(220, 365);
        assertFalse(host.activity.alarmSet);
        return host;
    }

    /**
     * Unboxes the reflected field to int, so the named field must hold an Integer.
     */
    private static int field(Object o, String name) {
        return ReflectionHelpers.<Integer>getField(o, name);
    }

    @Test
    public void startShowsStageOneAndEnterPlaysItFromScoreZero() {
        Host host = menu();
        GameView v = host.view;
        host.tap(150, 140);
        assertEquals(19, v.state);
        assertEquals(1, LevelScreen.stage);
        host.tap(75, 470); // back
        assertEquals(18, v.state);

        // Adding 500 before entering the stage checks that starting stage 1 resets the score to 0.
        v.stats.scoreCounter.addScore(500);
        host.tap(150, 140);
        host.tap(240, 470);
        // Polls rather than asserting at once, so the stage can finish loading over later frames.
        host.await(() -> v.state == 20 && host.balls() == 3, "stage 1 with its three balls");
        assertEquals(0, v.stats.scoreCounter.score);
        assertEquals(0, GameBoard.state);
        assertTrue(v.music.isPlaying());
        assertTrue(v.music.isLooping());
    }

    @Test
    public void settingsToggleAndTheKnobsSetTheVolumes() {
        Host host = menu();
        GameView v = host.view;
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        ShadowMediaPlayer music = shadowOf(v.music);
        host.tap(150, 297);
        host.tap(265, 170);
        host.tap(265, 240);
        host.tap(265, 310);
        assertFalse(v.musicOn || v.soundOn || v.vibrationOn);
        host.tap(160, 130); // the switches apply on the next touch
        // With all three switches off, the music volume and the system stream volume both read 0.
        assertEquals(0f, music.getLeftVolume(), 0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));

        host.tap(265, 170);
        host.tap(265, 240);
        // Dragging the music knob from 160 to 220 sets musicVolume to 220, which the next assert
        // expects as level 14 of 15.
        host.swipe(160, 170, 220, 170);
        assertEquals(220, v.musicVolume);
        assertEquals("level 14 of 15", 14 / 15f, music.getLeftVolume(), 0);
        host.swipe(160, 240, 20, 240);
        assertEquals("the knob stops at the slider's end", 80, v.soundVolume);
        // The knob sits at 80 after the last swipe, so dragging to 130 moves it 50 px; at 20 px
        // per step, integer division expects stream volume 2.
        host.swipe(80, 240, 130, 240);
        assertEquals((130 - 80) / 20, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));

        host.tap(160, 380); // OK
        // After OK closes settings, a tap on the music switch position leaves musicOn true,
        // because the switches no longer react.
        host.tap(265, 170);
        assertTrue("closed, the switch no longer reacts", v.musicOn);
        assertEquals(18, v.state);
    }

    @Test
    public void instructionsScrollWithAFlingWithinTheirLimits() {
        Host host = menu();
        GameView v = host.view;
        host.tap(150, 375);
        assertEquals(13, v.state);
        host.swipe(160, 400, 160, 100); // up 300 px: 26 frames of 12 px
        // Runs 30 frames, more than the 26 the fling lasts, so the scroll has stopped before the
        // fields are read.
        host.frames(30);
        // textY starts at 70 and drops 12 per frame, giving 70 - 312 = -242. The scroll bar starts
        // at 38 and moves 8 per frame, giving 246.
        assertEquals(70 - 26 * 12, field(v, "textY"));
        assertEquals(38 + 26 * 8, field(v, "scrollBarY"));
        host.swipe(160, 100, 160, 470);
        // The downward swipe of 370 px asks for more than the room back to the top, so after 35
        // frames both fields rest at their starting limits, 70 and 38.
        host.frames(35);
        assertEquals(70, field(v, "textY"));
        assertEquals(38, field(v, "scrollBarY"));
        host.tap(160, 500);
        assertEquals(18, v.state);
    }

    @Test
    public void aboutOpensOverTheMenuAndBackClosesIt() {
        Host host = menu();
        GameView v = host.view;
        host.tap(40, 500);
        assertTrue(ReflectionHelpers.<Boolean>getField(v, "aboutOpen"));
        // While About is open, a tap at the start button's position must not leave the menu.
        host.tap(150, 140);
        assertEquals("the menu waits behind it", 18, v.state);
        host.tap(160, 500);
        assertFalse(ReflectionHelpers.<Boolean>getField(v, "aboutOpen"));
        host.frames(2);
    }

    @Test
    public void exitAsksAndYesEndsTheGame() {
        Host host = menu();
        GameView v = host.view;
        // (290, 500) opens the exit dialog. Its buttons share the update prompt's positions: (220,
        // 365) is "no" and (95, 365) is "yes".
        host.tap(290, 500);
        assertTrue(v.exitDialogOpen);
        host.tap(220, 365);
        assertFalse(v.exitDialogOpen);
        assertTrue(v.running);

        host.tap(290, 500);
        host.tap(95, 365);
        assertFalse(v.running);
        assertTrue(host.activity.isFinishing());
        // END is the MediaPlayer state after release(), so "yes" must release the music player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(v.music).getState());
    }

    @Test
    public void theUpdatePromptDownloadsOnYesAndClosesOnNo() {
        Host host = Host.atMenu();
        GameView v = host.view;
        assertTrue(host.activity.alarmSet);
        // While the prompt is open, a tap at the start button's position leaves the state at the
        // menu.
        host.tap(150, 140);
        assertEquals("the menu waits behind it", 18, v.state);
        // Tapping "yes" clears the alarm flag and enqueues exactly one download of the update_url
        // resource.
        host.tap(95, 365);
        assertFalse(host.activity.alarmSet);
        DownloadManager downloads = (DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(host.activity.getString(R.string.update_url),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // Raises the prompt again so that "no" can be checked to close it without adding a second
        // download request.
        host.activity.scheduleUpdateAlarm();
        host.tap(220, 365);
        assertFalse(host.activity.alarmSet);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
