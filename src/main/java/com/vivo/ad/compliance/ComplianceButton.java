/*
 * Draws a filled rounded button with one centered label line for a host NativeAdButton, through
 * measure, size, draw and touch callbacks. onMeasure turns the padded text extent into clamped
 * pixel sizes that the host reads back from getWidthMeasureSpec and getHeightMeasureSpec.
 * onSizeChanged rebuilds the rounded path that draw fills with the background paint, and onDraw
 * then draws the label over it. The two color setters raise alpha to at least 77 and drop a new
 * color whose CIEDE2000 difference from the other color is under 30. A non-empty override label
 * replaces the stored text for both measuring and drawing.
 */
package com.vivo.ad.compliance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.ad.nativead.NativeAdButton;
import com.vivo.mobilead.unified.base.view.ComplianceButtonInterface;
import com.vivo.mobilead.util.DensityUtils;
import com.vivo.mobilead.utils.ColorUtils;

public class ComplianceButton extends ComplianceBase implements ComplianceButtonInterface {

    private final NativeAdButton button;

    private final TextPaint textPaint;
    /**
     * Shared scratch metrics that measureHeight refills each time it runs; onDraw reads its top
     * value.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final Paint bgPaint;

    /**
     * Rounded outline in view coordinates from (0,0) to (w,h).
     */
    private final Path roundRectPath;
    /**
     * Despite the names, these hold final pixel sizes rather than packed MeasureSpec values.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;

    private String text;
    private String overrideText;

    /**
     * Dp limits, converted with dip2px at each use: minimum width applies only to an exact width
     * spec, and minimum and maximum height only to an exact height spec.
     */
    float minWidthDp = 36.67f;
    float minHeightDp = 10f;
    float maxHeightDp = 66.67f;

    /**
     * Fallback size for non-exact specs; a larger text extent still grows it.
     */
    float defaultWidthDp = 103.33f;
    float defaultHeightDp = 33.33f;
    float cornerRadiusDp = 16.67f;

    /**
     * Clamp range used by setTextSizeRaw.
     */
    float maxTextSizeDp = 46.67f;
    float minTextSizeDp = 6.67f;

