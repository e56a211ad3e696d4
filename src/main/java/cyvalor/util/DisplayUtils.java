package cyvalor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display unit helpers.
 */
public class DisplayUtils {

	/**
	 * Pixels for dp at the display's density: 120 dp on a 480 dpi display gives 360 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
}
