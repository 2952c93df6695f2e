/*
 * Collects small UI helpers: one looks up a dare's title in resource arrays, one shows an action
 * item's title on long press, and one sets a font glyph as the toolbar's navigation icon.
 */
package com.drarinex.community.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.drarinex.community.R;
import com.drarinex.community.drawable.TextDrawable;
import com.drarinex.community.helper.CommunityManager;

public class Utils {

    /** The title of a dare of the dare_ids array, or null. */
    public static String getTitleForDareID(String dareId) {
        // CommunityManager.init must have run, or the context here is null.
        Resources resources = CommunityManager.getInstance().getContext().getResources();
        // dare_ids and dare_titles are parallel arrays, so the title for ids[i] is titles[i] and
        // both must keep the same order and length.
        int[] ids = resources.getIntArray(R.array.dare_ids);
        for (int i = 0; i < ids.length; i++) {
            // Ids are compared as decimal strings, so dareId "3" matches the entry 3 while "03"
            // matches none.
            if (String.valueOf(ids[i]).equals(dareId)) {
                return resources.getStringArray(R.array.dare_titles)[i];
            }
        }
        return null;
    }

    /** A long click on an action item's custom view shows the item's title, as for plain items. */
    public static void setToastLongClickOnCustomActionItem(final MenuItem item, View actionView) {
        actionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no other long-click handling runs for
                // it.
                return true;
            }
        });
    }

    /** Uses a font glyph (text size in sp) as the toolbar's navigation icon. */
    public static void setToolbarHomeAsUpWithTextIcon(Toolbar toolbar, Activity activity, String icon, int color,
                                                      int textSize, Typeface typeface) {
        TextDrawable drawable = new TextDrawable(activity);
        drawable.setTypeface(typeface);
        drawable.setText(icon);
        drawable.setTextColor(color);
        drawable.setTextSize(textSize);
        toolbar.setNavigationIcon(drawable);
    }
}
