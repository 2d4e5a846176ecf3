/*
 * Sends handled exceptions and simple log events to New Relic and mirrors each one to Timber.
 * recordException swaps a null exception for a placeholder. When no location is given, it uses the
 * first stack frame outside this class as the caller's location, then sends the tag, that location
 * and any extra params as attributes. logException is the short form, with tag UNKNOWN and no
 * params.
 */
package com.synelix.vume.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.newrelic.agent.android.NewRelic;

import timber.log.Timber;

import java.util.HashMap;
import java.util.Map;

public final class ErrorReporter {
    private ErrorReporter() {

    }

    public static void logException(@Nullable Exception exception) {
        String where = null;
        recordException("UNKNOWN", exception, where, null);
    }

    public static void recordException(@NonNull String tag, @Nullable Exception exception, @Nullable String where, @Nullable Map<String, Object> params) {
        if (exception == null) {
            exception = new Exception("exception is null");
        }

        // A fresh Exception's trace starts inside this class, so ErrorReporter frames, including
        // logException, are skipped to reach the real caller.
        if (where == null) {
            StackTraceElement[] stackTraceElements = new Exception().getStackTrace();
            if (stackTraceElements != null) {
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if (!ErrorReporter.class.getName().equals(stackTraceElement.getClassName())) {
                        where = stackTraceElement.toString();
                        break;
                    }
                }
            }
        }

        // tag and where are put first, so params with the same keys replace them.
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("tag", tag);

        if (where != null) {
            stringObjectMap.put("where", where);
        }

        if (params != null) {
            stringObjectMap.putAll(params);
        }

        NewRelic.recordHandledException(exception, stringObjectMap);

        Timber.e(exception);
    }

    /**
     * The group name becomes the attribute key and the event name its value, recorded under the
     * custom event type Log.
     */
    public static void logEvent(@NonNull String groupName, @NonNull String eventName) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put(groupName, eventName);

        NewRelic.recordCustomEvent("Log", stringObjectMap);
        Timber.d(eventName);
    }

}
