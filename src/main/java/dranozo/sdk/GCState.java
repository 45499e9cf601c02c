/*
 * Static access to the SDK's SharedPreferences file. open must run first, because preferences
 * stays null until then and every getter and setter uses it. Setters use apply(), which changes
 * the in-memory values at once and writes them to disk in the background. Unset values read as ""
 * for the experiment strings, 1.0 for volumes and false for the review flag.
 */
package dranozo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored state, kept in the app's SharedPreferences once DranoZo.setup has opened it.
 */
class GCState {
    private static final String EXPERIMENTS = "experiments";
    private static final String EXPERIMENTS_OVERRIDE = "experiments_override";
    private static final String REVIEW_REQUESTED = "review_requested";

    private static SharedPreferences preferences;

    static void open(Context context) {
        preferences = context.getSharedPreferences("dranozo.sdk.state", Context.MODE_PRIVATE);
    }

    static String getExperiments() {
        return preferences.getString(EXPERIMENTS, "");
    }

    static String getExperimentsOverride() {
        return preferences.getString(EXPERIMENTS_OVERRIDE, "");
    }

    static void setExperiments(String experiments) {
        preferences.edit().putString(EXPERIMENTS, experiments).apply();
    }

    static float getVolume(String name) {
        // The 1.f default makes a volume that was never set read as full.
        return preferences.getFloat(name, 1.f);
    }

    static void setVolume(String name, float volume) {
        preferences.edit().putFloat(name, volume).apply();
    }

    static boolean wasReviewRequested() {
        return preferences.getBoolean(REVIEW_REQUESTED, false);
    }

    static void setReviewRequested() {
        preferences.edit().putBoolean(REVIEW_REQUESTED, true).apply();
    }
}
