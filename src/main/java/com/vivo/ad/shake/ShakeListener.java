/*
 * Turns accelerometer and orientation readings into a single shake decision and reports it through
 * Callback. onSensorChanged sends accelerometer events to processAccel, which keeps currentAccel
 * and peakAccel, and orientation events to processAngle, which seeds base angles and then tracks
 * the farthest angles reached per axis into the limit fields. After every event the limits become
 * swing sizes: computeMaxAngle or computeAngleX when thresholds are unset or the type is 7,
 * otherwise updateAxisX/Y/Z followed by getAngleX/Y/Z. Those swing sizes are compared with
 * angleLimit, thresholdX/thresholdY and shakeThreshold. All state lives in shared fields that
 * reset() partly clears on a timer, and register() plus setActive(true) are both needed before
 * anything is evaluated.
 */
package com.vivo.ad.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vivo.ad.model.ShakeConfig;
import com.vivo.mobilead.util.FloatUtil;
import com.vivo.mobilead.util.VOpenLog;

/**
 * Listens to both the accelerometer and the orientation sensor and reports a shake through
 * Callback once acceleration and angle swing pass their configured thresholds. Nothing is
 * processed until setActive(true) is called, and shake type 7 follows its own path with a trigger
 * window and cancellation.
 */
public class ShakeListener implements SensorEventListener {


    /**
     * Used only by register() to look up the SensorManager.
     */
    private Context context;
    private SensorManager sensorManager;
    /**
     * Set by register() and cleared by reset() and unregister(); it is read only in register's
     * guard.
     */
    private volatile boolean registered;

    /**
     * Minimum currentAccel (inclusive) that any trigger path requires, except the relaxed mode-2
     * angle branch.
     */
    private double shakeThreshold = 10.0;

    /**
     * Time of the last periodic reset; it starts at 0, so the first orientation event always
     * resets and becomes the new base.
     */
    private long lastResetTime;
    private long resetInterval = 500;
    /**
     * Swing in degrees that the unset-threshold and type-7 paths must exceed; computeMaxAngle also
     * returns as soon as one leg passes it.
     */
    private double angleLimit = 15;
    private boolean firstFrame = true;


    /**
     * All angle and limit fields use Double.MAX_VALUE as the "not yet recorded" marker, tested
     * with FloatUtil.isEqual.
     */
    private double initAngle = Double.MAX_VALUE;     // 起始角
    double lastAngleX = Double.MAX_VALUE;
    /**
     * Only grows through Math.max, except in computeMaxAngle's one-limit branch, where it is
     * assigned directly; reset() does not clear it or the other maxDelta fields.
     */
    double maxDeltaAll = 0;                          // 最大 Δ（用于摇一摇触发判定）
    /**
     * XA holds swings whose wrapped delta is negative, XB those that are zero or positive; the Y
     * and Z pairs split the same way.
     */
    double maxDeltaXA = 0;
    double maxDeltaXB = 0;
    /**
     * limitValue1/limitValue2 are the two extreme X angles seen since the last reset; the track
     * methods decide which side each one holds.
     */
    double limitValue1 = Double.MAX_VALUE;               // 极限值
    double limitValue2 = Double.MAX_VALUE;           // 极限值2

    /**
     * Y base from orientation values[1], wrapped into [0, 360).
     */
    private double baseAngleY = Double.MAX_VALUE;   // 初始角
    double lastAngleY = Double.MAX_VALUE;
    double maxDeltaY = 0;
    double maxDeltaYA = 0;
    double maxDeltaYB = 0;
    double limitY1 = Double.MAX_VALUE;          // 起始极限值1
    double limitY2 = Double.MAX_VALUE;          // 起始极限值2
    /**
     * -1 means unset; while either one is -1, isUnset() sends evaluation down the simpler
     * computeMaxAngle path.
     */
    private double thresholdX = -1;
    private double thresholdY = -1;


    /**
     * Z base from orientation values[2] after scaleAngle, so it lies in [0, 360] for inputs in
     * [-90, 90].
     */
    private double baseAngleZ = Double.MAX_VALUE;   // 初始角
    double lastAngleZ = Double.MAX_VALUE;
    double maxDeltaZ = 0;
    double maxDeltaZA = 0;
    double maxDeltaZB = 0;
    double limitZ1 = Double.MAX_VALUE;          // 起始极限值1
    double limitZ2 = Double.MAX_VALUE;          // 起始极限值2

    private int mode = 1; //触发模式，2 表示放宽触发条件
    /**
     * In the type-7 cancel check, a swing between the two X limits of at least this many degrees
     * cancels a pending shake.
     */
    private double minSwing = 5;
    /**
     * Compared against peakAccel in the type-7 cancel check, so it acts as an acceleration bound,
     * not a time.
     */
    private double minDuration = 5;
    private Callback callback;
    /**
     * Minimum milliseconds between accelerometer samples that processAccel will use.
     */
    private long sampleInterval = 100;
    /**
     * Cleared once and not restored by reset(), so only the very first accepted sample is dropped.
     */
    private boolean firstSample = true;
    private float lastX, lastY, lastZ;
    private long lastTime;


    /**
     * Rate of change from the most recent accepted sample; reset() sets it back to 0.
     */
    private double currentAccel = 0.0;
    /**
     * Largest rate ever seen; it is only raised, never cleared.
     */
    private double maxAccel = 0.0;
    private boolean enabled;
    private String configKey = "4";
    /**
     * Value 7 selects the X-only track, trigger-window and cancel logic; any other value uses the
     * three-axis path.
     */
    private int shakeType = 4;

