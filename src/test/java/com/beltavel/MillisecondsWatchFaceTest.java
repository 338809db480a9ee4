/*
 * Runs the milliseconds face in the Watch harness and checks the five drawn texts, the count of
 * lines in the tick ring and battery dial, what ambient drops, and in real pixels where a tick
 * lands on a larger face.
 */
package com.beltavel;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.beltavel.millisecondswatchface.MillisecondsWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class MillisecondsWatchFaceTest {

    @Test
    public void drawsTimeToTheMillisecondTickRingAndBatteryDial() {
        Watch watch = new Watch(MillisecondsWatchFaceService.class, 320);
        watch.battery(57, 100);
        watch.engine.onVisibilityChanged(true);
        watch.frame();
        ShadowCanvas canvas = shadowOf(watch.canvas);
        assertEquals(5, canvas.getTextHistoryCount());
        // Drawn in order: hours, minutes, seconds, milliseconds, battery; a match at any
        // millisecond of the idle is accepted.
        assertThat(watch.times("HH mm ss SSS 57%"), hasItem(watch.texts(0, 1, 2, 3, 4)));
        // 60 ticks in the ring, 30 spokes across the battery dial.
        assertEquals(90, canvas.getLinePaintHistoryCount());
    }

    @Test
    public void ambientDrawsHoursMinutesAndTheBatteryDialOnly() {
        Watch watch = new Watch(MillisecondsWatchFaceService.class, 320);
        watch.battery(57, 100);
        watch.engine.onVisibilityChanged(true);
        watch.engine.onAmbientModeChanged(true);
        watch.frame();
        ShadowCanvas canvas = shadowOf(watch.canvas);
        assertEquals(3, canvas.getTextHistoryCount());
        assertThat(watch.times("HH mm 57%"), hasItem(watch.texts(0, 1, 2)));
        // Ambient draws only the 30 battery spokes and none of the 60 ring ticks.
        assertEquals(30, canvas.getLinePaintHistoryCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tickRingScalesWithTheFace() {
        Watch watch = new Watch(MillisecondsWatchFaceService.class, 400);
        watch.engine.onVisibilityChanged(true);
        watch.frame();
        // The one-second tick on a 400 px face starts 185 px (148 design units) from the centre.
        assertEquals(Color.WHITE, watch.bitmap.getPixel(219, 14));
    }
}
