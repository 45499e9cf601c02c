/*
 * Hands a native callback pointer, with an optional boolean or string result, back to native code.
 * Each nested class's run uses its onGameThread flag to choose between delivering on the game
 * thread and on the current thread, and the native methods do the actual dispatch.
 */
package dranozo.android.lite;

public final class Callbacks {

    public static class Void {
        public static void run(boolean onGameThread, long callbackPtr) {
            if (onGameThread) {
                runOnGameThread(callbackPtr);
            }
            else {
                runOnCurrentThread(callbackPtr);
            }
        }

        public static native void runOnCurrentThread(long callbackPtr);
        public static native void runOnGameThread(long callbackPtr);
    }

    public static class Bool {
        public static void run(boolean onGameThread, long callbackPtr, boolean value) {
            if (onGameThread) {
                runOnGameThread(callbackPtr, value);
            }
            else {
                runOnCurrentThread(callbackPtr, value);
            }
        }

        public static native void runOnCurrentThread(long callbackPtr, boolean value);
        public static native void runOnGameThread(long callbackPtr, boolean value);
    }

    /**
     * Because it is named String, this class hides java.lang.String inside Callbacks, so the
     * parameters here spell out java.lang.String.
     */
    public static class String {
        public static void run(boolean onGameThread, long callbackPtr, java.lang.String value) {
            if (onGameThread) {
                runOnGameThread(callbackPtr, value);
            }
            else {
                runOnCurrentThread(callbackPtr, value);
            }
        }

        public static native void runOnCurrentThread(long callbackPtr, java.lang.String value);
        public static native void runOnGameThread(long callbackPtr, java.lang.String value);
    }

    static {
        // Runs once, when the Callbacks class itself is initialized, and loads the library named
        // Native.
        System.loadLibrary("Native");
    }
}