    /**
     * Highest acceleration rate since the last type-7 trigger; it is zeroed on trigger and on
     * cancel.
     */
    private double peakAccel = 0.0;

    /**
     * While true, type 7 skips periodic resets until triggerWindow has passed since
     * lastTriggerTime.
     */
    private boolean triggered = false;
    private long lastTriggerTime = 0;
    private long triggerWindow = 1000; // 单次摇动触发窗口 ms

    /**
     * Gate checked first in onSensorChanged; events arriving while false are dropped, not queued.
     */
    private boolean active=false;
    /**
     * Angle snapshots taken by fireShake before it resets; resultMode7 holds the type-7 trigger
     * angle.
     */
    private double resultY=0;
    private double resultZ=0;
    private double resultX=0;
    private double resultMode7=0;

    /**
     * Only stores the context; no sensor is touched until register().
     */
    public ShakeListener(Context context) {
        this.context = context;
    }


    /**
     * onShake receives the type, the reported angle and currentAccel at trigger time; onCancel is
     * raised only by the type-7 cancel check.
     */
    public interface Callback {
        void onShake(int shakeType, double fixedAngle, double maxAccel);

        void onCancel();
    }

    /**
     * Accumulates the Y-side limits (limitY1/limitY2 against baseAngleY), which trackAngleY
     * fills from orientation values[1]. The path start -> L1 -> L2 -> start is
     * walked in order, and it stops early once both sides already exceed their thresholds.
     */
    public void updateAxisY() {

        // 范围未成立时，只累计起始角到已有极限值的 Δ
        if (FloatUtil.isEqual(limitY1, Double.MAX_VALUE) || FloatUtil.isEqual(limitY2, Double.MAX_VALUE)) {
            if (!FloatUtil.isEqual(limitY1, Double.MAX_VALUE)) {
                // start -> L1
                double d = limitY1 - baseAngleY;
                // Folding keeps crossings through 0 small: base 350 and limit 10 give d = -340,
                // normalizeAbs gives 20, and isNegativeSide sees 20, so it counts on the B side.
                recordDeltaY(d, normalizeAbs(d));
            }

            if (!FloatUtil.isEqual(limitY2, Double.MAX_VALUE)) {
                // start -> L2
                double d =  limitY2 - baseAngleY;
                recordDeltaY(d, normalizeAbs(d));
            }

            return;
        }

        // start-L1
        double d1 = limitY1 - baseAngleY;
        // Both limits are set here, so the three legs start -> L1, L1 -> L2 and L2 -> start are
        // measured in that order.
        recordDeltaY(d1, normalizeAbs(d1));
        // maxDeltaYB is compared with thresholdX and maxDeltaYA with thresholdY, the reverse of
        // the pairing used in updateAxisZ.
        if (maxDeltaYB > thresholdX && maxDeltaYA > thresholdY) {
            // The remaining legs could only raise maxima that already pass both thresholds.
            return;
        }

        // start-L1-L2-start

        double d2 = limitY2 - limitY1;
        // This leg spans the full swing from one extreme to the other.
        recordDeltaY(d2, normalizeAbs(d2));
        if (maxDeltaYB > thresholdX && maxDeltaYA > thresholdY) {
            return;
        }
        // The return leg from the second extreme back to the base.
        double d3 = limitY2 - baseAngleY;
        recordDeltaY(d3, normalizeAbs(d3));
    }


    /**
     * Accumulates the Z-side limits (limitZ1/limitZ2 against baseAngleZ), which trackAngleZ
     * fills from the scaled orientation values[2].
     */
    public void updateAxisZ() {

        // 范围未成立时，只累计起始角到已有极限值的 Δ
        if (FloatUtil.isEqual(limitZ1, Double.MAX_VALUE) || FloatUtil.isEqual(limitZ2, Double.MAX_VALUE)) {
            if (!FloatUtil.isEqual(limitZ1, Double.MAX_VALUE)) {
                // start -> L1
                double d =  limitZ1 - baseAngleZ;
                // Z values are already stretched by scaleAngle, so a 10° roll shows up here as
                // 20°.
                recordDeltaZ(d, normalizeAbs(d));
            }

            if (!FloatUtil.isEqual(limitZ2, Double.MAX_VALUE)) {
                // start -> L2
                double d = limitZ2 - baseAngleZ;
                recordDeltaZ(d, normalizeAbs(d));
            }

            return;
        }

        // start-L1
        double d1 = limitZ1 - baseAngleZ;
        recordDeltaZ(d1, normalizeAbs(d1));
        // Unlike updateAxisY, ZA is checked against thresholdX and ZB against thresholdY, the same
        // pairing as updateAxisX.
        if (maxDeltaZA > thresholdX && maxDeltaZB > thresholdY) {
            return;
        }

        // start-L1-L2-start

        double d2 = limitZ2 - limitZ1;
        recordDeltaZ(d2, normalizeAbs(d2));
        if (maxDeltaZA > thresholdX && maxDeltaZB > thresholdY) {
            return;
        }
        double d3 = limitZ2 - baseAngleZ;
        recordDeltaZ(d3, normalizeAbs(d3));
    }


