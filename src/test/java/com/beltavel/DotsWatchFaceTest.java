/*
 * Exercises the dots face through the Watch harness: each test builds a 320 px face, reports
 * visibility, ambient mode, properties, the interruption filter or a time-zone change to its
 * engine, lets the main looper run, then reads the circles and texts recorded on the last frame's
 * canvas through Robolectric's ShadowCanvas. Drawn times are matched against the clock at every
 * millisecond of the last idle, since the frame may have drawn at any of them.
 */
package com.beltavel;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.watchface.WatchFaceService;

import com.beltavel.dotswatchface.DotsWatchFaceService;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class DotsWatchFaceTest {

    @Test
    public void drawsTheDotsFrameAfterFrameWhileVisibleAndInteractive() {
        Watch watch = new Watch(DotsWatchFaceService.class, 320);
        watch.engine.onVisibilityChanged(true);
        // Frames are counted by Watch each time the engine locks a canvas, so this counts draws
        // made while the looper runs one second.
        watch.idle(1000);
        // One frame every 16 ms would give about 62 in a second; 50 is the lowest count accepted.
        assertTrue("frames: " + watch.frames, watch.frames >= 50);

        watch.frame();
        ShadowCanvas canvas = shadowOf(watch.canvas);
        // The red second dot on the outer orbit, the minute dot on the inner one, the hour dot in the centre.
        assertDot(canvas.getDrawnCircle(0), 100, 20);
        assertEquals(0xffc80000, canvas.getDrawnCircle(0).paint.getColor());
        assertDot(canvas.getDrawnCircle(1), 60, 30);
        assertDot(canvas.getDrawnCircle(2), 0, 40);
        // texts(2, 1, 0) reverses the drawn order, so the face draws seconds first and hours last;
        // the join reads "HH mm ss".
        assertThat(watch.times("HH mm ss"), hasItem(watch.texts(2, 1, 0)));

        watch.engine.onVisibilityChanged(false);
        // The short idle lets a frame already posted run out before the count is taken.
        watch.idle(100);
        int frames = watch.frames;
        watch.idle(1000);
        // Hidden, no frame may draw over a whole second.
        assertEquals(frames, watch.frames);
    }

    @Test
    public void ambientDropsTheSecondDotAndRedrawsOnTimeTicks() {
        Watch watch = new Watch(DotsWatchFaceService.class, 320);
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        // Low-bit ambient is the case that turns anti-aliasing off.
        watch.engine.onPropertiesChanged(properties);
        watch.engine.onVisibilityChanged(true);
        watch.engine.onAmbientModeChanged(true);
        watch.idle(1000);
        int frames = watch.frames;
        watch.engine.onTimeTick();
        watch.idle(1000);
        // Over two seconds of idling, only the one time tick may cause a draw: ambient draws
        // nothing on its own.
        assertEquals(frames + 1, watch.frames);

        ShadowCanvas canvas = shadowOf(watch.canvas);
        // Two circles and two texts: the second dot and its text are gone.
        assertEquals(2, canvas.getCirclePaintHistoryCount());
        assertEquals(2, canvas.getTextHistoryCount());
        assertThat(watch.times("HH mm"), hasItem(watch.texts(1, 0)));
        assertEquals(Color.WHITE, canvas.getDrawnCircle(0).paint.getColor());
        assertEquals(Color.BLACK, canvas.getDrawnTextEvent(0).paint.getColor());
        assertFalse(canvas.getDrawnCircle(0).paint.isAntiAlias());

        watch.engine.onAmbientModeChanged(false);
        watch.frame();
        canvas = shadowOf(watch.canvas);
        for (int i = 0; i < 3; i++) {
            // Anti-aliasing must come back on all three dots as soon as ambient ends.
            assertTrue(canvas.getDrawnCircle(i).paint.isAntiAlias());
        }
    }

    @Test
    public void muteDimsTheDotsUntilLifted() {
        Watch watch = new Watch(DotsWatchFaceService.class, 320);
        watch.engine.onVisibilityChanged(true);
        watch.engine.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE);
        watch.frame();
        // The first circle drawn is the second dot, dimmed to alpha 80; the minute and hour dots
        // drop to 100.
        assertArrayEquals(new int[] {80, 100, 100}, alphas(shadowOf(watch.canvas)));

        watch.engine.onInterruptionFilterChanged(NotificationManager.INTERRUPTION_FILTER_ALL);
        watch.frame();
        assertArrayEquals(new int[] {255, 255, 255}, alphas(shadowOf(watch.canvas)));
    }

    @Test
    public void followsTheTimeZoneWithOneReceiverWhileVisible() {
        Watch watch = new Watch(DotsWatchFaceService.class, 320);
        watch.engine.onVisibilityChanged(true);
        // Two visible calls in a row must still leave a single time-zone receiver registered.
        watch.engine.onVisibilityChanged(true);
        assertEquals(1, timeZoneReceivers());
        watch.service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kolkata"));
        watch.frame();
        // The extra names the new zone, and the drawn time must match the clock read in that zone.
        assertThat(watch.times("HH mm", TimeZone.getTimeZone("Asia/Kolkata")), hasItem(watch.texts(2, 1)));

        watch.engine.onVisibilityChanged(false);
        assertEquals(0, timeZoneReceivers());
        watch.engine.onVisibilityChanged(true);
        assertEquals(1, timeZoneReceivers());
        watch.frame();
        // After being hidden and shown again, the face reads the default zone once more.
        assertThat(watch.times("HH mm"), hasItem(watch.texts(2, 1)));
    }

    private static void assertDot(ShadowCanvas.CirclePaintHistoryEvent dot, float orbit, float radius) {
        assertEquals(orbit, Math.hypot(dot.centerX - 160, dot.centerY - 160), 0.01);
        assertEquals(radius, dot.radius, 0);
    }

    private static int[] alphas(ShadowCanvas canvas) {
        int[] alphas = new int[3];
        for (int i = 0; i < 3; i++) {
            alphas[i] = canvas.getDrawnCircle(i).paint.getAlpha();
        }
        return alphas;
    }

    private static int timeZoneReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Counts every registered receiver whose filter lists the time-zone action, so a
            // duplicate registration shows as 2.
            count += wrapper.intentFilter.hasAction(Intent.ACTION_TIMEZONE_CHANGED) ? 1 : 0;
        }
        return count;
    }
}
