/*
 * Queues QuickBloxWorker::logoutChat on AsyncTask's shared executor when the timer fires, then
 * cancels and clears the owner's timer so that the next enable creates a fresh one.
 */
package com.synelix.vume.chat3;

import android.os.AsyncTask;

import com.synelix.vume.workers.QuickBloxWorker;

import java.util.TimerTask;

class KeepAliveTask extends TimerTask {
    final ChatSessionManager owner;

    KeepAliveTask(ChatSessionManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AsyncTask.execute(QuickBloxWorker::logoutChat);
        if (owner.keepAliveTimer != null) {
            owner.keepAliveTimer.cancel();
            owner.keepAliveTimer.purge();
            owner.keepAliveTimer = null;
        }
    }
}
