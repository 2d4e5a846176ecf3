// Stand-in for the QuickBlox Android SDK 3.x (not served by any registry): written from the app's calls, state kept in process by QBStore.
package com.quickblox.core.server;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

/** One request to the in-process service: perform() runs it here, performAsync() reports through the callback. */
public class Performer<T> {
    public interface Task<T> {
        T run() throws QBResponseException;
    }

    private final Task<T> task;

    public Performer(Task<T> task) {
        this.task = task;
    }

    public T perform() throws QBResponseException {
        return task.run();
    }

    /** Runs the request now; the callback runs on the calling thread's Looper, or at once on a thread without one. */
    public void performAsync(QBEntityCallback<T> callback) {
        // Finishes before returning; the SDK's performAsync returns at once and runs the request
        // on a background thread.
        try {
            T result = task.run();
            QBStore.post(() -> callback.onSuccess(result, new Bundle()));
        } catch (QBResponseException e) {
            QBStore.post(() -> callback.onError(e));
        }
    }
}
