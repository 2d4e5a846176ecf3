package com.synelix.vume.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's AppCompat screens: knows whether the activity is still usable and which
 * toolbar it shows, if any.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean alive;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
    }

    @Override
    protected void onDestroy() {
        alive = false;
        super.onDestroy();
    }

    /**
     * True from onCreate until the activity starts finishing or is destroyed.
     */
    public boolean isAlive() {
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
        return isAlive() && !getSupportFragmentManager().isStateSaved();
    }

    /**
     * Shows a short message to the user.
     */
    public void showMessage(@StringRes int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }
}
