/*
 * Draws a watch face that shows the time as three labelled dots. The hour dot sits fixed at the
 * screen center, a minute dot orbits on an inner ring and, outside ambient mode, a red second dot
 * orbits on an outer ring. The Engine builds its paints once in onCreate. Each onDraw then reads
 * the clock, rescales text sizes and shadows to the screen's shorter side, and turns fractional
 * time into orbit angles. Outside ambient mode onDraw keeps invalidating itself to animate; in
 * ambient mode redraws come from onTimeTick. A time-zone receiver updates the shared Time object
 * and is registered only while the face is visible.
 */
package com.beltavel.dotswatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.TimeZone;

public class DotsWatchFaceService extends CanvasWatchFaceService {

    @Override
    public Engine onCreateEngine() {
        // Each call hands the framework a fresh Engine, which owns all drawing state.
        return new Engine();
    }

    private static final String TAG = "SweepWatchFaceService";
    private class Engine extends CanvasWatchFaceService.Engine {
        float screenCenterX; //screen center X & Y
        float screenCenterY;
        float centerX; //position within square that we center on
        float centerY;
        float squareShiftX; //offset of square position to device screen
        float squareShiftY;
        /**
         * Half of squareSize, recomputed every frame in onDraw; orbit radii are measured inward
         * from it.
         */
        float squareSizeHalf;
        float squareSizeMaxHalf;
        int squareSize; //smallest square containing one dimension of the screen
        int squareSizeMax; //largest square contained within the screen
        Bitmap mBackgroundScaledBitmap;
        Bitmap mBackgroundBitmap;

        Paint mSecondPaint;
        Paint mSecondTextPaint;
        Paint mMinutePaint;
        Paint mHourPaint;
        Paint mMinuteTextPaint;
        Paint mHourTextPaint;

        Paint mAmbientPaint;
        Paint mAmbientMinuteTextPaint;
        Paint mAmbientHourTextPaint;

        boolean mMute;

        Time mTime;

