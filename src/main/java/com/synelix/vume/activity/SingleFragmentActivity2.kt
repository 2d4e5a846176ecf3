/*
 * Base activity on ReactBaseActivity whose addMainFragment puts a MainFragment into main_frame
 * only when that container is empty, so repeated calls or a restored fragment never add a second
 * one.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import com.synelix.vume.R
import com.synelix.vume.ui.fragments.MainFragment

@SuppressLint("Registered")
open class SingleFragmentActivity2 :ReactBaseActivity() {

    protected fun addMainFragment() {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentById(R.id.main_frame)

        if (fragment == null) {
            fragmentManager.beginTransaction().add(R.id.main_frame, MainFragment()).commit()
        }
    }
}
