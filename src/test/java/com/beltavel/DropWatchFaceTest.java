/*
 * Runs the drop face in the Watch harness on real time, since the face reads the machine's clock,
 * and checks the time and battery texts, their repeat as a reflection, when the falling drop joins
 * the ripple, and where the ambient battery arc lands in real pixels.
 */
package com.beltavel;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.beltavel.dropwatchface.DropWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DropWatchFaceTest {

    @Test
    public void drawsTimeBatteryReflectionDropAndRipple() throws InterruptedException {
        Watch watch = new Watch(DropWatchFaceService.class, 320);
        // A sticky broadcast of 57 of 100, so the face reads 57% whenever it registers for battery
        // changes.
        watch.battery(57, 100);
        watch.engine.onVisibilityChanged(true);
        boolean dropSeen = false;
        boolean rippleAloneSeen = false;
        // The face reads the machine's clock: frames over a second and a half of it.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(15);
            watch.frame();
            ShadowCanvas canvas = shadowOf(watch.canvas);
            assertEquals(4, canvas.getTextHistoryCount());
            assertThat(watch.times("HH:mm:ss 57%"), hasItem(watch.texts(0, 1)));
            // The third and fourth texts repeat the first two exactly: the reflection.
            assertEquals(watch.texts(0, 1), watch.texts(2, 3));
            // The ripple grows 0.6 units a millisecond; past half a second the drop falls beside it.
            int circles = canvas.getCirclePaintHistoryCount();
            float ripple = canvas.getDrawnCircle(circles - 1).radius;
            // A radius above 300 means over 500 ms, since 300 / 0.6 = 500; only then must four
            // circles be drawn.
            assertEquals(ripple > 300, circles == 4);
            dropSeen |= circles == 4;
            rippleAloneSeen |= circles == 1;
        }
        // About 100 frames 15 ms apart, 1.5 s in all, must show both phases at least once.
        assertTrue(dropSeen && rippleAloneSeen);
    }

    @Test
    public void ambientDrawsHoursMinutesAndBattery() {
        Watch watch = new Watch(DropWatchFaceService.class, 320);
        watch.battery(57, 100);
        watch.engine.onVisibilityChanged(true);
        watch.engine.onAmbientModeChanged(true);
        watch.frame();
        // Ambient keeps two texts: hours and minutes with no seconds, then the battery.
        assertEquals(2, shadowOf(watch.canvas).getTextHistoryCount());
        assertThat(watch.times("HH:mm 57%"), hasItem(watch.texts(0, 1)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ambientBatteryArcIsCentredOnTheFace() {
        // Native graphics make real pixels; the face is 400 px, so its centre is (200, 200).
        Watch watch = new Watch(DropWatchFaceService.class, 400);
        watch.battery(50, 100);
        watch.engine.onVisibilityChanged(true);
        watch.engine.onAmbientModeChanged(true);
        watch.frame();
        // Box (25, 25, 375, 375) from twelve o'clock, sweeping half the circle clockwise.
        assertEquals(0xda, Color.red(watch.bitmap.getPixel(200, 25)));
        assertEquals(0xda, Color.red(watch.bitmap.getPixel(374, 200)));
        assertEquals(0xda, Color.red(watch.bitmap.getPixel(200, 374)));
        // At nine o'clock the half sweep has not reached, so the pixel stays black.
        assertEquals(Color.BLACK, watch.bitmap.getPixel(25, 200));
    }
}
