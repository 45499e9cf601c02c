/*
 * Converts dp to pixels by the display density: 10 dp at density 2.0 gives 20 px.
 */
package dranozo.sdk.utilities;

import android.content.Context;

public class Dimensions {
    public static float convertDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
