/*
 * A named Java thread whose body passes its native pointer to Callbacks.Void.runOnCurrentThread,
 * so once start is called the native callback runs on the new thread.
 */
package dranozo.android.lite;

public final class ThreadWrapper extends Thread {

    private final long mPtr;

    public ThreadWrapper(String name, long ptr) {
        mPtr = ptr;
        setName(name);
    }

    @Override
    public void run() {
        Callbacks.Void.runOnCurrentThread(mPtr);
    }

    public static long getCurrentId() {
        return Thread.currentThread().getId();
    }

    public static String getCurrentName() {
        return Thread.currentThread().getName();
    }
}
