/*
 * Steps RewardViewController through its countdown, close, reward and hidden states and reads the
 * result on four renderer nodes. Only the root is passed to bindRewardViews. Locked mode ignores
 * calls that show nodes but still hides them, and simple mode shows a bare number.
 */
package com.vivo.mobilead.unified.base.view.template.reward;

import static org.junit.Assert.assertEquals;

import com.vivo.advv.vaf.virtualview.core.ViewBase;
import com.vivo.advv.vaf.virtualview.view.line.NativeLine;
import com.vivo.advv.vaf.virtualview.view.text.NativeText;

import org.junit.Before;
import org.junit.Test;

/** Reward, close and countdown states on renderer nodes (visibility 1 shown, 2 hidden). */
public class RewardViewControllerTest {
    private final RewardViewController controller = new RewardViewController();
    private final ViewBase root = new ViewBase("root");
    private final ViewBase close = new ViewBase("rewardClose");
    private final NativeLine divider = new NativeLine("rewardCloseDivider");
    private final NativeText countdown = new NativeText("rewardCountDown");

    @Before
    public void setUp() {
        root.addChild(close).addChild(divider).addChild(countdown);
        // The root starts hidden, so the first state reads "2222 null".
        root.setVisibility(2);
        controller.bindRewardViews(root);
    }

    /** root close divider countdown, then the countdown text. */
    private String state() {
        return "" + root.getVisibility() + close.getVisibility() + divider.getVisibility()
                + countdown.getVisibility() + " " + countdown.getText();
    }

    @Test
    public void stepsThroughCountdownCloseAndReward() {
        assertEquals("2222 null", state());
        // With 15 and 12 the text is 15 - 12 = 3 in the "%d s" format; the root and countdown are
        // shown, while close and divider stay hidden.
        controller.updateCountdown(15, 12, "%d s");
        assertEquals("1221 3 s", state());
        controller.showDefaultState();
        assertEquals("1111 3 s", state());
        // 16 is past 15: close is shown, divider and countdown are hidden, and the text keeps its
        // last value "3 s".
        controller.updateCountdown(15, 16, "%d s");
        assertEquals("1122 3 s", state());
        controller.showRewardIssuedState();
        assertEquals("1111 奖励已下发", state());
        // hideAll hides the three children but leaves the root shown.
        controller.hideAll();
        assertEquals("1222 奖励已下发", state());
    }

    @Test
    public void lockedIgnoresShowsButNotHides() {
        controller.showDefaultState();
        controller.setLocked(true);
        // The next three show calls are ignored once locked, so the default state and the null
        // text stay.
        controller.updateCountdown(15, 12, "%d s");
        controller.showRewardIssuedState();
        controller.showCloseOnly();
        assertEquals("1111 null", state());
        controller.hideAll();
        assertEquals("1222 null", state());
    }

    @Test
    public void simpleModeShowsBareNumberAndCloseWithDivider() {
        controller.setSimpleMode(true);
        // The simple default shows only close, with the root hidden.
        controller.showDefaultState();
        assertEquals("2122 null", state());
        // 5 - 7 gives -2, which is shown as a bare number with no clamp and no format, and every
        // node is shown.
        controller.updateCountdown(5, 7, "%d s");
        assertEquals("1111 -2", state());
    }
}
