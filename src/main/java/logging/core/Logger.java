/*
 * Sends all app logging to android.util.Log at debug, info, warning or error level, with no state
 * and no setup. Message calls pass through format, which copes with a null message and with
 * arguments that do not fit the pattern. Throwable calls log the throwable's toString together
 * with its stack trace. Every call works out its own tag by walking the current stack to the first
 * frame outside this class. Several method names write at the same level: debug, log and logDebug
 * use Log.d, while error, exception, logError and logException use Log.e.
 */
package logging.core;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's one logger: static printf-style calls written to android.util.Log, tagged with the
 * simple name of the calling class.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String message, Object... args) {
        Log.d(tag(), format(message, args));
    }

    public static void debug(Throwable throwable) {
        // When Log.d is given a throwable it appends the stack trace; String.valueOf turns a null
        // throwable into the text "null".
        Log.d(tag(), String.valueOf(throwable), throwable);
    }

    public static void info(String message, Object... args) {
        Log.i(tag(), format(message, args));
    }

    public static void log(String message, Object... args) {
        Log.d(tag(), format(message, args));
    }

    public static void log(Throwable throwable) {
        Log.d(tag(), String.valueOf(throwable), throwable);
    }

    public static void logDebug(Throwable throwable) {
        Log.d(tag(), String.valueOf(throwable), throwable);
    }

    public static void logWarning(String message) {
        Log.w(tag(), format(message));
    }

    public static void logWarning(Throwable throwable) {
        Log.w(tag(), String.valueOf(throwable), throwable);
    }

    public static void error(String message, Object... args) {
        Log.e(tag(), format(message, args));
    }

    public static void error(Throwable throwable) {
        Log.e(tag(), String.valueOf(throwable), throwable);
    }

    public static void error(Throwable throwable, String message) {
        Log.e(tag(), format(message), throwable);
    }

    public static void exception(Throwable throwable) {
        Log.e(tag(), String.valueOf(throwable), throwable);
    }

    public static void logError(Throwable throwable) {
        Log.e(tag(), String.valueOf(throwable), throwable);
    }

    public static void logException(Throwable throwable) {
        Log.e(tag(), String.valueOf(throwable), throwable);
    }

    public static void logException(Throwable throwable, String tag) {
        // A null tag falls back to the caller's class name, as in the other overloads.
        Log.e(tag != null ? tag : tag(), String.valueOf(throwable), throwable);
    }

    /** Formats only when arguments are given, so a lone message may hold a literal '%'. */
    private static String format(String message, Object... args) {
        // A null message is logged as the text "null", so String.format is never handed a null
        // pattern.
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        // When the pattern and the arguments do not match, the raw message is kept and each
        // argument is appended after a space: format("%d items", "x") throws
        // IllegalFormatConversionException and yields "%d items x".
        try {
            return String.format(Locale.US, message, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(message);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    /** The simple name of the first class on the stack that is not this one. */
    private static String tag() {
        // The Throwable is made here, so the first frames belong to tag() and the public method
        // that called it. Both are skipped by the class-name check.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (!className.equals(Logger.class.getName())) {
                String name = className.substring(className.lastIndexOf('.') + 1);
                int inner = name.indexOf('$');
                // This drops a nested or lambda suffix, so "a.b.Foo$Bar" gives "Foo". When '$' is
                // the first character, inner is 0 and the whole name is kept.
                return inner > 0 ? name.substring(0, inner) : name;
            }
        }
        // A fixed tag, reached only when every frame belongs to this class.
        return "VuMe";
    }
}
