/*
 * Activity feed screen with a custom toolbar. On a fresh start, onCreate places
 * ActivityFeedFragment in activities_container. initToolbar sets up the action bar with a close
 * icon, and tapping that icon acts as Back. Titles are written to mToolbarTitle rather than to the
 * action bar.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.synelix.vume.R
import com.synelix.vume.fragments.ActivityFeedFragment
import com.synelix.vume.utils.actionbar.ToolbarUtils

@SuppressLint("Registered")
open class ToolbarActivity : BaseActivity() {
    lateinit var mToolbar: Toolbar
    lateinit var mToolbarTitle: TextView

    fun initToolbar() {
        ToolbarUtils.setupActionBar(this, mToolbar, false)
        // Activity.setTitle(int) resolves the string and calls the CharSequence override below, so
        // mToolbarTitle must already be assigned.
        setTitle(R.string.button_activity_caption)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.activities_container, ActivityFeedFragment.newInstance(), ActivityFeedFragment::class.java!!.getName())
                    .commit()
        }
    }

    override fun setTitle(title: CharSequence) {
        mToolbarTitle.setText(title)
        // Selecting the TextView is what lets a title with marquee ellipsizing scroll.
        mToolbarTitle.setSelected(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
