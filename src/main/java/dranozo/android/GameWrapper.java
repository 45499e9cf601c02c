/*
 * Forwards the activity's lifecycle, surface and input callbacks to static native methods, each
 * handed to GameThread through post, which drops them while no thread exists, so before onCreate
 * and after onDestroy they are ignored. onCreate makes the thread and gives it nativeCreate, and
 * onDestroy gives it nativeDestroy and then stops it. Alongside the events it keeps a frame loop:
 * drawFrame calls nativeDrawFrame and reschedules itself every FRAME_MILLIS while isRunning holds.
 * The loop is gated by the flags mStarted, mHasSurface and mFrameScheduled, which the lifecycle
 * and surface callbacks set and clear.
 */
package dranozo.android;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;

import dranozo.android.lite.Logger;
import dranozo.android.lite.SDKWrapper;

/**
 * Hands the activity's, view's and inputs' events to the native engine through GameThread. Nothing
 * reaches the engine before onCreate has created the game.
 */
final class GameWrapper
{
    private static final Logger LOG = new Logger("GameWrapper");
    /**
     * Delay between one drawn frame and the next scheduled one; at 16 ms the loop draws at most
     * about 62 frames a second (1000 / 16), fewer when drawing takes time.
     */
    private static final long FRAME_MILLIS = 16;

    static
    {
        // Loads the library that implements the native methods below before any of them can be
        // called; without it the first native call throws UnsatisfiedLinkError.
        System.loadLibrary("Native");
    }

    /**
     * The system services that the inputs need.
     */
    static final class Services
    {
        private final SensorManager mSensorManager;
        private final InputMethodManager mInputMethodManager;

        Services(Context context)
        {
            mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        SensorManager getSensorManager()
        {
            return mSensorManager;
        }

        InputMethodManager getInputMethodManager()
        {
            return mInputMethodManager;
        }
    }

    private final GameActivity mActivity;
    private final Services mServices;

    /**
     * Null before onCreate and after onDestroy; post and isRunning both check it, so events
     * outside that span are dropped and no frame is scheduled.
     */
    private GameThread mThread;
    private SDKWrapper mSDK;
    private boolean mStarted;
    private boolean mHasSurface;
    /**
     * True while a drawFrame is waiting on the thread, so at most one is pending at a time.
     */
    private boolean mFrameScheduled;

    GameWrapper(GameActivity activity)
    {
        mActivity = activity;
        mServices = new Services(activity);
    }

    Services getServices()
    {
        return mServices;
    }

    Display getDisplay()
    {
        return mActivity.getWindowManager().getDefaultDisplay();
    }

    void onCreate()
    {
        LOG.info("onCreate: %s", mActivity.getObbPath());
        mThread = new GameThread();
        mSDK = new SDKWrapper(mActivity);
        // The native game is created on the game thread as the first work given to the new thread.
        mThread.run(() -> nativeCreate(mActivity, mSDK, mActivity.getObbPath()));
        // Starts the loop only if the game is already started and has a surface; otherwise onStart
        // or onSurfaceChanged starts it later.
        scheduleFrame();
    }

    void onStart()
    {
        // Set before scheduleFrame so isRunning can be true there; the loop still waits for a
        // surface.
        mStarted = true;
        post(GameWrapper::nativeStart);
        scheduleFrame();
    }

    void onStop()
    {
        // Clearing this ends the loop: the pending drawFrame sees isRunning false, skips drawing
        // and does not reschedule.
        mStarted = false;
        post(GameWrapper::nativeStop);
    }

    void onDestroy()
    {
        if (mThread != null)
        {
            // nativeDestroy is handed over before stop, then the field is nulled so later
            // callbacks are dropped and isRunning stays false.
            mThread.run(GameWrapper::nativeDestroy);
            mThread.stop();
            mThread = null;
        }
    }

    void onFocusChanged(boolean hasFocus)
    {
        post(() -> nativeFocusChanged(hasFocus));
    }

    void onOrientationChanged(int orientation)
    {
        post(() -> nativeOrientationChanged(orientation));
    }

    void onSurfaceCreated(Surface surface)
    {
        // The flag alone does not start the loop; onSurfaceChanged, which follows with a size,
        // calls scheduleFrame.
        mHasSurface = true;
        post(() -> nativeSurfaceCreated(surface));
    }

    void onSurfaceChanged(int width, int height)
    {
        post(() -> nativeSurfaceChanged(width, height));
        scheduleFrame();
    }

    void onSurfaceDestroyed()
    {
        // Clearing this stops the loop at the next drawFrame, so no frame is drawn into a
        // destroyed surface.
        mHasSurface = false;
        post(GameWrapper::nativeSurfaceDestroyed);
    }

    void onDrawFrame()
    {
        // Asks for one extra draw on the thread, apart from the scheduled loop.
        post(GameWrapper::nativeDrawFrame);
    }

    void onSafeAreaChanged(int left, int right, int top, int bottom)
    {
        post(() -> nativeSafeAreaChanged(left, right, top, bottom));
    }

    void onAccelerometerUpdated(float x, float y, float z)
    {
        post(() -> nativeAccelerometerUpdated(x, y, z));
    }

    void onKey(int keyCode, boolean down)
    {
        post(() -> nativeKey(keyCode, down));
    }

    void onTextInput(String text)
    {
        post(() -> nativeTextInput(text));
    }

    void onTouch(int action, int pointerId, float x, float y)
    {
        post(() -> nativeTouch(action, pointerId, x, y));
    }

    private void post(Runnable runnable)
    {
        if (mThread != null)
        {
            mThread.run(runnable);
        }
    }

    /**
     * Keeps one frame scheduled while the game runs.
     */
    private void scheduleFrame()
    {
        // The flag check keeps the loop single: onStart and onSurfaceChanged may both call this,
        // and the second call finds a frame already pending and does nothing.
        if (isRunning() && !mFrameScheduled)
        {
            mFrameScheduled = true;
            mThread.schedule(this::drawFrame, FRAME_MILLIS);
        }
    }

    private void drawFrame()
    {
        // Cleared before the check so the scheduleFrame call below can set it again.
        mFrameScheduled = false;
        if (isRunning())
        {
            nativeDrawFrame();
            scheduleFrame();
        }
    }

    /**
     * True while the game exists, is started and has a surface.
     */
    private boolean isRunning()
    {
        return mThread != null && mStarted && mHasSurface;
    }

    /**
     * Implemented in the library loaded above; static, so the engine's state lives on the native
     * side, not in this object.
     */
    private static native void nativeCreate(Activity activity, SDKWrapper sdk, String obbPath);
    private static native void nativeStart();
    private static native void nativeStop();
    private static native void nativeDestroy();
    private static native void nativeFocusChanged(boolean hasFocus);
    private static native void nativeOrientationChanged(int orientation);
    private static native void nativeSurfaceCreated(Surface surface);
    private static native void nativeSurfaceChanged(int width, int height);
    private static native void nativeSurfaceDestroyed();
    private static native void nativeDrawFrame();
    private static native void nativeSafeAreaChanged(int left, int right, int top, int bottom);
    private static native void nativeAccelerometerUpdated(float x, float y, float z);
    private static native void nativeKey(int keyCode, boolean down);
    private static native void nativeTextInput(String text);
    private static native void nativeTouch(int action, int pointerId, float x, float y);
}
