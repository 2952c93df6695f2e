/*
 * Lays out two child TextViews, built in code, as a centred horizontal row. The icon view comes
 * first, so it sits on the start side, followed by the label. Callers set the label and its size
 * here and style the icon through getButtonIconView.
 */
package com.drarinex.tracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of an icon and a text side by side.
 */
public class IconTextButtonView extends LinearLayout {

    private final TextView mIconView;
    private final TextView mTextView;

    public IconTextButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mIconView = new TextView(context);
        mTextView = new TextView(context);
        addView(mIconView);
        addView(mTextView);
    }

    public void setButtonText(String text) {
        mTextView.setText(text);
    }

    public void setButtonTextSize(int sizeSp) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public View getButtonIconView() {
        return mIconView;
    }

    /** Slides in from the start edge (the right one in right-to-left layouts). */
    public void logicalSlideIn() {
        int width = getResources().getDisplayMetrics().widthPixels;
        // The view starts one full screen width beyond the start edge, then the translation
        // animates back to 0.
        setTranslationX(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? width : -width);
        animate().translationX(0).start();
    }
}
