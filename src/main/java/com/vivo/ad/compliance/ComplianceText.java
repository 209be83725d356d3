/*
 * Shows one underlined, shadowed line of text for a host FixedText and turns taps on custom
 * clickable spans into their click. Changing text or size rebuilds a StaticLayout as wide as the
 * text's unwrapped width; draw paints that layout and onTouchEventFixedText hit-tests it on
 * release. onMeasure stores the padded desired width and one line's height. Text size is always
 * clamped to 9 to 12 dp, and text alpha is raised to at least 77. buildInfoText assembles app
 * name, size, version and publisher into one spannable line with fixed-width gaps, using the same
 * paint for truncation.
 */
package com.vivo.ad.compliance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.ad.nativead.FixedText;
import com.vivo.mobilead.unified.base.view.ComplianceViewInterface;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.utils.BlankReplacementSpan;

public class ComplianceText extends ComplianceBase implements ComplianceViewInterface {

    private final View hostView;

    /**
     * Shared by measuring, layout building and ellipsize; text size changes go through
     * setTextSizeRaw so the layout is rebuilt to match.
     */
    protected final TextPaint textPaint;
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * These hold pixel sizes computed in onMeasure, not packed MeasureSpec values.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    private CharSequence text;
    private Context context;
    /**
     * Opaque gray default at 12dp, replaced only by host values that are set.
     */
    int defaultColor = 0xFF999999;
    float defaultTextSizeDp = 12;

    public ComplianceText(final FixedText hostView, final Context context) {
        super(hostView);
        this.hostView = hostView;
        this.context = context;
        text = "";
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(DensityUtils.dip2px(context, defaultTextSizeDp));
        textPaint.setColor(defaultColor);
        // Shadow of 1dp radius, offset 1dp downward, in a semi-transparent gray.
        textPaint.setShadowLayer(DensityUtils.dp2px(getContext(), 1f), 0, DensityUtils.dp2px(getContext(), 1f), Color.parseColor("#B3999999"));
        textPaint.setUnderlineText(true);
        //增加设置hostView的clickable属性用于自定义超链接处理
        hostView.setClickable(true);
        hostView.setLongClickable(true);
        // A host size above zero is applied as dp and clamped by setTextSize; a host color of 0
        // counts as unset.
        float hostSize = hostView.size;
        if (hostSize > 0) {
            setTextSize(hostSize);
        }
        int hostColor = hostView.color;
        if (hostColor != 0) {
            setTextColorRaw(hostColor);
        }
    }

    /**
     * Null until setText or a size change runs updateLayout; draw and tap handling skip it while
     * null.
     */
    private StaticLayout layout;

