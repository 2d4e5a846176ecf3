/*
 * Root fragment for a stats screen with an options menu. It swaps the current menu for menu_main
 * and sets up the search item through ToolbarUtils with no second argument. It handles the home
 * button itself and leaves every other item to the superclass.
 */
package com.synelix.vume.fragments

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.synelix.vume.R
import com.synelix.vume.utils.actionbar.ToolbarUtils

class StatsRootFragment : BaseFragment() {

    private var cachedViews: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(/*hasMenu*/true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first stops items that are already in the menu from being duplicated or mixed
        // in.
        menu.clear()
        inflater.inflate(R.menu.menu_main, menu)

        val item = menu.findItem(R.id.action_search)
        item?.let {
            ToolbarUtils.setupSearchItem(it, null)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                // activity!! throws if the fragment is not attached when home is selected.
                ToolbarUtils.handleHomeUp(activity!!)
            }
            else -> {
                return super.onOptionsItemSelected(menuItem)
            }
        }

        // Only the home case reaches this line, so true reports the item as handled.
        return true
    }

    override fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun getScreenName(): String? {
        return "MyStatsRoot"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
