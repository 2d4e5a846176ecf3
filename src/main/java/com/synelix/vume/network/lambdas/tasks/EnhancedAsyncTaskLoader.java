package com.synelix.vume.network.lambdas.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.os.OperationCanceledException;
import androidx.core.util.TimeUtils;
import androidx.loader.content.Loader;

import com.synelix.vume.VuMeApplication;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * EnhancedAsyncTaskLoader is an abstract Loader that provides an {@link AsyncTask} to do the
 * work.
 *
 * @param <D> the data type to be loaded.
 */

public abstract class EnhancedAsyncTaskLoader<D> extends Loader<D> {
    private static final String TAG = "EnhancedAsyncTaskLoader ";
    private static final boolean PRINT_LOGS = false;
    /**
     * A delay of 0 makes executePendingTask run the task on the executor at once instead of
     * posting it.
     */
    private static final int DEFAULT_START_UP_DELAY = 0;

    /**
     * One load attempt. onForceLoad always creates a fresh one. The latch opens on the first
     * callback that reaches the UI thread, whether that is intermediate data, the final result or
     * a cancellation.
     */
    private final class LoadTask extends AsyncTask<Void, D, D> implements Runnable {

        private final CountDownLatch mDone = new CountDownLatch(1);

        // Set to true to indicate that the task has been posted to a handler for
        // execution at a later time.  Used to throttle updates.
        boolean waiting;

        /* Runs in a worker thread */
        @Override
        protected D doInBackground(Void... params) {
            printLog(this + " >>> doInBackground");
            mWorkerTask.set(this);
            try {
                D data = onLoadInBackground();
                printLog(TAG, this + "  <<< doInBackground");
                return data;
            } catch (OperationCanceledException ex) {
                if (!isCancelled()) {
                    // onLoadInBackground threw a canceled exception spuriously.
                    // This is problematic because it means that the LoaderManager did not
                    // cancel the Loader itself and still expects to receive a result.
                    // Additionally, the Loader's own state will not have been updated to
                    // reflect the fact that the task was being canceled.
                    // So we treat this case as an unhandled exception.
                    throw ex;
                }
                // A canceled task returns null, so onCancelled and onCanceled receive null data.
                printLog(this + "  <<< doInBackground (was canceled)", ex);
                return null;
            } finally {
                mWorkerTask.remove();
            }
        }

        /* Runs on the UI thread */
        @Override
        protected void onProgressUpdate(D... values) {
            D data = values[0];
            printLog(this + " onProgressUpdate");
            try {
                dispatchOnLoadComplete(this, data, true);
            } finally {
                // Counting down here means waitForLoader can return after the first intermediate
                // result, before the final one is delivered.
                mDone.countDown();
            }
        }

        /* Runs on the UI thread */
        @Override
        protected void onPostExecute(D data) {
            printLog(this + " onPostExecute");
            try {
                dispatchOnLoadComplete(this, data, false);
            } finally {
                mDone.countDown();
            }
        }

        /* Runs on the UI thread */
        @Override
        protected void onCancelled(D data) {
            printLog(this + " onCancelled");
            try {
                dispatchOnCancelled(this, data);
            } finally {
                mDone.countDown();
            }
        }

        /* Runs on the UI thread, when the waiting task is posted to the handler.
         * This method is only executed when task execution was deferred (waiting was true). */
        @Override
        public void run() {
            // The post has fired, so the task is no longer scheduled. executePendingTask re-checks
            // the throttle and may post it again.
            waiting = false;
            executePendingTask();
        }

        // publishProgress is protected in android.os, so the loader publishes through this.
        void publish(D data) {
            publishProgress(data);
        }