    /**
     * Width is the unwrapped desired width rounded up, so the text is not wrapped to a narrower
     * box.
     */
    private void buildLayout() {
        CharSequence text = this.text;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                text, 0, text.length(), textPaint, (int) Math.ceil(Layout.getDesiredWidth(this.text, textPaint)));
        this.layout = builder.build();
    }

    private Context getContext() {
        return context;
    }

    public void setText(CharSequence text) {
        // Null becomes empty so layout building and measuring never see null; the layout is
        // rebuilt before the host is asked to remeasure and redraw.
        if (text == null) {
            text = "";
        }
        this.text = text;
        updateLayout();
        if (hostView != null) {
            hostView.requestLayout();
            hostView.invalidate();
        }
    }

    /**
     * 重写draw方法
     */
    @Override
    public void draw(Canvas canvas) {
        if (layout != null) {
            layout.draw(canvas);
        }
    }

    @Override
    public CharSequence ellipsize(CharSequence text, float maxWidth) {
        // Cuts the end to fit maxWidth pixels with an ellipsis, measured with the current paint.
        return TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END);
    }

    @Override
    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }

    @Override
    public String getText() {
        // Returns plain characters only; spans are dropped.
        return text != null ? text.toString() : "";
    }

    @Override
    public int getTextColor() {
        return textPaint.getColor();
    }

    @Override
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    @Override
    public int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    @Override
    public void onDraw(Canvas canvas, String realText) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthPadding = 0;
        int heightPadding = 0;
        if (hostView != null) {
            widthPadding += hostView.getPaddingLeft();
            widthPadding += hostView.getPaddingRight();
            heightPadding += hostView.getPaddingTop();
            heightPadding += hostView.getPaddingBottom();
        }

        // Incoming specs are ignored; for example desired width 123.2 with padding 8 gives 124 + 8
        // = 132.
        this.widthMeasureSpec = (int) Math.ceil(Layout.getDesiredWidth(this.text, textPaint)) + widthPadding;

        textPaint.getFontMetrics(fontMetrics);
        this.heightMeasureSpec = Math.round(fontMetrics.bottom - fontMetrics.top) + heightPadding;
    }

    @Override
    public boolean onTouchEventFixedText(MotionEvent event) {
        // Only the release is handled; down and move always return false.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (layout != null) {
                if (text instanceof Spannable) {
                    FixedText.CustomClickableSpan[] spans = ((Spannable) text).getSpans(0, text.length(), FixedText.CustomClickableSpan.class);
                    if (spans != null && spans.length > 0) {
                        for (FixedText.CustomClickableSpan span : spans) {
                            int start = ((Spannable) text).getSpanStart(span);
                            int end = ((Spannable) text).getSpanEnd(span);
                            Layout layout = this.layout;
                            if (layout == null) {
                                return false;
                            }
                            // Touch coordinates are used directly as layout coordinates to find
                            // the line and then the character offset.
                            int line = layout.getLineForVertical((int) event.getY());
                            int offset = layout.getOffsetForHorizontal(line, event.getX());

                            // End is inclusive, so at a shared boundary the span earlier in the
                            // array wins.
                            if (offset >= start && offset <= end) {
                                span.onClick(hostView);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void setTextColorRaw(int textColor) {
        // Same alpha floor as elsewhere; no contrast check is made here.
        if (Color.alpha(textColor) < 77) {
            textColor = Color.argb(77, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        }
        textPaint.setColor(textColor);
        if (hostView != null) {
            hostView.invalidate();
        }
    }

    @Override
    public void setTextSize(float sp) {
        // The value is clamped to 9..12 and converted as dp, so 14 becomes 12dp.
        sp = Math.min(12f, Math.max(9f, sp));

        Context context = getContext();
        // Falls back to system display metrics when there is no context.
        Resources r = context == null ? Resources.getSystem() : context.getResources();
        float originDpSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sp,
                r.getDisplayMetrics());
        setTextSizeRaw(originDpSize);
    }

    @Override
    public void setTextSizeRaw(float px) {
        // Skips rebuild and relayout when unchanged; the check runs before clamping.
        if (px == this.textPaint.getTextSize()) {
            return;
        }
        int dpPxMaxSize = DensityUtils.dip2px(getContext(), 12f);
        int dpPxMinSize = DensityUtils.dip2px(getContext(), 9f);
        // Same 9 to 12 dp bounds, in pixels.
        px = Math.min(dpPxMaxSize, Math.max(dpPxMinSize, px));
        this.textPaint.setTextSize(px);
        updateLayout();
        if (hostView != null) {
            hostView.requestLayout();
            hostView.invalidate();
        }
    }


    public CharSequence buildInfoText(String appName, long totalBytes, String versionName, String publishName) {
        int spaceWidth = DensityUtils.dip2px(getContext(), 6.67f);
        CharSequence appNameText = ellipsize(appName, DensityUtils.dip2px(getContext(), 67f));
        // Above 1 MiB shows whole MB, else whole KB, rounded down: 5,500,000 bytes gives 5 MB,
        // 800,000 gives 781 KB, and exactly 1,048,576 gives 1024 KB.
        String sizeStr = totalBytes > (1024 * 1024) ? (totalBytes >> 20) + "" : (totalBytes >> 10) + "";
        CharSequence sizeText = ellipsize(sizeStr, DensityUtils.dip2px(getContext(), 45f));
        CharSequence versionText = ellipsize(versionName, DensityUtils.dip2px(getContext(), 60f));
        CharSequence publishText = ellipsize(publishName, DensityUtils.dip2px(getContext(), 125f));

        // Order is name, gap, size and unit, gap, "v" and version, gap, publisher; each gap is one
        // space covered by a fixed-width BlankReplacementSpan.
        SpannableStringBuilder builder = new SpannableStringBuilder(appNameText)
                .append(" ", new BlankReplacementSpan(spaceWidth), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(sizeText)
                .append(totalBytes > (1024 * 1024) ? "MB" : "KB")
                .append(" ", new BlankReplacementSpan(spaceWidth), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("v")
                .append(versionText)
                .append(" ", new BlankReplacementSpan(spaceWidth), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append(publishText);

        return builder;
    }

    private void updateLayout() {
        // StaticLayout.Builder needs API 23; older devices use the constructor with spacing
        // multiplier 1, extra 0 and font padding included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buildLayout();
        } else {
            this.layout = new StaticLayout(this.text, textPaint, (int) Math.ceil(Layout.getDesiredWidth(this.text, textPaint)),
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        }
    }

}
