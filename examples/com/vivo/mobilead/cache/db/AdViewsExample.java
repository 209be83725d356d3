/*
 * Exercises several ad view parts under Robolectric with native graphics; play runs one helper per
 * part, in order, on a single Activity. shake feeds hand-made sensor events to a ShakeListener on
 * a shadow SensorManager. slideAndSwipe and compliance each set their own content view and drive
 * it with synthetic touches, and reward moves a RewardViewController between states. cache writes
 * and reads rows through CacheDbHelper, and download calls the download library's JSON and
 * permission helpers. Each helper prints what it sees instead of asserting, so the output is the
 * result.
 */
package com.vivo.mobilead.cache.db;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.download.api.config.oz;
import com.vivo.ad.compliance.ComplianceButton;
import com.vivo.ad.compliance.ComplianceText;
import com.vivo.ad.model.AdItem;
import com.vivo.ad.model.AdLayoutInfo;
import com.vivo.ad.model.ShakeConfig;
import com.vivo.ad.model.SwipeInfo;
import com.vivo.ad.nativead.FixedText;
import com.vivo.ad.nativead.NativeAdButton;
import com.vivo.ad.shake.AdViewContext;
import com.vivo.ad.shake.ShakeListener;
import com.vivo.advv.vaf.framework.VafContext;
import com.vivo.advv.vaf.virtualview.core.ViewBase;
import com.vivo.advv.vaf.virtualview.view.line.NativeLine;
import com.vivo.advv.vaf.virtualview.view.text.NativeText;
import com.vivo.mobilead.cache.SourceInfo;
import com.vivo.mobilead.unified.base.slide.DynamicSlideManager;
import com.vivo.mobilead.unified.base.view.swipe.SwipeTracker;
import com.vivo.mobilead.unified.base.view.template.reward.RewardViewController;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the game's part for the ad views: a shake, a slide and a swipe, the compliance text and
 * button in an Activity, the reward close/countdown states, a video cache row and the download
 * helpers. It sits in CacheDbHelper's package because that class is package-private.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.ad.shake")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewsExample {

    /**
     * slideAndSwipe and compliance both call setContentView, so the second replaces the view the
     * first left on the Activity.
     */
    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shake(activity);
        slideAndSwipe(activity);
        compliance(activity);
        reward();
        cache(activity);
        download(activity);
    }

    private void shake(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Both sensors are added to the shadow manager before register, so the listener can find
        // an accelerometer and an orientation sensor.
        shadow.addSensor(accel);
        shadow.addSensor(orientation);
        ShakeListener listener = new ShakeListener(context);
        listener.applyConfig(new ShakeConfig());
        listener.setCallback(new ShakeListener.Callback() {
            @Override
            public void onShake(int shakeType, double fixedAngle, double maxAccel) {
                System.out.printf("shake: type %d, angle %.1f, acceleration %.1f%n", shakeType, fixedAngle, maxAccel);
            }

            @Override
            public void onCancel() {
                System.out.println("shake: cancelled");
            }
        });
        listener.register();
        // setActive comes after register, and the events below are sent only once both have run.
        listener.setActive(true);
        // path and sensors are parallel arrays: sample i goes to sensor i, so the third sample {3,
        // 9, 6} goes to the accelerometer and the last two go to orientation.
        float[][] path = {{10, 10, 10}, {0, 0, 0}, {3, 9, 6}, {40, 30, 20}, {-20, -10, -5}};
        Sensor[] sensors = {orientation, accel, accel, orientation, orientation};
        // The clock moves 1 second first and then 100 ms before each event, so the five events
        // land at 1.1 to 1.5 seconds, while their own timestamps are only 0 to 4.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The loop stops early once the listener is no longer registered, so later samples are
        // never sent; the last line reports which way it went.
        for (int i = 0; i < path.length && shadow.hasListener(listener); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            System.out.println("sensor " + (sensors[i] == accel ? "accel" : "orientation") + " "
                    + java.util.Arrays.toString(path[i]));
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[i])
                    .setValues(path[i]).setTimestamp(i).build());
        }
        System.out.println("shake: listener still registered = " + shadow.hasListener(listener));
    }

    /**
     * Sends a down at the start point, four moves in one-fifth steps and an up at the end, at
     * times 0, 10 to 40 and 60 ms. For a drag from y 400 to 300, the moves land at 380, 360, 340
     * and 320.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void slideAndSwipe(Activity activity) {
        AdItem ad = new AdItem();
        ad.setAdType(1);
        ad.setSlideType(1);
        // One AdLayoutInfo of 300 by 400 serves as the ad, slide and image layout alike.
        AdLayoutInfo box = new AdLayoutInfo();
        box.setWidth(300);
        box.setHeight(400);
        box.setRawWidth(-1);
        ad.setLayoutInfo(box);
        ad.setSlideLayoutInfo(box);
        ad.setImageLayoutInfo(box);
        SwipeInfo swipeInfo = new SwipeInfo();
        // The overlay drag below moves 200 px up and 20 px right, which is more than this minimum
        // length of 150.
        swipeInfo.setMinLength(150);
        swipeInfo.setEnabled(true);
        ad.setSwipeInfo(swipeInfo);

        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root, new android.view.ViewGroup.LayoutParams(320, 470));
        // Measured and laid out by hand at 320 by 470, so the root has its bounds before any touch
        // is dispatched, without waiting for a layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);

        ViewBase template = new ViewBase("slideArea");
        template.setClickArea(5);
        // The manager is given the root, and the drags below are dispatched on that same root.
        DynamicSlideManager manager = new DynamicSlideManager(template, root);
        manager.setVafContext(new VafContext(activity));
        manager.setAdItem(ad);
        manager.setSlideType(1);
        manager.setScale(1f);
        manager.setSlideListener((v, info) -> System.out.println("slide manager: " + info));
        System.out.println("slide manager: drag up 100 px");
        // Two drags up from y 400, first 100 px and then 250 px, one short and one long; the slide
        // listener prints whatever info it receives.
        drag(root, 150, 400, 150, 300);
        System.out.println("slide manager: drag up 250 px");
        drag(root, 150, 400, 150, 150);

        AdViewContext ctx = new AdViewContext();
        // attachTouchView returns the id of the view it adds under root; the root is laid out
        // again so that view has bounds before it is found by the id and dragged.
        int id = SwipeTracker.attachTouchView((v, info) -> System.out.println("swipe overlay: " + info),
                -1, ad, activity, root, ctx);
        root.layout(0, 0, 320, 470);
        System.out.println("swipe overlay " + id + ": drag up-right 200 px");
        drag(root.findViewById(id), 100, 400, 120, 200);
    }

    private void compliance(Activity activity) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        FixedText info = new FixedText(activity);
        info.size = 15;
        ComplianceText text = new ComplianceText(info, activity);
        SpannableStringBuilder line = new SpannableStringBuilder(
                text.buildInfoText("Star Quest", 52L << 20, "2.3.1", "Taldalor Games"));
        // The clickable span is appended after the built info text; the tap below lands 5 px from
        // the right edge and 5 px from the top of the text view.
        line.append(" privacy", new FixedText.CustomClickableSpan() {
            @Override
            public void onClick(View widget) {
                System.out.println("compliance text: privacy link clicked");
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(line);
        info.setCompliance(text);
        NativeAdButton button = new NativeAdButton(activity);
        ComplianceButton compliance = new ComplianceButton(button, activity);
        compliance.setBackgroundColor(0xFF2E7DFF);
        // Two text colours are set in turn, and the printed colour shows what the second call
        // left.
        compliance.setTextColorRaw(0xFF2F7EFF);
        compliance.setTextColorRaw(0xFFFFFFFF);
        compliance.setTextSizeRaw(14);
        button.setCompliance(compliance);
        column.addView(info);
        column.addView(button);
        activity.setContentView(column);
        // AT_MOST lets each view take the size it asks for, up to 320 by 470, so the printed sizes
        // are the views' own.
        column.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        column.layout(0, 0, 320, 470);
        // Runs the views' draw code on a 320 by 470 ARGB bitmap before their texts and sizes are
        // printed.
        column.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        System.out.printf("compliance text: \"%s\" size %.0f px, %dx%d px%n", text.getText(),
                text.getTextSize(), info.getMeasuredWidth(), info.getMeasuredHeight());
        System.out.printf("compliance button: \"%s\" text #%08X on #%08X, size %.0f px, %dx%d px%n",
                compliance.getText(), compliance.getTextColor(), compliance.getBgColor(),
                compliance.getTextSize(), button.getMeasuredWidth(), button.getMeasuredHeight());
        float x = info.getMeasuredWidth() - 5;
        // A down and an up 10 ms apart at the same point make a tap on the text view.
        info.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        info.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private void reward() {
        ViewBase root = new ViewBase("root");
        ViewBase close = new ViewBase("rewardClose");
        NativeLine divider = new NativeLine("rewardCloseDivider");
        NativeText countdown = new NativeText("rewardCountDown");
        root.addChild(close).addChild(divider).addChild(countdown);
        RewardViewController controller = new RewardViewController();
        controller.bindRewardViews(root);
        // Reads the visibility codes straight from the views; the printed label marks 1 as shown
        // and 2 as hidden.
        Runnable print = () -> System.out.println("reward: close " + close.getVisibility() + ", divider "
                + divider.getVisibility() + ", countdown " + countdown.getVisibility() + " \""
                + countdown.getText() + "\" (1 shown, 2 hidden)");
        // Printed once before any state call, to show the views as they were bound.
        print.run();
        controller.showDefaultState();
        // The two countdown calls differ only in the second value, 12 and then 16, which fall on
        // either side of the first value, 15.
        controller.updateCountdown(15, 12, "%d 秒后可领奖励");
        print.run();
        controller.updateCountdown(15, 16, "%d 秒后可领奖励");
        print.run();
        controller.showRewardIssuedState();
        print.run();
    }

    private void cache(Context context) {
        CacheDbHelper db = new CacheDbHelper(context);
        // The same URL is saved twice, with 1,048,576 and then 2,097,152 (1 and 2 × 2^20) and with
        // times of 1000 and then 5000; the lookup shows which row stands.
        db.save("http://cdn.example/ad/42.mp4", new SourceInfo("http://cdn.example/ad/42.mp4", 1_048_576, "video/mp4", 1000));
        db.save("http://cdn.example/ad/42.mp4", new SourceInfo("http://cdn.example/ad/42.mp4", 2_097_152, "video/mp4", 5000));
        System.out.println("cache: " + db.findByUrl("http://cdn.example/ad/42.mp4"));
        // updateTime targets a URL that was never saved, and the lookup after it shows what that
        // left.
        db.updateTime("http://cdn.example/ad/43.mp4", 7000);
        System.out.println("cache: " + db.findByUrl("http://cdn.example/ad/43.mp4"));
        // release runs last, after every read.
        db.release();
    }

    private void download(Activity activity) throws Exception {
        // The two JSON objects are passed with null between them; both hold n, as 7 and 9, so the
        // printed n shows which value the result kept.
        JSONObject merged = com.ss.android.download.api.z.f.u(new JSONObject("{\"id\":1,\"n\":\"7\"}"),
                null, new JSONObject("{\"n\":\"9\",\"tag\":\"ad\"}"));
        System.out.println("download json: merged " + merged + ", n = "
                + com.ss.android.download.api.z.f.u(merged, "n"));
        com.ss.android.download.api.u.f permissions = new com.ss.android.download.api.u.f();
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        permissions.u(activity, storage, new oz() {
            @Override
            public void u() {
                System.out.println("download permission: granted");
            }

            @Override
            public void u(String permission) {
                System.out.println("download permission: denied " + permission);
            }
        });
        // Feeds back a denied result (-1, PERMISSION_DENIED) and then a granted one (0,
        // PERMISSION_GRANTED) for the same storage permission, with the same 1 in both calls.
        permissions.u(activity, 1, storage, new int[]{-1});
        permissions.u(activity, 1, storage, new int[]{0});
    }
}
