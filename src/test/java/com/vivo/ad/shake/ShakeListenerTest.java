/*
 * Feeds orientation and accelerometer events straight into ShakeListener and records which shake
 * or cancel callbacks fire. Instrumenting the package makes the listener read the clock that
 * ShadowSystemClock advances, and each event first advances it, so time gaps between readings are
 * exact. An orientation reading sets the start angle, accelerometer readings supply the jolt, and
 * later orientation readings are the swing. The tests vary the swing size, the shake type, which
 * axes move, the thresholds and the mode.
 */
package com.vivo.ad.shake;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** Sensor events to shake or cancel; the clock is Robolectric's so that rates are exact. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.ad.shake")
public class ShakeListenerTest {
    private ShakeListener listener;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        listener = new ShakeListener(RuntimeEnvironment.getApplication());
        listener.setActive(true);
        listener.setCallback(new ShakeListener.Callback() {
            @Override
            public void onShake(int shakeType, double fixedAngle, double maxAccel) {
                calls.add("shake " + shakeType + " " + Math.round(fixedAngle) + " " + Math.round(maxAccel));
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
    }

    /**
     * Writes the same value to all three axes.
     */
    private void send(int type, long afterMs, float v) {
        send(type, afterMs, v, v, v);
    }

    private void send(int type, long afterMs, float x, float y, float z) {
        // The clock is advanced before the event is built, so the event's timestamp is the new
        // elapsed time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(afterMs));
        listener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(type))
                .setValues(new float[]{x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** Start angle 10, a jolt of |(12,12,12)| = 21 per 100 ms, then a forward and a backward swing. */
    private void swing(float forward, float back) {
        send(Sensor.TYPE_ORIENTATION, 1000, 10);
        send(Sensor.TYPE_ACCELEROMETER, 10, 0);
        send(Sensor.TYPE_ACCELEROMETER, 100, 12);
        send(Sensor.TYPE_ORIENTATION, 10, forward);
        send(Sensor.TYPE_ORIENTATION, 10, back);
    }

    @Test
    public void swingAndJoltShake() {
        // A forward swing to 40 from start 10 gives angle 30. The jolt is √432 ≈ 20.8, rounded to
        // 21, and with no type set the callback reports 4.
        swing(40, -20);
        assertEquals(List.of("shake 4 30 21"), calls);
    }

    @Test
    public void tooSmallSwingDoesNotFire() {
        // A forward swing to 14 is only 4 degrees from the start angle, and with these readings
        // nothing fires.
        swing(14, 7);
        assertEquals(List.of(), calls);
    }

    @Test
    public void type7ShakesThenCancelsOnReturnSwing() {
        listener.setShakeType(7);
        send(Sensor.TYPE_ORIENTATION, 1000, 10);
        send(Sensor.TYPE_ACCELEROMETER, 10, 0);
        send(Sensor.TYPE_ACCELEROMETER, 100, 12);
        send(Sensor.TYPE_ORIENTATION, 10, 40);
        // A calm reading between the swings; the return to -10 then reports cancel after the
        // shake.
        send(Sensor.TYPE_ACCELEROMETER, 100, 0);
        send(Sensor.TYPE_ORIENTATION, 10, -10);
        assertEquals(List.of("shake 7 30 21", "cancel"), calls);
    }

    @Test
    public void type7ShakesAboutXAlone() {
        listener.setShakeType(7);
        // Only x changes, by 30 degrees, while y and z stay at 10, and type 7 still fires.
        send(Sensor.TYPE_ORIENTATION, 1000, 10, 10, 10);
        send(Sensor.TYPE_ACCELEROMETER, 10, 0);
        send(Sensor.TYPE_ACCELEROMETER, 100, 12);
        send(Sensor.TYPE_ORIENTATION, 10, 40, 10, 10);
        assertEquals(List.of("shake 7 30 21"), calls);
    }

    @Test
    public void mode2FiresOnAccelerationAlone() {
        // With thresholds at 20, the same jolt fires nothing in the default mode, since there is
        // no swing.
        listener.setThresholdX(20);
        listener.setThresholdY(20);
        send(Sensor.TYPE_ORIENTATION, 1000, 10);
        send(Sensor.TYPE_ACCELEROMETER, 10, 0);
        send(Sensor.TYPE_ACCELEROMETER, 100, 12);
        assertEquals(List.of(), calls);
        // In mode 2, the next accelerometer reading fires even though its own value is 0. It
        // reports the earlier peak of 21, and angle 0 because nothing swung.
        listener.setMode(2);
        send(Sensor.TYPE_ACCELEROMETER, 100, 0);
        assertEquals(List.of("shake 4 0 21"), calls);
    }
}
