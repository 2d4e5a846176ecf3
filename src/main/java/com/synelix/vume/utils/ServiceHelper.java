package com.synelix.vume.utils;

import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.listeners.loading.LoadingView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.net.InetSocketAddress;
import java.net.Socket;

import logging.core.Logger;

@Instrumented
public class ServiceHelper {

    /**
     * Shared by every task with no synchronisation; each new task resets it to 0.
     */
    static int counter =0;

    public static int getCounter() {
        return counter;
    }

    public static void execute(@NonNull String user_id, @NonNull LoadingView loadingView){
        ConnectTask task = new ConnectTask(user_id,loadingView);
        AsyncTaskInstrumentation.execute(task);
    }

    // Tries a TCP connection to port 80 of the host, waiting at most one second
    private static boolean isHostReachable(String host) {
        Socket socket = null;
        try {
            InetSocketAddress address = new InetSocketAddress(host, 80);
            socket = new Socket();
            socket.connect(address, 1000);
            return true;
        } catch (Exception exception) {
            Logger.logDebug(exception);
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception exception) {
                    Logger.logDebug(exception);
                }
            }
        }
    }

    private static class ConnectTask extends AsyncTask<Void, Void, Void> {
        final String user_id;
        final LoadingView loadingView;
        ConnectTask(@NonNull String user_id, @NonNull LoadingView loadingView){
            super();
            this.loadingView = loadingView;
            this.user_id = user_id;
            counter =0;
        }
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected Void doInBackground(Void... voids) {
            // In effect runs at most once: counter becomes 1 after the progress update and then
            // ends the loop. Without internet it returns at once with counter reset.
            while (counter==0 && !VuMeApplication.Companion.getInstance().isConnecting())
            {

                loadingView.updateProgress(++counter);
                if(VuMeApplication.Companion.getInstance().isInternetConnected()){
                    VuMeApplication.Companion.getInstance().connectServer(this.user_id);
                }
                else{
                    counter= 0;
                    return null;
                }
            }
            counter = 0;
            return null;
        }
    }

}
