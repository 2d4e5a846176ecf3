/*
 * Starts a server connection in the background and checks connectivity for a loading view. execute
 * runs a ConnectTask that calls connectServer at most once, and only while the internet is up and
 * no connection is in progress. The static counter is 1 while that call runs and 0 otherwise.
 * checkConnection probes with a plain TCP connect off the main thread and reports the outcome on
 * the main looper.
 */
package com.synelix.vume.utils;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.synelix.vume.VuMeApplication;
import com.synelix.vume.listeners.loading.LoadingView;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.Socket;

import logging.core.Logger;

@Instrumented
public class ServiceHelper {

    /**
     * Shared by every ConnectTask; each new task resets it to 0 in its constructor, and getCounter
     * exposes it.
     */
    static int counter =0;

    public static int getCounter() {
        return counter;
    }

    public static void execute(@NonNull String user_id, @NonNull LoadingView loadingView){
        ConnectTask task = new ConnectTask(user_id,loadingView);
        AsyncTaskInstrumentation.execute(task);
    }

    /**
     * Off the main thread, checks the network and then the host (the api base URL of AppConfig
     * when it names one); reports on the main thread: showLoading when the host answers,
     * hideLoading without a network, showError when the host cannot be reached.
     */
    public static void checkConnection(@NonNull String host, @NonNull LoadingView loadingView) {
        new Thread(() -> {
            String base = AppConfig.getInstance().getApiBaseUrl();
            URI api = TextUtils.isEmpty(base) ? null : URI.create(base);
            // State 0 means no network, 1 means the host answered and 2 means it did not. The port
            // is the URI's own port, otherwise 443 for https, otherwise 80, so an https base URL
            // with no port gives 443.
            int state = !VuMeApplication.Companion.getInstance().isInternetConnected() ? 0
                    : (api == null ? isHostReachable(host, 80) : isHostReachable(api.getHost(), api.getPort() != -1 ? api.getPort() : "https".equalsIgnoreCase(api.getScheme()) ? 443 : 80)) ? 1 : 2;
            // The outcome is posted through a main-looper Handler so the LoadingView is only
            // touched on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (state == 1) loadingView.showLoading();
                else if (state == 0) loadingView.hideLoading();
                else loadingView.showError();
            });
        }).start();
    }

    // Tries a TCP connection to the port of the host, waiting at most one second
    private static boolean isHostReachable(String host, int port) {
        Socket socket = null;
        try {
            InetSocketAddress address = new InetSocketAddress(host, port);
            socket = new Socket();
            // A refused or timed-out connect throws and counts as unreachable, and is logged only
            // at debug level; the finally block closes the socket either way.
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
            // The body runs at most once: the increment sets counter to 1, so the condition fails
            // on the next check. Without internet the task resets counter and returns without
            // connecting.
            while (counter==0 && !VuMeApplication.Companion.getInstance().isConnecting())
            {

                ++counter;
                if(VuMeApplication.Companion.getInstance().isInternetConnected()){
                    VuMeApplication.Companion.getInstance().connectServer(this.user_id);
                }
                else{
                    counter= 0;
                    return null;
                }
            }
            // Reset after connectServer returns, so counter reads 1 only during that call.
            counter = 0;
            return null;
        }
    }

}
