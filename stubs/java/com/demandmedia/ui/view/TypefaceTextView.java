/*
 * Stand-in for the maker's UI library (com.demandmedia.ui): a TextView for layouts that name it.
 */
package com.demandmedia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
