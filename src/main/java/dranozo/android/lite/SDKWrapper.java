/*
 * One instance is built per activity. Calls that open SDK screens are posted to that activity's
 * main looper, while volume, event, mode and log calls run directly on the caller's thread.
 * Completion results go back through Callbacks with the native pointer and thread choice the game
 * passed in. When the SDK is off, both volumes start at 1.0 and a review request reports true at
 * once.
 */
package dranozo.android.lite;

import android.app.Activity;
import android.os.Handler;

import dranozo.sdk.DranoZo;

/**
 * Forwards game calls to the DranoZo SDK when BuildConfig.DRANOZO_SDK_ENABLED is set; otherwise
 * calls are only logged, and volumes are kept in fields here.
 */
public final class SDKWrapper {

    /**
     * BuildConfig.DRANOZO_SDK_ENABLED is a compile-time constant, so every branch on ACTIVE is
     * fixed for a given build.
     */
    private static final boolean ACTIVE = BuildConfig.DRANOZO_SDK_ENABLED;
    private static final Logger LOG = new Logger("SDKWrapper");

    /**
     * Lets requestReviewIfRelevant wrap its boolean result in one lambda, which is used whether
     * the SDK is on or off.
     */
    private interface ReviewCompletionCallback {
        void onCompleted(boolean showed);
    }

    private final Handler mHandler;

    private float mMusicVolume = 1.f;
    private float mSoundVolume = 1.f;

    public SDKWrapper(Activity activity) {
        // Binding to the main looper makes posted SDK calls run on the UI thread, whichever thread
        // calls this wrapper.
        mHandler = new Handler(activity.getMainLooper());

        LOG.debug("DranoZo.setup: %s", ACTIVE ? "active" : "inactive");
        if (ACTIVE) {
            DranoZo.setup(activity, SDKWrapper::onVolumeChanged);
        }
    }

    public void setIconSize(int size) {
        LOG.debug("DranoZo.setIconSize: %s (%d)", size == DranoZo.ICON_Large ? "LARGE" : "SMALL", size);
        if (ACTIVE) {
            mHandler.post(() -> DranoZo.setIconSize(size));
        }
    }

    public void showAd(String placement, long callbackPtr, boolean onGameThread) {
        // The callback captures the native pointer and thread flag, so the SDK's completion
        // reaches Callbacks.Void without any further state here; when the SDK is inactive it is
        // never invoked.
        final DranoZo.AdCompletionCallback callback = () -> Callbacks.Void.run(onGameThread, callbackPtr);
        LOG.debug("DranoZo.showAd: %s", placement);
        if (ACTIVE) {
            mHandler.post(() -> DranoZo.showAd(placement, callback));
        }
    }

    public void showGate(String placement, long callbackPtr, boolean onGameThread) {
        final DranoZo.GateCompletionCallback callback = didComplete -> Callbacks.Bool.run(onGameThread, callbackPtr, didComplete);
        LOG.debug("DranoZo.showGate: %s", placement);
        if (ACTIVE) {
            mHandler.post(() -> DranoZo.showGate(placement, callback));
        }
    }

    public void requestReviewIfRelevant(long callbackPtr, boolean onGameThread) {
        final ReviewCompletionCallback callback = didShow -> Callbacks.Bool.run(onGameThread, callbackPtr, didShow);
        LOG.debug("DranoZo.requestReviewIfRelevant");
        if (ACTIVE) {
            mHandler.post(() -> callback.onCompleted(DranoZo.requestReviewIfRelevant()));
        }
        else {
            // Without the SDK the callback fires synchronously on the caller's thread with true,
            // before this method returns.
            callback.onCompleted(true);
        }
    }

    public void requestReview() {
        LOG.debug("DranoZo.requestReview");
        if (ACTIVE) {
            mHandler.post(DranoZo::requestReview);
        }
    }

    public float getMusicVolume() {
        // The volume getters and setters call the SDK directly, not through the handler.
        return ACTIVE ? DranoZo.getMusicVolume() : mMusicVolume;
    }

    public void setMusicVolume(float volume) {
        if (ACTIVE) {
            DranoZo.setMusicVolume(volume);
        }
        else {
            mMusicVolume = volume;
        }
    }

    public float getSoundVolume() {
        return ACTIVE ? DranoZo.getSoundFxVolume() : mSoundVolume;
    }

    public void setSoundVolume(float volume) {
        if (ACTIVE) {
            DranoZo.setSoundFxVolume(volume);
        }
        else {
            mSoundVolume = volume;
        }
    }

    public void logEvent(String category, int addPoints, int score, int totalAttempts, String tag1, String tag2, String tag3) {
        LOG.debug("DranoZo.logEvent: %s", category);
        if (ACTIVE) {
            DranoZo.logEvent(category, addPoints, score, totalAttempts, tag1, tag2, tag3);
        }
    }

    public boolean isCheatModeOn() {
        return ACTIVE && DranoZo.isCheatMode();
    }

    public boolean isScreenshotModeOn() {
        return ACTIVE && DranoZo.isScreenshotMode();
    }

    public void bugsnagLogDebug(String message) {
        if (ACTIVE) {
            DranoZo.logDebug(message);
        }
    }

    public void bugsnagLogInfo(String message) {
        if (ACTIVE) {
            DranoZo.logInfo(message);
        }
    }

    public void bugsnagLogError(String message) {
        if (ACTIVE) {
            // The same text is passed as both arguments of logError.
            DranoZo.logError(message, message);
        }
    }

    /**
     * Registered with DranoZo.setup as the volume-change listener; implemented in native code.
     */
    static native void onVolumeChanged();
}
