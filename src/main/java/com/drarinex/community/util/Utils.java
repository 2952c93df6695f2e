// issue 6 also adds members
package com.drarinex.community.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import androidx.appcompat.widget.Toolbar;

public class Utils {

    /** Makes the text (an icon font glyph) in the colour and size (sp) the toolbar's navigation icon. */
    public static void setToolbarHomeAsUpWithTextIcon(Toolbar toolbar, Activity activity, String text,
                                                      int color, int sizeSp, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp,
                activity.getResources().getDisplayMetrics()));
        int size = (int) Math.ceil(paint.getTextSize());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, size - paint.descent(), paint);
        toolbar.setNavigationIcon(new BitmapDrawable(activity.getResources(), bitmap));
    }
}
