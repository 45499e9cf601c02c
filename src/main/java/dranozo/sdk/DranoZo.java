/*
 * Static facade over the SDK: setup stores the activity, the volume listener and a
 * GCSubscriptions, opens GCState and parses the bundled config into GCConfig.C. showAd, showGate
 * and requestReview pass the stored activity on, so before setup they pass null. configured
 * becomes true only when the config parsed; after a failed read or parse C keeps its earlier
 * value, null at first, which showGate, isCheatMode and isScreenshotMode read. Volumes are stored
 * through GCState, and the listener hears of a change only when a stored value actually differs.
 */
package dranozo.sdk;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;

import dranozo.sdk.ui.gateslider.GateSliderActivity;
import dranozo.sdk.utilities.Log;
import standin.AdNetwork;
import standin.ReviewPrompt;

/**
 * The SDK's facade. setup must run first; logError works before it too.
 */
public class DranoZo {
    /**
     * Values for iconSize; setIconSize stores any int without checking it against these two.
     */
    public static final int ICON_Small = 0;
    public static final int ICON_Large = 1;

    private static final String CONFIG = "dranozo.json";
    private static final String MUSIC_VOLUME = "music_volume";
    private static final String SOUND_FX_VOLUME = "sound_fx_volume";
    private static final Log log = new Log("DranoZo");
    private static final GCEvents events = new GCEvents();

    /**
     * Public and writable; true only once the config asset has been read and parsed.
     */
    public static boolean configured = false;

    static int iconSize = ICON_Small;
    private static Activity activity;
    private static VolumeChangeListener volumeListener;
    private static GCSubscriptions subscriptions;

    public interface VolumeChangeListener {
        void onVolumeChanged();
    }

    public interface AdCompletionCallback {
        void onCompleted();
    }

    public interface GateCompletionCallback {
        /**
         * subscribed tells whether the user now holds the subscription.
         */
        void onCompleted(boolean subscribed);
    }

    public static void setup(Activity activity, VolumeChangeListener listener) {
        DranoZo.activity = activity;
        volumeListener = listener;
        GCState.open(activity);
        subscriptions = new GCSubscriptions(activity);

        try (InputStream in = activity.getAssets().open(CONFIG)) {
            // The "\\A" delimiter makes the whole stream a single token, so next() returns the
            // entire file as one string.
            GCConfig.C = GCConfig.parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // Set only after C is assigned, so any exception in reading or parsing leaves it
            // false.
            configured = true;
        } catch (IOException | JSONException e) {
            log.error("Could not load " + CONFIG, e);
        }
    }

    public static void setIconSize(int size) {
        iconSize = size;
    }

    public static void showAd(String placement, AdCompletionCallback callback) {
        log.info("showAd: " + placement);
        AdNetwork.show(activity, placement, callback::onCompleted);
    }

    public static void showGate(String placement, GateCompletionCallback callback) {
        log.info("showGate: " + placement);
        // The gate type is looked up by placement, giving null for a placement the config lacks;
        // subscription status is read when the gate completes, not when it opens.
        GateSliderActivity.Launch(activity, placement, GCConfig.C.gates.gateTypes.get(placement),
                GateSliderActivity.Usage.Gate, () -> callback.onCompleted(subscriptions.isSubscribed()));
    }

    /**
     * Asks for a review only when none was asked for before, and says whether it asked.
     */
    public static boolean requestReviewIfRelevant() {
        // The flag is stored in preferences, so this asks at most once across launches while they
        // are kept; requestReview itself asks every time.
        if (GCState.wasReviewRequested()) {
            return false;
        }
        requestReview();
        return true;
    }

    public static void requestReview() {
        // The flag is stored before the prompt is shown.
        GCState.setReviewRequested();
        ReviewPrompt.show(activity);
    }

    public static float getMusicVolume() {
        return GCState.getVolume(MUSIC_VOLUME);
    }

    public static void setMusicVolume(float volume) {
        setVolume(MUSIC_VOLUME, volume);
    }

    public static float getSoundFxVolume() {
        return GCState.getVolume(SOUND_FX_VOLUME);
    }

    public static void setSoundFxVolume(float volume) {
        setVolume(SOUND_FX_VOLUME, volume);
    }

    private static void setVolume(String name, float volume) {
        // Exact float comparison: on a fresh install the stored default is 1.0, so
        // setMusicVolume(1.0) writes nothing and the listener is not called.
        if (GCState.getVolume(name) != volume) {
            GCState.setVolume(name, volume);
            volumeListener.onVolumeChanged();
        }
    }

    public static void logEvent(String category, int addPoints, int score, int totalAttempts, String tag1, String tag2, String tag3) {
        // Properties go as name, value pairs, with the ints turned into strings; tag values pass
        // through as given.
        events.track(category,
            "Add Points", String.valueOf(addPoints),
            "Score", String.valueOf(score),
            "Total Attempts", String.valueOf(totalAttempts),
            "Tag 1", tag1,
            "Tag 2", tag2,
            "Tag 3", tag3);
    }

    public static GCEvents events() {
        return events;
    }

    public static boolean isCheatMode() {
        return GCConfig.C.cheatMode;
    }

    public static boolean isScreenshotMode() {
        return GCConfig.C.screenshotMode;
    }

    public static void logDebug(String message) {
        log.debug(message);
    }

    public static void logInfo(String message) {
        log.info(message);
    }

    public static void logError(String message, String details) {
        // Details go in parentheses, e.g. ("Load failed", "timeout") logs "Load failed (timeout)";
        // the static log makes this usable before setup.
        log.error(message + " (" + details + ")");
    }

    public static GCSubscriptions getSubscriptions() {
        return subscriptions;
    }
}