    /**
     * Accumulates the X-axis limits against initAngle into maxDeltaXA and maxDeltaXB, and
     * through recordDeltaX also into maxDeltaAll.
     */
    public void updateAxisX() {

        // 范围未成立时，只累计起始角到已有极限值的 Δ
        if (FloatUtil.isEqual(limitValue1, Double.MAX_VALUE) || FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
            if (!FloatUtil.isEqual(limitValue1, Double.MAX_VALUE)) {
                // start -> L1
                double d = limitValue1 - initAngle;
                // The folded distance from the X base to a single recorded limit; maxDeltaAll is
                // refreshed inside recordDeltaX.
                recordDeltaX(d, normalizeAbs(d));
            }

            if (!FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
                // start -> L2
                double d =  limitValue2 - initAngle;
                recordDeltaX(d, normalizeAbs(d));
            }

            return;
        }

        // start-L1
        double d1 = limitValue1 - initAngle;
        // The same three legs as updateAxisY, but the early exits pair XA with thresholdX and XB
        // with thresholdY.
        recordDeltaX(d1, normalizeAbs(d1));
        if (maxDeltaXA > thresholdX && maxDeltaXB > thresholdY) {
            return;
        }

        // start-L1-L2-start

        double d2 = limitValue2 - limitValue1;
        recordDeltaX(d2, normalizeAbs(d2));
        if (maxDeltaXA > thresholdX && maxDeltaXB > thresholdY) {
            return;
        }
        double d3 = limitValue2 - initAngle;
        recordDeltaX(d3, normalizeAbs(d3));
    }

    /**
     * Clears bases, limits, last angles and currentAccel and sets firstFrame, so the next
     * orientation event seeds fresh bases. The maxDelta accumulators, peakAccel, triggered,
     * maxAccel and firstSample are left as they are.
     */
    private void reset() {
        //重置各项参数
        firstFrame = true;
        registered = false;

        initAngle = Double.MAX_VALUE;     // 起始角
        limitValue1 = Double.MAX_VALUE;          // 起始极限值1
        limitValue2 = Double.MAX_VALUE;          // 起始极限值2

        baseAngleY = Double.MAX_VALUE;   // 初始角
        limitY1 = Double.MAX_VALUE;          // 起始极限值1
        limitY2 = Double.MAX_VALUE;          // 起始极限值2

        baseAngleZ = Double.MAX_VALUE;   // 初始角
        limitZ1 = Double.MAX_VALUE;          // 起始极限值1
        limitZ2 = Double.MAX_VALUE;          // 起始极限值2

        lastAngleY = Double.MAX_VALUE;
        lastAngleZ = Double.MAX_VALUE;
        lastAngleX = Double.MAX_VALUE;
        currentAccel = 0.0;

    }

    /**
     * True while either threshold still holds its -1 default; getAngleX/Y/Z then all return
     * maxDeltaAll.
     */
    public boolean isUnset() {
        return thresholdX == -1 || thresholdY == -1;
    }

    private void processAngle(SensorEvent event, int shakeType) {
        float[] values = event.values;

        // ===== 0. reset 控制 =====
        long now = System.currentTimeMillis();
        // Measured from lastResetTime, so limits older than resetInterval are discarded and a
        // swing has to happen within one interval.
        long delta = now - lastResetTime;
        // While type 7 is triggered, the periodic reset is held off so that the limits from the
        // triggering swing stay in place until the window ends.
        if (shakeType == 7) {
            if (triggered) {
                // 超过 triggerWindow 后强制 reset
                if (System.currentTimeMillis() - lastTriggerTime > triggerWindow) {
                    triggered = false;
                    reset();
                    lastResetTime = now;
                }
            } else {
                // 正常 reset（幂等）
                if (delta > resetInterval) {
                    reset();
                    lastResetTime = now;
                }
            }
        } else {
            // 正常 reset（幂等）
            if (delta > resetInterval) {
                reset();
                lastResetTime = now;
            }
        }

        // When a reset happened in this same call, the current frame becomes the base, and no
        // limit is recorded from it.
        if (firstFrame) {
            firstFrame = false;
            // wrap720 keeps negatives positive: -30 becomes 330.
            initAngle = wrap720(values[0]);
            lastAngleX = initAngle;
            baseAngleY = wrap360(values[1]);
            lastAngleY = baseAngleY;
            // scaleAngle doubles the range: a roll of 45 becomes 270, and 0 becomes 180.
            baseAngleZ = scaleAngle(values[2]);
            lastAngleZ = baseAngleZ;
            return;
        }

        double angleX = wrap720(values[0]);
        double angleY = wrap360(values[1]);
        double angleZ = scaleAngle(values[2]);
        //三个方向变化都过小时忽略本帧
        if (Math.abs(angleX - lastAngleX) < 2 && Math.abs(angleY - lastAngleY) < 2 && Math.abs(angleZ - lastAngleZ) < 2) {
            return;
        }

        // Type 7 records only X limits; the Y and Z limits stay unset.
        if (shakeType == 7) {
            trackAngleXAlt(angleX);
            return;
        } else {
                    trackAngleX(angleX);
                trackAngleY(angleY);
                trackAngleZ(angleZ);
        }
    }

