/*
 * Draws a Wear OS watch face that shows the hour, minute, second and millisecond as digits, a ring
 * of 60 second ticks and a round battery gauge. The service hands out one Engine. Its onCreate
 * builds the Paint objects and registers a battery receiver that keeps a percentage. Each onDraw
 * resizes the paints from the surface bounds and draws everything from one clock reading. While
 * the face is visible and interactive, onDraw calls invalidate at its end, so frames run back to
 * back; in ambient mode onTimeTick triggers the redraws.
 */
package com.beltavel.millisecondswatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.TimeZone;

public class MillisecondsWatchFaceService extends CanvasWatchFaceService {

    /**
     * Tag checked by every Log.isLoggable guard and passed to every Log.d call in the engine.
     */
    private static final String TAG = "SweepWatchFaceService";

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Holds the paints, colours, battery level and layout geometry; onDraw recomputes the geometry
     * from the surface bounds on every frame.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        /**
         * Geometry written at the start of each onDraw; squareSize sets the scale factor in
         * scaledf, and centerX/centerY are the drawing centre.
         */
        float squareShiftX;
        float squareShiftY;
        float screenCenterX;
        float screenCenterY;
        int squareSizeMax;
        int squareSize;
        float centerX;
        float centerY;
        float squareSizeHalf;
        float squareSizeMaxHalf;
        Paint tickP;
        Paint tick5P;
        Paint backP;
        Paint backPa;
        Paint hrP;
        Paint minP;
        Paint millP;
        Paint secP;
        Paint battP;
        Paint battIndiP;
        Paint battBackP;
        Paint battTickP;
        /**
         * Whole-number battery percentage written by batteryLevelReceiver and read by onDraw; it
         * is 0 until the first broadcast arrives.
         */
        int batteryPerc;
        BroadcastReceiver batteryLevelReceiver;

        Bitmap mBackgroundScaledBitmap;
        Bitmap mBackgroundBitmap;

        Time mTime;
        boolean mLowBitAmbient;
        boolean mMute;


        /**
         * Opaque ARGB colours (green accent, black, light grey, white) applied in setupPaints and
         * used for the background fill.
         */
        int greenC = 0xff24ff5d;
        int bC = 0xff000000;
        int gC = 0xffdddddd;
        int wC = 0xffffffff;


