/*
 * Stand-in for the Wearable Support Library's WatchFaceService, which no registry reachable here
 * serves: only the members that the three watch faces call or override, written from those
 * callers. The watch (here Robolectric and the tests) reports to the Engine through its callbacks.
 */
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

public abstract class WatchFaceService extends WallpaperService {

    /** Key of the properties Bundle: true when the screen shows few bits in ambient mode. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;

    public class Engine extends WallpaperService.Engine {
        private WatchFaceStyle watchFaceStyle;
        private boolean inAmbientMode;
        private boolean visible;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        /**
         * Only what super.onAmbientModeChanged stored; the library tracks ambient mode itself.
         */
        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }
    }
}
