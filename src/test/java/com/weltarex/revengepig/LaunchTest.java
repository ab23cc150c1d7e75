/*
 * Launches the game through Host and waits for the view's state to reach the loading screen (17)
 * and then the main menu (18). It then checks that the update prompt is raised and the music
 * volume is set.
 */
package com.weltarex.revengepig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchFadesInThenLoadsIntoTheMainMenu() throws Exception {
        Host host = Host.launch();
        host.await(() -> host.view.state == 17, "the loading screen");
        host.await(() -> host.view.state == 18, "the main menu");
        assertTrue("the update prompt is raised with the network up", host.activity.alarmSet);
        // The expected left-channel volume is exactly the fraction 8/15, compared with zero
        // tolerance.
        assertEquals("the music starts at level 8 of 15", 8 / 15f, shadowOf(host.view.music).getLeftVolume(), 0);
        host.stop();
    }
}
