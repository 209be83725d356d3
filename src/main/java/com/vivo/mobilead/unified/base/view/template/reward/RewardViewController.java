/*
 * Holds the close button, countdown text, divider and root of a template view tree and switches
 * them between layouts for a reward countdown. One of the bind methods must run first; until then
 * every view field is null and each update does nothing. The locked flag makes showCloseOnly,
 * showDefaultState, showRewardIssuedState and updateCountdown return without change, while the
 * hide, text and clickable methods still act. The simpleMode flag picks a plain unformatted number
 * and a lighter default layout instead of the formatted countdown with every element shown.
 */
package com.vivo.mobilead.unified.base.view.template.reward;

import com.vivo.advv.vaf.virtualview.core.ViewBase;
import com.vivo.advv.vaf.virtualview.view.line.NativeLine;
import com.vivo.advv.vaf.virtualview.view.text.NativeText;

/**
 * 加载view，设置显示状态。
 * 可见性取值：1 可见，2 隐藏
 */

public class RewardViewController {
    private ViewBase closeView;
    private NativeText countdownText;
    /**
     * Only bindRewardViews stores the root, and the show and update calls make it visible through
     * this reference.
     */
    private ViewBase rootView;
    /**
     * Only bindRewardViews sets this; bindCloseViews leaves it as it was.
     */
    private NativeLine closeDivider;
    private boolean locked = false;
    private boolean simpleMode = false;

    /**
     * 仅显示关闭按钮，隐藏倒计时和分割线
     */
    private void applyCloseOnlyLayout() {
        //隐藏倒计时
        if (countdownText != null && countdownText.getVisibility() != 2) {
            countdownText.setVisibility(2);
        }
        //隐藏分割线
        if (closeDivider != null && closeDivider.getVisibility() != 2) {
            closeDivider.setVisibility(2);
        }
        //显示关闭按钮
        if (closeView != null && closeView.getVisibility() != 1) {
            closeView.setVisibility(1);
        }
    }

    /**
     * 显示关闭按钮，倒计时可见时同时显示分割线
     */
    private void showCloseWithDivider() {
        if (closeView != null && closeView.getVisibility() != 1) {
            closeView.setVisibility(1);
        }
        // The divider appears only when the countdown is already visible; a hidden countdown
        // leaves the divider as it is.
        if (countdownText != null && countdownText.getVisibility() == 1) {
            if (closeDivider != null && closeDivider.getVisibility() != 1) {
                closeDivider.setVisibility(1);
            }
        }
    }

    /**
     * 显示所有奖励相关元素（倒计时、分割线、关闭按钮）
     */
    private void showAllVisible() {
        if (countdownText != null && countdownText.getVisibility() != 1) {
            countdownText.setVisibility(1);
        }
        if (closeDivider != null && closeDivider.getVisibility() != 1) {
            closeDivider.setVisibility(1);
        }
        if (closeView != null && closeView.getVisibility() != 1) {
            closeView.setVisibility(1);
        }
    }

    /**
     * Unlike the other layout helpers, this one sets text and visibility without checking the
     * current state first.
     */
    private void applyRewardIssued() {
        if (countdownText != null) {
            countdownText.setText("奖励已下发");
            countdownText.setVisibility(1);
        }
        if (closeDivider != null) {
            closeDivider.setVisibility(1);
        }
        if (closeView != null) {
            closeView.setVisibility(1);
        }
        if (rootView != null && rootView.getVisibility() != 1) {
            rootView.setVisibility(1);
        }
    }

    /**
     * Each view that is found is hidden at bind time and stored. A missing name or a wrong type
     * leaves the field as it was. The instanceof checks keep the casts from failing. The root is
     * kept so that the show and update calls can make it visible.
     */
    public void bindRewardViews(ViewBase rootView) {
        this.rootView = rootView;
        // 激励倒计时布局
        ViewBase viewBase = rootView.findViewBaseByName("rewardClose");
        if (viewBase != null) {
            viewBase.setVisibility(2);
            closeView = viewBase;
        }

        ViewBase divider = rootView.findViewBaseByName("rewardCloseDivider");
        if (divider instanceof NativeLine) {
            divider.setVisibility(2);
            closeDivider = (NativeLine) divider;
        }

        ViewBase viewText = rootView.findViewBaseByName("rewardCountDown");
        if (viewText instanceof NativeText) {
            viewText.setVisibility(2);
            countdownText = (NativeText) viewText;
        }
    }