    /**
     * X tracking for type 7. When the base is below 180, moving forward records the peak in
     * limitValue2, and stepping back inside the forward half records the retreat in limitValue1.
     * Example: base 30, then 80 sets L2 = 80, and then 60 sets L1 = 60, which is a 20° return.
     */
    private void trackAngleXAlt(double angle1) {
        // Angles are in [0, 360), so for a base below 180 the forward half [base, base+180) does
        // not wrap and plain < and > work there.
        if (0 <= initAngle && initAngle < 180) {
            if (angle1 >= initAngle && angle1 < (initAngle + 180)) {
                if (FloatUtil.isEqual(limitValue2, Double.MAX_VALUE) || angle1 > limitValue2) {
                    limitValue2 = angle1;
                } else if (!FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
                    limitValue1 = angle1;
                }
            }else {
        //撤回处理
                if (!FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
                    limitValue1 = initAngle; // 可撤回
                }else {
                    limitValue1 = Double.MAX_VALUE; // 可撤回
                }
            }
        }else if (180 <= initAngle && initAngle < 360) {
            if (angle1 >= initAngle-180 && angle1 < (initAngle)) {
                //撤回处理
                if (!FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
                    limitValue1 = initAngle; // 可撤回
                }else {
                    limitValue1 = Double.MAX_VALUE; // 可撤回
                }
            }else {
                if (FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
                    limitValue2 = angle1; // 可撤回
                }else {
                    // pickFartherAngle returns whichever candidate lies farther from the
                    // base. If the stored limit stays put, the new angle instead becomes the other
                    // limit, but only when that limit is still unset.
                    double previous = limitValue2;
                    limitValue2 = pickFartherAngle(angle1, initAngle, limitValue2);
                    if(previous==limitValue2){
                        if(FloatUtil.isEqual(limitValue1, Double.MAX_VALUE)){
                            limitValue1 = angle1; // 可撤回
                        }
                    }
                }
            }
        }

    }

