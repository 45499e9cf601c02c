/*
 * Stand-in for the ad network that the SDK shows its ads through. It shows a plain dialog as the
 * ad for a placement and reports its end when the dialog goes away. It serves no real ads.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;

public final class AdNetwork {
    public static void show(Activity activity, String placement, Runnable onEnded) {
        new AlertDialog.Builder(activity)
            .setTitle("Ad")
            .setMessage("Ad for " + placement)
            .setPositiveButton("Close", null)
            .setOnDismissListener(dialog -> onEnded.run())
            .show();
    }
}