    /**
     * Binds the names close and closeText to the same two roles; the root and divider are not
     * bound here, so any from an earlier bindRewardViews call stay in use.
     */
    public void bindCloseViews(ViewBase rootView) {
        ViewBase view = rootView.findViewBaseByName("close");
        if (view != null) {
            view.setVisibility(2);
            closeView = view;
        }
        ViewBase viewText = rootView.findViewBaseByName("closeText");
        if (viewText instanceof NativeText) {
            viewText.setVisibility(2);
            countdownText = (NativeText) viewText;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /**
     * False when no close view was bound.
     */
    public boolean isCloseVisible() {
        return closeView != null && closeView.getVisibility() == 1;
    }

    public void showCloseOnly() {
        if (locked) {
            return;
        }
        applyCloseOnlyLayout();
        if (rootView != null && rootView.getVisibility() != 1) {
            rootView.setVisibility(1);
        }
    }

    public void showDefaultState() {
        if (locked) {
            return;
        }
        // In simple mode the root's visibility is not touched, unlike in the full layout.
        if (simpleMode) {
            showCloseWithDivider();
        } else {
            showAllVisible();
            if (rootView != null && rootView.getVisibility() != 1) {
                rootView.setVisibility(1);
            }
        }
    }

    /**
     * Not gated by locked, and leaves the root as it is.
     */
    public void showCountdownText() {
        if (countdownText != null) {
            countdownText.setVisibility(1);
        }
    }

    public void showRewardIssuedState() {
        if (locked) {
            return;
        }
        applyRewardIssued();
    }

    /**
     * Negative inputs are ignored. For example, total 15 and current 12 give 3, which is formatted
     * into placeholder, so the pattern needs a slot that takes a long. A remaining time of exactly
     * 0 is still shown as text.
     */
    private void updateCountdownText(long totalTime, long currentTime, String placeholder) {
        if (totalTime < 0 || currentTime < 0) {
            return;
        }
        long time = totalTime - currentTime;
        // A current time past the total switches to the close-only layout; updateCountdown still
        // makes the root visible afterwards.
        if (time < 0) {
            // 倒计时结束，只显示关闭按钮
            applyCloseOnlyLayout();
            return;
        }
        setCountdownText(String.format(placeholder, time));
        // 关闭按钮可见时显示分割线
        if (closeView != null && closeDivider != null) {
            if (closeView.getVisibility() == 1 && closeDivider.getVisibility() != 1) {
                closeDivider.setVisibility(1);
            }
        }
    }

    /**
     * Ignores locked and leaves the root's visibility as it is.
     */
    public void hideAll() {
        if (closeView != null) {
            closeView.setVisibility(2);
        }
        if (countdownText != null) {
            countdownText.setVisibility(2);
        }
        if (closeDivider != null) {
            closeDivider.setVisibility(2);
        }
    }

    public void hideCountdownText() {
        if (countdownText != null) {
            countdownText.setVisibility(2);
        }
    }

    public void updateCountdown(long totalTime, long currentTime, String placeholder) {
        if (locked) {
            return;
        }
        // Example: total 30 and current 10 show "20" in simple mode, or 20 formatted into
        // placeholder otherwise.
        if (simpleMode) {
            showElapsed(totalTime, currentTime);
        } else {
            updateCountdownText(totalTime, currentTime, placeholder);
        }
        // The root is made visible even when the inner call returned early on negative input.
        if (rootView != null && rootView.getVisibility() != 1) {
            rootView.setVisibility(1);
        }
    }

    public void setCloseClickable(boolean clickable) {
        // Acts on the platform view behind the close view; nothing happens when that native view
        // is null.
        if (closeView != null && closeView.getNativeView() != null) {
            closeView.getNativeView().setClickable(clickable);
        }
    }

    public void setCountdownText(String value) {
        // A null value leaves the text and the root as they are.
        if (value == null) {
            return;
        }
        if (countdownText != null) {
            if (countdownText.getVisibility() != 1) {
                countdownText.setVisibility(1);
            }
            countdownText.setText(value);
        }
        // The root is shown even when no countdown view is bound.
        if (rootView != null && rootView.getVisibility() != 1) {
            rootView.setVisibility(1);
        }
    }

    private void showElapsed(long totalTime, long currentTime) {
        if (totalTime < 0 || currentTime < 0) {
            return;
        }
        // Only negative inputs are rejected, not a negative result: total 10 and current 12 show
        // -2.
        long time = totalTime - currentTime;
        setCountdownText(String.valueOf(time));

        // The close button is shown regardless of the countdown, and the divider only when a close
        // view is bound.
        if (closeView != null) {
            closeView.setVisibility(1);
            if (closeDivider != null && closeDivider.getVisibility() != 1) {
                closeDivider.setVisibility(1);
            }
        }
    }
}
