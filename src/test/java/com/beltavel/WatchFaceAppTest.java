/*
 * Checks what the app declares and shares: that the manifest offers the three faces as wallpaper
 * services, and that the drop and milliseconds faces turn the battery level into a whole percent.
 */
package com.beltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.hamcrest.CoreMatchers.hasItem;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.beltavel.dotswatchface.DotsWatchFaceService;
import com.beltavel.dropwatchface.DropWatchFaceService;
import com.beltavel.millisecondswatchface.MillisecondsWatchFaceService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceAppTest {

    @Test
    public void declaresTheThreeWatchFacesToTheHost() {
        List<String> faces = new ArrayList<>();
        // Lists the services in the loaded manifest that answer the wallpaper interface.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0)) {
            // Each face must demand the wallpaper-binding permission of whoever binds it.
            assertEquals(Manifest.permission.BIND_WALLPAPER, info.serviceInfo.permission);
            faces.add(info.serviceInfo.name);
        }
        // Comparing lists checks the count and the declared order as well as the names.
        assertEquals(List.of(DotsWatchFaceService.class.getName(), DropWatchFaceService.class.getName(),
                MillisecondsWatchFaceService.class.getName()), faces);
    }

    @Test
    public void dropAndMillisecondsShowTheBatteryFlooredToAWholePercent() {
        for (Class<? extends CanvasWatchFaceService> face : List.of(DropWatchFaceService.class,
                MillisecondsWatchFaceService.class)) {
            Watch watch = new Watch(face, 320);
            // 3 of 4 gives exactly 75%.
            watch.battery(3, 4);
            watch.engine.onVisibilityChanged(true);
            watch.frame();
            // The face's name labels the failure, since one loop checks both faces.
            assertThat(face.getName(), watch.texts(), hasItem("75%"));
            // 2 of 3 is 66.67%, and the face must show 66%, not 67%, while already visible.
            watch.battery(2, 3);
            watch.frame();
            assertThat(face.getName(), watch.texts(), hasItem("66%"));
        }
    }
}
