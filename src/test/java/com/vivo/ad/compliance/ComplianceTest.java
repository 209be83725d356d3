/*
 * Checks how ComplianceText and ComplianceButton clamp the size and alpha they take from the host
 * widgets. It also checks how the app info line is formatted and how the button refuses a colour
 * too close to the other colour in use.
 */
package com.vivo.ad.compliance;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.view.View;

import com.vivo.ad.nativead.FixedText;
import com.vivo.ad.nativead.NativeAdButton;
import com.vivo.mobilead.util.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Size and colour rules of the compliance text and button. */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textSizeIsClampedTo9To12Dp() {
        FixedText host = new FixedText(context);
        host.size = 20;
        host.color = 0x10336699;
        ComplianceText text = new ComplianceText(host, context);
        // Host size 20 is clamped down to 12 dp. The colour's alpha 0x10 is raised to 0x4D, about
        // 30% of 255, with the RGB part kept.
        assertEquals(DensityUtils.dip2px(context, 12), text.getTextSize(), 0.01);
        assertEquals(0x4D336699, text.getTextColor());
        // Both setters clamp: 5 rises to 9 dp, and a raw 500 falls to 12 dp.
        text.setTextSize(5);
        assertEquals(DensityUtils.dip2px(context, 9), text.getTextSize(), 0.01);
        text.setTextSizeRaw(500);
        assertEquals(DensityUtils.dip2px(context, 12), text.getTextSize(), 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void infoTextLabelsTheSizeInItsUnit() {
        ComplianceText text = new ComplianceText(new FixedText(context), context);
        // 52L << 20 is 54,525,952 bytes, shown as 52MB; 300L << 10 is 307,200 bytes, shown as
        // 300KB.
        String big = text.buildInfoText("A", 52L << 20, "1", "P").toString();
        String small = text.buildInfoText("A", 300L << 10, "1", "P").toString();
        assertEquals("A 52MB v1 P", big);
        assertEquals("A 300KB v1 P", small);
        // The info line with a privacy link measures a fractional width; the layout still keeps
        // it on one line.
        SpannableStringBuilder line = new SpannableStringBuilder(text.buildInfoText("Star Quest", 52L << 20, "2.3.1", "Taldalor Games"));
        line.append(" privacy", new FixedText.CustomClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(line);
        // The line count is read from the private layout field.
        assertEquals(1, ReflectionHelpers.<StaticLayout>getField(text, "layout").getLineCount());
    }

    @Test
    public void buttonDropsColoursTooCloseToTheOther() {
        ComplianceButton button = new ComplianceButton(new NativeAdButton(context), context);
        button.setBackgroundColor(0xFFFFFFFF);
        button.setTextColorRaw(0xFF000000);
        // Against the white background, 0xFFFEFEFE is refused and black stays. The translucent
        // blue below is accepted, with its alpha raised from 0x10 to 0x4D.
        button.setTextColorRaw(0xFFFEFEFE);
        assertEquals(0xFF000000, button.getTextColor());
        button.setTextColorRaw(0x100000FF);
        assertEquals(0x4D0000FF, button.getTextColor());
        // A blue background too close to the blue text is refused, leaving white.
        button.setBackgroundColor(0xFF0000F0);
        assertEquals(0xFFFFFFFF, button.getBgColor());
    }
}
