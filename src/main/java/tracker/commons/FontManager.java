/*
 * A lazily created singleton that hands out the medium-weight system sans-serif, looked up by
 * family name through Typeface.create.
 */
package tracker.commons;

import android.content.Context;
import android.graphics.Typeface;

/** The app's fonts. */
public class FontManager {

    private static FontManager sInstance;

    public static synchronized FontManager getInstance() {
        if (sInstance == null) {
            sInstance = new FontManager();
        }
        return sInstance;
    }

    /** The system sans-serif in its medium weight. */
    public Typeface getMediumTypeFace(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
