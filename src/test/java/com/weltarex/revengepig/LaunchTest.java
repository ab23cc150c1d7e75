package com.weltarex.revengepig;

import static org.junit.Assert.assertTrue;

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
        host.stop();
    }
}