        public void waitForLoader() {
            try {
                // An interrupt ends the wait early and is not raised again.
                mDone.await();
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    private final Executor mExecutor;
    volatile EnhancedAsyncTaskLoader<D>.LoadTask mTask;
    volatile EnhancedAsyncTaskLoader<D>.LoadTask mCancellingTask;
    /** The task whose worker thread runs loadInBackground; intermediate data goes out through it. */
    private final ThreadLocal<EnhancedAsyncTaskLoader<D>.LoadTask> mWorkerTask = new ThreadLocal<>();

    long mUpdateThrottle;
    /**
     * Starting 10000 ms in the past lets the first load skip throttling. With a 5000 ms throttle
     * the deadline is -5000, which is below any uptime.
     */
    long mLastLoadCompleteTime = -10000;
    /**
     * Created only by setUpdateThrottle with a non-zero value. Tasks are only posted while
     * mUpdateThrottle is positive, which is when it exists.
     */
    Handler mHandler;
    private int mStartLoadPosition = 0;
    private int mStartUpDelay = DEFAULT_START_UP_DELAY;
    /**
     * Last data delivered by dispatchOnLoadComplete, replayed by onStartLoading instead of loading
     * again.
     */
    private D mResponseDate;


    /**
     * Create a new AsyncTaskLoader with the default executor.
     */
    public EnhancedAsyncTaskLoader() {
        this(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Create a new AsyncTaskLoader with a specific executor.
     *
     * @param executor Executor to use; generally
     * {@link AsyncTask#THREAD_POOL_EXECUTOR}.
     */
    private EnhancedAsyncTaskLoader(Executor executor) {
        // VuMeApplication.sInstance must be set before any loader is constructed.
        super(VuMeApplication.sInstance.getContext());
        mExecutor = executor;
    }

    private void printLog(@NonNull final String msg, Object... args) {
    }

    /**
     * Attempt to cancel the current asynchronous load.
     *
     * @see #onCancelLoad()
     */
    public void cancelLoadInBackground() {
    }

    /** Called if the task was canceled before it was completed.  Gives the class a chance
     * to clean up post-cancellation and to properly dispose of the result.
     *
     * @param data The value that was returned by {@link #onLoadInBackground},
     * or null if the task threw {@link OperationCanceledException}.
     */
    public void onCanceled(D data) {
    }

    /**
     * Called on a worker thread to perform the actual load and to return
     * the result of the load operation.
     *
     * Implementations should not deliver the result directly, but should instead return the result
     * from this method, which will eventually end up calling {@link #deliverResult} on the UI
     * thread.  If implementations need to process the results on the UI thread they may override
     * {@link #deliverResult} and do so there.
     *
     * @return the result of the load operation.
     */
    public abstract D loadInBackground();

    /**
     * Calls {@link #onCanceled(D)} on the UI Thread.
     *
     * @param task The cancelling task.
     * @param data The value that was returned by {@link #onLoadInBackground},
     * or null if the task threw {@link OperationCanceledException}.
     */
    private void dispatchOnCancelled(EnhancedAsyncTaskLoader<D>.LoadTask task, D data) {
        // onCanceled runs for every canceled or stale result. The state below is reset only for
        // the task this loader tracks as canceling.
        onCanceled(data);
        //execute pending load task (if any)
        if (mCancellingTask == task) {
            printLog("Cancelled task is now canceled!");
            rollbackContentChanged();
            // Stamping the time here makes the throttle count from a cancellation as well as from
            // a completion.
            mLastLoadCompleteTime = SystemClock.uptimeMillis();
            mCancellingTask = null;
            printLog("Delivering cancellation");
            deliverCancellation();
            // A load requested while this task was canceling was held back by executePendingTask,
            // so it starts now.
            executePendingTask();
        }
    }

    /**
     * Called by the {@link #mTask} when the load is complete on the UI thread. Delivers the result
     * on to the registered listeners by calling {@link #deliverResult}.
     *
     * @param task The completing task.
     * @param data The result of the load.
     * @param isIntermediateData
     */
    private void dispatchOnLoadComplete(EnhancedAsyncTaskLoader<D>.LoadTask task, D data, boolean isIntermediateData) {
        // A result from a task that is no longer mTask goes to cancellation handling; only its
        // final result ends the cancellation, its intermediate data is just disposed of.
        if (mTask != task) {
            printLog("Load complete of old task, trying to cancel");
            if (isIntermediateData) {
                onCanceled(data);
            } else {
                dispatchOnCancelled(task, data);
            }
        } else if (isAbandoned()) {
            onCanceled(data);
        } else {
            // Intermediate data leaves mTask in place so the final result is still accepted. Only
            // the final result commits the content change and stamps the throttle time.
            if (!isIntermediateData) {
                commitContentChanged();
                mLastLoadCompleteTime = SystemClock.uptimeMillis();
                mTask = null;
            }
            printLog("Delivering result. isIntermediateData: %s", isIntermediateData);
            //save response data for later use
            mResponseDate = data;
            deliverResult(data);
        }
    }

    /**
     * Dispatch intermediate data.
     */
    public void dispatchIntermediateData(D data) {
        // Called from loadInBackground on the worker thread; the data goes out through that
        // worker's own task, so a task replaced meanwhile has it disposed of, not delivered.
        EnhancedAsyncTaskLoader<D>.LoadTask task = mWorkerTask.get();
        if (task != null) {
            task.publish(data);
        }
    }

    /** Performs the actual load in a background thread.  Simply calls through to
     * {@link #loadInBackground()} and passes its result.
     *
     * @return the result of the load operation
     */
    private D onLoadInBackground() {
        return loadInBackground();
    }

    @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
                               String[] args) {
        super.dump(prefix, fd, writer, args);

        if (mTask != null) {
            writer.print(prefix); writer.print("mTask="); writer.print(mTask);
            writer.print(" waiting="); writer.println(mTask.waiting);
        }
        if (mCancellingTask != null) {
            writer.print(prefix); writer.print("mCancellingTask="); writer.print(mCancellingTask);
            writer.print(" waiting="); writer.println(mCancellingTask.waiting);
        }
        if (mUpdateThrottle != 0) {
            writer.print(prefix); writer.print("mUpdateThrottle=");
            TimeUtils.formatDuration(mUpdateThrottle, writer);
            writer.print(" mLastLoadCompleteTime=");
            TimeUtils.formatDuration(mLastLoadCompleteTime,
                    SystemClock.uptimeMillis(), writer);
            writer.println();
        }
    }

    public int getStartLoadPosition() {
        return mStartLoadPosition;
    }

    /** Returns true while a cancelled load task has not finished yet. */
    public boolean isLoadInBackgroundCanceled() {
        return mCancellingTask != null;
    }

    @Override
    protected boolean onCancelLoad() {
        printLog("onCancelLoad: mTask=%s", mTask);
        // Returns true only when a running task accepted cancellation. Its result then arrives
        // through onCancelled.
        if (mTask != null) {
            if (mCancellingTask != null) {
                // There was a pending task already waiting for a previous
                // one to be cancelled; if that task is still waiting, we
                // can just throw it away, since nobody will ever know about
                // it.
                printLog("cancelLoad: still waiting for cancelled task; dropping next");
                // A waiting task is still posted to the handler and must be removed, or run()
                // would start it later.
                if (mTask.waiting) {
                    mTask.waiting = false;
                    mHandler.removeCallbacks(mTask);
                }
                mTask = null;

                return false;

            } else if (mTask.waiting) {
                printLog("cancelLoad: task is waiting, dropping it");
                // There is a task, but it is waiting for the time it
                // should execute.  We can just toss it.
                mTask.waiting = false;
                mHandler.removeCallbacks(mTask);
                mTask = null;
                return false;

            } else {
                // cancel(false) does not interrupt the worker. loadInBackground keeps running
                // unless cancelLoadInBackground, empty here, is overridden to stop it.
                boolean cancelled = mTask.cancel(false);
                printLog("cancelLoad: cancelled= %s", cancelled);
                if (cancelled) {
                    mCancellingTask = mTask;
                    cancelLoadInBackground();
                }
                // mTask is cleared in both cases, so a late result from the old task is treated as
                // stale.
                mTask = null;
                return cancelled;
            }
        }
        return false;
    }

    /**
     * Cancels the current load and prepares a new load task.
     */
    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // If cancellation leaves mCancellingTask set, executePendingTask returns without starting
        // the new task, and dispatchOnCancelled starts it later.
        cancelLoad();
        mTask = new LoadTask();
        printLog("Preparing load: mTask=%s", mTask);
        executePendingTask();
    }

    /** Delivers already loaded data if there is any, otherwise
     * requests a new load.
     */
    @Override protected void onStartLoading() {
        super.onStartLoading();
        // Saved data is delivered, and a new load starts only without it or after a content
        // change while stopped. onContentChanged forces a load when the loader is started.
        if (mResponseDate != null) {
            //given already loaded data
            deliverResult(mResponseDate);
        }
        if (mResponseDate == null || takeContentChanged()) {
            //wait for upcoming data
            onContentChanged();
        }
    }

    /**
     * Set position to start loading from.
     */
    public void setStartLoadPosition(int startLoadPosition) {
        this.mStartLoadPosition = startLoadPosition;
    }

    /**
     * Specify an amount of time to wait before the load task is started.
     *
     * @param delayTicks Amount of time to wait, in milliseconds.
     */
    public void setStartUpDelay(int delayTicks) {
        this.mStartUpDelay = delayTicks;
    }

    /**
     * Set amount of time to throttle updates by. This is the minimum time from the
     * last time a loader was completed  (which will trigger its next execution) that we
     * will allow another one to be performed.
     *
     * @param delayTicks
     * Amount of time to wait, in milliseconds.
     */
    public void setUpdateThrottle(long delayTicks) {
        mUpdateThrottle = delayTicks;
        if (delayTicks != 0) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one.
            mHandler = new Handler();
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void waitForLoader() {
        // Copied to a local because mTask can be cleared on the UI thread during the wait.
        EnhancedAsyncTaskLoader<D>.LoadTask task = mTask;
        if (task != null) {
            task.waitForLoader();
        }
    }


    /** Called when it is safe to perform the next loader. If there is a previous loader running,
     * we don't do anything until the previous loader is finished.
     */
    private void executePendingTask() {
        // Only one task runs at a time. Nothing starts while a canceled task is still finishing.
        if (mCancellingTask != null || mTask == null) {
            return;
        }
        if (mTask.waiting) {
            mTask.waiting = false;
            mHandler.removeCallbacks(mTask);
        }

        if (mUpdateThrottle > 0) {
            long now = SystemClock.uptimeMillis();
            // Example: with a throttle of 2000, last completion at 10000 and now at 11500, the
            // task is posted for 12000 and run() re-enters here.
            if (now < mLastLoadCompleteTime + mUpdateThrottle) {
                // Not yet time to do another update.
                printLog("Waiting until %s to execute: %s %s", mLastLoadCompleteTime + mUpdateThrottle, mTask);
                mTask.waiting = true;
                mHandler.postAtTime(mTask, mLastLoadCompleteTime + mUpdateThrottle);
                return;
            }
        }

        printLog("Executing: %s", mTask);
        if (mStartUpDelay == 0) {
            //execute now (without delay)
            mTask.executeOnExecutor(mExecutor, (Void[])null);
        } else {
            // The runnable reads mTask when it fires, so it starts whatever task is current then,
            // and only if that task is still pending and not canceled.
            new Handler().postDelayed(() -> {
                //execute with delay. execute only if task not cancelled & pending
                if (mTask == null || mTask.isCancelled() || mTask.getStatus() != AsyncTask.Status.PENDING) {
                    return;
                }
                mTask.executeOnExecutor(mExecutor, (Void[])null);
            }, mStartUpDelay);
        }
    }
}
