/*
 * Search screen that sets its layout in onCreate and, after views bind, makes its toolbar the
 * action bar with an empty title.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.synelix.vume.R
import com.synelix.vume.utils.actionbar.ToolbarUtils
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity
open class SearchActivity : BaseActivity() {

    @ViewById(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @AfterViews
    protected fun setupToolbar() {
        ToolbarUtils.setupActionBar(this, toolbar, true, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because @EActivity gives no layout, so this must run before views are bound.
        setContentView(R.layout.activity_search)
    }
}