    /**
     * Records the farthest angle reached on each side of initAngle, one side in limitValue1 and
     * the other in limitValue2. Whichever limit is still unset takes a new angle that does not
     * displace the existing extreme.
     */
    private void trackAngleX(double angle1) {

        if (0 <= initAngle && initAngle < 180) {
            if (angle1 >= initAngle && angle1 < (initAngle + 180)) {
                if (FloatUtil.isEqual(limitValue2, Double.MAX_VALUE) || angle1 > limitValue2) {
                    limitValue2 = angle1;
                } else if (FloatUtil.isEqual(limitValue1, Double.MAX_VALUE)) {
                    limitValue1 = angle1;
                }
            }else {
        //撤回处理
                if (FloatUtil.isEqual(limitValue1, Double.MAX_VALUE)) {
                    limitValue1 = angle1; // 可撤回
                }else {
                    double previous = limitValue1;
                    limitValue1 = pickFartherAngle(angle1, initAngle, limitValue1);
                    // An unchanged value means the new angle was not farther out; it is kept as
                    // the other limit only if that limit is still empty.
                    if(previous==limitValue1){
                        if(FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)){
                            limitValue2 = angle1; // 可撤回
                        }
                    }
                }
            }
        }else if (180 <= initAngle && initAngle < 360) {
            // Backward half for a base of 180 or more; a smaller angle is farther back, so
            // limitValue1 keeps the minimum.
            if (angle1 >= initAngle-180 && angle1 < (initAngle)) {
                if (FloatUtil.isEqual(limitValue1, Double.MAX_VALUE) || angle1 < limitValue1) {
                    limitValue1 = angle1;
                }else if(FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)){
                    limitValue2 = angle1;
                }
            }else {
                //撤回处理
                if (FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
                    limitValue2 = angle1; // 可撤回
                }else {
                    double previous = limitValue2;
                    limitValue2 = pickFartherAngle(angle1, initAngle, limitValue2);
                    if(previous==limitValue2){
                        if(FloatUtil.isEqual(limitValue1, Double.MAX_VALUE)){
                            limitValue1 = angle1; // 可撤回
                        }
                    }
                }
            }
        }

    }

    /**
     * The same side logic as trackAngleX, applied to the scaled roll against baseAngleZ. A base of
     * exactly 360, which comes from a roll of 90, matches neither range, so no Z limit is
     * recorded.
     */
    private void trackAngleZ(double angle1) {
        if (0 <= baseAngleZ && baseAngleZ < 180) {
            if (angle1 >= baseAngleZ && angle1 < (baseAngleZ + 180)) {
                if (FloatUtil.isEqual(limitZ2, Double.MAX_VALUE) || angle1 > limitZ2) {
                    limitZ2 = angle1;
                } else if (FloatUtil.isEqual(limitZ1, Double.MAX_VALUE)) {
                    limitZ1 = angle1;
                }
            }else {
        //撤回处理
                if (FloatUtil.isEqual(limitZ1, Double.MAX_VALUE)) {
                    limitZ1 = angle1; // 可撤回
                }else {
                    double previous = limitZ1;
                    limitZ1 = pickFartherAngle(angle1, baseAngleZ, limitZ1);
                    if(previous==limitZ1){
                        if(FloatUtil.isEqual(limitZ2, Double.MAX_VALUE)){
                            limitZ2 = angle1; // 可撤回
                            return;
                        }
                    }
                }
            }
        }else if (180 <= baseAngleZ && baseAngleZ < 360) {
            if (angle1 >= baseAngleZ-180 && angle1 < (baseAngleZ)) {
                if (FloatUtil.isEqual(limitZ1, Double.MAX_VALUE) || angle1 < limitZ1) {
                    limitZ1 = angle1;
                }else if(FloatUtil.isEqual(limitZ2, Double.MAX_VALUE)){
                    limitZ2 = angle1;
                }
            }else {
                //撤回处理
                if (FloatUtil.isEqual(limitZ2, Double.MAX_VALUE)) {
                    limitZ2 = angle1; // 可撤回
                }else {
                    double previous = limitZ2;
                    limitZ2 = pickFartherAngle(angle1, baseAngleZ, limitZ2);
                    if(previous==limitZ2){
                        if(FloatUtil.isEqual(limitZ1, Double.MAX_VALUE)){
                            limitZ1 = angle1; // 可撤回
                        }
                    }
                }
            }
        }

    }

    /**
     * The same side logic as trackAngleX, applied to the wrapped pitch against baseAngleY.
     */
    private void trackAngleY(double angle1) {
        if (0 <= baseAngleY && baseAngleY < 180) {
            if (angle1 >= baseAngleY && angle1 < (baseAngleY + 180)) {
                if (FloatUtil.isEqual(limitY2, Double.MAX_VALUE) || angle1 > limitY2) {
                    limitY2 = angle1;
                } else if (FloatUtil.isEqual(limitY1, Double.MAX_VALUE)) {
                    limitY1 = angle1;
                }
            }else {
                //撤回处理
                if (FloatUtil.isEqual(limitY1, Double.MAX_VALUE)) {
                    limitY1 = angle1; // 可撤回
                }else {
                    double previous = limitY1;
                    limitY1 = pickFartherAngle(angle1, baseAngleY, limitY1);
                    if(previous==limitY1){
                        if(FloatUtil.isEqual(limitY2, Double.MAX_VALUE)){
                            limitY2 = angle1; // 可撤回
                            return;
                        }
                    }
                }
            }
        }else if (180 <= baseAngleY && baseAngleY < 360) {
            if (angle1 >= baseAngleY-180 && angle1 < (baseAngleY)) {
                if (FloatUtil.isEqual(limitY1, Double.MAX_VALUE) || angle1 < limitY1) {
                    limitY1 = angle1;
                }else if(FloatUtil.isEqual(limitY2, Double.MAX_VALUE)){
                    limitY2 = angle1;
                }
            }else {
                //撤回处理
                if (FloatUtil.isEqual(limitY2, Double.MAX_VALUE)) {
                    limitY2 = angle1; // 可撤回
                }else {
                    double previous = limitY2;
                    limitY2 = pickFartherAngle(angle1, baseAngleY, limitY2);
                    if(previous==limitY2){
                        if(FloatUtil.isEqual(limitY1, Double.MAX_VALUE)){
                            limitY1 = angle1; // 可撤回
                        }
                    }
                }
            }
        }

    }

    /**
     * Measures the legs base -> L1, L1 -> L2 and L2 -> base, each folded to 180 or less. It
     * returns the first leg that exceeds angleLimit; otherwise it returns the largest leg, and it
     * returns 0 while either limit is missing. Example: base 350, L1 = 10, limit 15: |10 - 350| =
     * 340 folds to 20, and since 20 > 15 it returns 20.
     */
    public double computeMaxAngle() {
        double max = 0;
        // 确保事件顺序
        // initAngle -> limitValue1 -> limitValue2 -> initAngle
        if (FloatUtil.isEqual(limitValue1,Double.MAX_VALUE)||FloatUtil.isEqual(limitValue2,Double.MAX_VALUE)) {
            if (!FloatUtil.isEqual(limitValue1,Double.MAX_VALUE)) {
                if(Math.abs(limitValue1 - initAngle) > 180){
                    maxDeltaAll = 360 - Math.abs(limitValue1 - initAngle);
                }else{
                    maxDeltaAll = Math.abs(limitValue1 - initAngle);
                }
            }
            if (!FloatUtil.isEqual(limitValue2,Double.MAX_VALUE)) {
                if(Math.abs(limitValue2 - initAngle) > 180){
                    maxDeltaAll = 360 - Math.abs(limitValue2 - initAngle);
                }else{
                    maxDeltaAll = Math.abs(limitValue2 - initAngle);
                }
            }
            return 0;
        }

// ===== ① initAngle -> limitValue1 =====
        if (Math.abs(limitValue1 - initAngle) > 180) {
            // 差值超过 180° 时取 360 - |limitValue1 - initAngle|
            if ((360 - Math.abs(limitValue1 - initAngle)) > angleLimit) {
                // The later legs are skipped once one leg qualifies, so the reported angle can be
                // smaller than the full swing.
                max = 360 - Math.abs(limitValue1 - initAngle);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
                return max;
            } else{
                max = 360 - Math.abs(limitValue1 - initAngle);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
            }
        } else {
            if (Math.abs(limitValue1 - initAngle) > angleLimit) {
                max = Math.abs(limitValue1 - initAngle);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
                return max;
            } else {
                if (Math.abs(limitValue1 - initAngle) > 0) {
                    max = Math.abs(limitValue1 - initAngle);
                }
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
            }

        }


        // The extreme-to-extreme leg is only reached when the first leg stayed within angleLimit.
        if (Math.abs(limitValue2 - limitValue1) > 180) {
            if ((360 - Math.abs(limitValue2 - limitValue1)) > angleLimit) {
                max = 360 - Math.abs(limitValue2 - limitValue1);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
                return max;
            } else if((360 - Math.abs(limitValue2 - limitValue1))>max){
                max = (360 - Math.abs(limitValue2 - limitValue1));
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
            }
        } else {
            if (Math.abs(limitValue2 - limitValue1) > angleLimit) {
                max = Math.abs(limitValue2 - limitValue1);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
                return max;
            } else if (Math.abs(limitValue2 - limitValue1)>max) {
                max = Math.abs(limitValue2 - limitValue1);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
            }
        }


        if (Math.abs(limitValue2 - initAngle) > 180) {
            if ((360 - Math.abs(limitValue2 - initAngle)) > angleLimit) {
                max = 360 - Math.abs(limitValue2 - initAngle);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
                return max;
            } else if (360 - Math.abs(limitValue2 - initAngle)>max) {
                max = (360 - Math.abs(limitValue2 - initAngle));
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
            }
        } else {
            if (Math.abs(limitValue2 - initAngle) > angleLimit) {
                max = Math.abs(limitValue2 - initAngle);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
                return max;
            } else if(Math.abs(limitValue2 - initAngle)>max){
                max = Math.abs(limitValue2 - initAngle);
                if (max > maxDeltaAll) {
                    maxDeltaAll = max;
                }
            }
        }

        return max;
    }

    /**
     * Angle for type 7: the folded distance from initAngle to limitValue2 only, or 0 when that
     * limit is unset. Example: base 350 and L2 = 20 give 360 - 330 = 30.
     */
    public double computeAngleX() {
        double max = 0;

        if (!FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)) {
            if (Math.abs(limitValue2 - initAngle) > 180) {
                max = 360 - Math.abs(limitValue2 - initAngle);
            } else {
                max = Math.abs(limitValue2 - initAngle);
            }
        }

        if (max > maxDeltaAll) {
            maxDeltaAll = max;
        }

        return max;
    }

    /**
     * With thresholds set, it blends all three axes with the Y swing halved and the Z swing
     * quartered. Example: maxDeltaAll 10, maxDeltaY 30 and maxDeltaZ 80 give max(20, max(10, 15))
     * = 20.
     */
    public double getAngleX() {
        if (isUnset()) {
            return maxDeltaAll;
        } else {
            return Math.max(maxDeltaZ / 4, Math.max(maxDeltaAll, maxDeltaY / 2));
        }

    }

    /**
     * The negative-side (A) swings of each axis; onSensorChanged compares this with thresholdX.
     */
    public double getAngleY() {
        if (isUnset()) {
            return maxDeltaAll;
        }

        return Math.max( maxDeltaZA / 4,Math.max(maxDeltaXA,maxDeltaYA/2));

    }

    /**
     * The positive-side (B) swings of each axis; onSensorChanged compares this with thresholdY.
     */
    public double getAngleZ() {
        if (isUnset()) {
            return maxDeltaAll;

        }

        return Math.max(maxDeltaZB / 4, Math.max(maxDeltaXB,maxDeltaYB/2));

    }

    /**
     * Folds each distance from base into [0, 180] and returns angle1 only when it is strictly
     * farther, so ties keep angle2. Callers rely on this to detect "unchanged" with ==. Example:
     * base 10, angle1 300 (290 folds to 70) and angle2 60 (50) returns 300.
     */
    private double pickFartherAngle(double angle1, double base, double angle2) {
        if(Math.abs(angle1 - base) > 180){
            if(Math.abs(angle2 - base) > 180){
                if((360 - Math.abs(angle1 - base))>(360 - Math.abs(angle2 - base))){
                    return angle1;
                }else{
                    return angle2;
                }
            }else{
                if((360 - Math.abs(angle1 - base))>(Math.abs(angle2 - base))){
                    return angle1;
                }else{
                    return angle2;
                }
            }
        }else{
            if(Math.abs(angle2 - base) > 180){
                if((Math.abs(angle1 - base)>(360 - Math.abs(angle2 - base)))){
                    return angle1;
                }else{
                    return angle2;
                }
            }else{
                if((Math.abs(angle1 - base)>Math.abs(angle2 - base))){
                    return angle1;
                }else{
                    return angle2;
                }
            }
        }
    }


    private void processAccel(SensorEvent event) {
        long now = System.currentTimeMillis();

        // ===== ① 在任何采样过滤之前，记录 triggerWindow 内的峰值 =====
        if (triggered && lastTime >= lastTriggerTime) {
            if (currentAccel > peakAccel) {
                peakAccel = currentAccel;
            }
        }

        // ===== ② 再做采样频率过滤 =====
        long dt = now - lastTime;
        // Drops samples that arrive sooner than sampleInterval after the last accepted one.
        if (dt < sampleInterval) return;
        // Catches zero or negative gaps when sampleInterval is 0 or less, which would otherwise
        // divide by zero below.
        if (dt <= 0) return;

        // Updated before the first-sample check, so even the discarded first sample sets the
        // timing baseline.
        lastTime = now;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // lastX/Y/Z start at 0, so the first difference would be the full reading; that sample
        // only seeds the previous values.
        if (firstSample) {
            firstSample = false;
            return;
        }

        double delta =
                Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Change in the acceleration vector per millisecond, times 100. Example: dx = 3, dy = 4,
        // dz = 0 over 100 ms gives 5 / 100 * 100 = 5.
        double accelPerformance =
                delta / dt * 100.0;

        maxAccel = Math.max(accelPerformance, maxAccel);

        // 当前加速度始终更新（给普通模式用）
        currentAccel = accelPerformance;

        // ===== ③ 在 triggerWindow 内，同步更新 peakAccel（关键）=====
        if (triggered && lastTime >= lastTriggerTime) {
            if (accelPerformance > peakAccel) {
                peakAccel = accelPerformance;
            }
        }
    }


    /**
     * The sign of the wrapped delta decides the side: negative goes to maxDeltaXA, and everything
     * else, including zero, goes to maxDeltaXB.
     */
    private void recordDeltaX(double delta, double abs) {
        if (isNegativeSide(delta)) {
            maxDeltaXA = Math.max(maxDeltaXA, abs);
        } else {
            maxDeltaXB = Math.max(maxDeltaXB, abs);
        }
        maxDeltaAll = Math.max(maxDeltaXB, maxDeltaXA);
    }

    /**
     * Negative wrapped deltas go to maxDeltaYA and the rest to maxDeltaYB; maxDeltaY keeps the
     * larger of the two.
     */
    private void recordDeltaY(double delta, double abs) {
        if (isNegativeSide(delta)) {
            maxDeltaYA = Math.max(maxDeltaYA, abs);
        } else {
            maxDeltaYB = Math.max(maxDeltaYB, abs);
        }
        maxDeltaY = Math.max(maxDeltaYA, maxDeltaYB);
    }

    /**
     * Same split for Z, with maxDeltaZ keeping the larger side.
     */
    private void recordDeltaZ(double delta, double abs) {
        if (isNegativeSide(delta)) {
            maxDeltaZA = Math.max(maxDeltaZA, abs);
        } else {
            maxDeltaZB = Math.max(maxDeltaZB, abs);
        }
        maxDeltaZ = Math.max(maxDeltaZA, maxDeltaZB);
    }


    // 取角度差的绝对值，折算到 [0, 180]
    private double normalizeAbs(double delta) {
        // Example: -340 gives 340, which folds to 20; 370 gives 10.
        double d = Math.abs(delta % 360);
        if (d > 180) d = 360 - d;
        return d;
    }

    private boolean isNegativeSide(double delta) {
        // 把角度差映射到 (-180, 180]
        double v = (delta + 360.0) % 360.0;
        return (v > 180 ? v - 360 : v) < 0;
    }

    private double wrap720(double v) {
        // Adding 720 keeps the sum non-negative for inputs down to -720 before %: 400 becomes 40
        // and -30 becomes 330.
        return (v + 720) % 360;
    }

    private double wrap360(double v) {
        // Non-negative only for inputs of -360 or more: a pitch of -90 becomes 270.
        return (v + 360) % 360;
    }


    // 把 [-90, 90] 线性映射到 [0, 360]
    private double scaleAngle(double value) {
        double sourceMin = -90, sourceMax = 90;
        double targetMin = 0, targetMax = 360;
        // Example: -90 becomes 0, 0 becomes 180 and 45 becomes 270; inputs outside [-90, 90] land
        // outside [0, 360].
        return (value - sourceMin) / (sourceMax - sourceMin) * (targetMax - targetMin) + targetMin;

    }



    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Setting a positive value for both thresholds moves evaluation onto the three-axis path; -1
     * moves it back.
     */
    public void setThresholdX(double thresholdX) {
        this.thresholdX = thresholdX;
    }

    public void setThresholdY(double thresholdY) {
        this.thresholdY = thresholdY;
    }

    public void setAngleLimit(double angleLimit) {
        this.angleLimit = angleLimit;
    }

    public void setShakeThreshold(double shakeThreshold) {
        this.shakeThreshold = shakeThreshold;
    }

    public void setMinSwing(double minSwing) {
        this.minSwing = minSwing;
    }

    public void setMinDuration(double minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * Milliseconds, compared against the wall-clock gap in processAccel.
     */
    public void setSampleInterval(long sampleInterval) {
        this.sampleInterval = sampleInterval;
    }


    public double getMaxAccel() {
        return maxAccel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null config changes nothing; mode, sampleInterval and triggerWindow are not part of it and
     * keep their current values.
     */
    public void applyConfig(ShakeConfig config) {
        if (config != null) {
            setConfigKey(config.getKey());
            setShakeType(config.getType());
            setShakeThreshold(config.getShakeThreshold());
            setAngleLimit(config.getAngleLimit());
            setMinSwing(config.getMinSwing());
            setMinDuration(config.getMinDuration());
            setThresholdX(config.getThresholdX());
            setThresholdY(config.getThresholdY());
            setResetInterval(config.getResetInterval());
        }
    }

    public void setConfigKey(String key) {
        this.configKey = key;
    }

    public void setShakeType(int shakeType) {
        this.shakeType = shakeType;
    }

    public String getConfigKey() {
        return configKey;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setResetInterval(long resetInterval) {
        this.resetInterval = resetInterval;
    }


    public void setTriggerWindow(long triggerWindow) {
        this.triggerWindow = triggerWindow;
    }

    /**
     * Clearing it lets type 7 resume periodic resets; a new trigger still needs more than 1000 ms
     * since lastTriggerTime.
     */
    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(!active){
            return;
        }
        // Events from any other sensor type skip both processors but still reach the evaluation
        // below.
        if(event==null||event.sensor==null||event.values==null){
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            processAccel(event);
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            processAngle(event, shakeType);
        }

        // ===== A 轴：全程峰值 vs 加速度 =====
        if(shakeType == 7){
            double angleValue = computeAngleX();
            boolean angleOver = angleValue > angleLimit;
            //处理圈数问题
            if(!FloatUtil.isEqual(limitValue1, Double.MAX_VALUE)&&!FloatUtil.isEqual(limitValue2, Double.MAX_VALUE)&&peakAccel>=minDuration){
                if ((Math.abs(limitValue2 - limitValue1)) >= 180) {

                    if ((360 - Math.abs(limitValue2 - limitValue1)) >= minSwing) {
                        triggered = false;
                        reset();
                        peakAccel = 0.0;
                        if (callback != null) {
                            callback.onCancel();
                        }
                        return;
                    }
                }else {
                    if (Math.abs(limitValue2 - limitValue1) >= minSwing) {
                        triggered = false;
                        reset();
                        peakAccel = 0.0;
                        if (callback != null) {
                            callback.onCancel();
                        }
                        return;
                    }
                }
            }
            // The 1000 ms gap is fixed in code and is separate from triggerWindow; this path
            // reports directly instead of calling fireShake, so the sensors stay registered.
            if (currentAccel >= shakeThreshold
                    && angleOver
                    && !triggered
                    && System.currentTimeMillis() - lastTriggerTime > 1000) {
                lastTriggerTime = System.currentTimeMillis();

                triggered = true;
                peakAccel = 0.0;

                if (callback != null) {
                    resultMode7 = angleValue;
                    callback.onShake(
                            shakeType,
                            angleValue,
                            currentAccel
                    );
                }
                return;
            }
        }else {
            if (isUnset()) {
                double angleValue = computeMaxAngle();
                boolean angleOver = angleValue > angleLimit;
                if (angleOver) {
                    VOpenLog.d("ShakeListener", String.format("limitValue1 = %s, initAngle = %s, limitValue2 = %s", limitValue1, initAngle, limitValue2));
                }
                // In this path the angle that passes angleLimit is the one reported.
                if (currentAccel >= shakeThreshold && angleOver) {
                    fireShake(shakeType, angleValue, currentAccel);
                }
            } else {
                // The accumulators must be refreshed before getAngleX/Y/Z read them.
                updateAxisY();
                updateAxisZ();
                updateAxisX();
                double angleX = getAngleX();
                double angleY = getAngleY();
                double angleZ = getAngleZ();
                //加速度为 0 时不处理
                if (Math.round(currentAccel) == 0) {
                    return;
                }
                //只触发一次摇一摇
                if (currentAccel >= shakeThreshold && getMode() == 2) {
                    double maxAngle = angleX;
                    if (maxAngle == 0) {
                        maxAngle = getAngleX();
                    }
                    fireShake(shakeType, maxAngle, currentAccel);
                } else {
                    // In the relaxed mode, either side passing its threshold fires without any
                    // acceleration requirement.
                    if (getMode() == 2 && !FloatUtil.isEqual(angleY, Double.MAX_VALUE) && !FloatUtil.isEqual(angleZ, Double.MAX_VALUE) && (angleY > thresholdX || angleZ > thresholdY)) {
                        double maxAngle = angleX;
                        fireShake(shakeType, maxAngle, currentAccel);
                        return;
                    }
                    boolean isShake = false;
                    // Strict rule: the negative side must pass thresholdX, the positive side must
                    // pass thresholdY, and the acceleration must pass its threshold.
                    if (!FloatUtil.isEqual(angleY, Double.MAX_VALUE) && !FloatUtil.isEqual(angleZ, Double.MAX_VALUE) && angleY > thresholdX && angleZ > thresholdY) {
                        isShake = true;
                    }
                    if (currentAccel >= shakeThreshold && isShake) {
                        fireShake(shakeType, angleX, currentAccel);
                    }
                }
            }
        }
    }

    /**
     * Snapshots the three blended angles for the getResult* getters, resets the tracking, reports,
     * and then unregisters, so each registration yields at most one report on this path; active is
     * left unchanged.
     */
    private void fireShake(int shakeType, double fixedAngle, double maxAccel) {
        resultX = getAngleX();
        resultY = getAngleY();
        resultZ = getAngleZ();
        reset();
        if (callback != null){
            callback.onShake(shakeType, fixedAngle, maxAccel);
        }
        unregister();
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * For type 7 all three result getters return the same trigger angle.
     */
    public double getResultY() {
        if (shakeType == 7) return resultMode7;
        return resultY;
    }

    public double getResultZ() {
        if (shakeType == 7) return resultMode7;
        return resultZ;
    }

    public double getResult() {
        if (shakeType == 7) return resultMode7;
        return resultX;
    }

    /**
     * Looks up the SensorManager and registers this listener separately for the accelerometer and
     * the orientation sensor, so a missing or failing one does not block the other. The
     * four-argument overload takes a sampling period and a maximum report latency, and delay
     * constants are passed for both.
     */
    public void register() {
        if (context == null&&!registered) {
            return;
        }
        registered = true;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(accelerometer != null){
            try {
                sensorManager.registerListener(
                        this,
                        accelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL,
                        SensorManager.SENSOR_DELAY_UI
                );
            } catch (Exception e) {
                VOpenLog.d("ShakeListener", e.getMessage() + "");
            }

        }
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if(orientation != null){
            try {
                sensorManager.registerListener(
                        this,
                        orientation,
                        SensorManager.SENSOR_DELAY_NORMAL,
                        SensorManager.SENSOR_DELAY_UI
                );
            } catch (Exception e) {
                VOpenLog.d("ShakeListener", e.getMessage() + "");
            }

        }

    }

    /**
     * Removes this listener from every sensor it was registered for; the flag is cleared only when
     * a SensorManager was obtained.
     */
    public void unregister() {
        if (sensorManager != null) {
            try {
                registered = false;
                sensorManager.unregisterListener(this);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does not register or unregister sensors; it only gates processing in onSensorChanged.
     */
    public void setActive(boolean active) {
        this.active = active;
    }


}
