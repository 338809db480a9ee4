/*
 * Stand-in for the Wearable Support Library's CanvasWatchFaceService, which no registry reachable
 * here serves: only the members that the three watch faces call or override, written from those
 * callers. invalidate() draws one frame on the main looper a frame later, on the surface that the
 * watch handed to onCreate.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class CanvasWatchFaceService extends WatchFaceService {

    private static final long FRAME_MILLIS = 1000 / 60;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private SurfaceHolder holder;

        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                Canvas canvas = holder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                try {
                    onDraw(canvas, holder.getSurfaceFrame());
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Asks for one draw a frame from now; the calls made before it runs share it. */
        public void invalidate() {
            // Fixed 16 ms delay on the main looper; the library waits for the display's next
            // frame.
            if (!handler.hasCallbacks(drawFrame)) {
                handler.postDelayed(drawFrame, FRAME_MILLIS);
            }
        }
    }
}