        /**
         * On a time-zone broadcast, resets mTime to the zone named in the "time-zone" extra and
         * reloads the current time.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };
        /**
         * Lets registerReceiver and unregisterReceiver run repeatedly without registering twice or
         * unregistering a receiver that is not registered.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }
            super.onCreate(holder);

            // System UI time is hidden because the face draws its own digits.
            setWatchFaceStyle(new WatchFaceStyle.Builder(MillisecondsWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                    .build());


            // The bold face is used for hours, seconds, milliseconds and battery text; the italic
            // face only for minutes.
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/chivobi.ttf");
            Typeface italicTypeface = Typeface.createFromAsset(getAssets(), "fonts/chivoi.ttf");


            // Only style, anti-aliasing, alignment and typeface are fixed here; colours, stroke
            // widths and text sizes depend on the screen size, so setupPaints sets them on each
            // frame.
            tickP = new Paint();
            tickP.setAntiAlias(true);
            tickP.setStyle(Paint.Style.STROKE);

            tick5P = new Paint();
            tick5P.setAntiAlias(true);
            tick5P.setStyle(Paint.Style.STROKE);

            backP = new Paint();
            backP.setAntiAlias(true);
            backP.setStyle(Paint.Style.FILL);

            backPa = new Paint();
            backPa.setAntiAlias(true);
            backPa.setStyle(Paint.Style.FILL);

            hrP = new Paint();
            hrP.setAntiAlias(true);
            hrP.setStyle(Paint.Style.FILL);
            hrP.setTextAlign(Paint.Align.LEFT);
            hrP.setTypeface(boldTypeface);

            minP = new Paint();
            minP.setAntiAlias(true);
            minP.setStyle(Paint.Style.FILL);
            minP.setTextAlign(Paint.Align.LEFT);
            minP.setTypeface(italicTypeface);

            secP = new Paint();
            secP.setAntiAlias(true);
            secP.setStyle(Paint.Style.FILL);
            secP.setTextAlign(Paint.Align.LEFT);
            secP.setTypeface(boldTypeface);

            millP = new Paint();
            millP.setAntiAlias(true);
            millP.setStyle(Paint.Style.FILL);
            millP.setTextAlign(Paint.Align.LEFT);
            millP.setTypeface(boldTypeface);

            battBackP = new Paint();
            battBackP.setAntiAlias(true);
            battBackP.setStyle(Paint.Style.FILL);

            battIndiP = new Paint();
            battIndiP.setAntiAlias(true);
            battIndiP.setStyle(Paint.Style.FILL);

            battTickP = new Paint();
            battTickP.setAntiAlias(true);
            battTickP.setStyle(Paint.Style.STROKE);

            battP = new Paint();
            battP.setAntiAlias(true);
            battP.setStyle(Paint.Style.FILL);
            battP.setTextAlign(Paint.Align.CENTER);
            battP.setTypeface(boldTypeface);

            batteryLevelReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Percentage is level/scale times 100, floored; for example level 1 and scale
                    // 2 give 0.5 and then 50. If both extras are missing, -1/-1 gives 100.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    batteryPerc = (int)Math.floor(((float)level / scale) * 100.0f);
                    // Redraw the watch face to show the new battery level
                    if (isVisible() && !isInAmbientMode())
                    {
                        invalidate();
                    }
                }
            };

            // Registered for the whole life of the engine and undone in onDestroy.
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            MillisecondsWatchFaceService.this.registerReceiver(batteryLevelReceiver, batteryLevelFilter);

            // Created here; the time-zone receiver, onVisibilityChanged and onDraw all write into
            // this one instance.
            mTime = new Time();
        }

        @Override
        public void onDestroy() {
            // Matches the battery registration made in onCreate.
            MillisecondsWatchFaceService.this.unregisterReceiver(batteryLevelReceiver);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Defaults to false when the properties bundle lacks the key.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPropertiesChanged: low-bit ambient = " + mLowBitAmbient);
            }
        }

        @Override
        public void onTimeTick()
        {
            super.onTimeTick();
            if (Log.isLoggable(TAG, Log.DEBUG))
            {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            // In ambient mode this per-minute tick is what triggers redraws, because onDraw only
            // re-invalidates itself in interactive mode.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode)
        {
            super.onAmbientModeChanged(inAmbientMode);
            if (Log.isLoggable(TAG, Log.DEBUG))
            {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }

            if (mLowBitAmbient && !inAmbientMode)
            {

            }
            // Redraws at once so the face switches between the green interactive layout and the
            // black ambient one.
            invalidate();
        }


        @Override
        public void onInterruptionFilterChanged(int interruptionFilter)
        {
            super.onInterruptionFilterChanged(interruptionFilter);
            // Counts as muted only when the filter is NONE; invalidate runs only when the muted
            // state actually changes.
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);

            if (mMute != inMuteMode)
            {
                mMute = inMuteMode;
                invalidate();
            }
        }


        /**
         * Maps a coordinate from a 320-unit design square onto the current square; with squareSize
         * 400, scaledf(84) gives 105.
         */
        private float scaledf(float v)
        {
            return v * (squareSize/320f);
        }


        /**
         * Runs on every frame because each size depends on squareSize, which onDraw has just taken
         * from the bounds.
         */
        private void setupPaints()
        {
            backP.setStyle(Paint.Style.FILL);
            backP.setColor(bC);
            backPa.setStyle(Paint.Style.FILL);
            backPa.setColor(greenC);
            tickP.setStrokeWidth(scaledf(10));
            tickP.setColor(wC);
            tick5P.setStrokeWidth(scaledf(10));
            tick5P.setColor(bC);
            hrP.setColor(wC);
            hrP.setTextSize(scaledf(84));
            minP.setColor(gC);
            minP.setTextSize(scaledf(84));
            secP.setColor(greenC);
            secP.setTextSize(scaledf(46));
            millP.setColor(greenC);
            millP.setTextSize(scaledf(30));
            battBackP.setColor(bC);
            battIndiP.setColor(greenC);
            battTickP.setColor(bC);
            battTickP.setStrokeWidth(scaledf(1));
            battP.setColor(greenC);
            battP.setTextSize(scaledf(20));
        }



