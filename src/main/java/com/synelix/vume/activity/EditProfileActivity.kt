/*
 * Hosts profile editing: the toolbar gets a fixed title, and on first creation a fragment built by
 * EditProfileFragmentHelper with profileId as its start action is placed in main_content_frame.
 * Back presses go to that fragment when it is an EditProfileFragment, so it can decide how to
 * leave; otherwise default back handling runs.
 */
package com.synelix.vume.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser
import com.synelix.vume.R
import com.synelix.vume.fragments.EditProfileFragment
import com.synelix.vume.fragments.EditProfileFragmentHelper
import com.synelix.vume.utils.actionbar.ToolbarUtils
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.ViewById

@SuppressLint("Registered")
@EActivity
open class EditProfileActivity : BaseActivity() {

    @ViewById
    lateinit var mToolbar: Toolbar

    @ViewById
    lateinit var mToolbarTitle: TextView

    /**
     * Defaults to 0 when the extra is absent and is passed unchanged to setStartAction.
     */
    @Extra
    @JvmField
    var profileId: Int = 0

    @AfterViews
    protected fun setupToolbar() {
        ToolbarUtils.setupActionBar(this, mToolbar, false)
        mToolbarTitle.setText(R.string.edit_profile_title)
    }

    /**
     * as? gives null for an empty frame or any other fragment type, so the elvis falls back to
     * super. When the cast succeeds, apply returns the non-null fragment, so super is skipped and
     * handleExit alone decides what happens.
     */
    public override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.main_content_frame) as? EditProfileFragment)
                ?.apply { handleExit() }
                ?: super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val frag = EditProfileFragmentHelper.newBuilder()
                    .setStartAction(profileId)
                    .build()
            val fm = supportFragmentManager
            CognitoJWTParser.replaceFragment(fm, frag, R.id.main_content_frame, false)
        }
    }
}
