/*
 * Drawable that paints one piece of text centred in its bounds with a single Paint. Each setter
 * changes the paint or the text and calls invalidateSelf so the host redraws. The intrinsic size
 * is measured from the current text and font, so set the text and size before the drawable is laid
 * out.
 */
package com.drarinex.community.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** Draws a text (such as an icon font glyph) centred in its bounds. */
public class TextDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Resources mResources;
    /**
     * Starts empty so that length and measuring work before setText is called.
     */
    private CharSequence mText = "";

    public TextDrawable(Context context) {
        mResources = context.getResources();
        // With CENTER alignment, the x given to drawText is the middle of the text, which is why
        // draw passes the centre of the bounds.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(CharSequence text) {
        mText = text;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        // Converted from sp using the display's scaled density; for example, 16 sp at a scale of 2
        // becomes 32 px.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, mResources.getDisplayMetrics()));
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounded up so the text fits; a width of 12.3 px becomes 13.
        return (int) Math.ceil(mPaint.measureText(mText, 0, mText.length()));
    }

    @Override
    public int getIntrinsicHeight() {
        // getFontMetricsInt returns the font's recommended line spacing, which is used as the
        // height.
        return mPaint.getFontMetricsInt(null);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Ascent is negative and descent positive. With ascent -30 and descent 8, the baseline is
        // 11 px below the centre, so the glyphs sit midway between the two lines.
        float y = bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(mText, 0, mText.length(), bounds.exactCenterX(), y, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the glyph pixels are painted.
        return PixelFormat.TRANSLUCENT;
    }
}
