/*
 * Runs in single-thread mode: run executes the runnable at once on the caller's thread, schedule
 * posts it to the main looper after the given delay, and stop does nothing. mThread and mHandler
 * stay null.
 */
package dranozo.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import dranozo.android.lite.Logger;

final class GameThread
{
    private static final Logger LOG = new Logger("GameThread");

    private final HandlerThread mThread;
    private final Handler mHandler;
    private final Handler mMainHandler;

    GameThread()
    {
        LOG.info("Running in single-thread mode");

        mThread = null;
        mHandler = null;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void run(Runnable runnable)
    {
        runnable.run();
    }

    public void schedule(Runnable runnable, long delayMillis)
    {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    public void stop()
    {
    }
}
