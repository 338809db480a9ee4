package com.beltavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * Plays the watch's part for one face: builds its service, takes its engine and hands it a surface
 * over a Bitmap, then reports to it as the watch does. Each frame draws on a new Canvas.
 */
class Watch {
    final CanvasWatchFaceService service;
    final CanvasWatchFaceService.Engine engine;
    final Bitmap bitmap;
    Canvas canvas;
    int frames;
    long before;
    long after;

    Watch(Class<? extends CanvasWatchFaceService> face, int size) {
        service = Robolectric.setupService(face);
        engine = service.onCreateEngine();
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Any other method gives null; one with a primitive result would throw on unboxing, so the
        // engine may use only these two and void methods.
        engine.onCreate((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lockCanvas":
                            frames++;
                            // A new Canvas per frame keeps the shadow history to the last frame;
                            // the shared bitmap keeps its pixels.
                            return canvas = new Canvas(bitmap);
                        case "getSurfaceFrame":
                            return new Rect(0, 0, size, size);
                        default:
                            return null;
                    }
                }));
    }

    void battery(int level, int scale) {
        service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        // Broadcasts are delivered through the main looper, so idle(0) hands this one over now;
        // being sticky, it also reaches receivers registered later.
        idle(0);
    }

    /** Lets the main looper run for the given time, noting the clock before and after it. */
    void idle(long millis) {
        // Wall clock, not the looper's simulated time; times() lists every millisecond between the
        // two readings.
        before = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        after = System.currentTimeMillis();
    }

    /** Lets one frame draw. */
    void frame() {
        // 1000 / 60 = 16 ms, the delay invalidate() posts with, so a draw already pending runs and
        // at most one draw runs.
        idle(1000 / 60);
    }

    /** The texts of the last frame, in the order drawn. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The texts of the last frame, joined by spaces in the given order of their indices. */
    String texts(int... indices) {
        List<String> texts = texts();
        StringBuilder joined = new StringBuilder();
        for (int i : indices) {
            joined.append(joined.length() == 0 ? "" : " ").append(texts.get(i));
        }
        return joined.toString();
    }

    /** The clock, in the given pattern and zone, at each millisecond of the last idle. */
    List<String> times(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        List<String> times = new ArrayList<>();
        for (long time = before; time <= after; time++) {
            times.add(format.format(new Date(time)));
        }
        return times;
    }

    List<String> times(String pattern) {
        return times(pattern, TimeZone.getDefault());
    }
}
