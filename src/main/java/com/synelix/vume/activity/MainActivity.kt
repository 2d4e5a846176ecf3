/*
 * Main host screen: a bottom navigation bar drives an ActivityHost pager of four fragments
 * (explore, media list, own profile, messages). setupViews builds the pager after views bind,
 * restores the selected tab and handles the launch intent; onNewIntent repeats the intent handling
 * for later intents. selectTab maps bar item ids to page indexes and passes the saved state to the
 * pager on its first call only. Toolbar title, back icon, bar and action bar visibility are set
 * through TextCallback and ChatNavigator overrides. The React Native instance manager is told
 * about resume, pause, destroy and activity results, and back presses go to the pager before the
 * activity.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.synelix.vume.R
import com.synelix.vume.VuMeApplication
import com.synelix.vume.callbacks.TextCallback
import com.synelix.vume.prefs.SessionManager as PreferencesManager
import com.synelix.vume.fragments.ExploreRootFragment
import com.synelix.vume.profile.myvu.MediaRecyclerFragment
import com.synelix.vume.attachments.DialogContainerFragment
import com.synelix.vume.attachments.MessagesParentFragment
import com.synelix.vume.profile.myvu.ProfileFragment2
import com.synelix.vume.profile.myvu.ProfileFragment
import com.synelix.vume.utils.ActivityHost
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.KeyboardUtils
import com.synelix.vume.utils.actionbar.ToolbarUtils
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById
import java.lang.ref.WeakReference

@SuppressLint("Registered")
@EActivity
open class MainActivity : BaseActivity(), TextCallback, ActivityHost.ChatNavigator {

    /**
     * When set and different from the user's own identity, setupViews opens that profile once and
     * then clears it.
     */
    @JvmField
    var identityId: String? = null
    /**
     * Passed to the explore root fragment when the pager is built.
     */
    @Extra
    @JvmField
    var userId: String? = null

    @ViewById(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @ViewById(R.id.toolbar_title)
    lateinit var mToolbarTitle: TextView

    @ViewById(R.id.bottom_bar)
    lateinit var mNavigationBar: BottomNavigationView

    /**
     * Read by handleIntent for ACTION_SHOW_DIALOG and cleared once the dialog fragment is shown.
     */
    @Extra("dialogParameters")
    @JvmField
    protected var pendingScreen: DialogContainerFragment.DialogParameters? = null

    /**
     * Null until setupViews builds it and again after onDestroy.
     */
    private var fragmentPager: ActivityHost? = null
    /**
     * Holds a bar menu item id, not a page index; the navigation listener updates it and 0 means
     * nothing chosen yet.
     */
    @JvmField
    var selectedTabId: Int = 0
    /**
     * Used when selectedTabId is still 0 in setupViews, and reselected by onNewIntent.
     */
    @JvmField
    var savedTabId: Int = 0
    /**
     * Bundle from onCreate, passed to the pager only on its first navigate.
     */
    private var savedState: Bundle? = null
    /**
     * Decides between the pager's one-time navigate with saved state and a plain page switch.
     */
    private var pagerInitialized = false
    @JvmField
    var navigationVisible = true


    private fun updateNavigationVisibility() {
        mNavigationBar.visibility = if (navigationVisible) View.VISIBLE else View.GONE
    }

    /**
     * Example: the messages item gives page 3; the explore item and any unmatched id fall through
     * to page 0.
     */
    private fun selectTab(navigationId: Int) {
        // Page index of the tab in the fragment pager
        var tabId = 0
        when (navigationId) {
            R.id.main_screen_radio_my_vu -> tabId = 2
            R.id.main_screen_radio_point_of_vu -> tabId = 1
            R.id.main_screen_radio_messages -> tabId = 3
        }
        if (!pagerInitialized) {
            fragmentPager?.navigate(tabId, savedState)
            pagerInitialized = true
        } else {
            fragmentPager?.selectPage(tabId)
        }

        // For My Vu, the own profile is pushed when the bar already has My Vu selected and the
        // current fragment is not a ProfileFragment for the user's own identity. This covers a
        // non-profile fragment or another user's profile.
        if (tabId == 2) {
            var currentSelectedItem = mNavigationBar.selectedItemId == R.id.main_screen_radio_my_vu
            val currentFragment = fragmentPager?.getCurrentFragment()
            if (currentFragment != null) {
                val ownIdentityId = PreferencesManager.getInstance().identityId
                if (currentFragment is ProfileFragment) {
                    currentSelectedItem = currentSelectedItem && !TextUtils.equals(currentFragment.getUserIdentityId(), ownIdentityId)
                }
                if (currentSelectedItem) {
                    showFragment(CognitoJWTParser.newProfileFragment(ownIdentityId), false)
                }
            }
        }
    }

    override fun getActivityToolbar(): Toolbar {
        return toolbar
    }

    @AfterViews
    protected fun setupViews() {
        // A null tint list shows the item icons in their own colours instead of tinting them.
        mNavigationBar.setItemIconTintList(null)
        updateNavigationVisibility()
        setSupportActionBar(getActivityToolbar())
        ToolbarUtils.setLogoVisible(this, false)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_home)
        }
        mToolbarTitle.setText(R.string.app_name)
        // List order must match the page indexes in selectTab: 0 explore, 1 media list, 2 own
        // profile, 3 messages.
        val fragCode = ArrayList<Fragment>()
        fragCode.add(CognitoJWTParser.newExploreRootFragment(userId))
        fragCode.add(MediaRecyclerFragment.builder().build())
        val ownIdentityId = PreferencesManager.getInstance().identityId
        fragCode.add(ProfileFragment2.newBuilder().setUserIdentityId(ownIdentityId).build())
        fragCode.add(MessagesParentFragment.builder().build())

        fragmentPager = ActivityHost(fragCode, supportFragmentManager)

        if (selectedTabId == 0) {
            selectedTabId = savedTabId
        }
        // The listener is set before selectedItemId is assigned, so that assignment goes through
        // the listener and selectTab.
        mNavigationBar.setOnNavigationItemSelectedListener(NavigationItemListener(this))
        mNavigationBar.selectedItemId = selectedTabId

        val currentIdentityId = PreferencesManager.getInstance().identityId
        // An incoming identity equal to the user's own is ignored, because the profile tab already
        // shows it.
        if (!TextUtils.isEmpty(identityId) && !TextUtils.equals(identityId, currentIdentityId)) {
            val profileFragment = CognitoJWTParser.newProfileFragment(identityId)
            showFragment(profileFragment, false)
            identityId = null
        }
        handleIntent(intent)

        // Remove Material padding
        for (i in 0 until mNavigationBar.childCount) {
            val bottomNavigationMenuView = mNavigationBar.getChildAt(i)
            if (bottomNavigationMenuView is BottomNavigationMenuView) {
                for (j in 0 until bottomNavigationMenuView.childCount) {
                    val bottomNavigationItemView = bottomNavigationMenuView.getChildAt(j) as BottomNavigationItemView
                    // Only the largeLabel TextView of each item has its padding cleared.
                    val label = bottomNavigationItemView.findViewById<View>(R.id.largeLabel)
                    if (label is TextView) {
                        label.setPadding(0, 0, 0, 0)
                    }
                }
            }
        }
    }

    override fun setNavigationVisible(visible: Boolean) {
        // Ignored while finishing so a closing activity is not changed.
        if (isFinishing) return
        navigationVisible = visible
        updateNavigationVisibility()
    }

    /**
     * Only the icon changes; onOptionsItemSelected sends the home button to onBackPressed in both
     * states.
     */
    override fun setBackIndicator(backEnabled: Boolean) {
        supportActionBar?.setHomeAsUpIndicator(if (backEnabled) R.drawable.ic_back else R.drawable.ic_home)
    }

    /**
     * Only ACTION_UP of the menu key is consumed; its ACTION_DOWN and all other keys go to the
     * base class.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The menu key opens the React Native developer options
        if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_MENU) {
            val reactInstanceManager = VuMeApplication.getInstance().reactInstanceManager
            reactInstanceManager?.showDevOptionsDialog()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun setActionBarVisible(visible: Boolean) {
        if (isFinishing) return
        supportActionBar?.apply { if (visible) show() else hide() }
    }

    /**
     * Handed to the React instance on each resume so that back presses React leaves unhandled
     * reach the activity. The weak reference keeps the handler from holding a destroyed activity.
     */
    private class BackPressHandler(mainActivity: MainActivity) : DefaultHardwareBackBtnHandler {
        private val activityRef: WeakReference<MainActivity> = WeakReference(mainActivity)

        override fun invokeDefaultOnBackPressed() {
            activityRef.get()?.invokeDefaultOnBackPressed()
        }
    }

    /**
     * Calls the framework back handling directly, skipping the pager logic in onBackPressed.
     */
    fun invokeDefaultOnBackPressed() {
        super.onBackPressed()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val reactInstanceManager = VuMeApplication.getInstance().reactInstanceManager
        // React gets the result before the base class and its fragments.
        reactInstanceManager?.onActivityResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The pager gets the first chance, but only when fragments can be committed. If the main
     * fragment is visible nothing more happens. Otherwise a task root opens home and finishes, and
     * any other task takes the default back behaviour.
     */
    override fun onBackPressed() {
        if (canCommitFragments()) {
            val handled = fragmentPager!!.handleBackPressed()
            if (handled) return
        }
        if (!AppUtils.isMainFragmentVisible(this)) if (isTaskRoot) {
            KeyboardUtils.openHome(this, false, false)
            finish()
        } else {
            invokeDefaultOnBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for the pager's first navigate, which runs later from selectTab.
        savedState = savedInstanceState
    }

    override fun onDestroy() {
        super.onDestroy()
        val reactInstanceManager = VuMeApplication.getInstance().reactInstanceManager
        reactInstanceManager?.onHostDestroy(this)
        // The listener is removed and the pager released so neither keeps working with the
        // destroyed activity.
        mNavigationBar.setOnNavigationItemSelectedListener(null)
        fragmentPager?.release()
        fragmentPager = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so later getIntent calls see the new intent.
        setIntent(intent)
        // Returns the bar to savedTabId before the new intent is handled.
        if (selectedTabId != savedTabId) mNavigationBar.selectedItemId = savedTabId
        handleIntent(intent)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        val reactInstanceManager = VuMeApplication.getInstance().reactInstanceManager
        reactInstanceManager?.onHostPause(this)
    }

    override fun onResume() {
        super.onResume()
        val reactInstanceManager = VuMeApplication.getInstance().reactInstanceManager
        reactInstanceManager?.onHostResume(this, BackPressHandler(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The outgoing bundle is handed to the pager's restoreState so its own state is saved with
        // the activity.
        fragmentPager?.restoreState(outState)
    }

    /**
     * Skipped entirely when fragments cannot be committed; every fragment except
     * ExploreRootFragment also brings the action bar back.
     */
    override fun showFragment(profileFragment: Fragment, addToBackstack: Boolean) {
        if (canCommitFragments()) {
            fragmentPager?.showFragment(profileFragment, addToBackstack)
            if (profileFragment !is ExploreRootFragment) {
                setActionBarVisible(true)
            }
        }
    }

    override fun onTextChanged(text: String) {
        mToolbarTitle.text = text
    }

    /**
     * Only ACTION_SHOW_DIALOG is acted on, and only with the "dialogParameters" extra. It switches
     * to the messages tab and pushes the dialog host fragment onto the back stack.
     */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        if (intent.action == null) return
        when (intent.action) {
            "com.synelix.vume.ACTION_SHOW_DIALOG" -> {
                if (!intent.hasExtra("dialogParameters")) return
                selectTab(R.id.main_screen_radio_messages)
                val fragment = CognitoJWTParser.newDialogHostFragment(pendingScreen)
                fragmentPager?.showFragment(fragment, true)
                pendingScreen = null
            }
        }
    }

    private class NavigationItemListener(mainActivity: MainActivity) : BottomNavigationView.OnNavigationItemSelectedListener {
        private val activityRef: WeakReference<MainActivity> = WeakReference(mainActivity)

        /**
         * The camera item opens the camera and returns false, so the bar does not select it and
         * selectedTabId keeps its old value. Every other id is recorded and returns true.
         */
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            if (activityRef.get() != null) {
                val mainActivity = activityRef.get()
                when (item.itemId) {
                    R.id.main_screen_radio_camera -> {
                        KeyboardUtils.openCamera(mainActivity, false)
                        return false
                    }
                    R.id.main_screen_radio_explore, R.id.main_screen_radio_messages, R.id.main_screen_radio_my_vu, R.id.main_screen_radio_point_of_vu -> mainActivity?.selectTab(item.itemId)
                }
                mainActivity?.selectedTabId = item.itemId
            }
            return true
        }
    }
}
