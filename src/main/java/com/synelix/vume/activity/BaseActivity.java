/*
 * Gives subclasses a lifecycle guard and shared helpers. alive is set in onCreate and cleared in
 * onDestroy, and isAlive and canCommitFragments combine it with the framework's finishing,
 * destroyed and saved-state checks. Subclasses override getActivityToolbar and call initScreen to
 * install it, and may create a one-stream SoundPool that onDestroy releases.
 */
package com.synelix.vume.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.synelix.vume.listeners.loading.LoadingView;

/**
 * Base of the app's AppCompat screens: knows whether the activity is still usable and which
 * toolbar it shows, if any.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean alive;
    private SoundPool soundPool;
    private LoadingView loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
    }

    @Override
    protected void onDestroy() {
        alive = false;
        // Releasing the pool frees its native resources. The field is then nulled, so getSoundPool
        // returns null and a later initSoundPool would build a new pool.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /**
     * True from onCreate until the activity starts finishing or is destroyed.
     */
    public boolean isAlive() {
        // alive alone is not enough, since it stays true after finish() until onDestroy;
        // isFinishing covers that gap.
        return alive && !isFinishing() && !isDestroyed();
    }

    /**
     * The toolbar the screen uses as its action bar; none by default.
     */
    @Nullable
    public Toolbar getActivityToolbar() {
        return null;
    }

    /**
     * True while fragment transactions can still be committed: the activity is usable and its
     * state has not been saved.
     */
    public boolean canCommitFragments() {
        // Committing after the state is saved throws IllegalStateException, so callers check this
        // first.
        return isAlive() && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * Shows a short message to the user.
     */
    public void showMessage(@StringRes int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the toolbar the screen names as its action bar.
     */
    protected void initScreen() {
        Toolbar toolbar = getActivityToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Asks for the location permissions when not granted, first showing why when the system says
     * so.
     */
    protected void requestLocationPermissions(@StringRes int rationale) {
        // Only fine location is checked; when it is granted, nothing is asked, even if coarse
        // location is not.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showMessage(rationale);
        }
        // Both permissions are requested together with request code 2, which the result callback
        // receives; the rationale toast does not hold back the request.
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION }, 2);
    }

    /**
     * The pool for the screen's short sounds; kept until the screen is destroyed.
     */
    protected void initSoundPool() {
        if (soundPool == null) {
            // At most one sound plays at a time, and the sonification usage marks these as
            // interface feedback sounds.
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        }
    }

    @Nullable
    protected SoundPool getSoundPool() {
        // Null until initSoundPool runs, and null again after onDestroy.
        return soundPool;
    }

    /**
     * The view that shows this screen's loading and error states, or null.
     */
    protected void setLoadingView(@Nullable LoadingView loadingView) {
        this.loadingView = loadingView;
    }
}
