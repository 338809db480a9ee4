/*
 * Draws one interactive and one ambient frame of each face on a 320 px bitmap with native graphics
 * and saves both as PNG files, named after the face's class.
 */
package com.beltavel;

import android.graphics.Bitmap;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.beltavel.dotswatchface.DotsWatchFaceService;
import com.beltavel.dropwatchface.DropWatchFaceService;
import com.beltavel.millisecondswatchface.MillisecondsWatchFaceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs each watch face in the host, interactive and then ambient, and writes
 * what it drew to target/preview/. The battery level is -Dbattery (75 when none is given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFacePreview {

    @Test
    public void preview() throws IOException {
        File folder = new File("target/preview");
        // The folder is relative to the working directory; an existing folder is left as it is.
        folder.mkdirs();
        for (Class<? extends CanvasWatchFaceService> face : List.of(DotsWatchFaceService.class,
                DropWatchFaceService.class, MillisecondsWatchFaceService.class)) {
            // DotsWatchFaceService becomes dots.
            String name = face.getSimpleName().replace("WatchFaceService", "").toLowerCase();
            Watch watch = new Watch(face, 320);
            // A non-numeric -Dbattery makes parseInt throw before any face draws.
            watch.battery(Integer.parseInt(System.getProperty("battery", "75")), 100);
            watch.engine.onVisibilityChanged(true);
            watch.frame();
            // The same bitmap is kept, so the ambient frame draws over the interactive one.
            save(watch.bitmap, new File(folder, name + "-interactive.png"));
            watch.engine.onAmbientModeChanged(true);
            // The time tick asks for the ambient frame, which ambient mode alone need not draw.
            watch.engine.onTimeTick();
            watch.frame();
            save(watch.bitmap, new File(folder, name + "-ambient.png"));
        }
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect; the stream is closed by the
            // try block even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
