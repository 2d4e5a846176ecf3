/*
 * Shows the intro tab pager. onCreate inflates the layout and binds the pager and tab layout, then
 * setupPager attaches an adapter, moves to startPage and links the tabs. setupPager may also show
 * a credentials dialog when the application's isForeground flag is set. onStart sends a signed-in
 * user to the home screen and finishes this activity. Back steps one page left until the first
 * page is reached, and the playback callbacks open sign-up or login, or jump to a fixed page.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.synelix.vume.R
import com.synelix.vume.adapters.TabPagerAdapter
import com.synelix.vume.callbacks.PlaybackCallback
import com.synelix.vume.network.auth.CognitoClientManager
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace

@SuppressLint("Registered")
@Instrumented
open class MainTabActivity : FragmentActivity(), PlaybackCallback, TraceFieldInterface {
    //region traceFieldInterface
    // The trace handed in by the agent is not kept.
    override fun _nr_setTrace(trace: Trace?) {
    }
    //end region

    lateinit var mPager: ViewPager

    lateinit var mTabLayout: TabLayout

    /**
     * Read once, in setupPager; 0 selects the first page.
     */
    @JvmField
    var startPage = 0


    override fun onJoinSelected() {
        SignUpActivity_.newBuilder(this).start()
    }
    fun setupPager() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Up to six pages on each side stay alive, so their fragments are not rebuilt while
        // swiping between tabs.
        mPager.offscreenPageLimit = 6
        val pagerAdapter = TabPagerAdapter(supportFragmentManager)
        mPager.adapter = pagerAdapter
        mPager.setCurrentItem(startPage, true)
        mTabLayout.setupWithViewPager(mPager)
        // The flag is cleared before the dialog is shown, so the dialog appears once for each time
        // the flag is set.
        if (com.synelix.vume.VuMeApplication.getInstance().isForeground) {
            com.synelix.vume.VuMeApplication.getInstance().isForeground = false //Resetting the flag.
            com.synelix.vume.utils.dialogs.DialogHelper.showSimpleDialog(
                this,
                com.synelix.vume.utils.AppUtils.getString(R.string.credentials_revoked),
                com.synelix.vume.utils.AppUtils.getString(
                    R.string.your_credentials_are_outdated
                ),
                com.synelix.vume.utils.AppUtils.getString(R.string.button_ok)
            )
        }
    }

    override fun onLoginSelected() {
        com.synelix.vume.utils.KeyboardUtils.openLogin(this)
    }


    override fun onBackPressed() {
        // On the first page, back leaves the activity; otherwise it moves one page left, so page 3
        // goes to page 2.
        if (mPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            mPager.setCurrentItem(mPager.currentItem - 1, true)
        }
    }

    //region activity lifecycle methods
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        mPager = findViewById(R.id.pager)
        mTabLayout = findViewById(R.id.activity_intro_tab_layout)
        setupPager()
    }

    override fun onStart() {
        // The state monitor is told of the start before super.onStart, and of the stop after
        // super.onStop in onStop.
        ApplicationStateMonitor.getInstance().activityStarted()
        super.onStart()
        val wrapper: CognitoClientManager = com.synelix.vume.network.auth.CognitoClientManager.getInstance()
        // A signed-in user skips the intro, and finish removes this activity from the back stack.
        if (wrapper.isSignedIn) {
            com.synelix.vume.utils.KeyboardUtils.openHome(this, false, false)
            finish()
        }
    }


    override fun onReset() {
        // Index 5 selects the sixth page.
        mPager.setCurrentItem(5, true)
    }

    override fun onStop() {
        super.onStop()
        ApplicationStateMonitor.getInstance().activityStopped()
    }

}
