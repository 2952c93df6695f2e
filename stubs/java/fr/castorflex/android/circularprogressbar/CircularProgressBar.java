/*
 * Small replacement for castorflex's SmoothProgressBar circular bar: an indeterminate ProgressBar.
 */
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Ends the spinning: the bar is hidden. */
    public void progressiveStop() {
        // Hides the bar at once, while the library's progressiveStop lets the spinner finish its
        // current sweep and stop, leaving the view's visibility as it was.
        setVisibility(GONE);
    }
}
