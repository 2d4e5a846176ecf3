/*
 * Passes the connection status carried by each broadcast, together with the LoadingView set
 * through setListener, to CognitoJWTParser.applyLoadingAction.
 */
package com.synelix.vume.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.synelix.vume.listeners.loading.LoadingView;

public class ConnectionStatusReceiver extends BroadcastReceiver {
    /**
     * Stays null until setListener is called, and onReceive passes it on as it is.
     */
    private LoadingView listener;

    public void setListener(@NonNull LoadingView listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the status extra is handled as status 2.
        int status = intent.getIntExtra("CONNECTION_STATUS_KEY", 2);
        CognitoJWTParser.applyLoadingAction(listener, status);
    }
}
