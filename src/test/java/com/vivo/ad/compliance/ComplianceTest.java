package com.vivo.ad.compliance;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vivo.ad.nativead.FixedText;
import com.vivo.ad.nativead.NativeAdButton;
import com.vivo.mobilead.util.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(DensityUtils.dip2px(context, 12), text.getTextSize(), 0.01);
        assertEquals(0x4D336699, text.getTextColor());
        text.setTextSize(5);
        assertEquals(DensityUtils.dip2px(context, 9), text.getTextSize(), 0.01);
        text.setTextSizeRaw(500);
        assertEquals(DensityUtils.dip2px(context, 12), text.getTextSize(), 0.01);
    }

    @Test
    public void infoTextLabelsTheSizeInItsUnit() {
        ComplianceText text = new ComplianceText(new FixedText(context), context);
        String big = text.buildInfoText("A", 52L << 20, "1", "P").toString();
        String small = text.buildInfoText("A", 300L << 10, "1", "P").toString();
        assertEquals("A 52MB v1 P", big);
        assertEquals("A 300KB v1 P", small);
    }

    @Test
    public void buttonDropsColoursTooCloseToTheOther() {
        ComplianceButton button = new ComplianceButton(new NativeAdButton(context), context);
        button.setBackgroundColor(0xFFFFFFFF);
        button.setTextColorRaw(0xFF000000);
        button.setTextColorRaw(0xFFFEFEFE);
        assertEquals(0xFF000000, button.getTextColor());
        button.setTextColorRaw(0x100000FF);
        assertEquals(0x4D0000FF, button.getTextColor());
        button.setBackgroundColor(0xFF0000F0);
        assertEquals(0xFFFFFFFF, button.getBgColor());
    }
}
