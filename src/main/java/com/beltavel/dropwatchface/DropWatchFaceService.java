/*
 * Android Wear watch face that draws a digital clock and the battery level, in two layouts that
 * depend on ambient mode. onCreate builds the paints and registers a battery receiver, whose
 * handler writes batteryPerc for onDraw to read. Each onDraw recomputes the layout from the canvas
 * bounds and mTime, then draws either the ambient layout (hours, minutes, battery text and arc) or
 * an animated scene in which a drop falls during the second half of each second above a ripple and
 * mirrored text. Interactive frames end by requesting the next frame; ambient frames come from
 * onTimeTick. A time-zone receiver is registered only while the face is visible, guarded by a
 * flag.
 */
package com.beltavel.dropwatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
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

/**
 * Digital watch face showing the time and battery level above a falling drop and its ripple.
 * In ambient mode only hours, minutes and the battery level are drawn.
 */
public class DropWatchFaceService extends CanvasWatchFaceService {

    /**
     * Used only to gate and tag the debug log calls.
     */
    private static final String TAG = "SweepWatchFaceService";

    @Override
    public Engine onCreateEngine() {
        // Each engine owns all paints, layout values and receivers, so nothing is shared between
        // engines.
        return new Engine();
    }

    private class Engine extends CanvasWatchFaceService.Engine {

        Paint dropP;
        Paint dropReflectP;

        Paint moveP;


        /**
         * hourP and percP are left-aligned for the interactive layout; hourPa and percPa are
         * centre-aligned for the ambient layout.
         */
        Paint hourP;
        Paint hourPa;

        Paint percP;
        Paint percPa;

        /**
         * Translucent blue paints for the mirrored copy of the time and battery text drawn below
         * the ground line.
         */
        Paint hourReflectP;

        Paint percReflectP;

        /**
         * Opaque blue, used for the row of flat ovals and for the drop's shadow.
         */
        Paint shadowP;

        Paint waveP;
        Paint batteryP;


        /**
         * Layout values are recomputed at the start of every onDraw from the bounds; squareSize,
         * the shorter side, drives scaledf.
         */
        float screenCenterX;
        float screenCenterY;
        float centerX;
        float centerY;
        int squareSize;
        float squareShiftX;
        float squareShiftY;
        int squareSizeMax;
        float squareSizeMaxHalf;
        float squareSizeHalf;


        Bitmap mBackgroundScaledBitmap;
        Bitmap mBackgroundBitmap;

        boolean mLowBitAmbient;
        /**
         * True when the interruption filter is NONE; only a change of this value triggers a
         * redraw.
         */
        boolean mMute;

        /**
         * Refreshed from the wall clock in every onDraw; its zone is kept current by the receiver
         * and by onVisibilityChanged.
         */
        Time mTime;

