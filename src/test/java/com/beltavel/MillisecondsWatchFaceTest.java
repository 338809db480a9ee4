package com.beltavel;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.robolectric.Shadows.shadowOf;

import com.beltavel.millisecondswatchface.MillisecondsWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertEquals(30, canvas.getLinePaintHistoryCount());
    }
}
