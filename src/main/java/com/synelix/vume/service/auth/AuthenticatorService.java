package com.synelix.vume.service.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synelix.vume.auth.Authenticator;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthenticatorService extends Service {
    /**
     * Set in onCreate, which the framework runs before onBind, so onBind never sees null.
     */
    private Authenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new Authenticator(this);
    }
}
