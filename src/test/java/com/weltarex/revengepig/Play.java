package com.weltarex.revengepig;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: not a test (surefire's default includes skip it). Launches the game, waits for the
 * main menu, then plays -Dtaps: "x,y" taps, "x1,y1>x2,y2" swipes, separated by spaces. After each
 * step it waits -Dwait ms (1500), writes target/play/NN.png and prints the states.
 * Run: mvn -q test -Dtest=Play -Dwait=2000 -Dtaps="220,365 150,140 240,470"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        Host host = Host.atMenu();
        File dir = new File("target/play");
        dir.mkdirs();
        String taps = System.getProperty("taps", "").trim();
        String[] steps = taps.isEmpty() ? new String[0] : taps.split("\\s+");
        for (int n = 1; n <= steps.length; n++) {
            String[] points = steps[n - 1].split(">");
            int[] a = point(points[0]);
            if (points.length == 1) host.tap(a[0], a[1]);
            else {
                int[] b = point(points[1]);
                host.swipe(a[0], a[1], b[0], b[1]);
            }
            Thread.sleep(Long.getLong("wait", 1500));
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", n)))) {
                host.screen.snapshot().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            GameView v = host.view;
            System.out.println("step " + n + " " + steps[n - 1] + " view=" + v.state + " board=" + GameBoard.state
                    + " score=" + (v.stats == null ? 0 : v.stats.scoreCounter.score));
        }
        host.stop();
    }

    private static int[] point(String s) {
        String[] xy = s.split(",");
        return new int[] { Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()) };
    }
}
