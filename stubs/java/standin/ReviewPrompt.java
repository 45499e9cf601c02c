/*
 * Stand-in for the store's in-app review prompt: a plain dialog that asks for a rating and sends
 * none anywhere.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;

public final class ReviewPrompt {
    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
            .setTitle("Enjoying the game?")
            .setMessage("Rate it in the store.")
            .setPositiveButton("Not now", null)
            .show();
    }
}
