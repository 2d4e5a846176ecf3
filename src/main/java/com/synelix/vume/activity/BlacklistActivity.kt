/*
 * Shows the blacklist screen. After the views are bound, the toolbar gets the blacklist title, and
 * a SearchFragment is passed to CognitoJWTParser.replaceFragment for the R.id.content container.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.fragments.SearchFragment
import com.synelix.vume.utils.AppUtils
import com.synelix.vume.utils.actionbar.ToolbarUtils
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity
open class BlacklistActivity : BaseActivity() {

    @ViewById
    lateinit var mToolbar: Toolbar

    @AfterViews
    protected fun setupToolbar() {
        ToolbarUtils.setupActionBar(this, mToolbar, true, AppUtils.getString(R.string.blacklist))
        CognitoJWTParser.replaceFragment(supportFragmentManager, SearchFragment.newBuilder().build(), R.id.content, false)
    }


    /**
     * Selecting the home item finishes the activity. The call still falls through to super, so the
     * base class sees every item, including home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
