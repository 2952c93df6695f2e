/*
 * Stand-in for the maker's MaterialRippleLayout (UI library): gives a view a ripple over a
 * background colour; in a list row it passes the click on to the list as an item click.
 */
package com.demandmedia.ui.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.AdapterView;

public class MaterialRippleLayout {

    public static Builder on(View view) {
        return new Builder(view);
    }

    public static class Builder {
        private final View mView;
        private int mBackground;
        private int mColor;
        private float mAlpha;
        private boolean mInAdapter;

        Builder(View view) {
            mView = view;
        }

        public Builder rippleBackground(int color) {
            mBackground = color;
            return this;
        }

        public Builder rippleColor(int color) {
            mColor = color;
            return this;
        }

        public Builder rippleAlpha(float alpha) {
            mAlpha = alpha;
            return this;
        }

        /** The platform ripple already shows on hover. */
        public Builder rippleHover(boolean hover) {
            return this;
        }

        public Builder rippleInAdapter(boolean inAdapter) {
            mInAdapter = inAdapter;
            return this;
        }

        public void create() {
            int color = Color.argb(Math.round(mAlpha * 255), Color.red(mColor), Color.green(mColor), Color.blue(mColor));
            mView.setBackground(new RippleDrawable(ColorStateList.valueOf(color), new ColorDrawable(mBackground), null));
            if (mInAdapter) {
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View row = v;
                        while (!(row.getParent() instanceof AdapterView)) {
                            row = (View) row.getParent();
                        }
                        AdapterView<?> list = (AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    }
                });
            }
        }
    }
}
