/*
 * Groups conversation messages under day headers. startOfDay gives the key for a message date; a
 * tracker keeps that key and the ids of the messages added under it; hasNoNames tells when the
 * header has nothing left to show. The timestamp keeps the unit it was created with, and getDate
 * converts it using the same seconds threshold.
 */
package com.synelix.vume.chat.dialog;

import com.synelix.vume.callbacks.TimestampProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Day header of a conversation: the start of one day, plus the ids of the messages shown under
 * it so the header can go once the day's last message is deleted.
 */
public class DialogTracker implements TimestampProvider {

    private final long timestamp;
    /**
     * A set, so adding one message twice stores one id, and a single removal takes it out.
     */
    private final Set<String> messageIds = new HashSet<>();

    public DialogTracker(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The local midnight that starts the day of a message date, in the unit given: QuickBlox
     * dates in seconds give seconds, dates in milliseconds give milliseconds.
     */
    public static long startOfDay(long date) {
        // Values below this threshold are taken as seconds: 1000 becomes 1000000 ms before
        // truncation, and the result is divided back to seconds. Truncation uses the device's
        // default time zone through Calendar.getInstance.
        boolean seconds = date < 100000000000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds ? date * 1000L : date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long millis = calendar.getTimeInMillis();
        return seconds ? millis / 1000L : millis;
    }

    public void addName(String messageId) {
        messageIds.add(messageId);
    }

    /** Returns whether the message was under this header. */
    public boolean removeName(String messageId) {
        return messageIds.remove(messageId);
    }

    public boolean hasNoNames() {
        return messageIds.isEmpty();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public Date getDate() {
        // Uses the same threshold as startOfDay, so a timestamp in seconds is scaled to
        // milliseconds before it becomes a Date.
        return new Date(timestamp < 100000000000L ? timestamp * 1000L : timestamp);
    }
}
