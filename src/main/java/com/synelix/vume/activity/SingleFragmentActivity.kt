/*
 * React-based screen whose single layout frame holds a StatsRootFragment, added once after views
 * bind.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import com.synelix.vume.R
import com.synelix.vume.fragments.StatsRootFragment
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity

@SuppressLint("Registered")
@EActivity(R.layout.activity_single_fragment)
open class SingleFragmentActivity : ReactBaseActivity() {

    @AfterViews
    protected fun setupFragment() {

        var fragmentManager = getSupportFragmentManager()
        var fragment = fragmentManager.findFragmentById(R.id.main_frame)

        // Looking up the frame first reuses a fragment restored after recreation instead of
        // stacking a second StatsRootFragment on it.
        if (fragment == null) {
            fragment = StatsRootFragment()
            fragmentManager
                    .beginTransaction()
                    .add(R.id.main_frame, fragment)
                    .commit()
        }

    }

}
