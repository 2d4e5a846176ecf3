/*
 * Base activity that forwards its lifecycle, activity results, Back presses and the Menu key to
 * the application's ReactInstanceManager, and passes memory warnings on to Glide. Each forward
 * uses a safe call, so with no manager the activity acts as a plain BaseActivity, apart from
 * consuming Menu.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
import com.bumptech.glide.Glide
import com.facebook.react.ReactInstanceManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.synelix.vume.VuMeApplication
import java.lang.ref.WeakReference

@SuppressLint("Registered")
open class ReactBaseActivity :BaseActivity(){

    /**
     * Holds the activity only weakly, so the handler given to the manager on each resume does not
     * keep a destroyed activity reachable; once the activity has been collected, the callback does
     * nothing.
     */
    private class WeakBackPressHandler(
            activity: ReactBaseActivity
    ) : DefaultHardwareBackBtnHandler {
        private val activityRef: WeakReference<ReactBaseActivity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun invokeDefaultOnBackPressed() {
            activityRef.get()?.invokeDefaultOnBackPressed()
        }
    }
    /**
     * Runs the platform Back behaviour directly and skips the React-routed override below; the
     * weak handler calls this when React passes Back on.
     */
    fun invokeDefaultOnBackPressed() = super.onBackPressed()
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // React sees the result first, and then the superclass handles it as usual.
        VuMeApplication.getInstance().reactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Every Back press goes to React first, and the default then runs through the handler. With no
     * React manager, the default Back behaviour runs directly.
     */
    override fun onBackPressed() {
        VuMeApplication.getInstance().reactInstanceManager?.onBackPressed() ?: super.onBackPressed()
    }
    override fun onDestroy() {
        super.onDestroy()
        VuMeApplication.getInstance().reactInstanceManager?.onHostDestroy(this)
    }
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Menu opens the React developer options and always consumes the key, even when no manager
        // exists.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            VuMeApplication.getInstance().reactInstanceManager?.showDevOptionsDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).onLowMemory()
    }
    override fun onPause() {
        super.onPause()
        VuMeApplication.getInstance().reactInstanceManager?.onHostPause(this)
    }
    override fun onResume() {
        super.onResume()
        // A new handler is registered on every resume, which points the manager back at this
        // activity.
        VuMeApplication.getInstance().reactInstanceManager?.onHostResume(
                this, WeakBackPressHandler(this))
    }
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).onTrimMemory(level)
    }
}
