/*
 * Converts density-independent pixels to pixels using the given resources' display metrics; for
 * example, 8dp at density 2.0 gives 16px.
 */
package app.music.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {
    public static float dpToPx(Resources resource, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resource.getDisplayMetrics());
    }
}
