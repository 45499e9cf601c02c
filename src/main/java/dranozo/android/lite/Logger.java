/*
 * Wraps android.util.Log under a fixed tag and prefixes every message with a marker plus the
 * calling thread's id and name. Each level has a plain-message method and printf-style overloads
 * that format with Locale.ROOT first. warn and error also take a Throwable, which Log prints with
 * its stack trace.
 */
package dranozo.android.lite;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public final class Logger {

    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    //
    // Helpers
    //

    private static String format(String format, Object arg) {
        // Locale.ROOT keeps the output independent of the device locale, so numbers are not
        // written with locale-specific digits.
        return String.format(Locale.ROOT, format, arg);
    }

    private static String format(String format, Object arg1, Object... args) {
        // Builds one array with arg1 first: for arg1 A and args [B, C], copyOf gives [B, C, null],
        // the shifted arraycopy gives [B, B, C], and setting slot 0 gives [A, B, C].
        final Object[] newArgs = Arrays.copyOf(args, args.length + 1);
        System.arraycopy(newArgs, 0, newArgs, 1, args.length);
        newArgs[0] = arg1;
        return String.format(Locale.ROOT, format, newArgs);
    }

    private String adornMessage(String message) {
        // With thread id 1 named main and the message hi, the result is "[!!!] [T1 main] hi".
        return format("[!!!] [T%d %s] %s",
                Thread.currentThread().getId(),
                Thread.currentThread().getName(),
                message);
    }

    //
    // Debug
    //

    public void debug(String message) {
        Log.d(mTag, adornMessage(message));
    }

    public void debug(String format, Object arg) {
        debug(format(format, arg));
    }

    /**
     * A call with a single argument binds to the two-parameter overload instead; this one takes
     * two or more arguments and merges them before formatting.
     */
    public void debug(String format, Object arg1, Object... args) {
        debug(format(format, arg1, args));
    }

    //
    // Info
    //

    public void info(String message) {
        Log.i(mTag, adornMessage(message));
    }

    public void info(String format, Object arg) {
        info(format(format, arg));
    }

    public void info(String format, Object arg1, Object... args) {
        info(format(format, arg1, args));
    }

    //
    // Warn
    //

    public void warn(String message) {
        Log.w(mTag, adornMessage(message));
    }

    public void warn(Throwable throwable, String message) {
        Log.w(mTag, adornMessage(message), throwable);
    }

    public void warn(String format, Object arg) {
        warn(format(format, arg));
    }

    public void warn(String format, Object arg1, Object... args) {
        warn(format(format, arg1, args));
    }

    public void warn(Throwable throwable, String format, Object arg) {
        warn(throwable, format(format, arg));
    }

    public void warn(Throwable throwable, String format, Object arg1, Object... args) {
        warn(throwable, format(format, arg1, args));
    }

    //
    // Error
    //

    public void error(String message) {
        Log.e(mTag, adornMessage(message));
    }

    public void error(Throwable throwable, String message) {
        Log.e(mTag, adornMessage(message), throwable);
    }

    public void error(String format, Object arg) {
        error(format(format, arg));
    }

    public void error(String format, Object arg1, Object... args) {
        error(format(format, arg1, args));
    }

    public void error(Throwable throwable, String format, Object arg) {
        error(throwable, format(format, arg));
    }

    public void error(Throwable throwable, String format, Object arg1, Object... args) {
        error(throwable, format(format, arg1, args));
    }
}
