/*
 * Holds the splash screen delay, in milliseconds as postDelayed expects.
 */
package dranozo.android.lite;

public final class GameConst {

    public static final int SPLASH_DELAY = 2000;
}
