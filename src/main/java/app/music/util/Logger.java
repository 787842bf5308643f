/*
 * Static wrappers over android.util.Log, one group per level (verbose, debug, info, warn, error),
 * each level reachable through several alias names that end in the same Log call. Every message
 * passes through String.valueOf, so a null message is logged as the text "null". The two flags are
 * read once, when the class loads; no method here checks them, so callers test DEBUG or enabled
 * before doing costly work.
 */
package app.music.util;

import android.util.Log;

/**
 * The app's one logging facade. Calls take a message, or a tag and a message; a call without a
 * tag logs under TAG.
 */
public class Logger {
    /**
     * Tag of every call that takes no tag, and the tag DEBUG is checked against.
     */
    public static final String TAG = "Music";

    /** Guards logging that costs work of its own (queries, string building). */
    public static boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    /**
     * Copies DEBUG at class load, so assigning DEBUG later leaves this as it was; neither flag
     * follows a later change of the log level property, since isLoggable is called only once.
     */
    public static boolean enabled = DEBUG;

    public static void log(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void log(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void logTagged(String tag, String msg) { log(tag, msg); }
    public static void logMessage(String msg) { log(msg); }
    public static void trace(String msg) { Log.v(TAG, String.valueOf(msg)); }

    public static void v(String msg) { Log.v(TAG, String.valueOf(msg)); }
    public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
    public static void verbose(String msg) { v(msg); }
    public static void verbose(String tag, String msg) { v(tag, msg); }

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void debug(String msg) { d(msg); }
    public static void debug(String tag, String msg) { d(tag, msg); }
    public static void debug(String msg, Throwable t) { Log.d(TAG, String.valueOf(msg), t); }
    public static void a(String msg) { d(msg); }
    public static void a(String tag, String msg) { d(tag, msg); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void info(String msg) { i(msg); }
    public static void info(String tag, String msg) { i(tag, msg); }
    public static void logInfo(String msg) { i(msg); }

    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void warn(String msg) { w(msg); }
    public static void warn(String tag, String msg) { w(tag, msg); }
    public static void logWarn(String msg) { w(msg); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    /**
     * Logs the throwable's stack trace at error level with an empty message.
     */
    public static void e(String tag, Throwable t) { Log.e(tag, "", t); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
    public static void error(String msg) { e(msg); }
    public static void error(String tag, String msg) { e(tag, msg); }
    public static void errorUntagged(String msg) { e(msg); }
    public static void b(String tag, String msg) { e(tag, msg); }
    /**
     * Same as e(TAG, msg, t): error level under TAG, with the stack trace.
     */
    public static void printException(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }
}