        @Override
        public void onDraw(Canvas canvas, Rect bounds)
        {

            // The millisecond digits and the Time fields come from one reading, so they stay
            // consistent within a frame.
            long now = System.currentTimeMillis();
            mTime.set(now);
            int milli = (int)(now % 1000);

            int screenWidth = bounds.width();
            int screenHeight = bounds.height();

            // The smaller screen side, so the 320-unit layout fits inside both dimensions.
            squareSizeMax = screenWidth <= screenHeight ? screenWidth : screenHeight;
            int width = screenWidth;
            int height = screenHeight;

            screenCenterX = screenWidth / 2f;
            screenCenterY = screenHeight / 2f;
            centerX = width / 2f;
            centerY = height / 2f;
            squareSize = width <= height ? width : height;
            squareShiftX = (screenWidth - width) / 2f;
            squareShiftY = (screenHeight - height) / 2f;
            squareSizeMaxHalf = squareSizeMax / 2f;
            squareSizeHalf = squareSize / 2f;

            setupPaints();

            int secs = mTime.second;
            int mins = mTime.minute;
            int hrs = mTime.hour;
            // Each angle folds in the finer units: 15 s and 0 ms give 15/30·π = π/2. Minutes add
            // seconds/60, and hours use a 12-hour turn (/6·π), so 3:00 also gives π/2.
            float timestamp = secs + (milli / 1000f);
            float secAngle = (timestamp / 30f) * (float)Math.PI;

            timestamp = mins + (timestamp / 60f);
            float minutesAngle = (timestamp / 30f) * (float)Math.PI;

            timestamp = hrs + (timestamp / 60f);
            float hoursAngle = (timestamp / 6f) * (float)Math.PI;

            // Zero-pads each field; milliseconds get two checks, so 7 becomes "007" and 45 becomes
            // "045".
            String hrStr = (hrs<10?"0":"")+hrs;
            String minStr = (mins<10?"0":"")+mins;
            String secStr = (secs<10?"0":"")+secs;
            String milliStr = ((milli<100?"0":"")+(milli<10?"0":""))+milli;
            String timeStr = hrStr + ":" + minStr + ":" + secStr;

            canvas.drawColor(isInAmbientMode() ? bC : greenC);

            if (!isInAmbientMode())
            {
                // Sixty ticks, 6° apart, go clockwise from 12 o'clock (x uses sin, y uses −cos)
                // and start at radius 148 units. Ticks 0 through secs are 6 units long and the
                // rest are 2, so at secs = 10 the first eleven are long. Every fifth tick uses the
                // black paint, the rest white.
                for (int i = 0; i < 60; i++)
                {
                    float innerTickRadius = scaledf(148f);

                    // Ticks up to the current second are drawn longer
                    float tickLength = scaledf(i > secs ? 2 : 6);
                    Paint tickPC = i%5==0?tick5P:tickP;
                    canvas.drawLine(centerX +  innerTickRadius * (float) Math.sin(Math.toRadians(i*6)),
                            centerY - innerTickRadius * (float) Math.cos(Math.toRadians(i*6)),
                            centerX + (innerTickRadius + tickLength) * (float) Math.sin(Math.toRadians(i*6)),
                            centerY - (innerTickRadius + tickLength) * (float) Math.cos(Math.toRadians(i*6)),
                            tickPC);
                }
                // Two circles joined by a rectangle form a black pill behind the digits, from 15
                // to 320−15 units wide and 70 units tall.
                canvas.drawCircle(scaledf(50), centerY, scaledf(35), backP);
                canvas.drawCircle(squareSizeMax - scaledf(50), centerY, scaledf(35), backP);
                canvas.drawRect(scaledf(50), centerY - scaledf(35), squareSizeMax - scaledf(50), centerY + scaledf(35), backP);
            }
            else
            {
                // A green pill with radius 39 goes down first and the black one with radius 35 on
                // top, leaving a 4-unit green outline against the black ambient background.
                canvas.drawCircle(scaledf(50), centerY, scaledf(39), backPa);
                canvas.drawCircle(squareSizeMax - scaledf(50), centerY, scaledf(39), backPa);
                canvas.drawRect(scaledf(46), centerY - scaledf(39), squareSizeMax - scaledf(46), centerY + scaledf(39), backPa);
                canvas.drawCircle(scaledf(50), centerY, scaledf(35), backP);
                canvas.drawCircle(squareSizeMax - scaledf(50), centerY, scaledf(35), backP);
                canvas.drawRect(scaledf(50), centerY - scaledf(35), squareSizeMax - scaledf(50), centerY + scaledf(35), backP);
            }

            // In ambient mode the seconds and milliseconds are hidden, so hours and minutes move
            // 31 units to the right.
            float strShift = !isInAmbientMode() ? 28 : 59;

            canvas.drawText(hrStr, scaledf(strShift + 4), scaledf(189), hrP);
            strShift = !isInAmbientMode() ? 128 : 159;
            canvas.drawText(minStr, scaledf(strShift+ 2), scaledf(189), minP);

            if (!isInAmbientMode())
            {
                // Seconds sit above the milliseconds in one column at x = 232 units; the
                // milliseconds share the hours' baseline.
                canvas.drawText(secStr, scaledf(232), scaledf(164), secP);
                canvas.drawText(milliStr, scaledf(232), scaledf(189), millP);
            }

            // The translation puts the gauge's origin at (centerX, 245 units), so the drawing
            // below uses local coordinates; restore undoes it.
            canvas.save();
            canvas.translate(centerX, scaledf(245));
            canvas.drawCircle(0,0, scaledf(35), battBackP);
            // The pie starts at −90° (12 o'clock) and sweeps clockwise by 3.6° per percent; 25%
            // gives 90°, ending at 3 o'clock.
            canvas.drawArc(scaledf(-34),scaledf(-34), scaledf(34), scaledf(34), -90, ((360 * batteryPerc)/ 100f), true, battIndiP);

            // Thirty black diameters, 6° apart, cover 0° to 174°, so their ends form 60 spokes
            // that divide the pie into segments.
            for (int i = 0; i < 30; i++)
            {

                double angle =  Math.toRadians((i / 30f) * 180f);
                float x1 = scaledf(-34) * (float) Math.sin(angle);
                float y1 = scaledf(34) * (float) Math.cos(angle);
                float x2 = scaledf(34) * (float) Math.sin(angle);
                float y2 = scaledf(-34) * (float) Math.cos(angle);

                canvas.drawLine(x1, y1, x2, y2, battTickP);
            }

            // A smaller black disc covers the middle, so only a ring of the pie and spokes stays
            // visible around the text.
            canvas.drawCircle(0,0, scaledf(30), battBackP);

            // drawText positions by baseline, so shifting down by 0.36 of the text size roughly
            // centres the label vertically on the gauge's origin.
            canvas.drawText(batteryPerc + "%", 0, battP.getTextSize() * 0.36f, battP);

            canvas.restore();



            // Asking for the next frame at once keeps the millisecond digits and the second ticks
            // moving while the face is interactive.
            if (isVisible() && !isInAmbientMode())
            {
                invalidate();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            if (visible)
            {
                // The time zone may have changed while the face was hidden, so mTime is reset to
                // the current default zone before the redraw.
                registerReceiver();
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
                invalidate();
            }
            else
            {
                unregisterReceiver();
            }
        }

        /**
         * Shares its name with Context.registerReceiver but takes no arguments; the flag makes
         * repeated calls harmless.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            MillisecondsWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            MillisecondsWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }


    }
}
