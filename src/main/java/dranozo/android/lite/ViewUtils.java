/*
 * Hides the system bars and turns a manifest-style orientation name into a bitmask of allowed
 * orientations.
 */
package dranozo.android.lite;

import android.view.View;
import android.view.Window;

public final class ViewUtils {

    private static final int ALLOWED_LANDSCAPE = 1;
    private static final int ALLOWED_PORTRAIT = 2;

    public static void hideSystemUI(Window window) {
        // Plain IMMERSIVE lets the bars come back after a swipe, which is why BaseSplashActivity
        // applies this again on each focus gain.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public static int getAllowedOrientation(String orientation) {
        // A switch on a null string throws NullPointerException, so orientation must be non-null;
        // the build's userLandscape returns 1, and an unlisted name such as fullSensor returns 3.
        switch (orientation) {
            default:
                return ALLOWED_LANDSCAPE|ALLOWED_PORTRAIT;

            case "landscape":
            case "userLandscape":
            case "sensorLandscape":
            case "reverseLandscape":
                return ALLOWED_LANDSCAPE;

            case "portrait":
            case "userPortrait":
            case "sensorPortrait":
            case "reversePortrait":
                return ALLOWED_PORTRAIT;
        }
    }
}
