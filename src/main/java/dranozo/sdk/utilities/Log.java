package dranozo.sdk.utilities;

/**
 * Writes the SDK's log lines through android.util.Log under one tag. The three flags choose whether
 * debug, info and error lines are written; all are written by default.
 */
public class Log {
    private final String tag;
    private final boolean debug;
    private final boolean info;
    private final boolean error;

    public Log(String tag) {
        this(tag, true, true, true);
    }

    public Log(String tag, boolean debug, boolean info, boolean error) {
        this.tag = tag;
        this.debug = debug;
        this.info = info;
        this.error = error;
    }

    public void debug(String message) {
        if (debug) {
            android.util.Log.d(tag, message);
        }
    }

    public void info(String message) {
        if (info) {
            android.util.Log.i(tag, message);
        }
    }

    public void error(String message) {
        if (error) {
            android.util.Log.e(tag, message);
        }
    }

    public void error(String message, Throwable throwable) {
        if (error) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