        /**
         * Resets mTime to the zone named in the broadcast, then reloads the current time; mTime
         * must already exist, so this relies on onCreate having run.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };
        /**
         * Guards both register and unregister so each happens at most once per visibility change;
         * unregistering a receiver that is not registered would throw IllegalArgumentException.
         */
        boolean mRegisteredTimeZoneReceiver = false;
        boolean mLowBitAmbient;

        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }
            super.onCreate(holder);
            //create the style for the watchface
            setWatchFaceStyle(new WatchFaceStyle.Builder(DotsWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                    .build());

            // Only the initial size; setupPaintFloats overwrites every text size and shadow radius
            // on each frame once the screen size is known.
            float textSize = 50f;

            //setup the paints for the watchface elements
            mAmbientPaint = new Paint();
            mAmbientPaint.setStyle(Paint.Style.FILL);
            mAmbientPaint.setARGB(255, 255,255,255);
            mAmbientPaint.setAntiAlias(true);
            // A black shadow gives the white dots an outline against the black background.
            mAmbientPaint.setShadowLayer(10f, 0f, 0f, 0xff000000);
            mAmbientHourTextPaint = new Paint();
            mAmbientHourTextPaint.setStyle(Paint.Style.FILL);
            mAmbientHourTextPaint.setARGB(255, 0,0,0);
            mAmbientHourTextPaint.setAntiAlias(true);
            mAmbientHourTextPaint.setTextSize(textSize);
            mAmbientHourTextPaint.setTextAlign(Paint.Align.CENTER);
            mAmbientHourTextPaint.setFakeBoldText(true);
            mAmbientMinuteTextPaint = new Paint();
            mAmbientMinuteTextPaint.setStyle(Paint.Style.FILL);
            mAmbientMinuteTextPaint.setARGB(255, 0,0,0);
            mAmbientMinuteTextPaint.setAntiAlias(true);
            mAmbientMinuteTextPaint.setTextSize(40f);
            mAmbientMinuteTextPaint.setTextAlign(Paint.Align.CENTER);

            mHourPaint = new Paint();
            mHourPaint.setStyle(Paint.Style.FILL);
            mHourPaint.setARGB(255,255,255,255);
            mHourPaint.setAntiAlias(true);
            mHourPaint.setShadowLayer(10f, 0f, 0f, 0xff000000);
            mHourTextPaint = new Paint();
            mHourTextPaint.setStyle(Paint.Style.FILL);
            mHourTextPaint.setARGB(255,80,80,80);
            mHourTextPaint.setAntiAlias(true);
            mHourTextPaint.setTextSize(textSize);
            mHourTextPaint.setTextAlign(Paint.Align.CENTER);
            mHourTextPaint.setFakeBoldText(true);

            mMinutePaint = new Paint();
            mMinutePaint.setStyle(Paint.Style.FILL);
            mMinutePaint.setARGB(255,235,235,235);
            mMinutePaint.setAntiAlias(true);
            mMinutePaint.setShadowLayer(10f, 0f, 0f, 0xff000000);
            mMinuteTextPaint = new Paint();
            mMinuteTextPaint.setStyle(Paint.Style.FILL);
            mMinuteTextPaint.setARGB(255,100,100,100);
            mMinuteTextPaint.setAntiAlias(true);
            mMinuteTextPaint.setTextSize(40f);
            mMinuteTextPaint.setTextAlign(Paint.Align.CENTER);

            mSecondPaint = new Paint();
            mSecondPaint.setStyle(Paint.Style.FILL);
            mSecondPaint.setARGB(255,200,0,0);
            mSecondPaint.setAntiAlias(true);
            mSecondTextPaint = new Paint();
            mSecondTextPaint.setStyle(Paint.Style.FILL);
            mSecondTextPaint.setARGB(255,255,255,255);
            mSecondTextPaint.setAntiAlias(true);
            mSecondTextPaint.setTextSize(24f);
            mSecondTextPaint.setTextAlign(Paint.Align.CENTER);
            mSecondTextPaint.setFakeBoldText(true);

            // Created last but needed by both the time-zone receiver and onDraw.
            mTime = new Time();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Defaults to false when the device does not report the property, so antialiasing then
            // stays on in ambient mode.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPropertiesChanged: low-bit ambient = " + mLowBitAmbient);
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            // In ambient mode onDraw does not schedule itself again, so this per-minute tick is
            // what keeps the face current.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }

            // Only on low-bit displays is antialiasing turned off while ambient and turned back on
            // when leaving it; the text paints are left unchanged.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mAmbientPaint.setAntiAlias(antiAlias);
                mHourPaint.setAntiAlias(antiAlias);
                mMinutePaint.setAntiAlias(antiAlias);
                mSecondPaint.setAntiAlias(antiAlias);
            }
            invalidate();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            // Only INTERRUPTION_FILTER_NONE counts as mute; every other filter restores full
            // opacity.
            boolean inMuteMode = (interruptionFilter == INTERRUPTION_FILTER_NONE);
            // Acts only on a real change, so repeated callbacks with the same filter do not
            // redraw.
            if (mMute != inMuteMode) {
                mMute = !mMute;

                mHourPaint.setAlpha(inMuteMode ? 100 : 255);
                mMinutePaint.setAlpha(inMuteMode ? 100 : 255);
                mSecondPaint.setAlpha(inMuteMode ? 80 : 255);
                invalidate();
            }
        }

        /**
         * Scales a size given for a 320-pixel square to the current square; with squareSize 400,
         * scaledf(20) gives 25. Before the first onDraw squareSize is 0, so every result is 0.
         */
        private float scaledf(float val) {
            return val * (squareSize / 320f);
        }

        private void setupPaintFloats() {
            // Runs on every frame so sizes follow the bounds passed to onDraw.
            mAmbientPaint.setShadowLayer(scaledf(10f), 0f, 0f, 0xff000000);
            mAmbientHourTextPaint.setTextSize(scaledf(50f));
            mAmbientMinuteTextPaint.setTextSize(scaledf(40f));
            mHourPaint.setShadowLayer(scaledf(10f), 0f, 0f, 0xff000000);
            mHourTextPaint.setTextSize(scaledf(50f));
            mMinutePaint.setShadowLayer(scaledf(10f), 0f, 0f, 0xff000000);
            mMinuteTextPaint.setTextSize(scaledf(40f));
            mSecondTextPaint.setTextSize(scaledf(24f));
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            long curTime = System.currentTimeMillis();
            mTime.set(curTime);
            // Milliseconds within the current second, used to move the second dot smoothly between
            // whole seconds.
            int millis = (int)(curTime % 1000);
            int screenWidth = bounds.width();
            int screenHeight = bounds.height();
            // The shorter screen side, so the square always fits on the screen.
            squareSizeMax = (screenWidth > screenHeight ? screenHeight : screenWidth);
            // the drawing area currently covers the whole screen
            int width = screenWidth;
            int height = screenHeight;
            screenCenterX = screenWidth / 2f;
            screenCenterY = screenHeight / 2f;
            centerX = width / 2f;
            centerY = height / 2f;
            // Because width and height equal the screen, squareSize equals squareSizeMax and both
            // shifts come out as 0.
            squareSize = (width > height ? height : width);
            squareShiftX = (screenWidth - width) / 2f;
            squareShiftY = (screenHeight - height) / 2f;
            squareSizeMaxHalf = squareSizeMax / 2f;
            squareSizeHalf = squareSize / 2f;
            setupPaintFloats();

            int seconds = mTime.second;
            int minutes = mTime.minute;
            int hours = mTime.hour;

            // fractional seconds, minutes and hours, then converted to angles
            float secRot = seconds + (millis / 1000f);
            float minRot = minutes + (secRot / 60f);
            float hrRot = hours + (minRot / 60f);
            // Seconds and minutes map 60 units to 2π and hours 12 units to 2π. At 10:15:30.500,
            // secRot is 30.5, giving about 1.017π (just past six o'clock), and minRot is about
            // 15.508, giving about 0.517π (just past three o'clock).
            secRot = secRot / 30f * (float)Math.PI;
            minRot = minRot / 30f * (float)Math.PI;
            hrRot = hrRot / 6f * (float)Math.PI;

            // Clears the previous frame, since dots move every redraw.
            canvas.drawColor(Color.BLACK);

            // Orbit radii are measured inward from half the square, so they follow its shorter
            // side. Seconds get the outer ring and minutes the inner one.
            float secRad = squareSizeHalf - scaledf(60f);
            // On a 320-pixel square the seconds ring has radius 100 and the minutes ring radius
            // 60.
            float minRad = squareSizeHalf - scaledf(100f);
            float hrRad = squareSizeHalf - scaledf(80f);

            if (!isInAmbientMode()) {
                //second circle
                float secX = (float) Math.sin(secRot) * secRad;
                // Negating cosine makes angle 0 point to the top and larger angles turn clockwise,
                // because canvas y grows downward.
                float secY = (float) -Math.cos(secRot) * secRad;
                // Dot radius 20 on the 320 design, so it stays within the 60-pixel gap to the
                // square's edge.
                canvas.drawCircle(squareShiftX + centerX + secX, squareShiftY + centerY + secY, scaledf(20f), mSecondPaint);

                // Zero-pads to two digits; the baseline is moved down by a third of the 24 text
                // size so the label sits near the dot's middle.
                canvas.drawText("" + (seconds < 10 ? "0" + seconds : seconds), squareShiftX + centerX + secX, squareShiftY + centerY + secY + scaledf(8f), mSecondTextPaint);
            }

            //minute circle
            float minX = (float) Math.sin(minRot) * minRad;
            // Same angle convention as the second dot, on the inner ring.
            float minY = (float) -Math.cos(minRot) * minRad;
            // In ambient mode the plain white paint replaces the normal one; the second dot is not
            // drawn at all.
            canvas.drawCircle(squareShiftX + centerX + minX, squareShiftY + centerY + minY, scaledf(30f), (isInAmbientMode() ? mAmbientPaint : mMinutePaint));
            canvas.drawText("" + (minutes < 10 ? "0" + minutes : minutes), squareShiftX + centerX + minX, squareShiftY + centerY + minY + scaledf(14f), (isInAmbientMode() ? mAmbientMinuteTextPaint : mMinuteTextPaint));
            //hour circle
            float hrX = (float) Math.sin(hrRot) * hrRad;
            float hrY = (float) -Math.cos(hrRot) * hrRad;
            // The hour dot is drawn at the center, not on its orbit, with radius 40 on the 320
            // design.
            canvas.drawCircle(squareShiftX + centerX, squareShiftY + centerY, scaledf(40f), (isInAmbientMode() ? mAmbientPaint : mHourPaint));
            // Time.hour runs 0 to 23, so the label shows the 24-hour value, such as 09 or 21.
            canvas.drawText("" + (hours < 10 ? "0" + hours : hours), squareShiftX + centerX, squareShiftY + centerY + scaledf(18f), (isInAmbientMode() ? mAmbientHourTextPaint : mHourTextPaint));

            // Requesting another frame at the end of each interactive draw keeps the animation
            // running; it stops when hidden or ambient.
            if (isVisible() && !isInAmbientMode()) {
                invalidate();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // The receiver is only needed while the face can be seen.
                registerReceiver();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
                invalidate();
            } else {
                unregisterReceiver();
            }
        }

        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            // Registered on the service context, which outlives the engine's visibility changes.
            DotsWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            // The flag is cleared first so a later registerReceiver call can register again.
            DotsWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }
    }
}