        /**
         * Whole percent written by the battery receiver and read by onDraw; it stays 0 until the
         * first battery broadcast arrives.
         */
        int batteryPerc;
        BroadcastReceiver batteryLevelReceiver;

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resets mTime to the zone named in the broadcast before reloading the current
                // time, so later set(now) calls use that zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };
        /**
         * Guards the time-zone receiver so it is neither registered twice nor unregistered while
         * it is not registered, which would throw.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }
            super.onCreate(holder);

            setWatchFaceStyle(new WatchFaceStyle.Builder(DropWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR | WatchFaceStyle.PROTECT_STATUS_BAR)
                    .build());
            // One typeface from the app assets is shared by every text paint.
            Typeface medulaTF = Typeface.createFromAsset(getAssets(), "fonts/medulaone.ttf");


            dropP = new Paint();
            dropP.setStyle(Paint.Style.FILL);
            dropP.setAntiAlias(true);
            dropP.setColor(0xffffffff);
            moveP = new Paint();
            moveP.setStyle(Paint.Style.FILL);
            moveP.setAntiAlias(true);
            moveP.setShader(new LinearGradient(0,0,0,50,0x00ffffff,0xffffffff, Shader.TileMode.CLAMP));
            dropReflectP = new Paint();
            dropReflectP.setStyle(Paint.Style.FILL);
            dropReflectP.setAntiAlias(true);
            dropReflectP.setColor(0x88ffffff);

            hourP = new Paint();
            hourP.setStyle(Paint.Style.FILL);
            hourP.setAntiAlias(true);
            hourP.setColor(0xffda1c5c);
            hourP.setTextAlign(Paint.Align.LEFT);
            // Text sizes set here are overwritten by setupPaintFloats on every frame.
            hourP.setTextSize(50);
            hourP.setTypeface(medulaTF);

            hourPa = new Paint();
            hourPa.setStyle(Paint.Style.FILL);
            hourPa.setAntiAlias(true);
            hourPa.setColor(0xffffffff);
            hourPa.setTextAlign(Paint.Align.CENTER);
            hourPa.setTextSize(50);
            hourPa.setTypeface(medulaTF);


            percP = new Paint();
            percP.setStyle(Paint.Style.FILL);
            percP.setAntiAlias(true);
            percP.setColor(0xffda1c5c);
            percP.setTextAlign(Paint.Align.LEFT);
            percP.setTextSize(20);
            percP.setTypeface(medulaTF);

            percPa = new Paint();
            percPa.setStyle(Paint.Style.FILL);
            percPa.setAntiAlias(true);
            percPa.setColor(0xffda1c5c);
            percPa.setTextAlign(Paint.Align.CENTER);
            percPa.setTextSize(20);
            percPa.setTypeface(medulaTF);

            hourReflectP = new Paint();
            hourReflectP.setStyle(Paint.Style.FILL);
            hourReflectP.setAntiAlias(true);
            hourReflectP.setColor(0x8800aeef);
            hourReflectP.setTextAlign(Paint.Align.LEFT);
            hourReflectP.setTextSize(50);
            hourReflectP.setTypeface(medulaTF);
            percReflectP = new Paint();
            percReflectP.setStyle(Paint.Style.FILL);
            percReflectP.setAntiAlias(true);
            percReflectP.setColor(0x8800aeef);
            percReflectP.setTextAlign(Paint.Align.LEFT);
            percReflectP.setTextSize(20);
            percReflectP.setTypeface(medulaTF);

            shadowP = new Paint();
            shadowP.setStyle(Paint.Style.FILL);
            shadowP.setAntiAlias(true);
            shadowP.setColor(0xff00aeef);

            waveP = new Paint();
            waveP.setStyle(Paint.Style.STROKE);
            waveP.setAntiAlias(true);
            waveP.setColor(0xff97e5f7);
            waveP.setStrokeWidth(2);

            batteryP = new Paint();
            batteryP.setStyle(Paint.Style.STROKE);
            batteryP.setAntiAlias(true);
            batteryP.setColor(0xffda1c5c);
            batteryP.setStrokeWidth(2);
            batteryP.setStrokeCap(Paint.Cap.ROUND);

            batteryLevelReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    // Converts level and scale to a floored percent, e.g. level 57 of scale 100
                    // gives 57. If both extras are missing, -1/-1 gives 100.
                    batteryPerc = (int) Math.floor(((float)level/scale)*100f);
                    // Ambient frames are redrawn by onTimeTick, so only visible interactive frames
                    // are invalidated here.
                    if (isVisible() && !isInAmbientMode()) {
                        invalidate();
                    }
                }
            };
            // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level as soon as
            // it is registered.
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // This receiver is registered once per engine and unregistered in onDestroy.
            DropWatchFaceService.this.registerReceiver(batteryLevelReceiver, batteryLevelFilter);

            mTime = new Time();
        }

        @Override
        public void onDestroy() {
            // Balances the registration made in onCreate.
            DropWatchFaceService.this.unregisterReceiver(batteryLevelReceiver);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false);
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
            // In ambient mode the system calls this about once a minute, which is the only thing
            // that redraws the HH:MM layout.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }
            if (mLowBitAmbient && !inAmbientMode) {
            }
            // Redraws at once so that the layout switches with the mode.
            invalidate();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            boolean inMuteMode = (interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE);

            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                invalidate();
            }
        }

        private float scaledf(float val) {
            // Maps a 320-unit design coordinate to pixels, e.g. on a 400-pixel square scaledf(50)
            // = 62.5; on a 320-pixel square values are unchanged.
            return val * (squareSize/320f);
        }

        /**
         * Must run after squareSize is set, because the gradient length and the ripple stroke
         * scale with it; the text sizes are fixed pixel values.
         */
        private void setupPaintFloats(){
            moveP.setShader(new LinearGradient(0,0,0,scaledf(50f),0x00ffffff,0xffffffff, Shader.TileMode.CLAMP));
            hourP.setTextSize(60);
            hourPa.setTextSize(100);
            percP.setTextSize(27);
            percPa.setTextSize(44);
            hourReflectP.setTextSize(60);
            percReflectP.setTextSize(27);
            waveP.setStrokeWidth(scaledf(2f));
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // One timestamp feeds both mTime and the sub-second phase, so the clock digits and the
            // animation agree.
            long now = System.currentTimeMillis();
            mTime.set(now);

            // The phase, 0 to 999, drives the drop (after 500) and the ripple (the whole second).
            int milliseconds = (int)(now % 1000);

            int width = bounds.width();
            int height = bounds.height();

            // The shorter side, e.g. bounds of 320x290 give 290.
            squareSizeMax = width <= height ? width : height;
            screenCenterX = width/2f;
            screenCenterY = height/2f;
            centerX = width / 2f;
            centerY = height / 2f;
            squareSize = width <= height ? width : height;
            // The drawing area covers the whole bounds, so there is no shift.
            squareShiftX = 0f;
            squareShiftY = 0f;
            squareSizeMaxHalf = squareSizeMax/2f;
            squareSizeHalf = squareSize/2f;
            setupPaintFloats();

            /*
             * Hand angles in radians; they are not used by the drawing below.
             */
            int secs = mTime.second;
            int mins = mTime.minute;
            int hrs = mTime.hour;

            float seconds = (secs + milliseconds/1000f);
            float secondAngle = seconds/30f * (float)Math.PI;
            float minutes = mins + seconds/60f;
            float minuteAngle = minutes/30f * (float)Math.PI;
            float hours = hrs + minutes/60f;
            float hourAngle = hours/6f * (float)Math.PI;

            // Zero-pads each field, e.g. 7 becomes "07"; Time.hour runs 0 to 23, so the time
            // string always has eight characters.
            String hrStr = (hrs<10 ? "0" : "")+hrs;
            String minStr = (mins<10 ? "0" : "")+mins;
            String secStr = (secs<10 ? "0" : "")+secs;
            String timeStr = hrStr+":"+minStr+":"+secStr;

            // Draw the background.
            canvas.drawColor(isInAmbientMode()?0xff000000:0xff65ceea);

            if (isInAmbientMode()) {
                String hrMinStr = hrStr+":"+minStr;
                // Baselines sit below the centre: on a 320-pixel face the time sits at 160+30 =
                // 190 and the percent at 160+30+44 = 234.
                canvas.drawText(hrMinStr, centerX, centerY+scaledf(hourPa.getTextSize()*0.3f), hourPa);
                canvas.drawText(batteryPerc+"%", centerX, centerY+scaledf(hourPa.getTextSize()*0.3f+percPa.getTextSize()), percPa);

                // Starts at 12 o'clock (-90°) and sweeps clockwise 3.6° per percent, e.g. 75%
                // gives 270°, inset 20 design units from the edge.
                canvas.drawArc(scaledf(20f),scaledf(20f),width-scaledf(20f),width-scaledf(20f),-90,360*batteryPerc/100f,
                        false, batteryP);
            } else {

                // Every transform below is undone by the matching restore.
                canvas.save();
                // The origin becomes the ground line at design point (40, 210), where the ovals,
                // ripple and shadow sit.
                canvas.translate(scaledf(40),scaledf(210));

                // The eight one-pixel-high ovals follow the HH:MM:SS layout, with widths of 14 for
                // digits and 4 for the colons. A narrow oval advances by 8 rather than 18, so the
                // starts are 0, 18, 36, 44, 62, 80, 88 and 106, and the row ends at 120.
                float shadowCircleDiam = 14f;
                float shadowStartX = 0f;
                float shadowGap = 4f;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowCircleDiam), 1, shadowP);
                shadowStartX+=shadowCircleDiam+shadowGap;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowCircleDiam), 1, shadowP);
                shadowStartX+=shadowCircleDiam+shadowGap;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowGap), 1, shadowP);
                shadowStartX+=shadowGap+shadowGap;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowCircleDiam), 1, shadowP);
                shadowStartX+=shadowCircleDiam+shadowGap;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowCircleDiam), 1, shadowP);
                shadowStartX+=shadowCircleDiam+shadowGap;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowGap), 1, shadowP);
                shadowStartX+=shadowGap+shadowGap;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowCircleDiam), 1, shadowP);
                shadowStartX+=shadowCircleDiam+shadowGap;
                canvas.drawOval(scaledf(shadowStartX), 0, scaledf(shadowStartX+shadowCircleDiam), 1, shadowP);

                // Moves the origin to the drop's x position (235 design units); the text below is
                // drawn at -195 to start again at x = 40.
                canvas.translate(scaledf(195f),0f);

                // After the vertical flip, y = -50 lands 50 units below the ground line, mirroring
                // the front text drawn later at the same coordinates.
                canvas.scale(1f,-1f);
                canvas.drawText(timeStr, scaledf(-195f), scaledf(-50f), hourReflectP);
                canvas.drawText(batteryPerc+"%", scaledf(-70f), scaledf(-50f), percReflectP);
                canvas.scale(1f,-1f);

                if (milliseconds>500){
                    canvas.scale(1f,-1f);
                    // Squares the normalised phase to ease the fall like gravity, e.g. ms = 750
                    // gives t = 0.5 and j = 0.25, putting the drop 210 × 0.75 = 157.5 units above
                    // the ground.
                    float j = ((milliseconds-500f)/500f)*((milliseconds-500f)/500f);
                    // Drawn while still flipped, so this translucent copy appears as the mirrored
                    // drop below the ground.
                    canvas.drawCircle(0, scaledf(-210f*(1f-j)), scaledf(10f), dropReflectP);
                    // Combined with the earlier flip, the net vertical scale is +0.5, so the
                    // shadow is a flattened ellipse that grows to radius 12 as the drop lands.
                    canvas.scale(1f,-(1f/2f));
                    canvas.drawCircle(0, 0, scaledf(12f*j), shadowP);
                    // Scaling by 2 brings the net scale back to +1, so the solid drop is drawn
                    // above the ground.
                    canvas.scale(1f,(1f/(1f/2f)));
                    canvas.drawCircle(0, scaledf(-210f*(1f-j)), scaledf(10f), dropP);
                }
                canvas.scale(1f,1f/2f);
                // The ripple radius grows from 0 at the top of the second to 300 at 500 ms and
                // nearly 600 by 999 ms. The half scale flattens it, e.g. ms = 250 gives 150 across
                // and 75 high.
                canvas.drawCircle(0, 0, scaledf(300f)* (milliseconds/500f), waveP);
                canvas.scale(1f,2f);


                // Drawn after the ripple so the front text covers it, 50 units above the ground
                // line.
                canvas.drawText(timeStr, scaledf(-195f), scaledf(-50f), hourP);
                canvas.drawText(batteryPerc+"%", scaledf(-70f), scaledf(-50f), percP);


                canvas.restore();

            }

            // Each interactive frame asks for the next one, which keeps the animation running
            // until the face is hidden or turns ambient.
            if (isVisible() && !isInAmbientMode()) {
                invalidate();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                // The time-zone receiver is only needed while the face is visible; the zone is
                // reloaded here because broadcasts sent while the face was hidden were missed.
                registerReceiver();
                /* Update time zone in case it changed while we weren't visible. */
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
            DropWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            DropWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

    }
}