    public ComplianceButton(NativeAdButton button, Context context) {
        super(button);
        this.button = button;
        this.roundRectPath = new Path();
        // Default label until text is replaced.
        text = "立即下载";
        textPaint = new TextPaint();
        // Center alignment makes drawText's x the label's midpoint, which onDraw sets to half the
        // button width.
        textPaint.setTextAlign(Paint.Align.CENTER);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Vertical padding plus the rounded line height; for example padding 4+4 with top -20.5 and
     * bottom 5.3 gives 8 + round(25.8) = 34.
     */
    private int measureHeight() {
        int height = 0;
        if (button != null) {
            height += button.getPaddingTop();
            height += button.getPaddingBottom();
        }
        textPaint.getFontMetrics(fontMetrics);
        height += Math.round(fontMetrics.bottom - fontMetrics.top);
        return height;
    }

    private int measureWidth() {
        // Turns a null text into empty so the length below can be read.
        if (text == null) {
            text = "";
        }

        int width = 0;
        if (button != null) {
            width += button.getPaddingLeft();
            width += button.getPaddingRight();
        }

        // A non-empty override is what onDraw draws, so it is what is measured.
        String measured = TextUtils.isEmpty(overrideText) ? text : overrideText;
        width += Math.round(textPaint.measureText(measured, 0, measured.length()));
        return width;
    }

    public Context getHostContext() {
        return button.getContext();
    }

    @Override
    public CharSequence ellipsize(CharSequence text, float maxWidth) {
        return "";
    }

    @Override
    public void draw(Canvas canvas) {
        // While the host still has a background drawable, this call removes it and paints nothing;
        // after that, each draw fills the path with bgPaint.
        if (button != null && button.getBackground() != null) {
            button.setBackground(null);
        } else if (button != null) {
            int scrollX = button.getScrollX();
            int scrollY = button.getScrollY();
            // True only when both offsets are zero; otherwise the canvas is shifted by the scroll
            // so the fill stays at the view's visible origin, then shifted back so later drawing
            // is unaffected.
            if ((scrollX | scrollY) == 0) {
                canvas.drawPath(roundRectPath, bgPaint);
            } else {
                canvas.translate(scrollX, scrollY);
                canvas.drawPath(roundRectPath, bgPaint);
                canvas.translate(-scrollX, -scrollY);
            }
        }
    }

    @Override
    public int getBgColor() {
        return bgPaint.getColor();
    }

    @Override
    public int getHeightMeasureSpec() {
        return heightMeasureSpec;
    }

    @Override
    public String getText() {
        return text;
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
        if (!TextUtils.isEmpty(overrideText)) {
            realText = overrideText;
        }
        float textX = 0;
        int buttonHeight = 0;
        if (button != null) {
            textX = button.getWidth() / 2f;
            buttonHeight = button.getHeight();
        }

        // Baseline is |top| plus half the space left after the padded text height; for example
        // height 100, measured 34, top -20.5 gives 20.5 + 33 = 53.5.
        float textY = Math.abs(fontMetrics.top) + (buttonHeight - measureHeight()) / 2f;
        canvas.drawText(realText, textX, textY, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //final
        int minWidth = DensityUtils.dip2px(getHostContext(), minWidthDp);
        int maxHeight = DensityUtils.dip2px(getHostContext(), maxHeightDp);
        int minHeight = DensityUtils.dip2px(getHostContext(), minHeightDp);
        //default
        int defaultWidth = DensityUtils.dip2px(getHostContext(), defaultWidthDp);
        int defaultHeight = DensityUtils.dip2px(getHostContext(), defaultHeightDp);
        //mine
        int myWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int myHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        //width
        int textWidth = measureWidth();
        // An exact spec can still be exceeded: width is the largest of spec size, text width and
        // minimum width, so exact 200 with text 250 gives 250.
        if (myWidthMode == View.MeasureSpec.EXACTLY) {
            this.widthMeasureSpec = Math.max(minWidth, Math.max(textWidth, widthSize));
        } else {
            // Otherwise start from the default width grown to fit the text; AT_MOST then caps it
            // at the spec, which may cut below the text width.
            this.widthMeasureSpec = Math.max(textWidth, defaultWidth);
            if (myWidthMode == View.MeasureSpec.AT_MOST) {
                this.widthMeasureSpec = Math.min(widthSize, this.widthMeasureSpec);
            }
        }

        //height
        int textHeight = measureHeight();
        if (myHeightMode == View.MeasureSpec.EXACTLY) {
            // The maximum is applied last, so it wins over both text height and the requested
            // size.
            this.heightMeasureSpec = Math.min(maxHeight, Math.max(minHeight, Math.max(textHeight, heightSize)));
        } else {
            this.heightMeasureSpec = Math.max(textHeight, defaultHeight);
            if (myHeightMode == View.MeasureSpec.AT_MOST) {
                this.heightMeasureSpec = Math.min(heightSize, this.heightMeasureSpec);
            }
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 16.67dp is about half the 33.33dp default height, giving rounded ends at that height.
        float radius = DensityUtils.dip2px(getHostContext(), cornerRadiusDp);
        roundRectPath.reset();
        // Eight values are the x and y radii of each of the four corners.
        roundRectPath.addRoundRect(0, 0, w, h,
                new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                Path.Direction.CW);
    }

    @Override
    public boolean onTouchEventFixedText(MotionEvent event) {
        return false;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        // Alpha below 77 is raised to 77 with the RGB kept.
        if (Color.alpha(bgColor) < 77) {
            bgColor = Color.argb(77, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        }
        // A background too close to the current text color is ignored and the old color stays.
        double deltaE = ColorUtils.colorDifferenceCIEDE2000(bgColor, getTextColor());
        if (deltaE < 30) {
            return;
        }
        this.bgPaint.setColor(bgColor);
    }

    @Override
    public void setTextSize(float px) {
    }

    @Override
    public void setTextColorRaw(int textColor) {
        if (Color.alpha(textColor) < 77) {
            textColor = Color.argb(77, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        }
        // A text color too close to the current background is ignored, leaving the paint
        // unchanged.
        double deltaE = ColorUtils.colorDifferenceCIEDE2000(textColor, getBgColor());
        if (deltaE < 30) {
            return;
        }

        textPaint.setColor(textColor);
        if (button != null) {
            button.invalidate();
        }
    }

    @Override
    public void setTextSizeRaw(float textSize) {
        // Clamped to the 6.67dp to 46.67dp range in pixels before it is applied.
        textSize = Math.max(DensityUtils.dip2px(getHostContext(), minTextSizeDp), textSize);
        textSize = Math.min(DensityUtils.dip2px(getHostContext(), maxTextSizeDp), textSize);
        textPaint.setTextSize(textSize);
        if (button != null) {
            // Size changes alter measured width and height, so layout is requested before the
            // redraw.
            button.requestLayout();
            button.invalidate();
        }
    }

    /**
     * Null or empty falls back to text; the layout request matters because measureWidth measures
     * the override.
     */
    public void setOverrideText(String overrideText) {
        this.overrideText = overrideText;
        if (button != null) {
            button.requestLayout();
            button.invalidate();
        }
    }


}
